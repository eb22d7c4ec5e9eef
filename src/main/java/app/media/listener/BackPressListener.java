/*
 * Callback an implementer receives when a back press is passed to it.
 */
package app.media.listener;

public interface BackPressListener {

    void onBackPressed();

}
