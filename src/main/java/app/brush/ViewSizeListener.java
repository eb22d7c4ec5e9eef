/*
 * Fits the sticker view to the source bitmap's aspect ratio inside the edit frame whenever the
 * frame changes size, then shows the bitmap in the image view.
 */
package app.brush;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.photoeditor.myview.EditFrameLayout;

class ViewSizeListener implements EditFrameLayout.OnViewSizeChangeListener {

    final TextStickerFragment fragment;
    final ImageView imageView;

    ViewSizeListener(TextStickerFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onViewSizeChanged(int width, int height) {
        // Posted, so the frame's new width and height are read on a later pass of the message loop
        // rather than during the size change.
        fragment.stickerView.post(new Runnable() {
            @Override
            public void run() {
                float imageScale = (float) fragment.sourceBitmap.getHeight() / fragment.sourceBitmap.getWidth();
                float containerW = fragment.frameLayout.getWidth();
                float containerH = fragment.frameLayout.getHeight();
                float containerScale = containerH / containerW;

                ViewGroup.LayoutParams layoutParams = fragment.stickerView.getLayoutParams();
                // Only the limiting side is shrunk: a 1000×2000 bitmap (ratio 2.0) in a 1080×1920
                // frame (1.78) gets width 1920 / 2.0 = 960; equal ratios leave the params
                // unchanged.
                if (imageScale > containerScale) {
                    layoutParams.width = (int) (containerH / imageScale);
                } else if (imageScale < containerScale) {
                    layoutParams.height = (int) (containerW * imageScale);
                }
                fragment.stickerView.setLayoutParams(layoutParams);
                fragment.stickerView.setRequestStickerReset(true);
                imageView.setImageBitmap(fragment.sourceBitmap);
            }
        });
    }

}
