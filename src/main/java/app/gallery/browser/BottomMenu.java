/*
 * Draws a bar of buttons into one canvas texture and turns taps on it into item actions and
 * popups. items may hold nulls; shownCount, indexAt, showPopup and the renderer all skip them the
 * same way, so the n non-null entries share the width in equal cells in array order. Each change
 * to items, press state or mode invalidates the texture, which renderContent redraws whole. A tap
 * needs down and up on the same button. The action runs first, and the popup opens afterwards only
 * if the same item is still in place and has popup items.
 */
package app.gallery.browser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.CanvasTexture;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * A bar of equal-width buttons (icon over title; null items take no room). A tap runs the item's
 * action; if the item then has popup items they open in a PopupMenu by the button, above it for a
 * bar in the lower half of the screen and below it otherwise.
 */
public class BottomMenu extends Widget {
    public static final int BAR_HEIGHT_DP = 56;
    /**
     * Same value as BAR_HEIGHT_DP, in dp.
     */
    public static final int bottomMenuHeight = BAR_HEIGHT_DP;
    /**
     * Icon of the selection count entry: none, the label alone.
     */
    public static final int COUNT_ICON = 0;
    private final Context context;
    private final BrowserOverlay host;
    private final PopupMenu popup;
    private final BarTexture bar = new BarTexture();
    /**
     * May hold nulls, which take no cell; never null itself.
     */
    private BottomMenuItem[] items = new BottomMenuItem[0];
    private boolean selectMode;
    /**
     * Index into items of the button held down, or -1; the renderer highlights it and swaps in its
     * press icon.
     */
    private int pressedIndex = -1;

    public BottomMenu(Context context, BrowserOverlay host) {
        this.context = context;
        this.host = host;
        this.popup = new PopupMenu(context, host);
    }

    /**
     * The selection bar shows its entries as plain titles.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        bar.invalidate();
    }

    public void setItems(BottomMenuItem[] items) {
        this.items = items == null ? new BottomMenuItem[0] : items;
        // The old press index could point at a different button in the new array, so it is
        // cleared.
        pressedIndex = -1;
        bar.invalidate();
    }

    /**
     * The live array: entries written into it show on the next change of the bar.
     */
    public BottomMenuItem[] getItems() {
        return items;
    }

    public void setItemAt(BottomMenuItem item, int index) {
        // Indices outside the array are ignored.
        if (index >= 0 && index < items.length) {
            items[index] = item;
            bar.invalidate();
        }
    }

    /**
     * Closes the popup.
     */
    public void clearItems() {
        // clearItems and reset both close the popup and clear the press; they differ only in the
        // flag passed to hideMenu.
        popup.hideMenu(true);
        setPressed(-1);
    }

    public void reset() {
        popup.hideMenu(false);
        setPressed(-1);
    }

    private int shownCount() {
        int n = 0;
        for (BottomMenuItem item : items) {
            if (item != null) {
                n++;
            }
        }
        return n;
    }

