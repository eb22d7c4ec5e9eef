package app.gallery.browser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.CanvasTexture;
import app.media.drawable.LabelDrawable;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.FloatAnimator;
import photo.view.hd.gallery.tool.MathUtil;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * Popup list of items rendered into a canvas texture. It fades and scales in on show and fades out
 * on hide. Layout waits until show, and touches are consumed whether or not they hit an item.
 */
public final class PopupMenu extends Widget {
    private static final Paint clearPaint;

    private static final LabelDrawable.Style emptyLabel;
    private MenuListener listener = null;
    private MenuItem2[] items = new MenuItem2[0];
    private boolean layoutPending = false;
    private boolean visible = false;
    private final FloatAnimator fadeAnimation = new FloatAnimator(0);
    private final int itemHeightDp = 42;
    private MenuRenderer renderer;
    /**
     * -1 means no item is pressed.
     */
    private int pressedIndex = -1;
    private BrowserOverlay host;

    static {
        TextPaint paint = new TextPaint();
        paint.setTextSize(DimenUtils.spToPx(16));
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        emptyLabel = new LabelDrawable.Style(DimenUtils.dpToPx(32), DimenUtils.dpToPx(18), paint, false);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }


    /**
     * Returns the item under a view-space point, or -1. Items are stacked top to bottom with
     * rising bottoms, so the first bottom below y wins. A touch in the top padding maps to item 0.
     */
    private int indexAt(int x, int y) {
        final MenuItem2[] items = this.items;
        final int N = items.length;
        x -= posX;
        y -= posY;
        if (N == 0 || x < 0 || x >= width || y < 0) {
            return -1;
        }

        for (int i = 0; i != N; ++i) {
            if (y < items[i].bottom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Items are 42dp tall, start 4dp from the top and left, and share one width. That width is at
     * least 100dp and grows to the widest label. With three items of 120dp, bottoms fall at 46, 88
     * and 130dp, and the menu is 128dp by 150dp. The extra 20dp below the last item leaves room
     * for the tail.
     */
    private void layoutItems() {
        layoutPending = false;
        MenuItem2[] items = this.items;
        final int N = items.length;
        final int MIN_ICON_WIDTH = DimenUtils.dpToPx(100);
        int thumbWidth = MIN_ICON_WIDTH;

        // Determine the required thumbnail width.
        for (int i = 0; i != N; ++i) {
            MenuItem2 item = items[i];
            LabelDrawable thumb = item.thumbnail;
            if (thumb == null) {
                // Thumbnails are built once per item and reused on later layouts.
                thumb = new LabelDrawable(item.label, item.icon, emptyLabel);
                item.thumbnail = thumb;
            }
            int w = thumb.getIntrinsicWidth();
            if (w > thumbWidth) {
                thumbWidth = w;
            }
        }

        int itemHeight = DimenUtils.dpToPx(itemHeightDp);
        int itemLeft = DimenUtils.dpToPx(4);
        int y = DimenUtils.dpToPx(4);
        int itemRight = itemLeft + thumbWidth;

        for (int i = 0; i != N; ++i) {
            MenuItem2 item = items[i];
            Drawable itemBg = item.thumbnail;
            item.bottom = y + itemHeight;
            itemBg.setBounds(itemLeft, y, itemRight, item.bottom);
            y = item.bottom;
        }

        int windowWidth = itemRight + DimenUtils.dpToPx(4);
        int windowHeight = y + DimenUtils.dpToPx(20);

        setSize(windowWidth, windowHeight);
    }

    /**
     * The listener hears only real changes, including the change to -1.
     */
    private void setPressedIndex(int index) {
        if (pressedIndex != index) {
            pressedIndex = index;
            renderer.invalidate();
            MenuListener listener = this.listener;
            if (listener != null) {
                listener.onItemPressed(this, index);
            }
        }
    }

    /**
     * Clears the pressed item directly, so the listener gets no onItemPressed(-1) here.
     */
    public void hideMenu(boolean animate) {
        if (visible) {
            if (animate) {
                fadeAnimation.animateTo(0, 0.3f, SystemClock.uptimeMillis());
            } else {
                fadeAnimation.setValueImmediately(0);
            }
            visible = false;
            pressedIndex = -1;
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }


    public PopupMenu(Context context, BrowserOverlay host) {
        renderer = new MenuRenderer(context);
        this.setSelected(true);
        this.host=host;
    }


    /**
     * Hides at once and defers layout to the next show, so thumbnails are not built for items
     * never shown.
     */
    public void setItems(MenuItem2[] items) {
        hideMenu(false);
        this.items = items;
        layoutPending = true;
    }

    public void show(int x, int y, int canvasWidth, int canvasHeight) {
        if (layoutPending) {
            layoutItems();
        }

        // The menu is centred on x, and its bottom edge sits 20px below y.
        int w = (int) width;
        int h = (int) height;
        int sx = x - w / 2;
        int sy = y + 20 - h;

        // In mode 2 the menu is lifted above the bottom menu.
        if ((AppConfig.bottomMenuEnabled || AppConfig.bottomMenuAlwaysShown)
                && host.getController().getMode() == 2) {
            // h is reused here for the bottom menu height, lifting the menu by that amount.
            sy = y + 20 - h;
            h = DimenUtils.dpToPx(BottomMenu.bottomMenuHeight);
            sy = sy - h;
        }

        sx = MathUtil.clamp(sx, 0, canvasWidth - w);

        renderer.invalidate();
        setPosition(sx, sy);
        visible = true;
        // onDraw restores the selected state once the fade-out has fully finished.
        setSelected(false);

        // Restarts from 0, so showing again during a fade-out still plays the full entry
        // animation.
        fadeAnimation.setValueImmediately(0);
        fadeAnimation.animateTo(1, 0.4f, SystemClock.uptimeMillis());
    }

    @Override
    public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners listeners) {
        listeners.drawList.add(this);
        listeners.overlayList.add(this);
        listeners.touchList.add(this);
        listeners.frameList.add(this);
    }

    @Override
    public void onSizeChanged() {
        super.onSizeChanged();
        renderer.setSize((int) width, (int) height);
    }

    @Override
    public void onPreDraw(GalleryGLView view, GL11 gl) {
        // Any pre-draw pass dismisses the menu without animation.
        hideMenu(false);
    }


    @Override
    public boolean onTouch(MotionEvent event) {
        int index = indexAt((int) event.getX(), (int) event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setPressedIndex(index);
                return true;
            case MotionEvent.ACTION_UP:
                // A click needs the release on the same item that is pressed. The item's action
                // runs before onItemClicked.
                if (index != -1 && pressedIndex == index) {
                    items[index].action.run();
                    MenuListener lis = this.listener;
                    if (lis != null) {
                        lis.onItemClicked(this, index);
                    }
                }
                setPressedIndex(-1);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressedIndex(-1);
                return true;
        }

        return true;
    }

    @Override
    public void onDraw(GalleryGLView view, GL11 gl) {
        float animValue = fadeAnimation.getCurrentValue(SystemClock.uptimeMillis());
        boolean visible = this.visible;

        // Below this threshold the fade-out counts as finished.
        if (animValue < 0.003f && !visible) {
            this.setSelected(true);
        }

        int topLeftX = (int) posX;
        int topLeftY = (int) posY;
        float t = animValue;
        if (visible && t < 1.0f) {
            final float SPLIT = 0.7f;

            // Scale rises from 0.8 to 1.1 over the first 70% of the fade-in, then settles to 1.0.
            // For example, t=0.35 gives 0.95, t=0.7 gives 1.1 and t=1 gives 1.0.
            float s = t < SPLIT
                    ? 0.8f + 0.3f * t / SPLIT
                    : 1 + 0.1f * (1 - t) / (1 - SPLIT);

            renderer.drawScaled(view, gl, topLeftX, topLeftY, 0.5f, 0.65f, t, s);
        } else {
            // Alpha is only changed and reset while partly faded, so fully opaque draws are left
            // untouched.
            if (animValue < 1.0f) {
                view.setAlpha(animValue);
            }

            renderer.draw(view, gl, topLeftX, topLeftY);

            if (animValue < 1.0f) {
                view.resetAlpha();
            }
        }
    }


    @Override
    public boolean onFrame(GalleryGLView view, float deltaTime) {
        // True while the fade still has time left.
        return fadeAnimation.getRemainingTime(SystemClock.uptimeMillis()) > 0;
    }


    public static final class MenuItem2 {
        private final String label;
        private final Drawable icon;
        private final Runnable action;

        // The fields below are for internal use.
        private LabelDrawable thumbnail = null;
        /**
         * Exclusive bottom edge in menu coordinates. layoutItems sets it and indexAt reads it.
         */
        private int bottom;

        /**
         * Creates an item in the popup menu.
         *
         * @param label  the label of the item
         * @param icon   the icon of the item
         * @param action the action to be executed when the item is clicked
         */
        public MenuItem2(String label, Drawable icon, Runnable action) {
            this.label = label;
            this.icon = icon;
            this.action = action;
        }

        /**
         * Creates an item in the popup menu.
         *
         * @param context  the context
         * @param labelRes the string resource id of the label of the item
         * @param iconRes  the drawable resource id of the icon of the item, or 0 or -1 for none
         * @param action   the action to be executed when the item is clicked
         */
        public MenuItem2(Context context, int labelRes, int iconRes, Runnable action) {
            this.label = context.getResources().getString(labelRes);
            this.icon = iconRes > 0 ? context.getResources().getDrawable(iconRes) : null;
            this.action = action;
        }
    }


    public static interface MenuListener {
        /**
         * This callback is called when a item in the popup menu is clicked,
         * after the action of items[index] has been executed.
         *
         * @param menu the popup menu
         * @param index The index of the item which is clicked.
         */
        public void onItemClicked(PopupMenu menu, int index);

        /**
         * This callback is called when the pressed item in the popup menu
         * changes. When the finger moves out of the popup menu or is lifted,
         * this callback will be called with index = -1.
         *
         * @param menu the popup menu
         * @param index The index of the item which is pressed.
         */
        public void onItemPressed(PopupMenu menu, int index);
    }


    private final class MenuRenderer extends CanvasTexture {
        // The tail of the popup menu is not included in the background bounds.
        private final Drawable background;

        MenuRenderer(Context context) {
            super(Bitmap.Config.ARGB_8888);

            Resources res = context.getResources();
            background = res.getDrawable(R.drawable.shape_edit_menu_bg);
        }

        @Override
        protected void layoutBackground() {
            // Leaves 14dp at the bottom, which falls inside the 20dp that layout adds below the
            // last item.
            background.setBounds(0, 0, getWidth(), getHeight() - DimenUtils.dpToPx(14));
        }

        @Override
        protected void renderContent(Canvas canvas, Bitmap content, int canvasWidth, int canvasHeight) {
            // Clears every pixel to transparent so earlier content does not show through.
            content.eraseColor(0);

            background.draw(canvas);
            MenuItem2[] items = PopupMenu.this.items;
            for (int i = 0, n = items.length; i != n; ++i) {
                // Relies on layoutItems having created every thumbnail. The pressed state is
                // refreshed on each render.
                items[i].thumbnail.setPressed(pressedIndex == i);
                items[i].thumbnail.draw(canvas);
            }
        }
    }
}
