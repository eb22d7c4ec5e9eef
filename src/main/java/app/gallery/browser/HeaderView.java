/*
 * Draws the top bar as one canvas texture: the crumbs from left to right, each after a separator
 * except the first, then the bold title ellipsized into the rest of the width. While drawing, each
 * crumb records its left and right edges, and touches are hit-tested against those stored edges,
 * so taps use the layout of the last render. Mutators and the renderer synchronize on the view, so
 * the crumb list does not change mid-draw. A tapped crumb's action is looked up under the lock and
 * run outside it.
 */
package app.gallery.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.BasicTexture;
import app.gallery.texture.CanvasTexture;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * The top bar: a path of tappable crumbs (icon and label; the first is home) followed by the
 * title. setLeftButton adds a crumb, clearButtons keeps only the first. The right, middle and
 * subtitle buttons are the same crumbs for the other places of the bar and are kept, not drawn.
 */
public class HeaderView extends Widget {
    private final Context context;
    /**
     * The crumbs in order; index 0 is home, which clearButtons keeps and reset removes.
     */
    private final ArrayList<Button> crumbs = new ArrayList<>();
    private final BarTexture bar = new BarTexture();
    private Button rightButton;
    private Button middleButton;
    private Button subtitleButton;
    private String title = "";
    private String subtitle = "";
    /**
     * Drawn under the bar across the whole view width, from the top of the view down to the bar's
     * bottom edge.
     */
    private BasicTexture background;
    /**
     * Index into crumbs of the crumb held down, or -1.
     */
    private int pressedIndex = -1;

    public HeaderView(Context context) {
        this.context = context;
    }

    public synchronized void setLeftButton(int icon, String text, Runnable action) {
        crumbs.add(new Button(icon, text, action));
        bar.invalidate();
    }

    public synchronized void setRightButton(int icon, String text, Runnable action) {
        // Only stored; the renderer reads the crumbs and the title alone, so no redraw is needed.
        rightButton = new Button(icon, text, action);
    }

    public synchronized void setMiddleButton(int icon, String text, Runnable action) {
        middleButton = new Button(icon, text, action);
    }

    public synchronized void setSubtitleButton(int icon, String text, Runnable action) {
        subtitleButton = new Button(icon, text, action);
    }

    /**
     * Leaves the first crumb (home).
     */
    public synchronized void clearButtons() {
        while (crumbs.size() > 1) {
            crumbs.remove(crumbs.size() - 1);
        }
        pressedIndex = -1;
        bar.invalidate();
    }

    public synchronized void clearIcons() {
        rightButton = null;
        middleButton = null;
        subtitleButton = null;
    }

    /**
     * Hides the title and the extra buttons; the crumbs stay.
     */
    public synchronized void hideAll() {
        title = "";
        subtitle = "";
        clearIcons();
        bar.invalidate();
    }

    public synchronized int getButtonCount() {
        return crumbs.size();
    }

    public synchronized void reset() {
        crumbs.clear();
        clearIcons();
        title = "";
        subtitle = "";
        pressedIndex = -1;
        bar.invalidate();
    }

