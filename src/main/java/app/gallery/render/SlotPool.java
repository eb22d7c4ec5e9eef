package app.gallery.render;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;

import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.Vector3;

/**
 * One SlotView per item, kept while the item is shown (so its rotation and glide survive
 * rebuilds of the slot arrays).
 */
public final class SlotPool {
    private final IdentityHashMap<MediaItem, SlotView> views = new IdentityHashMap<>();
    private int animating;

    public synchronized SlotView obtain(MediaItem item) {
        SlotView v = views.get(item);
        if (v == null) {
            v = new SlotView(item);
            views.put(item, v);
        }
        return v;
    }

    public void bind(SlotView v, Vector3 pos, int stackIndex, boolean animate) {
        v.setTarget(pos, stackIndex, animate);
    }

    /**
     * The caller is done with a view it obtained; the view stays, so its rotation is kept.
     */
    public void recycle(SlotView v) {
    }

    /**
     * Drops every view that is not in keep.
     */
    public synchronized void releaseAll(SlotView[] keep) {
        IdentityHashMap<SlotView, Boolean> kept = new IdentityHashMap<>();
        for (SlotView v : keep) {
            if (v != null) {
                kept.put(v, Boolean.TRUE);
            }
        }
        Iterator<SlotView> it = views.values().iterator();
        while (it.hasNext()) {
            if (!kept.containsKey(it.next())) {
                it.remove();
            }
        }
    }

    public synchronized void clear() {
        views.clear();
        animating = 0;
    }

    public synchronized void animate(float dt) {
        int n = 0;
        for (SlotView v : new ArrayList<>(views.values())) {
            if (v.animate(dt)) {
                n++;
            }
        }
        animating = n;
    }

    /**
     * Views still moving after the last animate.
     */
    public int size() {
        return animating;
    }
}
