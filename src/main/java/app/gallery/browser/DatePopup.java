/*
 * Groups a media loader's items into consecutive samples, each tagged with the last-modified date
 * of its first item, and draws that date as a centered label on a stretched popup background that
 * fades in and out. setData or onReload runs rebuildGroups, which fills the group list, the
 * item-to-group map and the scroll height. scrollBy, scrollTo and showItem then set a scroll
 * fraction, and onDraw turns that fraction into a group index and draws that group's month, day
 * and year. The group list is read and replaced under a lock on itself, and onFrame moves the fade
 * alpha toward 1 while active and toward 0 otherwise.
 */
package app.gallery.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.BitmapTexture;
import app.gallery.texture.TextLabel;
import app.media.loader.MediaLoader;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.MathUtils;
import photo.view.hd.gallery.view.GalleryGLView;

public class DatePopup extends Widget implements MediaLoader.LoaderListener {
    private static final Paint sharedPaint = new Paint();
    private MediaLoader host = null;
    private GridScene controller;
    /**
     * totalHeight is the offset of the last group. scrollFraction is the position as a 0–1 share
     * of it and picks the group to draw. displayedFraction and smoothedTarget trail scrollFraction
     * and targetFraction frame by frame in onFrame.
     */
    private float totalHeight = 0, scrollFraction = 0, displayedFraction = 0, targetFraction = 0, smoothedTarget = 0;
    private boolean active = false;
    /**
     * Groups in build order, each one groupGap further down than the one before.
     */
    private ArrayList<DateGroup> groups = new ArrayList<DateGroup>();
    private ArrayList<DateGroup> visibleGroups = new ArrayList<DateGroup>();
    private final TextLabel.TextStyle labelStyle = new TextLabel.TextStyle();
    private final TextLabel.TextStyle dayStyle = new TextLabel.TextStyle();
    /**
     * Year labels built on demand and keyed by the year number.
     */
    private final SparseArray<TextLabel> dayCache = new SparseArray<TextLabel>();
    /**
     * Indexed by Calendar.MONTH (0–11); the two day arrays have 32 slots so DAY_OF_MONTH values 1
     * to 31 index them directly.
     */
    private final TextLabel[] monthLabels = new TextLabel[12];
    private final TextLabel[] boldDayLabels = new TextLabel[32];
    private final TextLabel[] dayLabels = new TextLabel[32];
    private final TextLabel unknownDateLabel = new TextLabel("\uFFFD");
    /**
     * Maps each sampled item to the group holding it, so showItem can find an item's group; items
     * left out of every sample are absent.
     */
    private final HashMap<MediaItem, DateGroup> itemByEntry = new HashMap<MediaItem, DateGroup>(1024);
    private BitmapTexture texture;
    private TextLabel unknownLabel;
    private float targetAlpha = 0.0f, alpha = 0.0f;
    /**
     * Distance on the scroll axis between the offsets of consecutive groups.
     */
    private final int groupGap = DimenUtils.dpToPx(50);
    /**
     * 1 builds groups from the loader's pending or selected set; any other value samples the first
     * item of each of the loader's sets.
     */
    private int mode;

    private Bitmap backgroundBitmap;
    private NinePatch background;
    /**
     * bounds.right holds the width the background texture was last built for, so the texture is
     * rebuilt only when the label width changes.
     */
    private Rect bounds;

    /**
     * scrollBy and showItem keep scrollRemaining equal to totalHeight minus scrollPosition, with
     * scrollPosition clamped between 0 and totalHeight.
     */
    private float scrollPosition, scrollRemaining;

    /**
     * One sampled run of items. offset is its place on the scroll axis, and year, month and day
     * are the Calendar fields of the run's first item.
     */
    private static final class DateGroup {
        public final float offset;
        public final int year;
        public final int month;
        public final int day;

        public ArrayList<MediaItem> entries;