    public synchronized void setTitle(String title) {
        this.title = title == null ? "" : title;
        bar.invalidate();
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized void setSubtitle(String subtitle) {
        // Not invalidated either, since the renderer does not draw the subtitle.
        this.subtitle = subtitle == null ? "" : subtitle;
    }

    public void setBackground(BasicTexture background) {
        this.background = background;
    }

    public void refreshLayout() {
        bar.invalidate();
    }

    private synchronized int indexAt(float x, float y) {
        if (y < posY || y >= posY + height) {
            return -1;
        }
        for (int i = 0; i < crumbs.size(); i++) {
            Button b = crumbs.get(i);
            // Uses the edges recorded by the last render; before the first render all edges are 0
            // and nothing is hit. A crumb's left edge is taken before its separator, so a tap on
            // "›" selects the crumb after it.
            if (x >= posX + b.left && x < posX + b.right) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners listeners) {
        listeners.drawList.add(this);
        listeners.touchList.add(this);
    }

    @Override
    public void onSizeChanged() {
        bar.setSize((int) width, (int) height);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        int index = indexAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = index;
                bar.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                Runnable action = null;
                // The action is looked up under the lock and run after the lock is left, with the
                // press already cleared. The action can therefore change the crumbs, and the bar
                // is invalidated in an unpressed state.
                synchronized (this) {
                    if (index != -1 && index == pressedIndex) {
                        action = crumbs.get(index).action;
                    }
                }
                pressedIndex = -1;
                bar.invalidate();
                if (action != null) {
                    action.run();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move cancels an active press only when the finger leaves that crumb.
                if (index != pressedIndex && pressedIndex != -1) {
                    pressedIndex = -1;
                    bar.invalidate();
                }
                return true;
            default:
                pressedIndex = -1;
                bar.invalidate();
                return true;
        }
    }

    @Override
    public void onDraw(GalleryGLView view, GL11 gl) {
        if (width <= 0 || height <= 0) {
            return;
        }
        BasicTexture background = this.background;
        if (background != null) {
            view.drawTexture(background, 0, 0, view.getWidth(), posY + height);
        }
        view.drawTexture(bar, posX, posY);
    }

    private static final class Button {
        final int icon;
        final String text;
        final Runnable action;
        float left;
        float right;

        Button(int icon, String text, Runnable action) {
            this.icon = icon;
            this.text = text == null ? "" : text;
            this.action = action;
        }
    }

    private final class BarTexture extends CanvasTexture {
        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pressPaint = new Paint();

        BarTexture() {
            super(Bitmap.Config.ARGB_8888);
            paint.setColor(0xffffffff);
            pressPaint.setColor(0x40ffffff);
        }

        @Override
        protected void layoutBackground() {
        }

        @Override
        protected void renderContent(Canvas canvas, Bitmap content, int w, int h) {
            content.eraseColor(0);
            // Locks the view so that setters on other threads cannot change the crumbs or the
            // title while they are laid out.
            synchronized (HeaderView.this) {
                int pad = DimenUtils.dpToPx(6);
                int iconSize = Math.min(h, DimenUtils.dpToPx(24));
                paint.setTextSize(DimenUtils.spToPx(15));
                paint.setTypeface(Typeface.DEFAULT);
                // Centres the text vertically: ascent is negative, so with ascent -30 and descent
                // 8 the baseline sits 11 px below the middle.
                float baseline = h / 2f - (paint.ascent() + paint.descent()) / 2f;
                float x = pad;
                for (int i = 0; i < crumbs.size(); i++) {
                    Button b = crumbs.get(i);
                    // Stored for indexAt; it includes the separator drawn next.
                    b.left = x;
                    if (i > 0) {
                        canvas.drawText("›", x, baseline, paint);
                        x += paint.measureText("› ");
                    }
                    float start = x;
                    if (b.icon > 0) {
                        Drawable d = context.getResources().getDrawable(b.icon);
                        int top = (h - iconSize) / 2;
                        d.setBounds((int) x, top, (int) x + iconSize, top + iconSize);
                        d.draw(canvas);
                        // The icon is followed by a pad before the label; each part adds a pad
                        // after it.
                        x += iconSize + pad;
                    }
                    if (b.text.length() > 0) {
                        canvas.drawText(b.text, x, baseline, paint);
                        x += paint.measureText(b.text) + pad;
                    }
                    b.right = x;
                    // The highlight covers the icon and label from start to x, not the separator.
                    if (i == pressedIndex) {
                        canvas.drawRect(start, 0, x, h, pressPaint);
                    }
                }
                if (title.length() > 0) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    // The title gets what is left after the crumbs and a trailing pad, never less
                    // than 0, and starts one pad after them. With w 1080, x 400 and pad 18 it is
                    // cut to 662 px and drawn at 418, so it ends at the right edge.
                    String shown = TextUtils.ellipsize(title, paint, Math.max(0, w - x - pad), TextUtils.TruncateAt.END).toString();
                    canvas.drawText(shown, x + pad, baseline, paint);
                }
            }
        }
    }
}
