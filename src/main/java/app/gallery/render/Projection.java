package app.gallery.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.BasicTexture;
import app.gallery.texture.BitmapTexture;
import app.gallery.texture.TextLabel;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * The scene's shared pictures: the text labels of the albums (by text), the header background
 * and the icons of the album kinds.
 */
public final class Projection {
    public static final HashMap<String, TextLabel> cache = new HashMap<>();
    public static BasicTexture highlight;
    public static SceneEffect[] effects = new SceneEffect[0];
    private static final TextLabel.TextStyle labelStyle = new TextLabel.TextStyle();
    /**
     * Album labels are as wide as an item.
     */
    public Projection(int itemWidth, int itemHeight) {
        labelStyle.textSize = DimenUtils.spToPx(13);
        labelStyle.maxWidth = itemWidth;
        labelStyle.maxLines = 1;
        labelStyle.align = 1;
    }

    /**
     * Makes the shared textures for a new surface: the header background fades from dark to
     * clear downwards.
     */
    public void drawOverlay(GalleryGLView view, GL11 gl) {
        int h = Math.max(2, DimenUtils.dpToPx(48));
        Bitmap b = Bitmap.createBitmap(4, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, h, 0xcc000000, 0x00000000, Shader.TileMode.CLAMP));
        new Canvas(b).drawRect(0, 0, 4, h, paint);
        highlight = new BitmapTexture(b);
        view.loadTexture(highlight);
    }

    /**
     * The label of an album, made once per text.
     */
    static TextLabel label(String text) {
        synchronized (cache) {
            TextLabel t = cache.get(text);
            if (t == null) {
                t = new TextLabel(text, labelStyle);
                cache.put(text, t);
            }
            return t;
        }
    }

    /**
     * Icon of the set in the header: the private album, the trash or a folder.
     */
    public int tintFor(MediaSet set, boolean small) {
        if (set != null && set.isSpecialSet()) {
            return R.drawable.lock_option;
        }
        if (set != null && set.isAllMediaSet()) {
            return R.drawable.trash;
        }
        return R.drawable.icon_folder_small;
    }
}
