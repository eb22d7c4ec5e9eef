package app.photo.editor.util.image;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

/**
 * Puts a loaded picture behind the collage's cells. A new load into the same collage replaces the
 * one still running. The collage keeps its own copy, since Glide may reuse the loaded bitmap once
 * the next load starts.
 */
public class BackgroundImageTarget extends ViewTarget<View, Bitmap> {
    private final JigsawModelLayout layout;

    public BackgroundImageTarget(JigsawModelLayout layout) {
        super(layout);
        this.layout = layout;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
        layout.setBackgroundObj(resource.copy(Bitmap.Config.ARGB_8888, false));
    }
}
