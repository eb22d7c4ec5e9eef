/*
 * Holds the gallery's album lists and turns media into URIs, search keys and album sort orders.
 * mediaSets is the current album list, used by lookup and by hide filtering. allMediaSets is the
 * full list: filterHiddenMediaSets rewrites its hidden flags and getVisibleMediaSets filters it.
 * Both lists are set from outside by reference. Item lists are built from TaskManager file
 * records, and sortGroups orders album entries using AppConfig flags, AppSettings values and the
 * order stored through MediaDbManager.
 */
package app.gallery.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lb.library.AppContextHolder;
import com.lb.library.CloseUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.file.model.FileEntity;
import app.file.task.TaskManager;
import app.gallery.core.data.media.loader.MediaLoader;
import app.media.loader.MediaDbManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.entity.NamedKey;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.GalleryFolders;
import photo.view.hd.gallery.tool.TimeFormatter;

public class MediaSetManager {
	private static MediaSetManager instance;
	private List<MediaSet> mediaSets;
	private final List<MediaItem> imageList = new ArrayList<>();
	private List<MediaSet> allMediaSets =  new ArrayList<>();
	private MediaSetManager() {
	}

	public static MediaSetManager getInstance() {
		if (instance == null) {
			synchronized (MediaSetManager.class) {
				if (instance == null) {
					instance = new MediaSetManager();
				}
			}
		}
		return instance;
	}
	/**
	 * Finds MediaStore content URIs for the items with one query that matches their paths against
	 * the _data column. The selection gets one "[_data]=?" term per item, joined with OR, and each
	 * path fills the matching argument; for two items it reads "[_data]=? OR [_data]=?". URIs come
	 * in the cursor's order, and a path with no MediaStore row gives none. Any exception is
	 * printed and the URIs gathered so far are returned, and the cursor is closed in finally.
	 */
	public static ArrayList<Uri> getFileUris(Context context, List<MediaItem> selectedData){
		ArrayList<Uri> uriList = new ArrayList<>();
		StringBuilder selection = new StringBuilder();
		String[] args = new String[selectedData.size()];
		for (int i = 0; i < selectedData.size(); i++) {
			if (0 == i) {
				selection = new StringBuilder("[_data]=?");
			} else {
				selection.append(" OR [_data]=?");
			}
			args[i] = selectedData.get(i).getFilePath();
		}
		Cursor fileCursor = null;
		try {
			fileCursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[]{MediaStore.Files.FileColumns._ID}, selection.toString(), args,
					null);
			while (fileCursor!=null&&fileCursor.moveToNext()) {
				Uri uri = MediaStore.Files.getContentUri("external").buildUpon()
						.appendPath(String.valueOf(fileCursor.getInt(0))).build();
				uriList.add(uri);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtil.close(fileCursor);
		}
		return uriList;


	}
	/**
	 * Converts the items in list order through toUri. The size check before each add stops the
	 * loop once nine URIs are collected.
	 */
	public static ArrayList<Uri> getThumbnailUris(Context context, List<MediaItem> media) {
		final int maxThumbnails = 9;
		final ArrayList<Uri> thumbnailUris = new ArrayList<>();
		for (MediaItem item : media) {
			if (thumbnailUris.size() >= maxThumbnails) {
				break;
			}
			Uri uri = toUri(context, item.getFilePath());
			thumbnailUris.add(uri);
		}
		return thumbnailUris;
	}


	/**
	 * True only for group ids 1 through 6. Any other id gives false, including 0, which
	 * MediaSetLoader gives its entries.
	 */
	public static boolean isValidGroupType(GroupEntity entity){
		if (entity.getGroupId() == 3 || entity.getGroupId() == 6 ||entity.getGroupId() == 5
				|| entity.getGroupId() == 2 || entity.getGroupId() == 4
				|| entity.getGroupId() == 1){

			return true;
		}else {
			return false;
		}

	}