        DateGroup(float startPosition, long timestamp, int year, int month,
                  int day, int defaultTitleKind, int thumbCount) {
            this.offset = startPosition;
            this.year = year;
            this.month = month;
            this.day = day;
            this.entries = new ArrayList<MediaItem>(thumbCount);
        }
    }

    DatePopup(Context context) {
        int unknownMonthWidth = DimenUtils.dpToPx(100);

        // The styles must be set before loadLabels runs, since every label is created with one of
        // them.
        labelStyle.textSize = DimenUtils.spToPx(17);
        labelStyle.bold = true;
        labelStyle.color =0xd9ffffff;
        dayStyle.textSize = DimenUtils.spToPx(17);
        dayStyle.color = 0x9cffffff;


        loadLabels(context);

        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.popup);
        byte[] chunk = backgroundBitmap.getNinePatchChunk();
        // Without a nine-patch chunk the picture is stretched whole.
        background = chunk != null ? new NinePatch(backgroundBitmap, chunk, null) : null;
        // A zero-width rect, so the first onDraw builds the background texture.
        bounds = new Rect();

        // SRC mode makes the background's pixels, transparency included, replace the fresh
        // bitmap's pixels instead of blending with them.
        sharedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Returns the offset for the next group, so offsets run 0, groupGap, 2×groupGap and so on.
     */
    private float addGroup(DateGroup s) {
        synchronized (groups) {
            groups.add(s);
        }
        return s.offset + groupGap;
    }

    private DateGroup groupAtScroll() {
        synchronized (groups) {
            final int N = groups.size();
            if (N == 0) {
                return null;
            }
            // Maps the fraction onto N equal slices. With 4 groups, 0.6 gives index 2, and 1.0
            // gives 4, which is clamped to the last group, 3.
            int i = (int) (scrollFraction * N);
            if (i >= N) {
                i = N - 1;
            }
            return groups.get(i);
        }
    }

    private TextLabel dayLabel(int label) {
        // Years up to 1970 show the placeholder. File.lastModified returns 0 when the time cannot
        // be read, which falls in 1970, or in 1969 in time zones west of UTC.
        if (label <= 1970) {
            return unknownDateLabel;
        }

        TextLabel result = dayCache.get(label);
        if (result == null) {
            result = new TextLabel(Integer.toString(label), labelStyle);
            dayCache.put(label, result);
        }
        return result;
    }

