/*
 * Shows a full-screen details dialog in one of two modes, chosen in the constructor. Photo mode
 * describes one media item with file, EXIF and location data; set mode shows four summary values.
 * onCreate inflates the layout for the mode and then initViews looks up the views for that mode.
 * bindMediaItem or setSetInfo fills those views, so they must be called after the dialog has been
 * created, for example after show. The location is resolved on a background AsyncTask, and its
 * text reaches the views later through showLocation. A downward swipe or the back view dismisses
 * the dialog.
 */
package photo.view.hd.gallery.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.ScreenUtil;

import app.media.loader.ReverseGeocoder;

import java.io.File;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.entity.ExifInfo;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.FileSizeUtils;
import photo.view.hd.gallery.tool.TimeFormatter;

public class PhotoInfoDialog extends Dialog {

	/**
	 * Mode values compared with the mode passed to the constructor; they select both the layout
	 * and which views initViews looks up.
	 */
	public static int MODE_PHOTO = 100;
	public static int MODE_SET = 200;
	private TextView pathView, titleView, timeView, durationView, sizeView, widthView, heightView;
	private TextView durationHintView, locationView;
	private LinearLayout locationLayout;
	private TextView focalLengthView, apertureView, isoView, whiteBalanceView, flashView, exposureTimeView,
			resolutionView;
	private TextView focalLengthLabelView, apertureLabelView, isoLabelView, whiteBalanceLabelView, flashLabelView,
			exposureTimeLabelView, resolutionLabelView;
	private Context ownerContext;
	private TextView setsNumView, setItemNumView, startTimeView, endTimeView;
	private AppCompatImageView backButton;
	/**
	 * Created in initViews and fed every touch by dispatchTouchEvent, so it is null until onCreate
	 * has run.
	 */
	public GestureDetector gestureDetector;

	/**
	 * The context must be an Activity because of the cast here. The location lookup uses the
	 * running MainActivity's geocoder.
	 */
	public PhotoInfoDialog(Context contex, int mode) {
		super(contex);
		ownerContext = contex;
		setOwnerActivity((Activity) contex);
		this.mode = mode;

	}