    /**
     * Index in items of the button under x, or -1.
     */
    private int indexAt(float x, float y) {
        int n = shownCount();
        // The right and bottom edges count as outside, so x never reaches cell n.
        if (n == 0 || x < posX || x >= posX + width || y < posY || y >= posY + height) {
            return -1;
        }
        // Maps x to a cell among the non-null entries, then counts down over them to get the array
        // index. For width 300 with items [A, null, B, C], n is 3 and x at posX+250 gives cell 2;
        // A and B each use up one count, and C at index 3 is returned.
        int cell = (int) ((x - posX) / (width / n));
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && cell-- == 0) {
                return i;
            }
        }
        return -1;
    }

    private void setPressed(int index) {
        // Invalidates only on a real change, so repeated moves off a button don't redraw the bar.
        if (pressedIndex != index) {
            pressedIndex = index;
            bar.invalidate();
        }
    }

    private void showPopup(int index) {
        BottomMenuItem item = items[index];
        int n = shownCount();
        int cell = 0;
        // Counts the non-null entries before index to find the button's cell; x is that cell's
        // centre, e.g. cell 1 of 3 in a width of 300 gives posX+150.
        for (int i = 0; i < index; i++) {
            if (items[i] != null) {
                cell++;
            }
        }
        float cellWidth = width / n;
        int x = (int) (posX + cellWidth * cell + cellWidth / 2f);
        // Without a host, the canvas is taken as ending at the bar's own right and bottom edges.
        int canvasWidth = (int) (host != null ? host.getWidth() : posX + width);
        int canvasHeight = (int) (host != null ? host.getHeight() : posY + height);
        popup.setItems(item.popupItems);
        // show() puts the popup's bottom 20 px below y
        popup.show(x, (int) posY - 20, canvasWidth, canvasHeight);
        // For a bar whose centre is in the upper half, the popup is shown again with y moved down
        // by the bar's height plus popup.getHeight(), read after the first show with the new
        // items, so the popup's top lands on the bar's bottom edge.
        if (posY + height / 2f < canvasHeight / 2f) {
            popup.show(x, (int) (posY + height + popup.getHeight()) - 20, canvasWidth, canvasHeight);
        }
    }

    @Override
    public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners listeners) {
        listeners.drawList.add(this);
        listeners.touchList.add(this);
        // The popup registers its listeners after the bar's own.
        popup.onRegister(view, listeners);
    }

    @Override
    public void onSizeChanged() {
        // The texture matches the widget's size, truncated to whole pixels.
        bar.setSize((int) width, (int) height);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Hit-tested on every event, including moves and ups.
        int index = indexAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed button cancels the press. Sliding back does not restore
                // it, so the later up runs nothing.
                if (index != pressedIndex) {
                    setPressed(-1);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap counts only when down and up fall on the same button.
                if (index != -1 && index == pressedIndex) {
                    setPressed(-1);
                    BottomMenuItem item = items[index];
                    if (item.action != null) {
                        item.action.run();
                    }
                    // The action may replace the items or change their count, so the popup opens
                    // only if the tapped entry is still at that index. popupItems is read after
                    // the action, which may have filled it.
                    if (index < items.length && items[index] == item && item.popupItems != null) {
                        showPopup(index);
                    }
                }
                setPressed(-1);
                return true;
            default:
                setPressed(-1);
                return true;
        }
    }

    @Override
    public void onDraw(GalleryGLView view, GL11 gl) {
        // Nothing is drawn before the first size change or when every entry is null.
        if (width > 0 && height > 0 && shownCount() > 0) {
            view.drawTexture(bar, posX, posY);
        }
    }

    /**
     * popupItems is not set by the builder; callers assign it on the built item.
     */
    public static class BottomMenuItem {
        final String title;
        final int normalIcon;
        final int pressIcon;
        final Runnable action;
        public PopupMenu.MenuItem2[] popupItems;

        BottomMenuItem(BottomMenuItemBuilder b) {
            title = b.title;
            normalIcon = b.normalIcon;
            pressIcon = b.pressIcon;
            action = b.action;
        }

        /**
         * Icons left unset stay 0, which the renderer treats as no icon; setIcon uses one image
         * for both states.
         */
        public static class BottomMenuItemBuilder {
            private final String title;
            private int normalIcon;
            private int pressIcon;
            private Runnable action;

            public BottomMenuItemBuilder(String title) {
                this.title = title;
            }

            public BottomMenuItemBuilder setNormalIcon(int icon) {
                normalIcon = icon;
                return this;
            }

            public BottomMenuItemBuilder setPressIcon(int icon) {
                pressIcon = icon;
                return this;
            }

            public BottomMenuItemBuilder setIcon(int icon) {
                normalIcon = icon;
                pressIcon = icon;
                return this;
            }

            public BottomMenuItemBuilder setAction(Runnable action) {
                this.action = action;
                return this;
            }

            public BottomMenuItem build() {
                return new BottomMenuItem(this);
            }
        }
    }

    private final class BarTexture extends CanvasTexture {
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fill = new Paint();

        BarTexture() {
            super(Bitmap.Config.ARGB_8888);
            textPaint.setColor(0xffffffff);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void layoutBackground() {
        }

        @Override
        protected void renderContent(Canvas canvas, Bitmap content, int w, int h) {
            // The bitmap is cleared to transparent before each redraw, since the whole bar is
            // drawn again.
            content.eraseColor(0);
            BottomMenuItem[] items = BottomMenu.this.items;
            int n = shownCount();
            if (n == 0) {
                return;
            }
            // The dark backdrop appears only if some entry has a title; an icon-only bar stays
            // transparent.
            boolean titled = false;
            for (BottomMenuItem item : items) {
                titled |= item != null && item.title != null && item.title.length() > 0;
            }
            if (titled) {
                fill.setColor(0xb0000000);
                canvas.drawRect(0, 0, w, h, fill);
            }
            Resources res = context.getResources();
            float cellWidth = w / (float) n;
            // Icons are at most 24 dp square and never taller than the bar.
            int iconSize = Math.min(h, DimenUtils.dpToPx(24));
            // The selection bar shows titles alone, so they get the larger 15 sp size.
            textPaint.setTextSize(DimenUtils.spToPx(selectMode ? 15 : 11));
            int cell = 0;
            for (int i = 0; i < items.length; i++) {
                BottomMenuItem item = items[i];
                if (item == null) {
                    continue;
                }
                float left = cell++ * cellWidth;
                if (i == pressedIndex) {
                    fill.setColor(0x40ffffff);
                    canvas.drawRect(left, 0, left + cellWidth, h, fill);
                }
                // The press icon is used only when set; otherwise a pressed button keeps its
                // normal icon.
                int icon = i == pressedIndex && item.pressIcon != 0 ? item.pressIcon : item.normalIcon;
                boolean hasTitle = item.title != null && item.title.length() > 0;
                if (icon > 0 && !selectMode) {
                    Drawable d = res.getDrawable(icon);
                    int l = (int) (left + (cellWidth - iconSize) / 2f);
                    // With a title below, the icon is centred at 45% of the height; without one it
                    // is centred. For h 168 and an icon of 72, t is 39 with a title and 48
                    // without.
                    int t = hasTitle ? (int) (h * 0.45f) - iconSize / 2 : (h - iconSize) / 2;
                    d.setBounds(l, t, l + iconSize, t + iconSize);
                    d.draw(canvas);
                }
                if (hasTitle) {
                    // Under an icon the baseline sits at 90% of the height. Otherwise the text is
                    // centred vertically: ascent is negative, so with ascent -30 and descent 8 the
                    // baseline is h/2 + 11.
                    float baseline = icon > 0 && !selectMode ? h * 0.9f : h / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
                    canvas.drawText(item.title, left + cellWidth / 2f, baseline, textPaint);
                }
            }
        }
    }
}
