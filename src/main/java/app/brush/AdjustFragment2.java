/*
 * Lets the user tune six adjustments (exposure, contrast, saturation, sharpness, temperature,
 * vignette) on the session bitmap and then save the result. The six tabs map one to one onto the
 * indices of adjustItems. selectedIndex ties together the active tab, the seek bar and the item
 * that receives its progress. Moving the seek bar writes into the selected item and re-renders the
 * GPU view, whose filter is a chain built from the whole list, so every item's current value shows
 * at once. Holding compare swaps back to the view's prior filter, and save renders the filtered
 * bitmap off the UI thread before handing it to the activity.
 */
package app.brush;

import app.photo.editor.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.photo.editor.edit.EditSession;
import app.photo.editor.edit.filter.AdjustParams;
import app.photo.editor.edit.filter.ColorTempItem;
import app.photo.editor.edit.filter.ContrastItem;
import app.photo.editor.edit.filter.ExposureItem;
import app.photo.editor.edit.filter.SaturationItem;
import app.photo.editor.edit.filter.SharpnessItem;
import app.photo.editor.edit.filter.VignetteItem;
import app.photo.editor.edit.filter.gpu.CollageModelsEvent;
import app.photo.editor.edit.filter.gpu.GpuFilter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.GPUImageView;
import com.lb.library.ScreenUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.ArrayList;

