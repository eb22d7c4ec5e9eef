/*
 * Hosts the album browser: a GridScene controller drawn on a GalleryGLView, plus a list of hidden
 * albums and app-wall and security-tip overlays. initViews builds the controller first and then
 * calls loadIntentData, which chooses the feed source for a normal, pick or view launch on a
 * background thread. Each onResume starts a MediaLoader task. Its onLoadFinished callback merges
 * videos into a "Video" album, drops hidden albums, publishes the result to MediaSetManager and
 * the feed, and reloads according to the controller mode. Event-bus handlers and file-operation
 * listeners change the mode or trigger a reload, and onActivityResult routes results by request
 * code.
 */
package photo.view.hd.gallery.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.appwall.AppWallManager;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.StatusBarUtil;

import com.squareup.otto.Subscribe;
import lib.notch.api.NotchManager;
import lib.notch.api.NotchScreen;
import app.gallery.adapter.ExcludeAlbumAdapter;
import app.gallery.touch.Allocator;
import app.gallery.touch.Builder;
import app.gallery.touch.Factory;
import app.gallery.touch.FlagHolder;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.Instantiator;
import app.gallery.touch.Maker;
import app.gallery.touch.Manufacturer;
import app.gallery.touch.Placeholder;
import app.gallery.touch.Supplier;
import app.gallery.touch.ValueHolder;
import app.gallery.media.MediaSetLoader;
import app.gallery.media.MediaSetManager;
import app.gallery.render.CameraState;
import app.media.loader.AlbumStore;
import app.media.loader.BucketSource;
import app.media.loader.HashUtils;
import app.media.loader.MediaScanner;
import app.media.loader.MediaSource;
import app.media.loader.MediaThumbnailLoader;
import app.media.loader.PicasaSource;
import app.media.loader.ReverseGeocoder;
import app.media.scan.ScanState;
import app.gallery.core.data.media.loader.MediaLoader;
import app.gallery.browser.BrowserOverlay;
import app.gallery.browser.DatePopup;
import app.gallery.browser.GridScene;
import media.browser.core.lib.ui.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.MiscUtils;
import photo.view.hd.gallery.tool.StoragePaths;
import photo.view.hd.gallery.tool.StorageUtils;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.tool.UriPathResolver;
import photo.view.hd.gallery.view.AppWallView;
import photo.view.hd.gallery.view.GalleryGLView;
import photo.view.hd.gallery.view.GalleryRecyclerView;
import photo.view.hd.gallery.view.SlideShowView;

/**
 * Serves as its own listener for load completion, for file-operation success, failure, update and
 * cancel, and for clicks on the back button and the security tip.
 */
