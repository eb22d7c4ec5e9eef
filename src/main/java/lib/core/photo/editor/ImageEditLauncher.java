package lib.core.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.photoeditor.util.AppPrefs;

/**
 * The gallery's way into the collage maker, and the hook through which the gallery puts a gift
 * button into the editor's toolbar. The editor itself opens through ActivityNavigator.openEditor.
 */
public class ImageEditLauncher {

    /**
     * Set by the gallery at start; the editor toolbar may call it to add its gift button.
     */
    public static GiftViewCreator giftViewCreator;

    public static void setGiftViewCreator(GiftViewCreator creator) {
        giftViewCreator = creator;
    }

    /**
     * Opens the collage picker with the paths already selected; the collage is saved in folder.
     */
    public static void openCollage(Activity activity, ArrayList<String> paths, String folder, int requestCode) {
        AppPrefs.getInstance().setSavePath(folder);
        // Named, not linked: this launcher is the library's side of the collage maker.
        Intent intent = new Intent().setClassName(activity, "com.prisario.photoeditor.activity.PictureSelectActivity");
        intent.putStringArrayListExtra("SELECTED_PATH", paths);
        // MODULE_ID 1: the picker's done button goes on to the collage.
        intent.putExtra("MODULE_ID", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    public interface GiftViewCreator {
        void createGiftView(ViewGroup toolbar);
    }
}
