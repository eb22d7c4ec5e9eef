/*
 * Callback contract with two lifecycle hooks, onAttach and onDetach, for implementers to receive.
 */
package app.gallery.touch;

public interface Observer {

    void onAttach();

    void onDetach();
}
