/*
 * Lets the user page through every background or sticker group in a ViewPager, inside a dialog
 * sized to 80% of the screen. Each page is a two-column thumbnail grid, with previous and next
 * arrows and one shared download button. The current* fields (group, items, size, folder) describe
 * the page on screen: bindCurrentGroup fills them in onCreate, and the page-change listener
 * refills them and rechecks DownloadManager2 on each selection. startDownload sets
 * downloadStarted, which makes dismiss refresh MoreActivity and return a LOCAL_DATA_CHANGE result.
 * Clicking the finished button passes the group name on according to useMode.
 */
package app.preview.dialog;

import app.photo.editor.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.StickerTitles;

import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.DownloadBean.GroupBean;
import com.prisario.photoeditor.entity.DownloadBean.GroupBean.DataListBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadCallback;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.lb.library.NetworkUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import androidx.appcompat.app.AppCompatDialog;

public class StickerPreviewDialog extends AppCompatDialog implements View.OnClickListener {

	/**
	 * Thumbnail grid adapter; instantiateItem creates a separate instance for each page.
	 */
	private class PreviewItemAdapter extends RecyclerView.Adapter<PreviewHolder> {

		private List<DataListBean> items;
		private LayoutInflater inflater;
		private int itemSize;

		PreviewItemAdapter(List<DataListBean> list) {
			items = list;
			inflater = getLayoutInflater();
			int width = ScreenUtil.getScreenWidth(activity);
			// Same sizing as the dialog: 80% of the screen width minus two preview margins,
			// halved. Width 1000 and margin 20 give 380.
			itemSize = (int) (width * 0.8f - activity.getResources().getDimension(R.dimen.preview_margin) * 2) / 2;
		}

        @Override
		public void onBindViewHolder(PreviewHolder holder, int position) {
			// The position is stored under R.id.thumbnail, and the same key and position go to
			// loadUriTagged, which ties each recycled view to its own request.
			holder.thumbView.setTag(R.id.thumbnail, position);
            ImageLoader.loadUriTagged(
                activity,
                DownloadUrls.baseUrl + items.get(position).getUrl(),
                R.drawable.placeholder,
                holder.thumbView,
                R.id.thumbnail,
                position
            );
		}

