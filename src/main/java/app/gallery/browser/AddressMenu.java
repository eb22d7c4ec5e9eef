/*
 * Draws the date and address lines of the photo on screen as text textures inside the widget's
 * box. setItems swaps the array that onDraw reads. Each item builds and keeps its own TextLabel
 * the first time it is drawn, so a new array means new labels. Nothing is drawn while the strip is
 * folded or has no items.
 */
package app.gallery.browser;

import android.content.Context;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.TextLabel;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * The strip of one or two text lines (date, address) of the photo shown, above the bottom bar.
 */
public class AddressMenu extends Widget {
    private static final TextLabel.TextStyle lineStyle = new TextLabel.TextStyle();
    /**
     * Never null: setItems turns null into an empty array, which onDraw treats as nothing to show.
     */
    private AddressItem[] items = new AddressItem[0];
    private boolean folded;

    public AddressMenu(Context context, BrowserOverlay host) {
        lineStyle.textSize = DimenUtils.spToPx(13);
        lineStyle.padding = DimenUtils.dpToPx(4);
    }

    public void setItems(AddressItem[] items) {
        this.items = items == null ? new AddressItem[0] : items;
    }

    /**
     * The overlay passes true outside the photo view, where the strip stays folded away; like
     * selected, a set flag keeps it off the screen.
     */
    public void setVisible(boolean folded) {
        this.folded = folded;
    }

    @Override
    public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners listeners) {
        listeners.drawList.add(this);
    }

    @Override
    public void onDraw(GalleryGLView view, GL11 gl) {
        AddressItem[] items = this.items;
        if (folded || items.length == 0) {
            return;
        }
        // The height holds two line slots. With one item the start moves down half a slot so the
        // line sits in the middle: for a height of 80 each slot is 40, and the single line's slot
        // runs from posY+20 to posY+60.
        float lineHeight = height / 2f;
        float y = posY + (items.length == 1 ? lineHeight / 2f : 0f);
        for (AddressItem item : items) {
            // Built lazily on the draw path and cached in the item, so each text is rendered once.
            if (item.label == null) {
                item.label = new TextLabel(item.text, lineStyle);
            }
            view.drawTexture(item.label, posX + DimenUtils.dpToPx(8), y + (lineHeight - item.label.getHeight()) / 2f);
            y += lineHeight;
        }
    }

    public static class AddressItem {
        final String text;
        TextLabel label;

        AddressItem(String text) {
            this.text = text;
        }

        public static class AddressItemBuilder {
            private final String text;

            public AddressItemBuilder(String text) {
                this.text = text;
            }

            public AddressItem build() {
                return new AddressItem(text);
            }
        }
    }
}
