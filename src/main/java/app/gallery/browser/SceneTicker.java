/*
 * Keeps one item per feed slot and draws the strip as a dim band, with a thumb and a date at the
 * picked item. onItemChanged replaces the list, touches map x to an index, and onDraw builds the
 * date label when it is needed. The item list is guarded by its own lock, since onItemChanged,
 * pick and onDraw all use it. The label is cleared whenever the pick changes, so the next draw
 * rebuilds it.
 */
package app.gallery.browser;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Date;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.TextLabel;
import app.media.loader.MediaLoader;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * The time strip along the bottom of an open album. The strip stands for the album's items from
 * left to right; dragging on it picks the item under the finger, shows its date and tells the
 * listener, which scrolls the grid there.
 */
public class SceneTicker extends Widget {
    private static final TextLabel.TextStyle dateStyle = new TextLabel.TextStyle();
    private final ArrayList<MediaItem> items = new ArrayList<>();
    private Context context;
    private TickListener listener;
    private MediaItem currentItem;
    /**
     * Index into items of the picked entry, or -1 with currentItem null before any pick.
     */
    private int currentIndex = -1;
    /**
     * Cached date of currentItem; null means the next draw builds it.
     */
    private TextLabel dateLabel;

    public SceneTicker(Context context) {
        this.context = context;
        dateStyle.textSize = DimenUtils.spToPx(13);
        dateStyle.padding = DimenUtils.dpToPx(4);
    }

    public void setActivity(Context context) {
        this.context = context;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the first item of every slot of the feed (the pictures of an open album).
     */
    public void onItemChanged(MediaLoader loader, int mode, boolean fullReload) {
        // The new list is built outside the lock and swapped in under it, so the lock is held only
        // for the copy.
        ArrayList<MediaItem> list = new ArrayList<>();
        for (int i = 0, n = loader.getItemCount(); i < n; i++) {
            MediaSet set = loader.getItem(i);
            if (set != null && set.getItems() != null && !set.getItems().isEmpty() && set.getItems().get(0) != null) {
                list.add(set.getItems().get(0));
            }
        }
        synchronized (items) {
            items.clear();
            items.addAll(list);
            // A pick whose index is past the new end is dropped; one still in range keeps its
            // index and currentItem.
            if (currentIndex >= items.size()) {
                currentIndex = -1;
                currentItem = null;
                dateLabel = null;
            }
        }
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    private boolean pick(float x) {
        synchronized (items) {
            int n = items.size();
            if (n == 0 || width <= 0) {
                return false;
            }
            // Splits the width evenly among the items: width 400 with 8 items and x at posX+130
            // gives 2.6, so index 2. The clamp turns drags past either end into the first or last
            // item.
            int index = (int) ((x - posX) / width * n);
            index = Math.max(0, Math.min(n - 1, index));
            // Returns false for the same index, so the listener hears only changes.
            if (index == currentIndex) {
                return false;
            }
            currentIndex = index;
            currentItem = items.get(index);
            dateLabel = null;
            return true;
        }
    }

    @Override
    public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners listeners) {
        listeners.drawList.add(this);
        listeners.touchList.add(this);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        int action = event.getAction();
        // Only down and move events pick. The listener runs after the pick is stored, so
        // getCurrentItem already returns the new item.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && pick(event.getX())) {
            TickListener l = listener;
            if (l != null) {
                l.onItemSelected(this);
            }
        }
        return true;
    }

    @Override
    public void onDraw(GalleryGLView view, GL11 gl) {
        if (width <= 0 || height <= 0) {
            return;
        }
        view.fillRect(posX, posY, width, height, 0x80000000);
        int n;
        synchronized (items) {
            n = items.size();
        }
        // Only the band shows until something is picked.
        if (n == 0 || currentItem == null) {
            return;
        }
        // The thumb is one item's share of the width, but at least 4 dp so it stays visible with
        // many items.
        float thumbWidth = Math.max(DimenUtils.dpToPx(4), width / n);
        float x = posX + width * currentIndex / n;
        view.fillRect(x, posY, thumbWidth, height, 0xa0ffffff);
        if (dateLabel == null) {
            MediaItem item = currentItem;
            // Falls back to the modified time, which is in seconds, when the taken time is 0.
            long time = item.dateTakenMs != 0 ? item.dateTakenMs : item.dateModifiedSec * 1000L;
            dateLabel = new TextLabel(DateFormat.getMediumDateFormat(context).format(new Date(time)), dateStyle);
        }
        // The label is centred on the thumb's left edge and kept inside the strip. With posX 0,
        // width 400, a label 120 wide and x 380, it moves to 280. It is drawn just above the
        // strip.
        float labelX = Math.max(posX, Math.min(x - dateLabel.getWidth() / 2f, posX + width - dateLabel.getWidth()));
        view.drawTexture(dateLabel, labelX, posY - dateLabel.getHeight());
    }

    public interface TickListener {
        void onItemSelected(SceneTicker ticker);
    }
}
