/*
 * Shows one downloadable background or sticker group in a dialog that takes 80% of the screen,
 * with a two-column thumbnail grid, the group's title, item count and total size, and a progress
 * button. onCreate looks up the views and then calls bindGroup, which picks the group from the
 * DownloadBean by openType and groupIndex and fills those views, so the lookups must come first.
 * DownloadManager2 then reports the group's state, which sets up the button. startDownload builds
 * the full URL list and sends progress and the outcome back to the button and to the
 * DownloadStateListener.
 */
package app.preview.dialog;

import app.photo.editor.R;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.StickerTitles;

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

public class GroupDownloadDialog extends AppCompatDialog implements OnClickListener {

	/**
	 * Callbacks to the opener. onDownloaded fires after a successful download, or when the group
	 * is found complete on open. onUse fires after the dialog is dismissed from the button's
	 * finished state.
	 */
	public interface DownloadStateListener {
		void onDownloaded();

        void onUse();
	}

	class ThumbHolder extends RecyclerView.ViewHolder {
		private ImageView thumbView;

		/**
		 * Forces each cell to a square of itemSize pixels.
		 */
		public ThumbHolder(View view, int itemSize) {
			super(view);
			view.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			thumbView = (ImageView) view.findViewById(R.id.thumbnail);
		}
	}

	private class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {

		private List<DataListBean> items;
		private LayoutInflater inflater;
		private int itemSize;

		ThumbAdapter(List<DataListBean> list) {
			items = list;
			inflater = getLayoutInflater();
			int width = ScreenUtil.getScreenWidth(activity);
			// The cell side is the dialog width (80% of the screen) minus two preview margins,
			// halved for two columns. The int cast covers the subtraction before the integer
			// division. Example: width 1000 and margin 20 give (800 - 40) / 2 = 380.
			itemSize = (int) (width * 0.8f - activity.getResources().getDimension(R.dimen.preview_margin) * 2) / 2;
		}

        @Override
		public void onBindViewHolder(ThumbHolder holder, int position) {
			// The position is stored under R.id.thumbnail, and the same key and position go to
			// loadUriTagged, which pairs each recycled view with the request made for it.
			holder.thumbView.setTag(R.id.thumbnail, position);
			ImageLoader.loadUriTagged(activity, DownloadUrls.baseUrl + items.get(position).getUrl(),
					R.drawable.placeholder, holder.thumbView, R.id.thumbnail, position);
		}

