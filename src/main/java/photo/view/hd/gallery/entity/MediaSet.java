/*
 * Collects the media items of one folder together with summary data built up as items arrive: a
 * count of real items, date ranges, a latitude/longitude bounding box and display labels. A set
 * always starts with a placeholder item whose mediaId is -1, so the list is never empty. addItem
 * replaces that placeholder with the first real item and appends every later one. The count shown
 * in the labels comes from the size hint, so updateLabels should run after setSizeHint or
 * useCountAsSizeHint. Special folders are recognised only by the bucket ids that isAllMediaSet and
 * isSpecialSet test.
 */
package photo.view.hd.gallery.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import app.media.loader.MediaSource;
import photo.view.hd.gallery.tool.GalleryFolders;
import photo.view.hd.gallery.tool.ListUtils;

public class MediaSet implements Serializable {
    /**
     * Only items whose mediaId is not -1 are counted, so a set holding just the placeholder has 0
     * here while getItemCount returns 1.
     */
    public int realItemCount;//实际的照片数量（不含占位项）
    /**
     * Starts at 16 but appears in labels only once hasSizeHint has been set.
     */
    private int sizeHint;
    private boolean hasSizeHint;

    //表示文件夹所属的MediaSource
    public MediaSource source;
    // 拍摄时间的最小值
    public long minDateTaken = Long.MAX_VALUE;
    // 拍摄时间的最大值
    public long maxDateTaken = 0;
    // 文件添加时间的最小值
    public long minDuration = Long.MAX_VALUE;
    // 文件添加时间的最大值
    public long maxDuration = 0;
    // 最小纬度
    public double minLatitude = 90;
    // 最大纬度
    public double maxLatitude = -90;
    // 最小经度
    public double minLongitude = 180;
    // 最大经度
    public double maxLongitude = -180;
    // 文件所在经纬度发生变化
    public boolean boundsChanged = false;
    // 最小纬度点处经度
    public double longitudeAtMinLat;
    // 最大纬度点处经度
    public double longitudeAtMaxLat;
    // 最小经度点处纬度
    public double latitudeAtMinLon;
    // 最大经度点处纬度
    public double latitudeAtMaxLon;
    private boolean hidden = false;
    // 文件夹排序规则
    private int sortMode;
    public long bucketId;
    //多媒体类型，包括图片、视频等
    private int mediaType;
    public String thumbnail;
    public String name;
    public String path;
    public String label;
    public boolean selected;
    public boolean hasLocation;
    // 长名称：同shortLabel，只是不加目录计数
    public String fullName;
    //短名称：MIUI-(5)
    public String shortLabel;
    public boolean isCached = false;

    private ArrayList<MediaItem> items = new ArrayList<>(16);

    public boolean isLocked = false;
    // 是否已在网格中显示
    public boolean visible;
    // 位置名称（由ReverseGeocoder解析）
    public String locationName;
    public boolean locationResolved;
    public long remoteId = -1;

    public MediaSet() {
        this(null);
    }

    /**
     * Seeds the list with a placeholder item (mediaId -1) that points back to this set; clear
     * rebuilds the same starting state.
     */
    public MediaSet(MediaSource src) {
        this.source = src;
        MediaItem item = new MediaItem();
        item.mediaId = -1L;
        item.parentMediaSet = this;
        this.items.add(item);
        this.sizeHint = 16;
    }

    public void addItem(MediaItem item) {
        // Example: a fresh set holds [placeholder]; adding A gives [A] because the placeholder is
        // replaced, then adding B gives [A, B].
        if (items.size() == 0) {
            items.add(item);
        } else if (items.get(0).mediaId == -1L) {
            items.set(0, item);
        } else {
            items.add(item);
        }
        // A null item is still stored by the branches above but is left out of the count and every
        // bound.
        if (item == null) return;
        if (item.mediaId != -1L) {
            realItemCount++;
        }

        // The date taken is used when valid, and the date added only otherwise; the date added is
        // in seconds and is multiplied by 1000 to match the millisecond date taken.
        if (item.isDateTakenValid()) {
            if (item.dateTakenMs < minDateTaken)
                minDateTaken = item.dateTakenMs;
            if (item.dateTakenMs > maxDateTaken)
                maxDateTaken = item.dateTakenMs;
        } else if (item.isDateAddedValid()) {
            if (item.dateAddedSec * 1000L < minDuration)
                minDuration = item.dateAddedSec * 1000L;
            if (item.dateAddedSec * 1000L > maxDuration)
                maxDuration = item.dateAddedSec * 1000L;
        }

        if (!item.hasLocation())
            return;
        double latitude = item.latitude;
        double longitude = item.longitude;
        // Each extreme also records the other coordinate at that point. Example: the first located
        // item at latitude 10, longitude 20 meets 90 > 10, -90 < 10, 180 > 20 and -180 < 20, so
        // all four bounds take these values and boundsChanged becomes true.
        if (minLatitude > latitude) {
            minLatitude = latitude;
            longitudeAtMinLat = longitude;
            boundsChanged = true;
        }
        if (maxLatitude < latitude) {
            maxLatitude = latitude;
            longitudeAtMaxLat = longitude;
            boundsChanged = true;
        }
        if (minLongitude > longitude) {
            latitudeAtMinLon = latitude;
            minLongitude = longitude;
            boundsChanged = true;
        }
        if (maxLongitude < longitude) {
            latitudeAtMaxLon = latitude;
            maxLongitude = longitude;
            boundsChanged = true;
        }
    }