        @Override
		public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PreviewHolder(inflater.inflate(R.layout.item_preview_thumb,
                parent,
                false), itemSize);
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}
	}

	class PreviewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbView;

		public PreviewHolder(View view, int itemSize) {
			super(view);
			view.setLayoutParams(
                new LinearLayout.LayoutParams(itemSize, itemSize));
			thumbView = (ImageView) view.findViewById(R.id.thumbnail);
		}
	}

	/**
	 * Builds each page on demand as a RecyclerView and removes it when the pager discards it. The
	 * page view itself is the key object, so isViewFromObject compares identity.
	 */
	class PreviewPagerAdapter extends PagerAdapter {

		List<GroupBean> groups;
		LayoutInflater inflater;

		public PreviewPagerAdapter(List<GroupBean> collectionSlideshow) {
			this.groups = collectionSlideshow;
            inflater = LayoutInflater.from(StickerPreviewDialog.this.activity);
        }

        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

        @Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}

        @Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager is passed as parent with attachToRoot false, only to resolve layout
			// params; the view is then added to the container explicitly.
			RecyclerView view = (RecyclerView) inflater.inflate(R.layout.layout_preview_page,
                pager,
                false);
			view.setLayoutManager(new GridLayoutManager(activity, 2));
			List<DataListBean> items = groups.get(position).getDataList();
			view.setAdapter(new PreviewItemAdapter(items));
			container.addView(view);
			return view;
		}

        @Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private MoreActivity activity;
	private ImageView prevButton;
	private ImageView nextButton;
	private TextView titleView;
	private TextView countView;
	private TextView sizeView;

	private int openType;
	private int useMode;

	private DownloadBean downloadBean;
	private long totalSize;
	private List<GroupBean> groups;
	private List<DataListBean> currentItems;
	private GroupBean currentGroup;

	private int currentPosition;
	private ViewPager pager;
	private ButtonProgressView downloadButton;
	private PreviewPagerAdapter pagerAdapter;
	private int groupCount;
	private String folderPath;
	/**
	 * Only startDownload sets this and nothing clears it, so any download begun in this dialog,
	 * even a failed one, makes dismiss report changed local data.
	 */
	private boolean downloadStarted;
	/**
	 * Intent supplied by the opener. Extras are added to it, and it is reused either as the
	 * activity result or as the launch intent for PictureSelectActivity.
	 */
	private Intent resultIntent;

	public StickerPreviewDialog(MoreActivity activity, int openType, int useMode, DownloadBean data,
                                int currentPosition, Intent intent) {
		this(activity, R.style.dialog_theme, openType, useMode, data, currentPosition, intent);
	}

	public StickerPreviewDialog(MoreActivity activity, int theme, int openType, int useMode,
                                DownloadBean data, int currentPosition, Intent intent) {
		super(activity, theme);
		this.activity = activity;
		this.openType = openType;
		this.useMode = useMode;
		this.downloadBean = data;
		this.currentPosition = currentPosition;
		this.resultIntent = intent;
	}

	private void startDownload() {
		List<String> urlList = new ArrayList<>();
		for (DataListBean item : currentItems) {
			urlList.add(DownloadUrls.baseUrl + item.getUrl());
		}
		DownloadManager2.download(currentGroup.getGroup_name(), urlList, totalSize,
            folderPath, new DownloadCallback() {

			@Override
			public void onDownloadStart(String tag) {

			}

			@Override
			public void onDownloadFinished(String tag, boolean success) {
				// Unlike the single-group dialog, success changes nothing here. Only failure
				// resets the button to state 0, so a later click retries, and shows a toast.
				if (!success) {
					ToastUtil.show(activity, R.string.download_failed, 500);
					downloadButton.setState(0);
				}
			}

			@Override
			public void onDownloadProgress(String tag, long current, long total) {
				downloadButton.setProgress((float) current / (float) total * 100);
			}
		});
		downloadButton.setProgress(0.0F);
		downloadStarted = true;
	}

	/**
	 * Initial binding for the page at currentPosition. It also stores the group list that
	 * setupPager hands to the pager, and its size, which drives the arrows. openType 0 picks
	 * backgrounds and 1 stickers; any other value leaves groups null, and groups.size() throws.
	 */
	private void bindCurrentGroup() {
		switch (openType) {
			case 0 :
				groups = downloadBean.getBackgrounds();
				currentGroup = groups.get(currentPosition);
				this.currentItems = currentGroup.getDataList();
				countView.setText(String.format(activity.getString(R.string.background_count),
                    currentItems.size()));
				folderPath = DownloadManager2.rootPath + "/Background/"
                    + currentGroup.getGroup_name();
				break;
			case 1 :
				groups = downloadBean.getStickers();
				currentGroup = groups.get(currentPosition);
				this.currentItems = currentGroup.getDataList();
				countView.setText(String.format(activity.getString(R.string.sticker_count),
                    currentItems.size()));
				folderPath = DownloadManager2.rootPath + "/Sticker/"
                    + currentGroup.getGroup_name();
				break;
		}
		groupCount = groups.size();
		titleView.setText(StickerTitles.getStickerTitle(activity, currentGroup.getGroup_name()));

        // trim strips whitespace before parsing; non-numeric text makes parseLong throw
        // NumberFormatException.
        totalSize = Long.parseLong(currentGroup.getTotalSize().trim());
		sizeView.setText(Formatter.formatFileSize(this.activity,
            totalSize));

		List<String> urlList = new ArrayList<>();
		for (DataListBean item : currentItems) {
			urlList.add(DownloadUrls.baseUrl + item.getUrl());
		}
		// the group's download state decides how the button is shown
		int downloadStatus = DownloadManager2.getDownloadState(currentGroup.getGroup_name(),
            folderPath, urlList);
		// Same mapping as on page change. Status 2 resumes the download, 0 offers a download, 3
		// shows the finished state, and 1 shows zero progress.
		switch (downloadStatus) {
			case 2 :
				startDownload();
				break;
			case 0 :
				downloadButton.setState(0);
				break;
			case 3 :
				downloadButton.setState(2);
				break;
			case 1 :
				downloadButton.setProgress(0.0F);
				break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only after a download began: refreshes MoreActivity's adapter and sets RESULT_OK with
		// LOCAL_DATA_CHANGE on the shared intent. The activity returns that result when it
		// finishes.
		if (downloadStarted) {
			activity.refreshAdapter();
			resultIntent.putExtra("LOCAL_DATA_CHANGE", true);
			activity.setResult(Activity.RESULT_OK, resultIntent);
		}
		DownloadManager2.clearCallback();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close) {
			dismiss();
		} else if (id == R.id.previous) {
			// The arrows only move the pager; onPageSelected then rebinds the group and the
			// button.
			if (currentPosition != 0) {
				currentPosition--;
				pager.setCurrentItem(currentPosition);
			}
		} else if (id == R.id.next) {
			if (currentPosition != pagerAdapter.getCount()) {
				currentPosition++;
				pager.setCurrentItem(currentPosition);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(activity, R.layout.dialog_sticker_preview, null);
		setContentView(contentView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (ScreenUtil.getScreenWidth(activity) * 0.8F);
		lp.height = (int) (ScreenUtil.getScreenHeight(activity) * 0.8F);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.setGravity(Gravity.CENTER);
		// Outside touches are ignored, so the dialog closes through the close button, the download
		// button or cancel, all of which end in dismiss.
		setCanceledOnTouchOutside(false);

		contentView.findViewById(R.id.close).setOnClickListener(this);
		prevButton = (ImageView) contentView.findViewById(R.id.previous);
		prevButton.setOnClickListener(this);
		nextButton = (ImageView) contentView.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		downloadButton = (ButtonProgressView) contentView.findViewById(R.id.download_button);
		titleView = (TextView) contentView.findViewById(R.id.title);
		countView = (TextView) contentView.findViewById(R.id.count);
		sizeView = (TextView) contentView.findViewById(R.id.size);
		pager = (ViewPager) contentView.findViewById(R.id.view_pager);
		// Must run before setupPager, which reads groups and groupCount from it.
		bindCurrentGroup();
		setupPager();
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// State 0 needs a network connection to start. State 2 dismisses first, so a
					// started download has already put LOCAL_DATA_CHANGE on the intent before it
					// is routed by useMode.
					if (downloadButton.getState() == 0) {
						if (!NetworkUtil.isConnected(activity)) {
							ToastUtil.show(activity, R.string.network_unavailable, 500);
							return;
						}
						startDownload();
					} else if (downloadButton.getState() == 2) {
						dismiss();
						// Mode 0 reuses the intent to open PictureSelectActivity with module 1,
						// the openType and the group name, then finishes MoreActivity. Modes 1 to
						// 3 all return the group name under USE_GROUP as RESULT_OK. Any other mode
						// only dismisses.
						if (useMode == 0) {
							resultIntent.setClass(activity, PictureSelectActivity.class);
							resultIntent.putExtra("MODULE_ID", 1);
							resultIntent.putExtra("OPEN_KEY", openType);
							resultIntent.putExtra("OPEN_GROUP_NAME", currentGroup.getGroup_name());
							activity.startActivity(resultIntent);
							activity.finish();
						} else if (useMode == 1) {
							resultIntent.putExtra("USE_GROUP", currentGroup.getGroup_name());
							activity.setResult(Activity.RESULT_OK, resultIntent);
							activity.finish();
						} else if (useMode == 2) {
							resultIntent.putExtra("USE_GROUP", currentGroup.getGroup_name());
							activity.setResult(Activity.RESULT_OK, resultIntent);
							activity.finish();
						} else if (useMode == 3) {
							resultIntent.putExtra("USE_GROUP", currentGroup.getGroup_name());
							activity.setResult(Activity.RESULT_OK, resultIntent);
							activity.finish();
						}
					}
			}
		});
	}

	/**
	 * One adapter covers all groups. The listener keeps the current* fields, the arrows and the
	 * button in step with the visible page.
	 */
	private void setupPager() {
		pagerAdapter = new PreviewPagerAdapter(groups);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
			public void onPageScrollStateChanged(int state) {
			}

            @Override
			public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
			public void onPageSelected(int position) {
				// DownloadManager2.clearCallback runs before this page may start its own download.
				// The steps after it repeat bindCurrentGroup for the new group, while groups and
				// groupCount stay as they were first set.
				DownloadManager2.clearCallback();
				currentPosition = position;
                // The arrows hide at the ends: next at groupCount - 1 and previous at 0. With a
                // single group both are hidden.
                if (position == groupCount - 1) {
					nextButton.setVisibility(View.INVISIBLE);
				} else {
					nextButton.setVisibility(View.VISIBLE);
				}
				if (position == 0) {
					prevButton.setVisibility(View.INVISIBLE);
				} else {
					prevButton.setVisibility(View.VISIBLE);
				}

				currentGroup = groups.get(currentPosition);
				currentItems = currentGroup.getDataList();
				titleView.setText(
                    StickerTitles.getStickerTitle(activity, currentGroup.getGroup_name()));

                // Same parsing as in bindCurrentGroup; non-numeric text throws here on every page
                // change.
                totalSize = Long.parseLong(currentGroup.getTotalSize().trim());
				sizeView.setText(
                    Formatter.formatFileSize(activity, totalSize));

				switch (openType) {
					case 0 :
						countView.setText(String.format(activity.getString(R.string.background_count),
                            currentItems.size()));
						folderPath = DownloadManager2.rootPath + "/Background/" + currentGroup.getGroup_name();
						break;
					case 1 :
						countView.setText(String.format(activity.getString(R.string.sticker_count),
                            currentItems.size()));
						folderPath = DownloadManager2.rootPath + "/Sticker/" + currentGroup.getGroup_name();
						break;
				}

				List<String> urlList = new ArrayList<>();
				for (DataListBean item : currentItems) {
					urlList.add(DownloadUrls.baseUrl + item.getUrl());
				}
				int downloadStatus = DownloadManager2.getDownloadState(currentGroup.getGroup_name(),
                    folderPath, urlList);
				// A status of 2 restarts the download for this page as soon as it is selected.
				switch (downloadStatus) {
					case 2 :
						startDownload();
						break;
					case 0 :
						downloadButton.setState(0);
						break;
					case 3 :
						downloadButton.setState(2);
						break;
					case 1 :
						downloadButton.setProgress(0.0F);
						break;
				}
			}
		});
		// The arrow visibility for the starting page is also set directly below, not only in
		// onPageSelected.
		pager.setCurrentItem(currentPosition);
		if (currentPosition == 0) {
			prevButton.setVisibility(View.INVISIBLE);
		}

		if (currentPosition == groupCount - 1) {
			nextButton.setVisibility(View.INVISIBLE);
		}
	}
}
