/*
 * Keeps the gallery's album list (MediaSet) and answers the UI's index-based count and item
 * queries in three modes: the album list, the items of one open album, or an expanded view built
 * from each album's ItemLoader cache. Calls that select, refresh or remove content call the
 * listener's onChanged and set the dirty flag through requestReload. The worker thread started by
 * startThreads polls that flag and calls onReload. A second thread waits out the media scanner
 * while posting toasts through the main activity's UI handler. shutdown interrupts both threads,
 * empties the sets and cache and drops the listener, source and placeholder set.
 */
package app.media.loader;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.media.event.SourceEvent;
import app.media.scan.ScanState;
import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.ValueHolder;
import com.lb.library.LogUtil;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.Offset;

/**
 * Its Runnable body is the reload worker that startThreads runs on the thread named MediaTask.
 */
public final class MediaLoader
    implements Runnable {

    private Context context;
    /**
     * Last width and height given to setScreenSize, so thumbSize is recomputed only when they
     * change.
     */
    private Offset screenSize = new Offset();
    /**
     * Thumbnail size derived from the screen width in setScreenSize.
     */
    private Offset thumbSize = new Offset();
    /**
     * Album list that currentIndex points into; replaceMediaSets swaps in the caller's list rather
     * than copying it.
     */
    private ArrayList<MediaSet> mediaSets = new ArrayList<>();
    /**
     * Starts true, so the worker's first pass calls onReload without any request.
     */
    private boolean dirty = true;
    /**
     * Passed to onReload as its force argument; requestReload decides how requests merge into it.
     */
    private boolean forceReload;
    /**
     * One-slot set that getItem reuses: each call overwrites its single item, so the returned
     * object is only valid until the next call.
     */
    private MediaSet placeholderSet = new MediaSet();
    /**
     * Set when the handler receives message 0 or 1; see AppHandler.
     */
    private boolean deleteFinished;
    private LoaderListener listener;
    // 已展开的mediaset缓存
    private HashMap<MediaSet, ItemLoader> layoutCache;
    // 当前被选中的mediaset
    private MediaSet pendingSet;
    // 当前被展开的mediaset
    private int currentIndex;
    private Thread mediaThread;
    private Thread setsThread;
    /**
     * Set by setSetupDone or by handler message 0.
     */
    private boolean setupDone;
    private boolean ready;

    private MediaSource source;
    /**
     * True from construction and startThreads until the scan-wait thread finishes normally.
     */
    private boolean running;
    /**
     * True while the scan-wait thread has seen the media scanner running and not yet reported its
     * end.
     */
    private boolean initializing;

    public MediaLoader(Context context, MediaSource source, LoaderListener listener) {
        new MediaSet();
        expandedMode = false;
        layoutCache = new HashMap<>(32);
        // 当前展开 或点击的媒体列表
        currentIndex = -1;

        mediaThread = null;
        setsThread = null;
        setupDone = false;
        new AppHandler(Looper.getMainLooper());
        this.context = context;
        this.listener = listener;
        this.source = source;
        // Size hint 1 matches the single slot getItem fills.
        placeholderSet.setSizeHint(1);
        running = true;
    }

    /**
     * Callers pass 1, which Toast treats as LENGTH_LONG.
     */
    private void showMessage(final String a_string, final int duration) {
        postToast(a_string, duration, false);
    }

    private void postToast(final String s, final int i, final boolean center) {
        // Context must be a MainActivity; toasts are suppressed in trash mode.
        if(context == null || ((MainActivity)context).isTrashMode()) {
            return;
        }
        ((MainActivity)context).getUiHandler().post(new Runnable() {
            public void run() {
                if(context != null) {
                    Toast toast = Toast.makeText(context, s, i);
                    if (center) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                }
            }
        });
    }

    /**
     * Chooses which branch getItemCount and getItem take; refreshExpanded sets it and
     * takeExpandedFlag clears it.
     */
    private boolean expandedMode;

    /**
     * Starts the reload worker and the scan-wait thread; shutdown stops both.
     */
    public void startThreads() {
        running = true;
        mediaThread = new Thread(this);
        mediaThread.setName("MediaTask");
        mediaThread.start();
        setsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                MediaSource source = MediaLoader.this.source;
                // Reset so a toast about new media is shown only if a scan is seen on this run.
                initializing = false;
                // 媒体库扫描期间每隔6秒提示一次
                while (ScanState.isScanning(context.getContentResolver())) {
                    // The interrupt is checked before each 6-second sleep, and an interrupt during
                    // the sleep also returns; either way running stays true.
                    if (Thread.interrupted()) {
                        return;
                    }
                    initializing = true;
                    try {
                        if (context == null) {
                            return;
                        }
                        showMessage(context.getResources().getString(R.string.initializing), 1);
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Exactly one "loading new" toast follows the end of a scan that was seen.
                if (initializing) {
                    showMessage(context.getResources().getString(R.string.loading_new), 1);
                    initializing = false;
                }

                running = false;
            }
        });
        setsThread.setName("MediaSets");
        setsThread.start();
    }

    public void shutdown() {
        if (mediaThread != null) {
            // The source is shut down before the worker is interrupted, and only when the worker
            // was started.
            source.shutdown();
            mediaThread.interrupt();
            mediaThread = null;
        }
        Thread setsThread = this.setsThread;
        if (setsThread != null) {
            setsThread.interrupt();
            this.setsThread = null;
        }
        int size = mediaSets.size();
        for (int i = 0; i < size; i++) {
            mediaSets.get(i).clear();
        }
        mediaSets.clear();
        // Each cached ItemLoader is released before the cache is emptied.
        for (ItemLoader itemLoader : layoutCache.values()) {
            if (itemLoader != null) {
                itemLoader.release();
            }
        }
        layoutCache.clear();
        listener = null;
        source = null;
        placeholderSet = null;
    }

    /**
     * 标识mediaset发生更改，由工作线程重新加载
     */
    public void requestReload(boolean force) {
        // The worker clears dirty before calling onReload. Several requests made before it runs
        // therefore collapse into one reload, forced if any of them was: the busy state that
        // onChanged sets ends only with a forced reload.
        forceReload = force || (dirty && forceReload);
        // Example: requestReload(true) then requestReload(false) before the worker runs leaves
        // forceReload true; once the worker has cleared dirty, requestReload(false) alone sets it
        // to false.
        dirty = true;
    }
    /**
     * 删除选中的mediaset
     * @param a_list
     */
    public void removeSelections(List<MediaBucket> a_list) {
        // A bucket with an item list removes those items from the currently open set, not from the
        // bucket's own set, and recomputes its size hint and labels; a bucket without items
        // removes its whole set from the list, moving later albums down one index.
        synchronized(mediaSets) {
            for (MediaBucket a_ablum : a_list) {
                ArrayList<MediaItem> list = a_ablum.mediaItems;
                if(list != null) {
                    if(getCurrentSet() != null) {
                        getCurrentSet().getItems().removeAll(list);
                        getCurrentSet().setSizeHint(getCurrentSet().getItemCount());
                        getCurrentSet().updateLabels(true);
                    }
                }else {
                    mediaSets.remove(a_ablum.mediaSet);
                }
            }
        }

        requestReload(true);
    }

    /**
     * Same item removal as removeSelections, but with no lock and no reload request.
     */
    public void removeItems(List<MediaItem> list) {
        if(list != null) {
            if(getCurrentSet() != null) {
                getCurrentSet().getItems().removeAll(list);
                getCurrentSet().setSizeHint(getCurrentSet().getItemCount());
                getCurrentSet().updateLabels(true);
            }
        }
    }

    // 选中或删除mediaset时会发送通知
    public void onSourceEvent(SourceEvent event) {
        // Dropping the pending set makes counts and items fall back to the album at currentIndex;
        // the event itself is not inspected.
        pendingSet = null;
        if (listener != null) {
            listener.onChanged(MediaLoader.this);
        }
    }

    /**
     * Replaces the first set with a matching bucketId in place, carrying over name, location flag
     * and selection. With no match the list is unchanged but a new set is still returned.
     * ItemLoaders cached under the old set stay keyed to it.
     */
    public MediaSet updateSet(long id, MediaSource source) {
        MediaSet setNew = new MediaSet(source);
        setNew.bucketId = id;
        ArrayList<MediaSet> sets = this.mediaSets;
        int size = sets.size();
        MediaSet setOld = null;
        for (int i = 0; i < size; i++) {
            setOld = sets.get(i);
            if (setOld.bucketId == id) {
                setNew.name = setOld.name;
                setNew.hasLocation = setOld.hasLocation;
                setNew.selected = setOld.selected;
                sets.set(i, setNew);
                break;
            }
        }
        return setNew;
    }

    /**
     * Read-and-clear, so each refreshExpanded is reported at most once.
     */
    private boolean takeExpandedFlag() {
        if (expandedMode) {
            expandedMode = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true at most once after refreshExpanded, then notifies and asks for an unforced
     * reload.
     */
    public boolean flushExpandedChange() {
        boolean expanedFlag = takeExpandedFlag();
        if (expanedFlag) {
            if (listener != null) {
                listener.onChanged(MediaLoader.this);
            }
            requestReload(false);
        }
        return expanedFlag;
    }

    public void setSetupDone(boolean setupDone){
        this.setupDone = setupDone;
    }

    public boolean isSetupDone(){
        return setupDone;
    }

    public void setScreenSize(int width, int height) {
        Offset offset = screenSize;
        if (width != offset.offsetX || height != offset.offsetY) {
            offset.offsetX = width;
            offset.offsetY = height;
            offset = thumbSize;
            // Width is rounded down to a multiple of 48, less 24; height adds 96. Example: width
            // 1080 gives 22 * 48 - 24 = 1032 and height 1128.
            offset.offsetX = (width / 48 ) * 48 - 24;
            offset.offsetY = offset.offsetX + 96;
        }
    }

    /**
     * 根据SET加载该SET所有的缩略图数据，并且按时间先后进行分类
     * @param set
     */
    public void prepareItems(MediaSet set) {
        if(set == null) {
            return;
        }
        List items = set.getItems();
        if(items == null) {
            return;
        }
        for(int i = 0; i < items.size(); i++) {
            MediaItem a_item = (MediaItem) items.get(i);
            if(a_item != null && a_item.clusteringState == 0) {
                ItemLoader a_layout = layoutCache.get(set);
                if(a_layout == null) {
                    a_layout = new ItemLoader(set.source);
                    layoutCache.put(set, a_layout);
                }
                // Date span and size hint are passed again before each item is added.
                long timeSpread = set.maxDateTaken - set.minDateTaken;
                a_layout.setTimeSpread(timeSpread, set.getSizeHint());
                a_layout.addItem(a_item);
                a_item.clusteringState = 1;
            }
        }
    }

    /**
     * A null list is ignored; otherwise every set gets a fresh size hint and labels and has its
     * new items fed to its ItemLoader.
     */
    public void replaceMediaSets(ArrayList<MediaSet> a_sets) {
        if(a_sets == null) {
            return;
        }
        mediaSets = a_sets;
        MediaSet setItem = null;
        for(int i = 0; i < mediaSets.size(); i++) {
            setItem = mediaSets.get(i);
            setItem.setSizeHint(setItem.getItemCount());
            setItem.updateLabels(true);
            prepareItems(setItem);
        }
    }

    // 调用不展开时显示的mediaset
    public void selectMediaSet(int mediaSetIndex) {
        // Index -1 closes the open album, first clearing that album if it has no items. An index
        // past the end is reset to 0 before the check. The new index is posted through
        // MainThreadPoster, then a forced reload is requested.
        if (listener != null) {
            listener.onChanged(MediaLoader.this);
        }
        if(currentIndex >= mediaSets.size()) {
            currentIndex = 0;
        }
        LogUtil.log("expandMediaSet", "mExpandedMediaSetIndex==" + currentIndex + ", mediaSetIndex==" + mediaSetIndex);
        // 先判断 当前显示相册中是否为空，是则清空
        if(currentIndex >= 0 && mediaSetIndex == -1 && mediaSetIndex < mediaSets.size()){
            if(currentIndex >= 0 && currentIndex < mediaSets.size()) {
                MediaSet a_set = mediaSets.get(currentIndex);
                if(a_set.getItemCount()==0) {
                    a_set.clear();
                }
            }
        }
        currentIndex = mediaSetIndex;
        MainThreadPoster.getInstance().post(ValueHolder.create(currentIndex));
        mediaSets.size();

        requestReload(true);
    }

    public void setActive(boolean active) {
    }

    /**
     * Changes the index without notifying the listener or requesting a reload.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    // 是否展开
    public boolean hasSelection() {
        return(currentIndex != -1);
    }

    public boolean isExpandedMode() {
        return expandedMode;
    }

    // 清空当前展开相册的数据并重新加载
    public void refreshExpanded() {
        // If the open album has no ItemLoader yet, this returns after onChanged without entering
        // expanded mode or reloading. With no album open it still enters expanded mode.
        if (listener != null) {
            listener.onChanged(MediaLoader.this);
        }
        MediaSet mediaSet = null;
        if(currentIndex != -1 && currentIndex < mediaSets.size()) {
            mediaSet = mediaSets.get(currentIndex);
        }
        if (mediaSet != null) {
            synchronized (layoutCache) {
                ItemLoader itemLoader = layoutCache.get(mediaSet);
                if (itemLoader == null) {
                    return;
                }
                // 清空该展开相册数据
                itemLoader.reset(null, true);
            }
        }
        expandedMode = true;
        requestReload(true);
    }

    // 当前展开的是否为倒数第二个mediaset
    public boolean isAtEnd() {
        // Example: with 5 sets this is true only when currentIndex is 3.
        if(mediaSets == null) {
            return false;
        }
        return currentIndex == mediaSets.size() - 2;
    }

    public void clearPending() {
        pendingSet = null;
        // A reload is requested only when a listener is attached.
        if (listener != null) {
            listener.onChanged(MediaLoader.this);
            requestReload(true);
        }
    }

    public MediaSet findSetById(long bucketId) {
        // Linear search returning the first match. The all-ones id returns null at once, and any
        // exception during the search also yields null.
        if (bucketId != 0xffffffffffffffffL) {
            try {
                int a_size = mediaSets.size();
                for (int i = 0; i < a_size; i++) {
                    if (mediaSets.get(i).bucketId == bucketId) {
                        return mediaSets.get(i);
                    }
                }
            } catch(Exception e) {
            }

        }
        return null;
    }

    // 点击展开后得到展开的是哪一个MediaSet
    public MediaSet getSelectedSet() {
        // Returns null for -1 or an index past the end, the same as getCurrentSet.
        if(currentIndex != -1 && currentIndex < mediaSets.size()) {
            return mediaSets.get(currentIndex);
        }else {
            return null;
        }
    }

    public MediaSource getSource() {
        return source;
    }

    public MediaSet getCurrentSet() {
        if(currentIndex == -1) {
            return null;
        }else {
            if(currentIndex >= mediaSets.size()) {
                return null;
            }else {
                return mediaSets.get(currentIndex);
            }
        }
    }

    public ArrayList<MediaSet> getMediaSets() {
        // Returns the live list; changes made through it change the loader's state.
        return mediaSets;
    }

    /**
     * Drops the last two sets, so 5 sets give the first 3 and fewer than 3 give an empty list.
     */
    public ArrayList<MediaSet> getSetsExceptLast(){
        ArrayList<MediaSet> sets = new ArrayList<>();
        for(int i = 0; i < mediaSets.size() - 2; i++){
            sets.add(mediaSets.get(i));
        }
        return sets;
    }

    /**
     * Builds a new list. A set goes to the front group when its name is the localized camera
     * string or one of the fixed names and its path contains the external storage root followed by
     * /DCIM. The front group is ranked by sortSets and the rest follow in input order. Null sets
     * and sets with a null name or path are dropped.
     */
    public ArrayList<MediaSet> orderSets(ArrayList<MediaSet> a_sets) {
        ArrayList<MediaSet> list = new ArrayList(10);
        ArrayList<MediaSet> b_sets = new ArrayList(10);
        for(int i = 0; i < a_sets.size(); i++) {
            MediaSet a_set = a_sets.get(i);
            if(a_set != null && a_set.name != null && a_set.path != null) {
                if((TextUtils.equals(a_set.name, context.getResources().getString(R.string.camera)) || TextUtils.equals(a_set.name, "Camera"))
                        && a_set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM")) {
                    list.add(a_set);
                }else if(TextUtils.equals(a_set.name, "Favorite") && a_set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM")) {
                    list.add(a_set);
                }else if(TextUtils.equals(a_set.name, "Collage") && a_set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM")) {
                    list.add(a_set);
                }else if(TextUtils.equals(a_set.name, "Video") && a_set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM")) {
                    list.add(a_set);
                }else if(TextUtils.equals(a_set.name, "Screenshots") && a_set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM")) {
                    list.add(a_set);
                }else if(TextUtils.equals(a_set.name, "download") && a_set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM")) {
                    list.add(a_set);
                }else {
                    b_sets.add(a_set);
                }
            }
        }
        sortSets(list);
        list.addAll(b_sets);
        return list;
    }


    // 对照片列表中的相册进行排序
    private void sortSets(ArrayList<MediaSet> a_sets) {
        // Every set orderSets passes here has one of these names, so no lookup returns null. If
        // the localized camera string is "Camera", the second put changes its rank to 1.
        final HashMap<String, Integer> sortOrder = new HashMap<>();
        sortOrder.put(context.getResources().getString(R.string.camera), 0);
        sortOrder.put("Camera", 1);
        sortOrder.put("Favorite", 2);
        sortOrder.put("Collage", 3);
        sortOrder.put("Video", 4);
        sortOrder.put("Screenshots", 5);
        sortOrder.put("download", 6);
        Comparator<MediaSet> comp = new Comparator<MediaSet>() {
            public int compare(MediaSet a_set, MediaSet b_set) {
                if(sortOrder.get(a_set.name) < sortOrder.get(b_set.name)) {
                    return -1;
                } else if(sortOrder.get(a_set.name) > sortOrder.get(b_set.name)) {
                    return 1;
                }
                return 0;
            }

        };

        // Collections.sort is stable, so sets with equal rank keep their input order.
        Collections.sort(a_sets, comp);
    }

    public MediaSet getPendingSet() {
        return pendingSet;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reload worker. Because dirty is cleared before onReload, a request made during the callback
     * triggers another pass. The 10 ms pause follows every pass, so an idle worker does not spin,
     * and an interrupt during it ends the loop.
     */
    public void run() {
        // The listener is copied to a local so a shutdown that nulls the field between check and
        // call cannot cause a null call; forceReload is read at call time.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!Thread.interrupted()) {
            if (dirty) {
                dirty = false;
                LoaderListener a_listener = this.listener;
                if (a_listener != null) {
                    a_listener.onReload(this, forceReload);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Collapsed with an open album, this is the item count of pendingSet, or else of the album at
     * currentIndex. Collapsed with none, it is the album count minus the one or two hidden
     * trailing albums (the private album, and the trash with hideTrash), so 10 albums with
     * hideTrash give 8. Expanded, it is the number of entries in the album's ItemLoader, or 0.
     */
    public int getItemCount() {
        // Side effect: an index past the end resets to 0, which opens the first album.
        if (currentIndex >= mediaSets.size()) {
            currentIndex = 0;
        }
        int expandIndex = currentIndex;
        ArrayList<MediaSet> mediaSets = this.mediaSets;
        int count = mediaSets.size();
        if(!expandedMode) {
            if(expandIndex != -1 && expandIndex < count){//判定是否展开相册
                MediaSet set = pendingSet;
                if(set == null) {
                    set = mediaSets.get(expandIndex);
                }
                return set.getItemCount();
            }else {
                if(count == 0) {
                    return 0;
                }else {
                    int pendingHideSize = AppConfig.hideTrash ? 2 : 1;
                    return count - pendingHideSize;
                }
            }
        }else {
            if(expandIndex != -1 && expandIndex < count){//判定是否展开相册
                MediaSet mediaSet = mediaSets.get(expandIndex);
                ItemLoader itemLoader = layoutCache.get(mediaSet);
                if(itemLoader != null) {
                    ArrayList<ItemLoader.ItemEntry> list = itemLoader.getEntries();
                    return list.size();
                }
            }
        }
        return 0;
    }

    /**
     * A negative index gives null. With no album open this returns the set at that index,
     * including the trailing sets getItemCount leaves out. With an album open it copies the chosen
     * item into placeholderSet and returns that same object for every index. In expanded mode it
     * prepares and returns the ItemLoader entry, or null when out of range.
     */
    public MediaSet getItem(int mediaSetIndex) {
        if(mediaSetIndex < 0) {
            return null;
        }

        if(currentIndex >= mediaSets.size()) {
            currentIndex = 0;
        }
        ArrayList<MediaSet> mediaSets = this.mediaSets;
        int size = mediaSets.size();
        int expandIndex = currentIndex;
        // expandedMode 默认情况下为false
        if(!expandedMode) {//默认是没有展开相册
            if(expandIndex == -1 || expandIndex >= size) {
                if(mediaSetIndex < size) {
                    return mediaSets.get(mediaSetIndex);
                }
            }else {
                if(placeholderSet.getItemCount() == 0) {
                    placeholderSet.addItem(null);
                }
                MediaSet a_set = null;
                if(pendingSet != null) {//代表当前点击的相册
                    a_set = pendingSet;
                }else {
                    a_set = mediaSets.get(expandIndex);
                }
                ArrayList a_items = a_set.getItems();
                if(mediaSetIndex < a_set.getItemCount()) {
                    ((ArrayList)placeholderSet.getItems()).set(0 , a_items.get(mediaSetIndex));
                }else {
                    return null;
                }
                return placeholderSet;
            }
        }else {
            if(expandIndex != -1 && expandIndex < size) {
                MediaSet mediaSet = mediaSets.get(expandIndex);
                ItemLoader itemLoader = layoutCache.get(mediaSet);
                if(itemLoader != null) {
                    ArrayList<ItemLoader.ItemEntry> list = itemLoader.getEntries();
                    if(list.size() > mediaSetIndex) {
                        ItemLoader.ItemEntry itemEntry = list.get(mediaSetIndex);
                        itemEntry.prepare(context);
                        return itemEntry;
                    }
                }
            }
        }

        return null;
    }


    /**
     * onReload runs on the worker thread; onChanged runs on whichever thread made the change.
     */
    public interface LoaderListener {

        public void onReload(MediaLoader loader,boolean force);

        public void onChanged(MediaLoader loader);

    }
    
    protected class AppHandler extends android.os.Handler {

        public AppHandler(Looper a_looper) {
            super(a_looper);
        }

        /**
         * Runs on the main looper. Message 0 marks setup done; message 1 marks deletion finished
         * and broadcasts the "delete_finish" action. Other codes are ignored.
         */
        public void handleMessage(Message a_message) {
            switch(a_message.what) {
                case 0:
                    setupDone = true;
                    break;
                case 1:
                    deleteFinished = true;
                    Intent intent = new Intent();
                    intent.setAction("delete_finish");
                    context.sendBroadcast(intent);
                    break;
            }
            super.handleMessage(a_message);
        }
    };
}