    private void rebuildGroups() {
        if (this.host == null) {
            return;
        }

        // The map and list are emptied first, so no items or groups from an earlier build survive.
        itemByEntry.clear();
        int count;

        synchronized (this.groups) {
            this.groups.clear();
        }

        // targetFraction is read before the rebuild and applied through scrollTo once the new
        // height is known.
        float desiredFraction = targetFraction;
        float currentOffset = 0;
        count = 12;
        MediaSet subset;

        MediaLoader source = this.host;
        if (source != null) {
            // Mode 1 uses the pending set, falling back to the selected one.
            if (this.mode == 1) {
                subset = source.getPendingSet();
                if (subset == null) {
                    subset = source.getSelectedSet();
                }
            } else {
                source.hasSelection();
                {
                    // Only display a single item per album
                    count = 2;
                    // subset receives the first item of every non-null loader set that has a
                    // non-null first item.
                    subset = new MediaSet();
                    int n = source.getItemCount();
                    for (int i = 0; i < n; ++i) {
                        MediaSet s = source.getItem(i);
                        ArrayList<MediaItem> entries;
                        MediaItem firstEntry;
                        if (s != null && (entries=s.getItems()) != null
                                && s.getItemCount() > 0 && (firstEntry=entries.get(0)) != null) {
                            subset.addItem(firstEntry);
                        }
                    }
                }
            }

            if (subset != null) {
                int maxItemSize = count;
                int year = -1, month = -1, day = -1;

                GregorianCalendar calendarOfItem = new GregorianCalendar();

                ArrayList<MediaItem> entries;
                if ((entries = subset.getItems()) != null) {
                    for (int i = 0; i < subset.getItemCount();) {
                        MediaItem entry = entries.get(i);

                        if (entry == null) {
                            ++i;
                            continue;
                        }

                        // Items with no path reuse the calendar's last time: the build time for
                        // the first such item, otherwise the previous item's date.
                        if (entry.filePath != null) {
                            calendarOfItem.setTimeInMillis(new File(entry.filePath).lastModified());
                        }

                        int currentYear = calendarOfItem.get(Calendar.YEAR);
                        // A new year clears month and day, so the month comparison below sees a
                        // change.
                        if (currentYear != year) {
                            year = currentYear;
                            month = -1;
                            day = -1;
                        }

                        DateGroup lastGroup = null;
                        int currentMonth = calendarOfItem.get(Calendar.MONTH);
                        int currentDay = calendarOfItem.get(Calendar.DAY_OF_MONTH);

                        int title = 0;

                        // A changed month, a changed nonzero day and an unchanged date each start
                        // a new group at currentOffset; the branches differ in which fields they
                        // record.
                        if (currentMonth != month) {
                            title = 1;
                            lastGroup = new DateGroup(currentOffset, calendarOfItem.getTimeInMillis(),
                                    currentYear, currentMonth, currentDay, title, maxItemSize);
                            currentOffset = addGroup(lastGroup);
                            month = currentMonth;
                            day = -1;
                        } else if (currentDay != day) {
                            if (currentDay != 0) {
                                title = 2;
                                lastGroup = new DateGroup(currentOffset, calendarOfItem.getTimeInMillis(),
                                        currentYear, currentMonth, currentDay, title, maxItemSize);
                                currentOffset = addGroup(lastGroup);
                                day = currentDay;
                            } else {
                                day = currentDay;
                            }
                        } else {
                            title = 3;
                            lastGroup = new DateGroup(currentOffset, calendarOfItem.getTimeInMillis(),
                                    currentYear, currentMonth, currentDay, title, maxItemSize);
                            currentOffset = addGroup(lastGroup);
                        }

                        // Takes up to maxItemSize items from index i, but takes the list's last
                        // item only as the first of a sample. With 4 items and maxItemSize 2, i=0
                        // takes items 0 and 1, i=2 takes item 2 and stops before item 3, then i
                        // jumps to 3 and item 3 forms its own group.
                        for (int j = 0; j < maxItemSize; ++j) {
                            if (j + i < 0) {
                                continue;
                            }
                            if (j + i >= entries.size()) {
                                break;
                            }
                            if (j + i == entries.size() - 1
                                    && j != 0) {
                                break;
                            }
                            MediaItem thumbnailItem = entries.get(i + j);
                            lastGroup.entries.add(thumbnailItem);
                            itemByEntry.put(thumbnailItem, lastGroup);
                        }

                        // Ends once the last item has been handled; otherwise i steps by
                        // maxItemSize, clamped to the last index. With 5 items and size 2, the
                        // samples start at 0, 2 and 4.
                        if (i == entries.size() - 1) {
                            break;
                        }
                        if ((i += maxItemSize) >= entries.size() - 1) {
                            i = entries.size() - 1;
                        }
                    }
                }

                // This is the last group's offset, since addGroup added one groupGap past it.
                // Three groups give offsets 0, g and 2g and a height of 2g; one group gives 0.
                totalHeight = (currentOffset - groupGap);
                scrollRemaining = totalHeight;
            }

            scrollTo(desiredFraction);
            // The displayed fraction jumps straight to the new position instead of easing toward
            // it.
            displayedFraction = scrollFraction;

            // visibleGroups becomes a copy of groups in the same order, built under its own lock.
            synchronized (visibleGroups) {
                final int count3 = groups.size();
                visibleGroups.clear();
                visibleGroups.ensureCapacity(count3);

                for (int i = 0; i < count3; ++i) {
                    visibleGroups.add(groups.get(i));
                }
            }
        }

    }