	/**
	 * Must run after setContentView in onCreate, because every findViewById here searches the
	 * layout chosen for the mode. Views for the other mode stay null.
	 */
	private void initViews() {
		if (mode == MODE_PHOTO) {
			titleView = (TextView) findViewById(R.id.title_details);
			timeView = (TextView) findViewById(R.id.time_details);
			durationView = (TextView) findViewById(R.id.duration_details);
			locationLayout = (LinearLayout) findViewById(R.id.ll_location);
			TextView texts = (TextView) findViewById(R.id.location);
			locationView = (TextView) findViewById(R.id.location_details);
			sizeView = (TextView) findViewById(R.id.size_details);
			widthView = (TextView) findViewById(R.id.width_details);
			heightView = (TextView) findViewById(R.id.height_details);

			pathView = (TextView) findViewById(R.id.path_details);
			durationHintView = (TextView) findViewById(R.id.duration);

			TextView textView = (TextView) findViewById(R.id.width);
			TextView textView2 = (TextView) findViewById(R.id.height);

			resolutionView = (TextView) findViewById(R.id.resulotion_details);
			resolutionLabelView = (TextView) findViewById(R.id.resulotion);

			focalLengthView = (TextView) findViewById(R.id.focu_length_details);
			focalLengthLabelView = (TextView) findViewById(R.id.focu_length);

			apertureView = (TextView) findViewById(R.id.aperture_details);
			apertureLabelView = (TextView) findViewById(R.id.aperture);

			isoView = (TextView) findViewById(R.id.iso_details);
			isoLabelView = (TextView) findViewById(R.id.iso);

			whiteBalanceView = (TextView) findViewById(R.id.white_balance_details);
			whiteBalanceLabelView = (TextView) findViewById(R.id.white_balance);

			flashView = (TextView) findViewById(R.id.flash_lamp_details);
			flashLabelView = (TextView) findViewById(R.id.flash_lamp);

			exposureTimeView = (TextView) findViewById(R.id.expoture_time_details);
			exposureTimeLabelView = (TextView) findViewById(R.id.expoture_time);
		} else if (mode == MODE_SET) {
			setsNumView = (TextView) findViewById(R.id.sets_num);
			setItemNumView = (TextView) findViewById(R.id.set_item_num);
			startTimeView = (TextView) findViewById(R.id.start_time_details);
			endTimeView = (TextView) findViewById(R.id.end_time_details);
		}
		// Both layouts must contain R.id.back, because the lookup and the listener run for every
		// mode.
		backButton = (AppCompatImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
				// Measures the vertical travel of the fling. Only a downward swipe longer than a
				// fifth of the screen dismisses the dialog; on a 2000 px screen that is 400 px or
				// more.
				int x = Math.round(event2.getRawY() - event1.getRawY());
				if (x >= ScreenUtil.getScreenHeight(getContext()) * 0.2) {
					dismiss();
				}
				return super.onFling(event1, event2, velocityX, velocityY);
			}
		});
	}

	/**
	 * An empty or null result hides the whole location row instead of showing a blank value.
	 */
	private void showLocation(String location) {
		Log.d("refreshUI", "refreshUI====" + location);
		if (location == null || location.equals("")) {
			locationLayout.setVisibility(View.GONE);
		} else {
			locationView.setText(location);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Photo-mode only: the views it writes are looked up only for MODE_PHOTO. A null item leaves
	 * the dialog unchanged.
	 */
	public void bindMediaItem(final MediaItem item) {
		if (item == null) {
			return;
		}
		ExifInfo exinfo = ExifInfo.fromPath(item.filePath);
		String title = item.title;
		// When the item has no title, the file name from the path is used instead, for example
		// "IMG_1.jpg" for "/sdcard/DCIM/IMG_1.jpg".
		if (title == null) {
			if (item.filePath != null) {
				File imageFile = new File(item.filePath);
				titleView.setText(imageFile.getName());
			} else {
				titleView.setText(title);
			}
		} else {
			titleView.setText(title);
		}
		// The time shown is the file's last-modified time on disk, formatted as year-month-day and
		// 24-hour time.
		long modifiedTime = new File(item.filePath).lastModified();
		String date = TimeFormatter.formatWithPattern(modifiedTime, "yyyy-MM-dd HH:mm:ss");
		timeView.setText(date);
		// Images have no duration, so both the value and its label are hidden; other items show
		// their formatted duration.
		if (item.isImage()) {
			durationView.setVisibility(View.GONE);
			durationHintView.setVisibility(View.GONE);
		} else {
			durationView.setText(TimeFormatter.formatDuration(item.duration));
		}

		// Starts the location lookup in the background. Its result arrives after this method
		// returns and is applied through onPostExecute.
		LocationLoadTask locationLoadTask = new LocationLoadTask();
		locationLoadTask.execute(item);

		sizeView.setText(FileSizeUtils.getFileSizeText(item.filePath));

		widthView.setText(String.valueOf(item.width));
		heightView.setText(String.valueOf(item.height));
		pathView.setText(item.filePath);
		// Each EXIF field follows the same rule: a null value hides both the value view and its
		// label, so missing tags leave no empty rows.
		if (exinfo.getFocalLength() != null) {
			focalLengthView.setText(exinfo.getFocalLength());
		} else {
			focalLengthView.setVisibility(View.GONE);
			focalLengthLabelView.setVisibility(View.GONE);
		}
		if (exinfo.getFNumber() != null) {
			apertureView.setText(exinfo.getFNumber());
		} else {
			apertureView.setVisibility(View.GONE);
			apertureLabelView.setVisibility(View.GONE);
		}
		if (exinfo.getIso() != null) {
			isoView.setText(exinfo.getIso());
		} else {
			isoView.setVisibility(View.GONE);
			isoLabelView.setVisibility(View.GONE);
		}
		if (exinfo.getWhiteBalanceText(getContext()) != null) {
			whiteBalanceView.setText(exinfo.getWhiteBalanceText(getContext()));
		} else {
			whiteBalanceView.setVisibility(View.GONE);
			whiteBalanceLabelView.setVisibility(View.GONE);
		}
		if (exinfo.getFlashText(getContext()) != null) {
			flashView.setText(exinfo.getFlashText(getContext()));
		} else {
			flashView.setVisibility(View.GONE);
			flashLabelView.setVisibility(View.GONE);
		}
		if (exinfo.getExposureTime() != null) {
			exposureTimeView.setText(exinfo.getExposureTime());
		} else {
			exposureTimeView.setVisibility(View.GONE);
			exposureTimeLabelView.setVisibility(View.GONE);
		}
		if (exinfo.getResolution() != null) {
			resolutionView.setText(exinfo.getResolution());
		} else {
			resolutionView.setVisibility(View.GONE);
			resolutionLabelView.setVisibility(View.GONE);
		}

	}

	/**
	 * Set-mode only. Expects at least four entries in this order: set count, item count, start
	 * time, end time.
	 */
	public void setSetInfo(CharSequence[] infos) {
		setsNumView.setText(infos[0].toString());
		setItemNumView.setText(infos[1].toString());
		startTimeView.setText(infos[2].toString());
		endTimeView.setText(infos[3].toString());
	}

	private int mode;

	/**
	 * Resolves the item's place name off the main thread and hands the text back to showLocation
	 * on the main thread.
	 */
	class LocationLoadTask extends AsyncTask<MediaItem, Void, String> {

		@Override
		protected String doInBackground(MediaItem... params) {
			// The main screen's geocoder serves every screen; without the main screen there is no place.
			MainActivity main = MainActivity.instance;
			ReverseGeocoder reverseGeocoder = main == null ? null : main.getScreenHelper();
			return params[0].getReverseGeocodedLocation(reverseGeocoder);
		}

		@Override
		protected void onPostExecute(String s) {
			showLocation(s);
			super.onPostExecute(s);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Picks the layout from the mode. Any other mode inflates no layout, and then initViews
		// cannot find the back view.
		if (mode == MODE_PHOTO) {
			setContentView(R.layout.fullscreendialog);
		} else if (mode == MODE_SET) {
			setContentView(R.layout.detalis_set);
		}

		initViews();
		setCanceledOnTouchOutside(false);

		// Applies the custom window animation and a transparent background, and sets the layout to
		// -1 by -1 (MATCH_PARENT) so the dialog fills the screen.
		getWindow().getAttributes().windowAnimations = R.style.FragmentDialogAnimation;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(-1, -1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		View view = window.getDecorView();
		// Reapplied on every start so the dialog stays in immersive full screen each time it is
		// shown, with a stable layout.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void show() {
		super.show();
	}


}
