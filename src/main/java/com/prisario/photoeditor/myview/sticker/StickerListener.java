package com.prisario.photoeditor.myview.sticker;

/**
 * Told when a touch lands on a sticker. alreadySelected is true when it was the selected sticker
 * before the touch.
 */
public interface StickerListener {
    void onStickerSelected(Sticker sticker, boolean alreadySelected);
}