    public float scrollBy(float amount) {
        // With a height of 0, such as after building a single group, there is nowhere to scroll
        // and the fraction is 0.
        if (totalHeight == 0) {
            return 0;
        }
        // A negative amount moves scrollPosition toward totalHeight and a positive one toward 0,
        // each clamped. With totalHeight 100 and position 30, an amount of −20 gives 50 and
        // returns 0.5.
        if (amount < 0) {
            if (scrollRemaining > 0) {
                scrollPosition -= amount;
                if (scrollPosition > totalHeight) {
                    scrollPosition = totalHeight;
                }
                scrollRemaining = totalHeight - scrollPosition;
            }
        } else if (amount > 0) {
            if (scrollRemaining >= 0) {
                scrollPosition -= amount;
                if (scrollPosition < 0) {
                    scrollPosition = 0;
                }
                scrollRemaining = totalHeight - scrollPosition;
            }
        }

        return scrollPosition / totalHeight;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Month labels come one per entry of the abbreviated-month array. Days 0 to 31 get one label
     * in each style: boldDayLabels uses dayStyle and dayLabels uses the bold labelStyle, and
     * onDraw uses dayLabels.
     */
    public void loadLabels(Context context) {
        String[] monthsAbbrv = context.getResources().getStringArray(R.array.months_abbreviated);

        for (int i = 0; i < monthsAbbrv.length; ++i) {
            monthLabels[i] = new TextLabel(monthsAbbrv[i], labelStyle);
        }

        for (int i = 0; i <= 31; ++i) {
            boldDayLabels[i] = new TextLabel(Integer.toString(i), dayStyle);
            dayLabels[i] = new TextLabel(Integer.toString(i), labelStyle);
        }

        unknownLabel = new TextLabel(context.getResources().getString(R.string.date_unknown), labelStyle);

        bounds = new Rect();
    }

    /**
     * Rebuilds straight away on the calling thread, replacing the groups, the map and the height.
     */
    public void setData(MediaLoader source, int mode, boolean hidePopup) {
        host = source;
        this.mode = mode;
        rebuildGroups();

    }

    public void setController(GridScene controller) {
        this.controller = controller;
    }

    /**
     * Moves the popup to the group of the item, when the item was sampled into one.
     */
    public void showItem(MediaItem item) {
        synchronized (groups) {
            DateGroup group = itemByEntry.get(item);
            int index = group != null ? groups.indexOf(group) : -1;
            if (index >= 0) {
                // Uses the same slicing as groupAtScroll, so the index maps back to itself: group
                // 2 of 4 gives 0.5, and 0.5 × 4 is 2 again.
                scrollFraction = index / (float) groups.size();
                scrollPosition = scrollFraction * totalHeight;
                scrollRemaining = totalHeight - scrollPosition;
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void scrollTo(float offset) {
        // The offset goes to scrollBy as a relative amount, and the fraction it returns becomes
        // the new position.
        scrollFraction = scrollBy(offset);
    }

    @Override
    public void onReload(MediaLoader source, boolean dataDirty) {
        rebuildGroups();
    }

    @Override
    public void onChanged(MediaLoader source) {

    }

    @Override
    public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners listeners) {

        // Joining the frame, draw and overlay lists is what makes the view call onFrame and
        // onDraw.
        listeners.frameList.add(this);
        listeners.drawList.add(this);
        listeners.overlayList.add(this);

    }

    @Override
    public void onDraw(GalleryGLView view, GL11 gl) {
        // Keeps drawing while inactive until the fade-out has brought alpha to 0.
        if (!active && alpha <= 0.0f) {
            return;
        }
        DateGroup foundGroup = groupAtScroll();
        if (foundGroup != null) {
            TextLabel title = monthLabels[foundGroup.month];
            TextLabel day = dayLabels[foundGroup.day];
            TextLabel year = dayLabel(foundGroup.year);

            boolean hasDay = true;

            // Years up to 1970 show only the unknown-date label, with no day or year textures
            // loaded or laid out.
            if (foundGroup.year <= 1970) {
                title = unknownLabel;
                day = null;
                year = null;
                hasDay = false;
            }

            view.loadTexture(title);

            if (hasDay) {
                view.loadTexture(day);
                view.loadTexture(year);
            }

            // The background width is the text width plus 70dp. The 10dp paddingSmall equals the
            // 3dp and 7dp gaps placed below between title, day and year, so the text is centered
            // on the background.
            int padding = DimenUtils.dpToPx(70);
            int paddingSmall = DimenUtils.dpToPx(10);
            int width = title.getWidth() + padding;

            if (hasDay) {
                width += day.getWidth() + year.getWidth() + paddingSmall;
            }

            if (width != bounds.right) {
                bounds.right = width;
                bounds.bottom = title.getHeight() + DimenUtils.dpToPx(20);

                try {
                    // The background is rendered into a bitmap of exactly the label size, uploaded
                    // with loadTexture and only then recycled. If allocation runs out of memory,
                    // the previous texture, if any, is kept and drawn.
                    Bitmap result = Bitmap.createBitmap(bounds.right, bounds.bottom, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(result);
                    if (background != null) {
                        background.draw(canvas, bounds, sharedPaint);
                    } else {
                        canvas.drawBitmap(backgroundBitmap, null, bounds, sharedPaint);
                    }
                    texture = new BitmapTexture(result);
                    view.loadTexture(texture);
                    result.recycle();
                } catch (OutOfMemoryError e) {
                }
            }

            // MODULATE with alpha in every color channel scales the textures' color and alpha
            // together for the fade; the color and mode are set back to white and REPLACE at the
            // end, so later draws are unaffected.
            gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
            gl.glColor4f(alpha, alpha, alpha, alpha);

            // Background and text are centered horizontally. The background's vertical coordinate,
            // (height − 10dp) × 0.5, is 5dp less than the text's height/2.
            float left = (view.getWidth() - width) / 2f;
            float right = (view.getHeight() - DimenUtils.dpToPx(10)) * 0.5f;
            if (texture != null) {
                view.drawTexture(texture, left, right);
            }

            float rightText = view.getHeight() * 0.5f;
            width = title.getWidth();
            if (hasDay) {
                width += day.getWidth() + year.getWidth() + paddingSmall;
            }

            left = (view.getWidth() - width) / 2f;

            view.drawTexture(title, left, rightText);

            if (hasDay) {
                left += title.getWidth() + DimenUtils.dpToPx(3);
                view.drawTexture(day, left, rightText);
                left += day.getWidth() + DimenUtils.dpToPx(7);
                view.drawTexture(year, left, rightText);
            }

            if (alpha != 1) {
                gl.glColor4f(1, 1, 1, 1);
            }

            gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
        }
    }

    @Override
    public boolean onFrame(GalleryGLView view, float deltaTime) {
        // Exponential easing: at 16 ms per frame the interpolant is 0.16, so the displayed
        // fraction covers 16% of the remaining gap each frame, and any step of 0.1 s or more snaps
        // it to the target.
        float interpolant = Math.min(1.0f, 10.0f * deltaTime);
        displayedFraction = displayedFraction * (1 - interpolant)
                + scrollFraction * interpolant;
        smoothedTarget = smoothedTarget * (1 - interpolant)
                + targetFraction * interpolant;

        if (active) {
            targetAlpha = 1.0f;
        } else {
            targetAlpha = 0.0f;
        }

        alpha = MathUtils.approach(alpha, targetAlpha, deltaTime);
        // Reports whether the fade is still moving toward its target.
        return alpha != targetAlpha;
    }
}