public class AdjustFragment2 extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    private PhotoEditorActivity activity;
    /**
     * The tab currently highlighted and the one highlighted before it; selectTab shifts the first
     * into the second so updateTabColors can restyle both in one pass.
     */
    private LinearLayout selectedTab, previousTab;
    /**
     * Filter the view held before the adjustment chain was installed; it is put back while compare
     * is held.
     */
    private GpuFilter originalFilter;
    private GPUImageView photoView;
    /**
     * Order matters: indices 0 to 5 must match the tab ids handled in onClick.
     */
    private ArrayList<GpuFilter> adjustItems;
    /**
     * Chain over adjustItems, installed once the view has been laid out; it stays null until then.
     */
    private CollageModelsEvent filterChain;
    private AppCompatSeekBar intensitySeekBar;
    private TextView seekValueText;
    private TextView selectedValueText;
    /**
     * Index into adjustItems of the active adjustment; it starts at 0, matching the exposure tab
     * highlighted in onCreateView.
     */
    private int selectedIndex;

    /**
     * Records the outgoing tab before replacing it, so the old tab is dimmed and the new one lit.
     */
    private void selectTab(View tabView, boolean hideLabel) {
        previousTab = selectedTab;
        selectedTab = (LinearLayout) tabView;
        updateTabColors(selectedTab, previousTab, hideLabel);
    }

    /**
     * Tab children are read by position: 1 is the icon, 2 the title and 3 the value label. The
     * selected tab's value comes from adjustItems at selectedIndex, so callers must update that
     * index first.
     */
    private void updateTabColors(LinearLayout selected, LinearLayout previous, boolean hideLabel) {
        if (selected != null) {
            AppCompatImageView icon = (AppCompatImageView) selected.getChildAt(1);
            TextView title = (TextView) selected.getChildAt(2);
            // Kept in a field because onProgressChanged writes live values into the selected tab's
            // label.
            selectedValueText = (TextView) selected.getChildAt(3);
            int selectedColor = getResources().getColor(R.color.accent);
            icon.setColorFilter(selectedColor);
            title.setTextColor(selectedColor);
            selectedValueText.setTextColor(selectedColor);
            selectedValueText.setVisibility(View.VISIBLE);
            int value = ((AdjustParams) adjustItems.get(selectedIndex)).getProgress();
            selectedValueText.setText(value + "");
            seekValueText.setText(value + "");
            // setProgress notifies onProgressChanged when the value differs, which writes the same
            // value back into the selected item and re-renders.
            intensitySeekBar.setProgress(value);
        }
        if (previous != null) {
            AppCompatImageView icon = (AppCompatImageView) previous.getChildAt(1);
            TextView title = (TextView) previous.getChildAt(2);
            TextView valueText = (TextView) previous.getChildAt(3);
            icon.setColorFilter(Color.WHITE);
            title.setTextColor(Color.WHITE);
            valueText.setTextColor(Color.WHITE);
            // A deselected tab keeps its label only when its adjustment is off its default, so
            // tabs with edits still show their value.
            valueText.setVisibility(hideLabel ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for any host other than the photo editor activity.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.adjust_exposure) {
            // Tapping the tab that is already active does nothing.
            if (selectedIndex != 0) {
                // Computed before selectedIndex changes, so it asks whether the tab being left is
                // still at its default value.
                boolean hideLabel = ((AdjustParams) adjustItems.get(selectedIndex)).isDefaultValue();
                // The index is set before selectTab because updateTabColors and the seek bar
                // callback it triggers both read selectedIndex; otherwise the new tab would show,
                // and the seek bar would carry, the old item's value.
                selectedIndex = 0;
                selectTab(v, hideLabel);
            }
        } else if (id == R.id.adjust_contrast) {
            if (selectedIndex != 1) {
                boolean hideLabel = ((AdjustParams) adjustItems.get(selectedIndex)).isDefaultValue();
                selectedIndex = 1;
                selectTab(v, hideLabel);
            }
        } else if (id == R.id.adjust_saturation) {
            if (selectedIndex != 2) {
                boolean hideLabel = ((AdjustParams) adjustItems.get(selectedIndex)).isDefaultValue();
                selectedIndex = 2;
                selectTab(v, hideLabel);
            }
        } else if (id == R.id.adjust_sharpness) {
            if (selectedIndex != 3) {
                boolean hideLabel = ((AdjustParams) adjustItems.get(selectedIndex)).isDefaultValue();
                selectedIndex = 3;
                selectTab(v, hideLabel);
            }
        } else if (id == R.id.adjust_temperature) {
            if (selectedIndex != 4) {
                boolean hideLabel = ((AdjustParams) adjustItems.get(selectedIndex)).isDefaultValue();
                selectedIndex = 4;
                selectTab(v, hideLabel);
            }
        } else if (id == R.id.adjust_vignette) {
            if (selectedIndex != 5) {
                boolean hideLabel = ((AdjustParams) adjustItems.get(selectedIndex)).isDefaultValue();
                selectedIndex = 5;
                selectTab(v, hideLabel);
            }
        } else if (id == R.id.back) {
            activity.onBackPressed();
        } else if (id == R.id.save) {
            // The activity is marked busy and the preview hidden while the full-size render runs
            // on a CPU executor thread.
            activity.setBusy(true);
            photoView.setVisibility(View.GONE);
            ExecutorProvider.getCpuExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The bitmap is rendered off the UI thread, then posted back so the activity
                    // is only touched on the UI thread.
                    final Bitmap bitmap = photoView.getGPUImage().getBitmapWithFilterApplied();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setBusy(false);
                            activity.setEditedBitmap(bitmap);
                            activity.onBackPressed();
                        }
                    });
                }
            });
        } else if (id == R.id.reset) {
            // Reset moves only the seek bar; the new value reaches the item through
            // onProgressChanged. If the bar already shows the default, nothing changes.
            int defaultValue = ((AdjustParams) adjustItems.get(selectedIndex)).getDefaultProgress();
            intensitySeekBar.setProgress(defaultValue);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adjust2, null);
        view.setOnTouchListener(this);
        LinearLayout tabLayout = (LinearLayout) view.findViewById(R.id.adjust_tab_layout);
        // center the tabs when they don't fill the screen width
        if (tabLayout.getChildCount() * activity.getResources().getDimensionPixelSize(R.dimen.adjust_tab_width) < ScreenUtil.getScreenWidth(activity)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }
        Bitmap bitmap = EditSession.getInstance().getBitmap();
        photoView = (GPUImageView) view.findViewById(R.id.gpu_image_view);
        // Aspect ratio is width over height, cast to float so that 3000 by 4000 gives 0.75 rather
        // than 0.
        photoView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
        photoView.setImage(bitmap);
        // The six items are in the same order as the tab indices used in onClick.
        adjustItems = new ArrayList<>();
        adjustItems.add(new ExposureItem());
        adjustItems.add(new ContrastItem());
        adjustItems.add(new SaturationItem(activity));
        adjustItems.add(new SharpnessItem());
        adjustItems.add(new ColorTempItem(activity));
        adjustItems.add(new VignetteItem(activity));
        // Posted so the view's existing filter is read and replaced only after the view is
        // attached and laid out; until this runs, filterChain stays null.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                originalFilter = photoView.getFilter();
                filterChain = new CollageModelsEvent(adjustItems);
                photoView.setFilter(filterChain);
            }
        });
        LinearLayout exposureTab = (LinearLayout) view.findViewById(R.id.adjust_exposure);
        exposureTab.setOnClickListener(this);
        LinearLayout contrastTab = (LinearLayout) view.findViewById(R.id.adjust_contrast);
        contrastTab.setOnClickListener(this);
        LinearLayout saturationTab = (LinearLayout) view.findViewById(R.id.adjust_saturation);
        saturationTab.setOnClickListener(this);
        LinearLayout sharpnessTab = (LinearLayout) view.findViewById(R.id.adjust_sharpness);
        sharpnessTab.setOnClickListener(this);
        LinearLayout temperatureTab = (LinearLayout) view.findViewById(R.id.adjust_temperature);
        temperatureTab.setOnClickListener(this);
        LinearLayout vignetteTab = (LinearLayout) view.findViewById(R.id.adjust_vignette);
        vignetteTab.setOnClickListener(this);
        seekValueText = (TextView) view.findViewById(R.id.seek_value);
        intensitySeekBar = (AppCompatSeekBar) view.findViewById(R.id.seek_bar);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        // Exposure starts selected, matching selectedIndex 0, and there is no previous tab to dim.
        this.selectedTab = exposureTab;
        this.previousTab = null;
        // Called only after seekValueText and intensitySeekBar are found, since it writes to both.
        updateTabColors(this.selectedTab, this.previousTab, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.reset).setOnClickListener(this);
        // The compare button uses touch rather than click, so the unadjusted image shows only
        // while it is pressed.
        view.findViewById(R.id.adjust_compare).setOnTouchListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writes the new value into the active item, mirrors it in both labels, then asks the view
        // to redraw with the chain that holds that item.
        synchronized (this) {
            ((AdjustParams) adjustItems.get(selectedIndex)).setProgress(progress);
            String progressText = String.valueOf(progress);
            selectedValueText.setText(progressText);
            seekValueText.setText(progressText);
            photoView.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any action other than down, up, cancel or outside, such as a move, leaves the current
        // filter in place.
        if (v.getId() == R.id.adjust_compare) {
            // show the unadjusted image while the compare button is held
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    photoView.setFilter(originalFilter);
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    photoView.setFilter(filterChain);
                    v.setPressed(false);
                    break;
            }
        }
        // Returns true for every view, so touches on the root layout are consumed and not passed
        // to views beneath the fragment.
        return true;
    }
}
