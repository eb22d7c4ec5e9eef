package com.prisario.photoeditor.myview.sticker;

import android.view.MotionEvent;

/**
 * What a corner icon of the selected sticker does with the touch that starts on it.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView view, MotionEvent event);

    void onActionMove(StickerView view, MotionEvent event);

    void onActionUp(StickerView view, MotionEvent event);
}
