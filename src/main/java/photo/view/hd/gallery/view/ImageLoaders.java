package photo.view.hd.gallery.view;

/**
 * The gallery's image loading under the name the adapters use; it is GlideLoader.
 */
public class ImageLoaders extends photo.view.hd.gallery.view.GlideLoader {

    public static class GlideLoader extends photo.view.hd.gallery.view.GlideLoader {
    }
}