public final class MainActivity extends BaseActivity implements MediaLoader.LoadListener, FileOperations.ResultListener,
		FileOperations.UpdateListener, FileOperations.CancelListener,View.OnClickListener{
	/**
	 * Set in loadIntentData and cleared in onDestroy, so it is null before the first intent load
	 * and after destruction; other code reaches the live activity through it.
	 */
	public static MainActivity instance;

	static {
		// Runs once when the class loads, before any instance inflates vector drawables through
		// AppCompat.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
    /**
     * Captured once at class load, so a later change of the device time zone is not reflected
     * here.
     */
    public static final TimeZone defaultTimeZone = TimeZone.getDefault();
    /**
     * Created in initViews and set to null in onDestroy; most callbacks test it for null because
     * events can arrive after destruction.
     */
    public GridScene galleryController;
	private GalleryRecyclerView excludeRecycler;
	private ExcludeAlbumAdapter excludeAdapter;
	/**
	 * Handed to the adapter once in setupRecyclerView; later refreshes replace the adapter's data
	 * through setAlbums instead of changing this list.
	 */
	private List<GroupEntity> groups =new ArrayList<>();
	private View securityTipLayout;
	private AppWallView appWallView;
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread;
	 * showToast and the delayed folder opening rely on this when called from the load thread.
	 */
	private final Handler uiHandler=new Handler();
	private GalleryGLView glView=null;
	private AppCompatImageView backButton;
    /**
     * True from initViews, onStart or onResume until onPause or onStop; the intent load thread
     * returns early when it is false.
     */
    private boolean isActive = false;
    /**
     * Set to true before a copy operation from request 120, and cleared by cancel or two seconds
     * after a load finishes.
     */
    private boolean isRefreshing = false;
	/**
	 * Only the newest task is kept, and refreshGroups and onLoadFinished read their albums from
	 * it.
	 */
	private MediaLoader loadTask;
	private LinearLayout excludeLayout;
	private View emptyView;
	private ReverseGeocoder screenHelper;
	private HashUtils loader;
	/**
	 * Album chosen through eventSaveCurMediaset; onLoadFinished uses it to restore focus after a
	 * reload.
	 */
	private MediaSet currentAlbum;
	private boolean isTrashMode=false;
	/**
	 * Kept in a field so the scanner callback in openMedia can start the scan and later
	 * disconnect.
	 */
	private MediaScannerConnection mediaScanner;
	private List<String> paths=new ArrayList<>();
	private List<String> selectItems=new ArrayList<>();


	private ArrayList<String> bigSizeFilePath = new ArrayList<String>();
	/***
	 * 设置recycleruView 回收视图
	 */
	private void setupRecyclerView() {
		// Must run after initEmptyViews, which assigns excludeRecycler; initViews calls the two in
		// that order.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		excludeRecycler.setLayoutManager(layoutManager);
		excludeAdapter = new ExcludeAlbumAdapter(this, groups);
		excludeRecycler.setAdapter(excludeAdapter);
	}




	/**
	 * Returns true for ACTION_PICK and ACTION_GET_CONTENT. Once the load thread clears the action
	 * of a view intent, this and isViewIntent both return false.
	 */
	private boolean isPickIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = getIntent().getAction();
			if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
				return true;
			}
		}
		return false;
	}

	private boolean isViewIntent() {
		if(getIntent() == null) return false;

		String action = getIntent().getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the path as the result URI with RESULT_OK. When the caller's
	 * extras set "return-data", a bitmap decoded with 1024 by 1024 bounds is attached as "data". A
	 * failed decode leaves it out but still returns the URI.
	 */
	private void finishWithResult(Bundle dataBundle, String path) {
		// The intent has a null action and the path as its data; when a download or scan fails,
		// openMedia passes "", which yields an empty URI that is still returned with RESULT_OK.
		Intent result = new Intent((String) null, Uri.parse(path));
		if (dataBundle != null) {
			// getBoolean yields false when the key is missing, so no bitmap is attached unless the
			// caller asks for one.
			boolean inline_data = dataBundle.getBoolean("return-data");
			// true if we return images cropped and scaled down in the
			// returned bitmap, false if we have a full res image

			if (inline_data) {
				Bitmap cropped = null;
				try {
					// Any exception from decoding is swallowed, so a failed decode only drops the
					// "data" extra.
					cropped = ImageUtils.decodeBitmap(
							this, path, 1024,1024, 0, null);
				} catch (Exception e) {}
				if (cropped != null)
					result.putExtra("data", cropped);
			}
		}
		setResult(RESULT_OK, result);
        AndroidUtil.end(this);
	}

	/***
	 * 刷新分组
	 */
	private void refreshGroups(){
		// Without a controller or feed there is nothing to merge into, so a full load runs
		// instead; its onLoadFinished performs the same merge.
		if(galleryController==null){
			startLoadTask();
			return;
		}
		app.media.loader.MediaLoader feed = galleryController.getFeed();
		if(feed==null){
			startLoadTask();
			return;
		}

		//将隐藏的相册组进行分离
		List<MediaSet> imageSet = AlbumStore.getInstance().getHiddenAlbums();

		// Reuses the albums of the last load task instead of querying storage again, and adds the
		// Video album to that same list in place.
		List<MediaSet> holders = loadTask.getAlbums();
		//获取所有有视频的媒体组
		List<MediaItem> videos = loadTask.filterVideosByAlbums(imageSet);
		MediaSet videoAlbumSet=null;
		if(!videos.isEmpty()){
			//判断holders相册组中是否已经包含了视频album相册
			boolean contains = false;
			// Looks for a loaded album whose path equals StoragePaths.videoDir; the first match is
			// reused rather than creating a second Video album.
			for(int i = 0; i < holders.size(); i++){
				MediaSet mediaSet = holders.get(i);
				if(mediaSet !=null){
					if(mediaSet.path !=null && mediaSet.path.equals(StoragePaths.videoDir)){
						//视频组已经存在
						videoAlbumSet = mediaSet;
						contains = true;
						break;
					}
				}
			}
			if(!contains){
				// The bucketId is the hash of the lowercased directory path, so the synthetic
				// album gets the same id on every rebuild for that path.
				videoAlbumSet = new MediaSet();
				videoAlbumSet.name = "Video";
				videoAlbumSet.bucketId = StoragePaths.videoDir.toLowerCase().hashCode();
				videoAlbumSet.path = StoragePaths.videoDir;
				for(MediaItem item : videos){
					item.parentMediaSet = videoAlbumSet;
					boolean exists = false;
					// Hidden status is tested by substring: a video is skipped if its path
					// contains the path of any hidden album. For example, hiding "/a/Pics" also
					// skips "/a/Pics2/v.mp4", because that string contains "/a/Pics".
					for(MediaSet set : imageSet){
						if(item.filePath != null && item.filePath.contains(set.path)){
							//这个视频在隐藏的相册组中，则不允许添加到视频album中
							exists = true;
						}
					}
					if(!exists){
						videoAlbumSet.addItem(item);
					}
				}
				holders.add(videoAlbumSet);
			} else if(videoAlbumSet != null){
				// For an existing Video album, only videos it does not already hold are added,
				// judged by the items' equals, so repeated refreshes do not duplicate entries.
				for(MediaItem item : videos){
					boolean exists = false;
					for(MediaSet set : imageSet){
						if(item.filePath != null && item.filePath.contains(set.path)){
							//这个视频在隐藏的相册组中，则不允许添加到视频album中
							exists = true;
						}
					}
					if(!exists && !videoAlbumSet.getItems().contains(item)){
						videoAlbumSet.addItem(item);
					}
				}
			}
		}
		//构建要显示的相册列表
		MediaSetManager.getInstance().setMediaSets(feed.orderSets((ArrayList<MediaSet>)holders));
		//构建所有的相册列表
		MediaSetManager.getInstance().setAllMediaSets(feed.orderSets((ArrayList<MediaSet>)holders));

		// orderSets runs twice above, producing one list for the visible sets and one for all
		// sets. The visible list is then replaced by this filtered list, which lacks hidden
		// albums, and the same list becomes the feed's sets.
		List<MediaSet> sets =MediaSetManager.getInstance().filterHiddenMediaSets(imageSet);

		//显示得相册数组
		feed.replaceMediaSets((ArrayList<MediaSet>)sets);

		MediaSetManager.getInstance().setMediaSets(sets);

		//刷新显示
		galleryController.getFeed().requestReload(true);

	}


	/***
	 * 更新Group组数据
	 */
	private void updateGroupList(List<MediaSet> holders){
		// Builds one row per album. The cover path comes from the album's first item, so every
		// album passed in must hold at least one item, or get(0) throws. Checked rows are the
		// hidden albums.
		List<GroupEntity> groupEntities = new ArrayList<>();
		for (MediaSet holder : holders) {
			GroupEntity groupEntity = new GroupEntity();
			groupEntity.setPath(holder.getItems().get(0).filePath);
			groupEntity.setAlbumPath(holder.path);
			groupEntity.setBucketId((int) holder.bucketId);
			groupEntity.setBucketName(holder.name);
			groupEntity.setChecked(holder.isHidden());
			groupEntity.setCount(holder.getItemCount());
			groupEntity.setMediaType(holder.getSortMode());
			groupEntity.setWidth(holder.getMediaType());
			groupEntities.add(groupEntity);
		}
		excludeAdapter.setAlbums(groupEntities);
	}


	/**
	 * Creates the DCIM/Video folder when storage is ready. A view intent for the whole external
	 * images URI with "slideshow" set replaces the content with a SlideShowView and returns. Every
	 * other launch continues on a background thread that sets the feed source.
	 */
	private void loadIntentData() {
		// SD卡可用时，创建默认视频文件夹
		boolean sdCardReady = ScanState.isStorageReady();
		if(sdCardReady){
			String defaultPrivacyDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			defaultPrivacyDir = defaultPrivacyDir + "/DCIM/Video";
			File file = new File(defaultPrivacyDir);
			// The result of mkdirs is not checked; a folder that cannot be created only means the
			// default video directory is missing.
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		boolean slideShow = false;
		Intent intent = getIntent();
		if (intent != null) {
			if (isViewIntent()) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					slideShow = extras.getBoolean("slideshow", false);
				}
			}
			// The slideshow branch needs all three: a view action, data equal to
			// MediaStore.Images.Media.EXTERNAL_CONTENT_URI, and the "slideshow" extra set to true.
			if (isViewIntent() && (getIntent()!=null) && (getIntent().getData() != null)) {
				if (getIntent().getData().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
					if (slideShow) {
						if(!sdCardReady){
							Toast.makeText(this,
									getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
							AndroidUtil.end(this);
						} else {
							SlideShowView slideShowView = new SlideShowView(this);
							slideShowView.setDataSource(new MediaThumbnailLoader());
							setContentView(slideShowView);
						}
						return;
					}
				}
			}
		}

		// Runs off the UI thread. It stops early if the activity has paused or the controller was
		// destroyed before it started.
		Thread loadThread = new Thread() {
			@Override
			public void run() {

				if(!isActive) return;
				if(galleryController == null) return;

				loader =new HashUtils(MainActivity.this);
				if (isPickIntent() || isViewIntent()) {
					if(isViewIntent()) {

						if(getIntent() == null) return;



						Uri mediaUri = getIntent().getData();

						//ex.content://media/external/file/178809
						if(mediaUri != null) {
							final boolean mSlideShow = getIntent().getBooleanExtra("slideshow", false);
							// Built only so that isSingleDir can later choose between selecting a
							// single item and starting a slideshow.
							BucketSource bucketSource = new BucketSource(MainActivity.this, mediaUri.toString(), mSlideShow);
							galleryController.setFeedSource(loader);
							String filePath = UriPathResolver.resolveFilePath(MainActivity.this, mediaUri);
							if (filePath != null) {
								File file = new File(filePath);
								final String path = file.getParentFile().getAbsolutePath();

								final String folderName = file.getParentFile().getName();
								final String fileName = file.getName();
								// Delayed by 1000 ms on the UI thread so the feed has time to list
								// its sets before matching. The chosen index is the first set
								// whose path equals the parent folder or is contained in it; with
								// no match it stays 0. For example, for the parent
								// "/s/DCIM/Camera", a set "/s/DCIM" listed earlier wins.
								uiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (galleryController != null && galleryController.getFeed() != null) {
											int type = 0;
											List<MediaSet> sets = galleryController.getFeed().getMediaSets();
											if(path != null && sets != null && !sets.isEmpty()){
												for(int i = 0; i < sets.size(); i++){
													if(sets.get(i).path.equals(path) || path.contains(sets.get(i).path)){
														type = i;
														break;
													}
												}
											}
											galleryController.openFolder(true, folderName, type);
											// A single-directory source selects the file without a
											// slideshow. Otherwise the file is selected and the
											// slideshow started, but only when the slideshow extra
											// was set.
											if (bucketSource.isSingleDir()) {
												galleryController.selectItemByPath(false, type, filePath);
											} else if(mSlideShow){
												galleryController.selectItemByPath(true, type, filePath);
												galleryController.startSlideshow();
											}
										}
									}
								}, 1000);


							} else {
								// When the URI maps to no file, the second-last URI segment is
								// used as the folder name, with index 0 and an empty item path.
								galleryController.openFolder(true, MiscUtils.getSecondLastPathSegment(mediaUri), 0);
								if (bucketSource.isSingleDir()) {
									galleryController.selectItemByPath(false, 0, "");
								} else if(mSlideShow){
									galleryController.selectItemByPath(true, 0, "");
									galleryController.startSlideshow();
								}
							}
						}

						// Clears the action so a second loadIntentData (request 20000) does not
						// reopen the same item. Afterwards isViewIntent and isPickIntent return
						// false for this intent.
						getIntent().setAction(null);
					} else if(isPickIntent()){
						// Puts the controller into pick mode; the toast goes through uiHandler
						// because this runs on the load thread.
						if (getIntent() != null) {
							galleryController.setFeedSource(loader);
							galleryController.setPickMode(true);
							showToast(getResources().getString(R.string.pick_prompt), Toast.LENGTH_LONG);
						}
					}
				} else {
					galleryController.setFeedSource(loader);
				}
			}
		};

		// The controller must already exist here; initViews creates it before calling this method,
		// and the unguarded getFeed call depends on that order.
		instance =this;
		if (galleryController.getFeed() != null) {
			galleryController.getFeed().requestReload(true);
		}

		loadThread.start();

	}


	/**
	 * Points the recycler's empty view at the trash-empty messages, so that view shows whenever
	 * the hidden-album list has no rows.
	 */
	private void initEmptyViews(View mRootView) {

		excludeLayout = mRootView.findViewById(R.id.ll_exclude);
		excludeRecycler = mRootView.findViewById(R.id.exclue_recycler);

		emptyView = mRootView.findViewById(R.id.item_empty_view);
		TextView emptyMessage = (TextView) emptyView
				.findViewById(R.id.item_empty_message);
		TextView emptyMessage_info = (TextView) emptyView
				.findViewById(R.id.item_empty_message_info);
		emptyMessage.setText(getString(R.string.trash_no_item));
		emptyMessage_info.setText(getString(R.string.image_no_items_info));
		excludeRecycler.setEmptyView(emptyView);
		excludeRecycler.setFastScrollVisibility(false);

	}

	public boolean isTrashMode(){
		return isTrashMode;
	}


	/**
	 * Takes one of three paths. A "crop" extra opens CropActivity with request 10, whose result
	 * onActivityResult forwards. An http content URI is downloaded and scanned before returning.
	 * Any other URI is returned directly as the result.
	 */
	public void openMedia(final MediaItem item) {
		final Bundle data = getIntent().getExtras();
		String cropValue = null;
		if (data != null) {
			cropValue = data.getString("crop");
		}

		final String contentPath = item.contentUri;
		if (cropValue != null) {
			Bundle newExtras = new Bundle();
			if (cropValue.equals("circle")) {
				newExtras.putString("circleCrop", "true");
			}
			Intent cropIntent = new Intent();
			cropIntent.setData(Uri.parse(contentPath));
			cropIntent.setClass(this, CropActivity.class);
			cropIntent.putExtras(newExtras);
			if (data != null) {
				// The caller's extras are added after circleCrop, so a same-named key from the
				// caller replaces the one set here.
				cropIntent.putExtras(data);
			}
			startActivityForResult(cropIntent, 10);
		} else if (contentPath.startsWith("http://")) {
			// The dialog is indeterminate and not cancelable; only onScanResult dismisses it.
			final ProgressDialog dialog = ProgressDialog.show(this, 
					this.getResources().getString(R.string.initializing),
					this.getResources().getString(R.string.running_face_detection), true, false);
			if (contentPath != null) {
				MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
					// Saves the remote file into HashUtils.saveFolder and asks the scanner to
					// index it. onScanCompleted then returns the scanned URI. A null output path
					// or an exception returns "" at once.
					public void onMediaScannerConnected() {
						if (mediaScanner != null) {
							try {
								// Assume that everything worked and the
								// returned path is correct
								String output_path = ImageUtils.saveToLocal(
										MainActivity.this, contentPath,
										HashUtils.saveFolder);
								if (output_path != null) {
									mediaScanner.scanFile(
											output_path, item.mimeType); // onScanCompleted
																			// will
																			// be
																			// called
																			// on
																			// success
								} else {
									onScanResult("");
								}
							} catch (Exception ex) {
								onScanResult("");
							}
						}
					}

					public void onScanResult(String url) {
						dialog.dismiss();
						finishWithResult(data, url.toString());
						if (mediaScanner != null) {
							mediaScanner.disconnect();
						}
					}

					public void onScanCompleted(String path, Uri url) {
						onScanResult(url == null ? "" : url.toString());
					}
				};
				MediaScannerConnection scanner = new MediaScannerConnection(this, client);
				scanner.connect();
				// connect() binds to the scanner service asynchronously, so
				// onMediaScannerConnected arrives after this assignment and sees a non-null field.
				mediaScanner = scanner;
			} 
		} else {
			finishWithResult(data, contentPath);
		}
	}

	
	/**
	 * Each call cancels the earlier task, whose albums are out of date: onLoadFinished reads the
	 * albums of loadTask, so only the newest task may report.
	 */
	public void startLoadTask() {
		if (loadTask != null) {
			// cancel(false) does not interrupt work already running in the old task.
			loadTask.cancel(false);
		}
		loadTask = new MediaLoader(this);
		loadTask.setListener(this);
		loadTask.execute();
	}

	/**
	 * Re-queries the feed's copy of the album only when its item count or maxDuration differs from
	 * the given album, and keeps the feed's existing name for the re-queried set.
	 */
	public void updateAlbumInfo(MediaSet album) {
		if(galleryController != null){
			app.media.loader.MediaLoader feed = galleryController.getFeed();
			if(feed != null){
				MediaSet targetSet = feed.findSetById(album.bucketId);
				if(targetSet != null){
					if(targetSet.getItemCount() != album.getItemCount()
							|| targetSet.maxDuration != album.maxDuration){
						MediaSet queriedSet = feed.updateSet(album.bucketId,targetSet.source);
						queriedSet.name = targetSet.name;
						queriedSet.updateLabels(true);
					}
				}
			}
		}

	}



	public void setAppWallVisible(boolean visible) {

		// The flag is inverted: true hides the app wall and false shows it and plays its
		// animation. setEmptyState passes its own flag, so showing the hidden-album list hides the
		// wall.
		if(visible){
			appWallView.setVisibility(View.GONE);
			appWallView.setVisiblityState(View.GONE);

		}else {
			appWallView.setVisibility(View.VISIBLE);
			appWallView.setVisiblityState(View.VISIBLE);
			appWallView.playAnimation();

		}
	}



	public void hideSecurityTip(){
		if(securityTipLayout != null)
			securityTipLayout.setVisibility(View.GONE);
	}


	public Handler getUiHandler() {
		return uiHandler;
	}

	public ReverseGeocoder getScreenHelper(){
		return screenHelper;
	}



	public void setLoadingState(boolean loading) {
	}

	public void setRefreshing(boolean refreshing) {
		this.isRefreshing = refreshing;
	}

	/**
	 * Requires initViews to have assigned excludeLayout and appWallView.
	 */
	public void setEmptyState(boolean shouldShow) {
		excludeLayout.setVisibility(shouldShow?View.VISIBLE:View.GONE);
		setAppWallVisible(shouldShow);
	}


	/**
	 * Can be called from any thread, because the toast is built inside a runnable posted to
	 * uiHandler.
	 */
	public void showToast(final String message, final int duration) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, message, duration).show();
			}
		});
	}

	//------------------------------------文件操作自定义监听器-----------------------------------------
	@Override
	public void onSuccess() {
		// After a successful file operation, the controller returns to mode 0 and the feed reloads
		// from scratch.
		if(galleryController == null) return;
		galleryController.setMode(0);
		galleryController.getFeed().requestReload(true);
	}

	@Override
	public void onFailure(List<MediaItem> failureItemList) {
		// A failure only ends the refreshing state; the failed items are not used here.
		cancel();
	}

	@Override
	protected void initViews(View mRootView, Bundle savedInstanceState) {
		appWallView = (AppWallView) mRootView.findViewById(R.id.appwall);

		appWallView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppWallManager.getInstance().openAppWall(MainActivity.this);

			}
		});

		backButton = (AppCompatImageView) mRootView.findViewById(R.id.back);
		backButton.setOnClickListener(this);

		// Set before loadIntentData starts its thread, so that thread's isActive check passes on
		// first launch.
		isActive = true;


		//刘海屏适配
		NotchManager.getInstance().checkNotch(this, new NotchScreen.NotchCallback() {
			@Override
			public void onResult(NotchScreen.NotchInfo notchScreenInfo) {
				Log.i("MainActivity", "Is this screen notch? " + notchScreenInfo.isNotch);
				if (notchScreenInfo.isNotch) {
					//设置全屏，避免挡住顶部
					StatusBarUtil.apply(MainActivity.this,false);
					ViewGroup container = (ViewGroup) getWindow().getDecorView().findViewById(R.id.ll_contaner);
					container.setPadding(0, ScreenUtil.getStatusBarHeight(MainActivity.this), 0, 0);

				} else {
					// 全面屏设置，隐藏刘海
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					setTransparentStatusBar();
				}
			}
		});

		screenHelper =new ReverseGeocoder(this);


		// Both sizes are converted from dp to pixels for the current display density before they
		// are passed to GridScene.
		int lp = DimenUtils.dpToPx(96);
		int lp1 = DimenUtils.dpToPx(72);

		glView =(GalleryGLView) mRootView.findViewById(R.id.gallery_view);


		galleryController = new GridScene(this, lp, lp1, new CameraState(4), glView);
		glView.setRootLayer(galleryController);
		// The banner is requested only on a fresh start, not when the activity is recreated with
		// saved state.
		if (savedInstanceState == null) {
			AdHelper.showBanner(this);
		}
		// Registers this activity with FileOperations' static listener slots, so its operations
		// report back to this instance.
		FileOperations.setResultListener(this);
		FileOperations.setUpdateListener(this);
		FileOperations.setCancelListener(this);

		// Paired with unregisterObservers in onDestroy.
		MediaScanner.getInstance().registerObservers(this);

		loadIntentData();
		initEmptyViews(mRootView);


		securityTipLayout = rootView.findViewById(R.id.set_security_tip_layout);
		rootView.findViewById(R.id.close_security_tip).setOnClickListener(this);
		rootView.findViewById(R.id.ll_security_tip_layout).setOnClickListener(this);

		setupRecyclerView();


	}

	
	@Override
	public void onUpdate() {
		if(galleryController == null) return;				


		if(galleryController.getMode() == 2){
			isViewIntent();
		}
		galleryController.getMode();
	}

	@Override
	public void cancel() {
		// Called by onFailure as well, so either way the refreshing flag drops.
		this.setRefreshing(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){

		return super.dispatchTouchEvent(ev);

	}
	


	@Subscribe
	public void eventBackLock(Placeholder event) {
		galleryController.selectLastSlot();
	}

	@Subscribe
	public void eventDataChange(IndexedEntity mVS) {

		if (mVS == null) return;
		if (galleryController == null || galleryController.getChrome() == null)
			return;

		boolean bShowAddress = false;
		// For indexes 2 to 8 and 11 the handler returns without changing the address bar.
		if (mVS.index == 3 || mVS.index == 4 || mVS.index == 11 || mVS.index == 2 ||
				mVS.index == 5 || mVS.index == 6 || mVS.index == 7 || mVS.index == 8) {
			bShowAddress = true;
		}

		if(bShowAddress) return;

		MediaItem item = mVS.getEntity();


		// In any mode other than 2, the address menu is shown first; the item branch below may
		// hide it again.
		if (galleryController.getMode() != 2) {
			galleryController.getChrome().showAddressMenu();
		}

		if (item != null) {
			// Falls back from dateModifiedSec to dateAddedSec, then dateTakenMs and then trashTime,
			// each divided by 1000. Whichever value is used is treated as seconds and multiplied by
			// 1000 for formatting.
			long time = item.dateModifiedSec;
			// Example: dateModifiedSec and dateAddedSec are 0 and dateTakenMs is 5000, so time
			// becomes 5, and 5 × 1000 = 5000 ms is passed to the formatter.
			if (time == 0) {
				time = item.dateAddedSec;
				if (time == 0) {
					time = item.dateTakenMs/1000;
					if (time == 0) {
						time = item.trashTime/1000;
					}
				}
			}
			String timeText = AppConfig.showPicTime ? TimeFormatter.formatWithPattern(time * 1000, "yyyy-MM-dd") : "";
			String address = AppConfig.showPicAddr ? item.address : "";

			// The menu is shown only when there is no time text and the address is empty or
			// "unknow address". With both AppConfig flags off, both strings are "", so it is
			// always shown.
			if (TextUtils.equals(timeText, "")
					&& (TextUtils.equals(address, "") || TextUtils.equals(address, "unknow address"))) {
				galleryController.getChrome().showAddressMenu();
			} else {
				galleryController.getChrome().hideAddressMenu();
			}
			galleryController.getChrome().setAddressText(timeText, address);
		} else {
			galleryController.getChrome().showAddressMenu();
		}
	}

	@Subscribe
	public void eventFirstLock(Builder event) {
		// Skips the call when the controller has been destroyed.
		if(galleryController!=null)
		galleryController.getChrome().encryptFromOutside();
	}

	@Subscribe
	public void eventFreshData(Maker event) {
	}

	@Subscribe
	public void eventHideAndShowTrash(FlagHolder fg){
		boolean when = fg.isEnabled();
		if(galleryController == null) return;
		// Acts only when the flag is enabled and the controller reports a jump to the end. It then
		// passes through mode 1 to mode 0 and reloads fully.
		if(when){
			if(galleryController.isJumpingToEnd()){
				if(galleryController != null){
					galleryController.setMode(1);
					galleryController.setMode(0);
					galleryController.getFeed().requestReload(true);
				}
			}
		}
	}

	@Subscribe
	public void eventResetPwdFinish(Factory event) {
		// After a password reset, the controller enters privacy mode in mode 1 without a return
		// step, and the global privacyUnlocked flag is set.
		galleryController.setPrivacyMode(true);
		galleryController.setReturnNeeded(false);
		galleryController.setMode(1);
		AppConfig.privacyUnlocked = true;
	}

	@Subscribe
	public void eventSaveCurMediaset(ValueHolder valueHolder) {
		if(valueHolder!=null){
			// A position of -1 or one past the visible sets leaves currentAlbum unchanged.
			int position=valueHolder.getValue();
			List<MediaSet> mediaSets =MediaSetManager.getInstance().getMediaSets();
			if(position!=-1&&mediaSets!=null&&position<mediaSets.size()){
				currentAlbum=MediaSetManager.getInstance().getMediaSets().get(position);
			}
		}

	}

	@Subscribe
	public void eventSetSecruityFinish(Instantiator event) {
		if (securityTipLayout != null) {
			// AppConfig.flagV decides visibility; closing the tip in onClick sets it to false.
			if (!AppConfig.flagV) {
				securityTipLayout.setVisibility(View.GONE);
			} else {
				securityTipLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Subscribe
	public void eventSyncData(Manufacturer event) {
		startLoadTask();
	}

	@Subscribe
	public void showSecurityTip(Allocator event) {
		// securityTipLayout is assigned in initViews, so this handler needs initViews to have run.
		securityTipLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadFinished() {
		//加载完成后刷新媒体数组
		if(galleryController == null) return;
		// Display mode 1 clears the current selection before the album list is rebuilt.
		if(galleryController.getChrome().getDisplayMode()==1){
			galleryController.clearSelection();
		}

		//获取父级
		app.media.loader.MediaLoader feed = galleryController.getFeed();
		// Both are needed: loadTask supplies the albums and the feed receives the filtered sets.
		if(loadTask == null || feed == null) return;

		//将隐藏的相册组进行分离
		List<MediaSet> imageSet = AlbumStore.getInstance().getHiddenAlbums();
		List<MediaSet> holders = loadTask.getAlbums();
		//获取所有有视频的媒体组
		List<MediaItem> videos = loadTask.filterVideosByAlbums(imageSet);
		MediaSet videoAlbumSet=null;
		if(!videos.isEmpty()){
			//判断holders相册组中是否已经包含了视频album相册
			boolean contains = false;
			for(int i = 0; i < holders.size(); i++){
				MediaSet mediaSet = holders.get(i);
				if(mediaSet != null){
					if(mediaSet.path == null) continue;
					if(mediaSet.path.equals(StoragePaths.videoDir)){
						//视频组已经存在
						videoAlbumSet = mediaSet;
						contains = true;
						break;
					}
				}
			}
			if(!contains){
				 videoAlbumSet = new MediaSet();
				 videoAlbumSet.name = "Video";
				 videoAlbumSet.bucketId = StoragePaths.videoDir.toLowerCase().hashCode();
				 videoAlbumSet.path = StoragePaths.videoDir;
				for(MediaItem item : videos){
					item.parentMediaSet = videoAlbumSet;
					boolean exists = false;
					for(MediaSet set : imageSet){
						if(item.filePath != null && item.filePath.contains(set.path)){
							//这个视频在隐藏的相册组中，则不允许添加到视频album中
							exists = true;
						}
					}
					if(!exists){
						videoAlbumSet.addItem(item);
					}
				}
				holders.add(videoAlbumSet);
			} else if(videoAlbumSet != null){
				for(MediaItem item : videos){
					boolean exists = false;
					for(MediaSet set : imageSet){
						if(item.filePath != null && item.filePath.contains(set.path)){
							//这个视频在隐藏的相册组中，则不允许添加到视频album中
							exists = true;
						}
					}
					if(!exists && !videoAlbumSet.getItems().contains(item)){
						videoAlbumSet.addItem(item);
					}
				}
			}
		}
		//构建要显示的相册列表
		MediaSetManager.getInstance().setMediaSets(feed.orderSets((ArrayList<MediaSet>)holders));
		//构建所有的相册列表
		MediaSetManager.getInstance().setAllMediaSets(feed.orderSets((ArrayList<MediaSet>)holders));

		List<MediaSet> sets =MediaSetManager.getInstance().filterHiddenMediaSets(imageSet);

		//显示得相册数组
		feed.replaceMediaSets((ArrayList<MediaSet>)sets);

		MediaSetManager.getInstance().setMediaSets(sets);
		// Focus is restored only in mode 1 or 2, and only when the saved album is still visible or
		// has bucketId -200. For that id the last index is used: with 5 visible sets, index 4. An
		// album with no items restores nothing.
		if((galleryController.getMode() == 1||galleryController.getMode() == 2)
				&& currentAlbum != null && (sets.contains(currentAlbum)||currentAlbum.bucketId==-200)){
			if(currentAlbum.getItemCount() != 0){
				int index = sets.indexOf(currentAlbum);
				if(currentAlbum.bucketId==-200){
					index=sets.size()-1;
				}

				if(index != -1){
					galleryController.getFeed().setCurrentIndex(index);
					galleryController.setFocusIndex(index);
				}
			}
		}
		// Modes 0, 2 and 3 reload with true and mode 1 with false. Mode 3 passes through mode 1
		// and back to 3, so the later mode 2 check does not fire twice.
		if(galleryController.getMode() == 0){
			galleryController.getFeed().requestReload(true);
		}else if(galleryController.getMode() == 1){
			galleryController.getFeed().requestReload(false);
		}else if(galleryController.getMode() == 3){
			galleryController.getFeed().requestReload(true);
			galleryController.setMode(1);
			galleryController.setMode(3);
		}
		if(galleryController.getMode() == 2){
			galleryController.getFeed().requestReload(true);
		}
		// Keeps the refreshing flag for 2000 ms after the load finishes before clearing it.
		if(this.isRefreshing){
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefreshing = false;
				}
			}, 2000);
		}
		// Rebuilds the hidden-album list from MediaSetManager's visible sets after every load;
		// updateGroupList requires each of them to hold at least one item.
		updateGroupList(MediaSetManager.getInstance().getVisibleMediaSets());
	}

	@Override
	public void onLoadStarted() {
	}

	public void onItemsLoaded(List<MediaItem> list) {
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 scans the returned output URI, 10 passes a crop result through to the
		// caller, 100 scrolls to a path, 120 copies selected media, and 20000 reruns the intent
		// load.
		switch (requestCode) {
        case 0:
            if (data != null) {
                Uri output = data.getData();
                if (output != null) {
                    String filePath = output.toString();
                    if (filePath != null) {
                        StorageUtils.sendScanBroadcast(getApplicationContext(),
                                filePath);
                        StorageUtils.scanMediaFile(this,
                                filePath);
                    }
                }
            }
            break;
        case 10:
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
                AndroidUtil.end(this);
            }

            break;
        case 100:
        	if(resultCode == RESULT_OK){
        		// The path to scroll to travels in the result intent's action string, not in its
        		// data.
        		final String contentPath = data.getAction();
                if(galleryController!=null){
                    galleryController.setPendingScrollPath(contentPath);
                }

        	}
        	
        	break;
        case 120:
			if(resultCode == RESULT_OK){
				String targetPath=data.getStringExtra("path");
				int operationInt=data.getIntExtra("operation",-1);
				List<MediaItem> selected=new ArrayList<>();
				boolean goMain=data.getBooleanExtra("goMain",false);
				// Set before the operation starts; cancel or the next finished load clears it.
				setRefreshing(true);
				// Operations 3 and 4 both gather every selected item. A group contributes its own
				// item list when it has one, otherwise all items of its album. Other operation
				// values do nothing beyond setting the refreshing flag.
				switch (operationInt){
					case 3:
					case 4:
						if(galleryController==null){
							return;
						}
						if(targetPath==null){
							return;
						}
						List<MediaBucket> groups = galleryController.getSelectionGroups();
						if(groups!=null){
							for(MediaBucket group : groups){
								if(group.mediaItems != null){
									selected.addAll(group.mediaItems);
								}else if(group.mediaSet != null){
									selected.addAll(group.mediaSet.getItems());
								}
							}

						}
						if (operationInt==3){
							FileOperations.startCopyDialog(this, selected, null,targetPath, goMain);
						}else if(operationInt==4){
							FileOperations.startCopyWithDialog(this, selected, null, targetPath,goMain, true);

						}
						// The selection is cleared right after the operation is handed off, so the
						// gathered list no longer depends on it.
						galleryController.resetSelection();

						break;


					default:break;
				}

			}
			break;
			case 20000: {
				if(resultCode == RESULT_OK){
					// The action of a view intent was cleared on the first run, so this rerun sets
					// the feed source as for a normal launch.
					loadIntentData();
				}
			}
			break;



 }
	}




	

	
	@Subscribe
	public void onLockPrivate(Supplier event) {
		if (galleryController != null) {
			// Display mode 1 is reset to 0 before the controller handles the exit request.
			if (galleryController.getChrome().getDisplayMode() == 1) {
				galleryController.getChrome().setDisplayMode(0);
				
			}
			galleryController.onExitRequested();
		}
	}


	@Override
	protected int getLayoutId() {
		return R.layout.main;
	}

	@Override
	public void onBackPressed() {

		// While the controller is in its hidden state, back rebuilds the albums from the last
		// load, leaves that state and hides the hidden-album list. Otherwise the exit interstitial
		// runs and the activity ends in its callback.
		if(galleryController!=null&&galleryController.isHidden()){
			refreshGroups();
			galleryController.setHidden(false);
			setEmptyState(false);
		}else {
			AdHelper.showExitInterstitial(this, new Runnable() {
				@Override
				public void run() {
					AndroidUtil.end(MainActivity.this);
				}
			});
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.back:

				onBackPressed();

				break;


			case R.id.ll_security_tip_layout:
				AndroidUtil.start(this,SetSecurityActivtiy.class);
				break;
			case R.id.close_security_tip:
				// Closing the tip clears flagV and increments the close count stored in
				// AppSettings.
				AppConfig.flagV = false;
				int count = AppSettings.getInstance().getCloseTip();
				AppSettings.getInstance().setCloseTip(count + 1);
				securityTipLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		if(galleryController!= null){
			// The controller gets a pending refresh count before it handles the new configuration,
			// and the view is then asked to redraw.
			galleryController.setPendingRefreshCount(30);
			galleryController.onConfigurationChanged(config);
		}
		if(glView != null){
			glView.requestRender();
		}
		Log.d("MainActivity", "onConfigurationChanged");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so that no one reaches this instance through the static field during
		// teardown.
		instance =null;
		setContentView(R.layout.main);
		if (galleryController != null) {
			MediaSource source = galleryController.getCurrentAlbum();
			if(source != null){
				// The current album source is shut down before the controller is destroyed.
				source.shutdown();
			}

			galleryController.destroy();
		}
		if(screenHelper!=null){
			screenHelper.shutdown();
		}
		if(glView!=null){
			glView.release();
			glView=null;
		}

		// Nulled so that later events and callbacks hit their null checks instead of a destroyed
		// controller.
		galleryController=null;
		MediaScanner.getInstance().unregisterObservers(MainActivity.this);
	}

	@Override
	public void onLowMemory() {
		if(glView!=null){
			// Frees memory held by the rendering view and keeps the view itself.
			glView.freeMemory();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (glView != null) {
			// The view gets each key first; a key it consumes never reaches the activity's default
			// handling.
			if (glView.onKeyDown(keyCode, event)) return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Cleared so that a load thread starting after the pause returns at once.
		isActive = false;
		// In mode 1, an active info popup is deactivated before the view pauses.
		if (galleryController != null && galleryController.getMode() == 1) {
			BrowserOverlay chrome = galleryController.getChrome();
			if (chrome != null) {
				DatePopup infoView = chrome.getInfoView();
				if (infoView != null) {
					if (infoView.isActive())
						infoView.setActive(false);
				}
			}
		}


		if (glView != null ) {
			glView.onPause();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;

		if(glView!=null) {
			// Every resume with a live view starts a fresh load, cancelling any earlier task;
			// onLoadFinished then rebuilds the albums.
			startLoadTask();
			glView.onResume();
			galleryController.getChrome().setBottomMenuShown(false);
		}
		// Hands the current controller to the shared MediaSetLoader on every resume.
		MediaSetLoader.getInstance().setLoader(galleryController);




		if(glView != null){
			glView.requestRender();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
		if (galleryController != null) {
			// Leaving the activity takes the controller out of the grid, clears the geocoder cache
			// and empties the static thumbnail caches.
			galleryController.leaveGrid();
		}
		if(screenHelper!=null){
			screenHelper.clearCache();
		}


		HashUtils.smallCache.clear();
		HashUtils.largeCache.clear();
		PicasaSource.PICASA_THUMBS.clear();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		// Runs after every launch for a result, including the crop request from openMedia.
		AdHelper.reserved(true);
	}
}
