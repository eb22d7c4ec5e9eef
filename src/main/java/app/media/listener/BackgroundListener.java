/*
 * Callback handing an implementer a new background, typed only as Object.
 */
package app.media.listener;

public interface BackgroundListener {

    void setBackgroundObj(Object bitmap);

}