	/**
	 * Sorts the caller's list in place by address, then walks it and opens a new group whenever
	 * the address differs from the previous item's, so equal addresses end up in one group. Groups
	 * are ordered largest first. Up to three become keys of type 2, and the "unknow address" group
	 * is skipped without counting toward the three.
	 */
	private void addAddressGroups(List<MediaItem> media, List<NamedKey> keys) {
		// Group items by address
		Collections.sort(media, new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem o1, MediaItem o2) {
				return o1.getAddress().compareTo(o2.getAddress());
			}
		});
		List<ImageGroup> mediaGroups = new ArrayList<>();
		String day = null;
		ImageGroup mediaGroup = null;
		for (MediaItem item : media) {
			String time = item.getAddress();
			// mediaGroup is null only for the first item, which always opens a group.
			if (mediaGroup == null || !time.equals(day)) {
				mediaGroup = new ImageGroup();
				mediaGroups.add(mediaGroup);
				day = time;
			}
			mediaGroup.setTitle(time);
			mediaGroup.getItems().add(item);
		}
		// Sort groups by item count.
		Collections.sort(mediaGroups, new Comparator<ImageGroup>() {
			@Override
			public int compare(ImageGroup lhs, ImageGroup rhs) {
				if (lhs.getItems().size() > rhs.getItems().size()) {
					return -1;
				} else if (lhs.getItems().size() == rhs.getItems().size()) {
					return 0;
				} else {
					return 1;
				}
			}
		});
		// Add keys.
		int count = 0;
		Iterator<ImageGroup> iter = mediaGroups.iterator();
		while (iter.hasNext()) {
			ImageGroup group = iter.next();
			if (group.getTitle().equals("unknow address")) {
				continue;
			}
			if (count >= 3) {
				break;
			}
			//新加入的分组
			NamedKey key = new NamedKey(2);
			key.setName(group.getTitle());
			keys.add(key);
			count++;
		}
	}

	/**
	 * Groups runs of consecutive items with the same year-month label, so one month splits into
	 * several groups if other months lie between its items in the list. Groups are ordered largest
	 * first. Keys of type 1 are added until the shared key list holds three, and since buildGroups
	 * passes an empty list, at most three month keys result.
	 */
	private void addDateGroups(List<MediaItem> media, List<NamedKey> keys) {
		// Group items by month.
		List<ImageGroup> mediaGroups = new ArrayList<>();
		String day = null;
		ImageGroup mediaGroup = null;

		for (MediaItem item : media) {
			String time = TimeFormatter.formatYearMonth(item.getDateTaken());
			if (mediaGroup == null || !time.equals(day)) {
				mediaGroup = new ImageGroup();
				mediaGroups.add(mediaGroup);
				day = time;
			}
			mediaGroup.setTitle(time);
			mediaGroup.getItems().add(item);
		}
		// Sort groups by item count.
		Collections.sort(mediaGroups, new Comparator<ImageGroup>() {
			@Override
			public int compare(ImageGroup lhs, ImageGroup rhs) {
				if (lhs.getItems().size() > rhs.getItems().size()) {
					return -1;
				} else if (lhs.getItems().size() == rhs.getItems().size()) {
					return 0;
				} else {
					return 1;
				}
			}
		});
		// Add keys.


		Iterator<ImageGroup> iter = mediaGroups.iterator();
		while (iter.hasNext()) {
			// The limit counts every key already in the list, not only those added here.
			if (keys.size() >= 3) {
				break;
			}
			ImageGroup group = iter.next();
			//新加入的分组
			NamedKey key = new NamedKey(1);
			key.setName(group.getTitle());
			keys.add(key);
		}
	}

	/**
	 * From API 24 (N) on, builds a content URI through FileProvider with the authority from the
	 * file_provider_authorities string; below that, returns a plain file URI for the path.
	 */
	public static Uri toUri(Context context, String imageFile) {
		File file = new File(imageFile);
		Uri imageUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
		} else {
			imageUri = Uri.fromFile(file);
		}

		return imageUri;
	}
	/**
	 * Ascending by getSort. Collections.sort is stable, so groups with equal sort values keep
	 * their earlier relative order.
	 */
	private static void sortGroupsByIndex(List<GroupEntity> groups) {
		// Sort groups by their sort index.
		Collections.sort(groups, new Comparator<GroupEntity>() {
			@Override
			public int compare(GroupEntity lhs, GroupEntity rhs) {
				if (lhs.getSort() == rhs.getSort()) {
					return 0;
				} else if (lhs.getSort() < rhs.getSort()) {
					return -1;
				} else {
					return 1;
				}
			}
		});
	}


	/**
	 * Returns true as soon as one item is a video (isImage false) or an image whose path
	 * GalleryFolders.isGifFile accepts. A list of only non-GIF images, or an empty list, gives
	 * false.
	 */
	public boolean hasNonHiddenMedia(List<MediaItem> items){
		boolean flag = false;
		for(MediaItem item:items){
			if(!item.isImage()){
				//视频肯定不是gif图片
				flag=true;
				break;
			}else {
				if(GalleryFolders.isGifFile(item.getFilePath())){
					flag=true;
					break;
				}


			}
		}
		return flag;
	}
	/**
	 * The argument holds the sets to hide. Each set in the mediaSets field goes to hides if the
	 * argument contains it (by equals) and to shows otherwise. Every set in allMediaSets then
	 * takes its hidden flag from membership in hides, so a set named for hiding that is absent
	 * from mediaSets is marked not hidden. A null or empty argument returns the mediaSets field
	 * itself and leaves all flags as they were.
	 */
	public List<MediaSet>  filterHiddenMediaSets(List<MediaSet> mediaSets){
		// Split the known media sets into hidden and shown ones.

		List<MediaSet> hides = new ArrayList<>();
		List<MediaSet> shows = new ArrayList<>();
		if(mediaSets!=null&&!mediaSets.isEmpty()) {

			Log.d("fileterHideMediaset","mediaSets==="+mediaSets);
			Log.d("fileterHideMediaset","mMediaSets======"+ this.mediaSets);
			for (int i = 0; i < this.mediaSets.size(); i++) {
				MediaSet set = this.mediaSets.get(i);
				if (mediaSets.contains(set)) {
					hides.add(set);
				} else {
					shows.add(set);
				}
			}
			Log.d("fileterHideMediaset","shows======"+ shows);
			for (MediaSet set:this.allMediaSets){
				if(hides.contains(set)){
					set.setHidden(true);
				}else {
					set.setHidden(false);
				}
			}
			return shows;
		}else {
			return this.mediaSets;
		}
	}

	/**
	 * Searches the mediaSets field by bucketId. When nothing matches, or the field is null, it
	 * returns a new empty MediaSet, so callers never get null.
	 */
	public MediaSet findMediaSetById(long id){
		if(this.mediaSets!=null){
			for (int i = 0; i < this.mediaSets.size(); i++) {
				MediaSet set = this.mediaSets.get(i);
				if (set.bucketId==id) {
					return set;
				} else {
					continue;
				}
			}
		}
		return new MediaSet();
	}

	/**
	 * Builds a new list from allMediaSets. The DCIM test uses contains on the set path, so a named
	 * set is dropped whenever its path includes the external storage DCIM folder, subfolders
	 * included. Sets with those names elsewhere are kept. Name matches are exact and
	 * case-sensitive; the camera set matches either the localized camera string or "Camera".
	 */
	public List<MediaSet> getVisibleMediaSets() {
		List<MediaSet> mediaSets=new ArrayList<>();
        Iterator<MediaSet> iter = allMediaSets.iterator();
        while (iter.hasNext()) {
            MediaSet set = iter.next();
			// Skip the default albums that lie under DCIM
			if(TextUtils.equals(set.name,AppContextHolder.getInstance().getContext().getResources().getString(R.string.camera))
					||TextUtils.equals(set.name,"Camera")){
				if(set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM")){
					continue;
				}
			}

			if(TextUtils.equals(set.name,"Favorite")){
				if(set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM")){
					continue;
				}
			}
			if(TextUtils.equals(set.name,"Collage")){
				if(set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM")){
					continue;
				}
			}
			if(TextUtils.equals(set.name,"Video")){
				if(set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM")){
					continue;
				}
			}
			if(TextUtils.equals(set.name,"Screenshots")){
				if(set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM")){
					continue;
				}
			}
			if(TextUtils.equals(set.name,"download")){
				if(set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM")){
					continue;
				}
			}
            // Skip the special sets with ids -200 and -100
            if (set.bucketId != -200L && set.bucketId != -100L) {
                mediaSets.add(set);
            }
        }
        return  mediaSets;
    }

	public List<MediaSet> getMediaSets() {
		return this.mediaSets;
	}

	// Builds media items for the files of TaskManager that still exist on disk.
	public List<MediaItem> loadImages(){
		List<MediaItem> images=new ArrayList<>();
		List<FileEntity> files= TaskManager.getInstance().getFiles(false);
		for(FileEntity file:files){

			if(file.dataPath!=null&&new File(file.dataPath).exists()){
				MediaItem mediaItem = new MediaItem();
				mediaItem.setMediaId(file.mediaId);
				mediaItem.setFilePath(file.dataPath);
				// A stored size of 0 is replaced by the file's length on disk, and the size is
				// kept as a string either way.
				if(file.size==0){
					mediaItem.setSize(new File(file.dataPath).length()+"");
				}else {
					mediaItem.setSize(""+file.size);
				}
				// dateAdded is divided by 1000 for the seconds setter. The date taken goes
				// unchanged to both setDateTaken and setDateTakenMs, and the modified time is
				// taken from the date taken divided by 1000.
				mediaItem.setDateAddedSec(file.dateAdded/1000);
				mediaItem.setDateTaken(file.dateTaken);
				mediaItem.setLongitude(file.longitude);
				mediaItem.setCaption(file.displayName);
				mediaItem.setMimeType(file.mimeType);
				mediaItem.setTitle(file.title);
				mediaItem.setDateTakenMs(file.dateTaken);
				mediaItem.setDateAddedSec(file.dateAdded/1000);
				mediaItem.dateModifiedSec = file.dateTaken/1000;

				mediaItem.setLatitude(file.latitude);
				mediaItem.setAddress(file.location);
				mediaItem.setFullAddress(file.contentUri);
				// infoType 1 maps to media type 3 and every other value to 1. The content URI
				// below uses the image prefix only for type 1 and the video prefix otherwise.
				if(file.infoType==1){
					mediaItem.setMediaType(3);
				}else {
					mediaItem.setMediaType(1);
				}
				mediaItem.setBucketId((int) file.bucketId);
				mediaItem.setBucketName(file.bucketName);
				mediaItem.setRotation(file.orientation);
				// An encrypt time of 0 falls back to the date taken.
				if(file.encryptTime==0){
					mediaItem.setEncryptTime(file.dateTaken);
				}else {
					mediaItem.setEncryptTime(file.encryptTime);
				}

				mediaItem.setWidth(file.width);
				mediaItem.setHeight(file.height);
				mediaItem.setDuration(file.duration);
				mediaItem.contentUri=(mediaItem.getMediaType()==1?MediaLoader.IMAGE_URI_PREFIX:MediaLoader.VIDEO_URI_PREFIX)+mediaItem.mediaId;
				images.add(mediaItem);
			}

		}

		return images;
	}


	/**
	 * Reads the comma-joined string that saveExcludedPaths stores as AppSettings search history
	 * and splits it back into paths, dropping empty pieces. A path that contains a comma comes
	 * back as two entries, and nothing stored gives an empty list.
	 */
	public List<String>  getExcludedPaths(){
		List<String> pathList=new ArrayList<>();
		String keys = AppSettings.getInstance().getSearchHistory();
		if(!TextUtils.isEmpty(keys)){
			String[] keysS=keys.split(",");
			for(String key:keysS){
				if(!TextUtils.isEmpty(key)){
					pathList.add(key);
				}
			}

		}
		return  pathList;
	}



	/**
	 * Builds an item for every TaskManager file record without checking that the file exists; a
	 * missing file with a stored size of 0 gets size 0 from File.length. Unlike loadImages, the
	 * date taken is stored divided by 1000 while dateTakenMs keeps the raw value. The encrypt time
	 * is copied without the fallback, the trash time is set and no content URI is filled in. The
	 * list is reversed when AppConfig.showHidden is set.
	 */
	public List<MediaItem> loadTrashItems(){
		List<MediaItem> trashItems=new ArrayList<>();
		List<FileEntity> files= TaskManager.getInstance().getAllFiles();
		Log.d("getTrashImageList","sssss");
		for(FileEntity file:files){
			Log.d("getTrashImageList","sssss==="+file.dataPath);
			MediaItem mediaItem = new MediaItem();
			mediaItem.setMediaId(file.mediaId);
			mediaItem.setFilePath(file.dataPath);
			if(file.size==0){
				mediaItem.setSize(new File(file.dataPath).length()+"");
			}else {
				mediaItem.setSize(""+file.size);
			}
			mediaItem.setDateTaken(file.dateTaken/1000);
			mediaItem.setCaption(file.displayName);
			mediaItem.setMimeType(file.mimeType);
			mediaItem.setDateTakenMs(file.dateTaken);
			mediaItem.setDateAddedSec(file.dateAdded/1000);
			mediaItem.setDateModifiedSec(file.dateTaken/1000);
			mediaItem.setLongitude(file.longitude);
			mediaItem.setLatitude(file.latitude);
			mediaItem.setAddress(file.location);
			mediaItem.setFullAddress(file.contentUri);
			if(file.infoType==1){
				mediaItem.setMediaType(3);
			}else {
				mediaItem.setMediaType(1);
			}
			mediaItem.setBucketId((int) file.bucketId);
			mediaItem.setBucketName(file.bucketName);
			mediaItem.setRotation(file.orientation);
			mediaItem.setEncryptTime(file.encryptTime);
			mediaItem.setWidth(file.width);
			mediaItem.setHeight(file.height);
			mediaItem.setDuration(file.duration);
			mediaItem.setTrashTime(file.trashTime);
			trashItems.add(mediaItem);
		}
		if(AppConfig.showHidden)
			Collections.reverse(trashItems);
		return trashItems;

	}
	/**
	 * Returns up to three month keys (type 1) followed by up to three address keys (type 2). The
	 * calls must run in this order: addAddressGroups re-sorts the caller's list by address in
	 * place, which would change the runs that addDateGroups reads, and the list is left sorted by
	 * address afterwards.
	 */
	public List<NamedKey> buildGroups(List<MediaItem> media) {
		ArrayList<NamedKey> keys = new ArrayList<NamedKey>();
		// Add date groups.
		addDateGroups(media, keys);
		// Add address groups.
		addAddressGroups(media, keys);
		return keys;
	}

	/**
	 * Writes each path followed by a comma, so [a, b] becomes "a,b,". An empty list stores an
	 * empty string, which getExcludedPaths reads back as no paths.
	 */
	public void saveExcludedPaths(List<String> paths){
		//保存搜索历史记录
		StringBuilder stringBuilder=new StringBuilder();
		for(String j: paths){
			stringBuilder.append(j);
			stringBuilder.append(",");
		}
		AppSettings.getInstance().setSearchHistory(stringBuilder.toString());
	}
	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show in
	 * findMediaSetById and filterHiddenMediaSets.
	 */
	public  void setMediaSets(List<MediaSet> mediaSets) {
		this.mediaSets=mediaSets;
	}

	public void setAllMediaSets(List<MediaSet> allMediaSets) {
		this.allMediaSets=allMediaSets;
	}

	// Folder paths to show at the top, in this order.
	private  static final String[] DEFAULT_SORT_FOLDERS = {Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera", AppContextHolder.getInstance().getContext().getString(R.string.videos), AppContextHolder.getInstance().getContext().getString(R.string.my_favorite), AppContextHolder.getInstance().getContext().getString(R.string.screenshot),
			AppContextHolder.getInstance().getContext().getString(R.string.address), AppContextHolder.getInstance().getContext().getString(R.string.collages), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()};
	// Sorts the album list: a forced re-sort by view mode, the default folders on the first run, else the stored order.
	public void sortGroups(List<GroupEntity> groupEntities,boolean isLandScape) {
		// Sort the groups so they appear in the correct order.
		if(AppConfig.flagT){
			// flagT requests a one-time re-sort and is cleared first, so only this call re-sorts
			// and stores the result. albumListDivide gives how many leading groups get list type
			// 2.
			AppConfig.flagT=false;
			int albumListDivide = AppSettings.getInstance().getAlbumListDivide();

			// Tablet view: each group takes the sort value stored for the same album path, and a
			// later stored match overwrites an earlier one. The list is then sorted ascending and
			// reversed, so the highest sort value comes first.
			if(AppConfig.viewMode==AppConfig.columnsTablet){
				List<GroupEntity> groupEntitiesLocal = MediaDbManager.getInstance().getAlbumGroups();

				//按map sort排序
				for(GroupEntity group:groupEntities){
					for(GroupEntity localG:groupEntitiesLocal) {
						if (TextUtils.equals(localG.getAlbumPath(), group.getAlbumPath())) {
							group.setSort(localG.getSort());
						}
					}
				}
				sortGroupsByIndex(groupEntities);
				//从大到小倒排序
				Collections.reverse(groupEntities);
			}else {
				// Sort groups by date first.
				Collections.sort(groupEntities, new Comparator<GroupEntity>() {
					@Override
					public int compare(GroupEntity lhs, GroupEntity rhs) {
						// Returns -1 when lhs has the smaller date, so this pass puts the oldest
						// first. The next sort is stable, so groups that tie on its key stay in
						// this date order.
						if (rhs.getDateTaken() > lhs.getDateTaken()) {
							return -1;
						} else if (rhs.getDateTaken() == lhs.getDateTaken()) {
							return 0;
						} else {
							return 1;
						}
					}
				});
				// Then sort by count, last modified time or name, depending on the view mode.
				Collections.sort(groupEntities, new Comparator<GroupEntity>() {
					@Override
					public int compare(GroupEntity lhs, GroupEntity rhs) {
						// Portrait view orders by larger count first (rhs minus lhs). Landscape
						// view puts the smaller lastModify first. Any other mode compares bucket
						// names with a Collator for the default locale.
						if (AppConfig.viewMode==AppConfig.columnsPortrait) {
							int num = rhs.getCount() - lhs.getCount();
							return num;
						} else if(AppConfig.viewMode==AppConfig.columnsLandscape){
							if(lhs.getLastModify()==rhs.getLastModify()){
								return 0;
							}else {
								if(rhs.getLastModify() > lhs.getLastModify()){
									return -1;
								}else {
									return 1;
								}

							}
						} else  {
							Collator collator = Collator.getInstance(Locale.getDefault());
							int num = collator.compare(lhs.getBucketName(), rhs.getBucketName());
							return num;
						}
					}
				});

			}

			// The first albumListDivide groups get list type 2 and the rest type 1; with a divide
			// of 2 and five groups the types are 2, 2, 1, 1, 1. The whole list is then passed to
			// MediaDbManager.replaceAlbums.
			for(int j=0;j<groupEntities.size();j++){


				if(j<albumListDivide){
					groupEntities.get(j).setListType(2);
				}else {
					groupEntities.get(j).setListType(1);
				}
			}
			MediaDbManager.getInstance().replaceAlbums(groupEntities);
		}else {
			// 第一次进入相册列表页
			if (AppSettings.getInstance().isSortFirstDef()) {
				// divider counts default folders found at indices 0 to 4. numFirst limits how many
				// groups still at list type 0 are raised to type 1.
				int divider = 0;
				int numFirst = 0;
				for (int i = 0; i < DEFAULT_SORT_FOLDERS.length; i++) {
					String f = DEFAULT_SORT_FOLDERS[i];
					for (GroupEntity groupEntity : groupEntities) {

						// The first four groups met with list type 0 become type 1, in list order.
						if (groupEntity.getListType() == 0) {
							if (numFirst < 4) {
								numFirst++;
								groupEntity.setListType(1);
							}
						}


						// A group whose album path equals default entry i takes sort value i.
						// Indices 0 to 4 mark it type 2 and count it in divider, and indices 5 and
						// 6 mark it type 1. For example, a group at the DCIM/Camera path gets sort
						// 0 and type 2.
						if (TextUtils.equals(groupEntity.getAlbumPath(), f)) {
							groupEntity.setSort(i);

							if (i <= 4) {
								groupEntity.setListType(2);
								divider++;
							} else {
								numFirst++;
								groupEntity.setListType(1);
							}
						}
					}
				}


				// Only a landscape call stores divider as the album list divide.
				if (isLandScape) {
					AppSettings.getInstance().setAlbumListDivide(divider);
				}

				// The first-run flag is cleared only when there were groups, so an empty list
				// leaves the default layout to be applied on a later call.
				if (groupEntities.size() > 0) {
					AppSettings.getInstance().setSortFirstDef(false);
				}
				// Groups that matched no default entry keep whatever sort value they already had.
				sortGroupsByIndex(groupEntities);
			} else {
				//先获得已经存在的sort值
				List<GroupEntity> groupEntitiesTop = new ArrayList<>();
				List<GroupEntity> groupEntitiesFirst = new ArrayList<>();
				List<GroupEntity> groupEntitiesLocal = MediaDbManager.getInstance().getAlbumGroups();


				//按map sort排序
				for(GroupEntity group:groupEntities){
					for(GroupEntity localG:groupEntitiesLocal) {
						if (TextUtils.equals(localG.getAlbumPath(), group.getAlbumPath())) {
							group.setSort(localG.getSort());
						}
					}
				}
				sortGroupsByIndex(groupEntities);

				// Stored list types are copied back by album path. Type 2 groups are collected as
				// top and type 1 groups as first, in the stored list's order rather than the
				// sorted order.
				for(GroupEntity entity:groupEntitiesLocal){
					for(GroupEntity groupEntity:groupEntities){
						if(TextUtils.equals(entity.getAlbumPath(), groupEntity.getAlbumPath())){
							groupEntity.setListType(entity.getListType());
							if(groupEntity.getListType()==2){
								groupEntitiesTop.add(groupEntity);
							}else if(groupEntity.getListType()==1){
								groupEntitiesFirst.add(groupEntity);
							}

						}
					}
				}
				// Both collections are removed and then put back at the front, first groups and
				// then top groups, so the result reads top, first, then the rest in sort order.
				// For example, stored types A=1 and B=2 over sorted [C, A, B] give [B, A, C].
				groupEntities.removeAll(groupEntitiesTop);
				groupEntities.removeAll(groupEntitiesFirst);
				groupEntities.addAll(0, groupEntitiesFirst);
				groupEntities.addAll(0, groupEntitiesTop);
				// In landscape the divide becomes the number of top groups.
				if (isLandScape) {
					AppSettings.getInstance().setAlbumListDivide(groupEntitiesTop.size());
				}
			}
		}
	}
}