    public boolean hasDuration() {
        // True only after addItem has seen a valid date added; a maximum of exactly 0 still counts
        // as absent.
        return minDuration < Long.MAX_VALUE && maxDuration > 0;
    }

    public boolean hasDateTaken() {
        return minDateTaken < Long.MAX_VALUE && maxDateTaken > 0;
    }

    /**
     * Restores the single placeholder and resets the count and size hint; the date and location
     * bounds keep their values.
     */
    public void clear() {
        items.clear();
        MediaItem item = new MediaItem();
        item.mediaId = -1L;
        item.parentMediaSet = this;
        this.items.add(item);
        this.sizeHint = 16;
        this.hasSizeHint = false;
        this.realItemCount = 0;
    }

    public boolean containsItem(MediaItem item) {
        return ListUtils.contains(items, item);
    }

    public void updateLabels(boolean labelHasCount) {
        if (this.name == null)
            this.name = "";
        String countTxt = "";
        // With a hint of 42 the count text is "  (42)", two spaces included.
        if (this.hasSizeHint) {
            countTxt = "  (" + this.sizeHint + ")";
        }
        // An all-media set whose only item is the default image shows "(0)" whatever the size hint
        // says.
        if (this.isAllMediaSet() && this.getItems().size() == 1
                && TextUtils.equals(this.getItems().get(0).getFilePath(), GalleryFolders.defaultImagePath)) {
            countTxt = "(0)";
        }
        this.label = this.name + countTxt;
        if (labelHasCount) {
            int len = this.name.length();
            // Names longer than 10 characters keep their first 6 and last 2: "Screenshots" with a
            // hint of 42 becomes "Screen...ts  (42)".
            this.shortLabel = len > 10 ? (this.name.substring(0, 6) + "..."
                    + this.name.substring(len - 2, len) + countTxt) : this.name + countTxt;
            this.fullName = this.name;
        } else {
            // Without a count the short label is the full label and fullName is left unchanged.
            this.shortLabel = this.label;
        }
    }

    @Override
    public boolean equals(Object object) {
        // Sets match on name and path; the result is false when the other set has a null name or
        // path.
        MediaSet set2 = (MediaSet) object;
        if (set2 == null) return false;
        return set2.path != null && set2.name != null
                && set2.name.equals(this.name)
                && set2.path.equals(this.path);
    }

    public int getSortMode() {
        return sortMode;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public int getSizeHint() {
        return sizeHint;
    }

    public int getItemCount() {
        // The placeholder is counted too, so a fresh or cleared set returns 1.
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * 全部文件夹，没有任何图片
     */
    public boolean isEmptyAllMedia() {
        // True for the all-media set when its single item is the default image.
        return bucketId == -100L && getItems() != null && getItems().size() == 1
                && TextUtils.equals(this.getItems().get(0).getFilePath(), GalleryFolders.defaultImagePath);
    }

    /**
     * 检测当前文件夹是否已经被隐藏
     *
     * @return TRUE：表示当前文件夹被隐藏
     */
    public boolean isHidden() {
        return hidden;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    public boolean hasRemoteId() {
        return remoteId != -1;
    }

    // 有remoteId或所有项目都已标记时返回true
    public boolean allItemsReady() {
        // A remote id is enough on its own; otherwise every item, the placeholder included, must
        // report isParentFlagged.
        if (this.hasRemoteId()) {
            return true;
        }
        for (int i = 0, count = this.items.size(); i < count; i++) {
            MediaItem item = this.items.get(i);
            if (!item.isParentFlagged()) {
                return false;
            }
        }
        return true;
    }

    public boolean isSpecialSet() {
        return bucketId == -200L;
    }

    // 特殊文件夹中没有项目，或只有占位项
    public boolean isEmptySpecialSet() {
        // A special set counts as empty when the list is empty or when its first item is the
        // placeholder.
        return bucketId == -200L && getItems() != null
                && (getItems().isEmpty() || getItems().get(0).mediaId == -1);
    }

    /**
     * “全部"文件夹
     */
    public boolean isAllMediaSet() {
        return bucketId == -100L;
    }

    /**
     * @param hide 隐藏标记
     */
    public void setHidden(boolean hide) {
        this.hidden = hide;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    // 预分配列表容量
    public void setSizeHint(int count) {
        // ensureCapacity only ever grows the list's capacity; the hint itself is replaced
        // outright.
        getItems().ensureCapacity(count);
        this.sizeHint = count;
        this.hasSizeHint = true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MediaSet{")
                .append("mName=" + name + ", ")
                .append("path=====" + path + ", ")
                .append("isHide=====" + hidden)
                .append("}");
        return builder.toString();
    }

    public void setMediaType(int type) {
        this.mediaType = type;
    }

    public void useCountAsSizeHint() {
        // Copies the real count so the labels show the number of photos without the placeholder.
        sizeHint = realItemCount;
        hasSizeHint = true;
    }
}
