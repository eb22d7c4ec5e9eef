/*
 * Listener contract for position-based selection and removal, title changes and a clear event.
 */
package app.gallery.touch;

public interface ResultCallback {
    void onItemSelected(int position);

    void onTitleChanged(String title);

    void onItemRemoved(int position);

    void onCleared();
}