        @Override
		public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ThumbHolder(inflater.inflate(R.layout.item_preview_thumb, parent, false), itemSize);
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}
	}

	private Activity activity;
	private int openType;
	private DownloadBean downloadBean;
	private GroupBean currentGroup;
	private List<DataListBean> currentItems;
	private int groupIndex;
	private TextView sizeView;
	private RecyclerView itemList;
	private long totalSize;
	private ButtonProgressView downloadButton;
	private TextView titleView;
	private TextView countView;
	private String folderPath;
	private DownloadStateListener listener;

	public GroupDownloadDialog(Activity activity, int openType, DownloadBean data, int position,
                               DownloadStateListener listener) {
		this(activity, R.style.dialog_theme, openType, data, position, listener);
	}

	public GroupDownloadDialog(Activity activity, int theme, int openType, DownloadBean data,
                               int position, DownloadStateListener listener) {
		super(activity, theme);
		this.activity = activity;
		this.openType = openType;
		this.downloadBean = data;
		this.groupIndex = position;
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// clearCallback runs after every dismissal, including the one the download button makes
		// before onUse.
		DownloadManager2.clearCallback();
	}

	private void bindGroup() {
		// openType 0 reads backgrounds and 1 reads stickers. Any other value leaves currentGroup
		// unset, so the dereference after the switch throws NullPointerException.
		switch (openType) {
			case 0 :
				currentGroup = downloadBean.getBackgrounds().get(groupIndex);
				countView.setText(String.format(activity.getString(R.string.background_count),
                    currentGroup.getDataList().size()));
				// The group's files go under DownloadManager2.rootPath, in a Background or Sticker
				// folder named after the group.
				folderPath = DownloadManager2.rootPath + "/Background/"
                    + currentGroup.getGroup_name();
				break;
			case 1 :
				currentGroup = downloadBean.getStickers().get(groupIndex);
				countView.setText(String.format(activity.getString(R.string.sticker_count),
                    currentGroup.getDataList().size()));
				folderPath = DownloadManager2.rootPath + "/Sticker/" + currentGroup.getGroup_name();
				break;
		}
		this.currentItems = currentGroup.getDataList();
		titleView.setText(StickerTitles.getStickerTitle(activity, currentGroup.getGroup_name()));
        // trim strips surrounding whitespace before parsing, and non-numeric text makes parseLong
        // throw NumberFormatException. The byte count is both displayed and passed to the
        // download.
        totalSize = Long.parseLong(currentGroup.getTotalSize().trim());
		sizeView.setText(Formatter.formatFileSize(this.activity,
            totalSize));

		itemList.setLayoutManager(new GridLayoutManager(activity, 2));
		ThumbAdapter thumbAdapter = new ThumbAdapter(currentItems);
		itemList.setAdapter(thumbAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(activity, R.layout.dialog_group_download, null);
		setContentView(contentView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window takes 80% of the screen's width and height, the same width that ThumbAdapter
		// sizes its cells from.
		lp.width = (int) (ScreenUtil.getScreenWidth(activity) * 0.8F);
		lp.height = (int) (ScreenUtil.getScreenHeight(activity) * 0.8F);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(false);
		contentView.findViewById(R.id.close).setOnClickListener(this);
		downloadButton = (ButtonProgressView) contentView.findViewById(R.id.download_button);
		titleView = (TextView) contentView.findViewById(R.id.title);
		countView = (TextView) contentView.findViewById(R.id.count);
		sizeView = (TextView) contentView.findViewById(R.id.size);
		itemList = (RecyclerView) contentView.findViewById(R.id.recycler_view);
		bindGroup();
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Button state 0 starts a download, but only with a network connection; without
				// one a short toast appears. State 2 closes the dialog and then calls onUse. Other
				// states ignore the click.
				if (downloadButton.getState() == 0) {
					if (!NetworkUtil.isConnected(activity)) {
						ToastUtil.show(activity, R.string.network_unavailable, 500);
						return;
					}
					startDownload();
				} else if (downloadButton.getState() == 2) {
					dismiss();
					listener.onUse();
				}
			}
		});
		List<String> urlList = new ArrayList<>();
		for (DataListBean item : currentItems) {
			urlList.add(DownloadUrls.baseUrl + item.getUrl());
		}
		// the group's download state decides how the button is shown
		int downloadStatus = DownloadManager2.getDownloadState(currentGroup.getGroup_name(),
            folderPath, urlList);
		// Status 2 resumes the download at once. Status 0 leaves the button clickable in state 0.
		// Status 3 marks it finished and reports onDownloaded. Status 1 shows zero progress.
		switch (downloadStatus) {
			case 2 :
				startDownload();
				break;
			case 0 :
				downloadButton.setState(0);
				break;
			case 3 :
				downloadButton.setState(2);
				listener.onDownloaded();
				break;
			case 1 :
				downloadButton.setProgress(0.0F);
				break;
		}
	}

	private void startDownload() {
		List<String> urlList = new ArrayList<>();
		for (int i = 0; i < currentItems.size(); i++) {
			urlList.add(DownloadUrls.baseUrl + currentItems.get(i).getUrl());
		}
		DownloadManager2.download(currentGroup.getGroup_name(), urlList,
                totalSize, folderPath, new DownloadCallback() {

			@Override
			public void onDownloadStart(String tag) {

			}

			@Override
			public void onDownloadFinished(String tag, boolean success) {
				// Success only notifies the listener. Failure shows a toast and returns the button
				// to state 0, so the next click retries.
				if (success) {
					listener.onDownloaded();
				} else {
					ToastUtil.show(activity, R.string.download_failed, 500);
					downloadButton.setState(0);
				}
			}

			@Override
			public void onDownloadProgress(String tag, long current, long total) {
				// Progress is a percentage: 512 of 2048 bytes gives 25.
				downloadButton.setProgress((float) current / (float) total * 100);
			}
		});
		downloadButton.setProgress(0.0F);
	}

}
