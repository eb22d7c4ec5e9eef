/*
 * Previews one of three GPU filters on the session bitmap and writes the filtered bitmap back to
 * the activity. filterList holds the basic, beauty and soften filters at indices 0, 1 and 2, which
 * onClick relies on; selectFilter swaps currentFilter into the GPUImageView and syncs the strength
 * bar to that filter's saved progress. The seek bar, pinch and one-finger drag all change
 * currentFilter and request a render. Done renders the filtered bitmap on a background executor
 * and hands it to the activity on the UI thread.
 */
package app.brush;

import app.photo.editor.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.photo.editor.edit.EditSession;
import app.photo.editor.edit.filter.BasicFilter;
import app.photo.editor.edit.filter.BeautyFilter;
import app.photo.editor.edit.filter.ImageFilter;
import app.photo.editor.edit.filter.SoftenFilter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.GPUImageView;
import com.prisario.photoeditor.myview.paint.ScaleDetector;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.ArrayList;

/**
 * Serves as the click, seek bar, touch and scale listener for its own views, so every input path
 * lands on currentFilter.
 */
public class FilterFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ScaleDetector.ScaleListener {
    private TextView strengthText;
    private LinearLayout selectedItemLayout;
    private GPUImageView gpuImageView;
    private ArrayList<ImageFilter> filterList;
    private AppCompatSeekBar strengthSeekBar;
    /**
     * Filter currently set on the GPU view; its stored progress is what the seek bar shows after a
     * switch.
     */
    private ImageFilter currentFilter;
    private GestureDetector gestureDetector;
    private ScaleDetector scaleController;
    private PhotoEditorActivity activity;
    private int selectedColor;

    /**
     * Relies on the item layout order: child 0 must be the icon and child 1 the label.
     */
    private void updateItemState(LinearLayout item, boolean selected) {
        AppCompatImageView icon = (AppCompatImageView) item.getChildAt(0);
        TextView label = (TextView) item.getChildAt(1);
        int color = selected ? selectedColor : Color.WHITE;
        icon.setColorFilter(color);
        label.setTextColor(color);
        item.setSelected(selected);
    }

    private void setItemIcon(LinearLayout item, int iconRes, int labelRes) {
        AppCompatImageView icon = (AppCompatImageView) item.findViewById(R.id.item_icon);
        TextView label = (TextView) item.findViewById(R.id.item_label);
        icon.setImageResource(iconRes);
        label.setText(labelRes);
    }

    @Override
    public boolean onScale(ScaleDetector scaleDetector) {
        synchronized (this) {
            // Passes the factor relative to 1, e.g. a pinch factor of 1.25 becomes 0.25 and 0.8
            // becomes -0.2.
            currentFilter.setScale(scaleDetector.getScaleFactor() - 1.0f);
            gpuImageView.requestRender();
        }

        return true;
    }

    /**
     * With changed false the highlight still moves to view but the current filter and its settings
     * stay. With changed true, setProgress is programmatic, so onProgressChanged ignores it and
     * the new filter's strength is not overwritten.
     */
    public void selectFilter(boolean changed, int which, View view) {
        if (changed) {
            currentFilter = this.filterList.get(which);
            this.gpuImageView.setFilter(currentFilter);
            this.strengthSeekBar.setProgress(currentFilter.getProgress());
            strengthText.setText(currentFilter.getProgress() + "");
        }
        updateItemState(selectedItemLayout, false);
        selectedItemLayout = (LinearLayout) view;
        updateItemState(selectedItemLayout, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each index must match the order filterList is filled in onCreateView; changed is false
        // when the tapped filter is already active.
        if (id == R.id.filter_basic) {
            //normal
            selectFilter(!(currentFilter instanceof BasicFilter), 0, view);
        } else if (id == R.id.filter_beauty) {
            //beauty
            selectFilter(!(currentFilter instanceof BeautyFilter), 1, view);
        } else if (id == R.id.filter_soften) {
            //soften
            selectFilter(!(currentFilter instanceof SoftenFilter), 2, view);
        } else if (id == R.id.btn_back) {
            activity.onBackPressed();
        } else if (id == R.id.btn_done) {
            //apply
            activity.setBusy(true);
            gpuImageView.setVisibility(View.GONE);
            ExecutorProvider.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Rendering runs on the I/O executor; the result is applied through
                    // runOnUiThread because activity and view methods must run on the UI thread.
                    final Bitmap bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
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
        } else if (id == R.id.btn_reset) {
            //reset
            if (!"50".contentEquals(this.strengthText.getText())) {
                strengthSeekBar.setProgress(50);
                strengthText.setText("50");
                currentFilter.setProgress(50);
                if (currentFilter instanceof SoftenFilter) {
                    currentFilter.setStrength(0.0102f);//51.0f/5000.0f
                } else {
                    currentFilter.setStrength(50.0f);
                }
                this.gpuImageView.requestRender();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags change the filter, so programmatic setProgress calls from reset and
        // selectFilter leave its strength alone.
        if (fromUser) {
            synchronized (this) {
                strengthText.setText(progress + "");
                if (currentFilter instanceof SoftenFilter) {
                    // Soften takes a much smaller strength: progress 0 gives 0.0002 and 50 gives
                    // 0.0102, while the other filters take the progress as is.
                    currentFilter.setStrength((progress + 1) / 5000.0f);
                } else {
                    currentFilter.setStrength(progress);
                }
                currentFilter.setProgress(progress);

                this.gpuImageView.requestRender();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onScaleBegin(ScaleDetector scaleDetector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleDetector scaleDetector) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only touches on the GPU view feed the drag and pinch detectors; every touch is consumed
        // either way, including those on the root.
        if (view.getId() == R.id.gpu_image_view) {
            this.gestureDetector.onTouchEvent(motionEvent);
            this.scaleController.onTouchEvent(motionEvent);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bitmap bitmap;
        View inflate = layoutInflater.inflate(R.layout.fragment_filter, null);
        inflate.setOnTouchListener(this);

        bitmap = EditSession.getInstance().getBitmap();
        selectedColor = activity.getResources().getColor(R.color.item_selected);
        gpuImageView = (GPUImageView) inflate.findViewById(R.id.gpu_image_view);
        gpuImageView.setImage(bitmap);
        filterList = new ArrayList<ImageFilter>();
        filterList.add(new BasicFilter(this.activity));
        filterList.add(new BeautyFilter(this.activity));
        filterList.add(new SoftenFilter(this.activity));

        currentFilter = filterList.get(0);
        this.gpuImageView.setFilter(currentFilter);
        this.gpuImageView.setOnTouchListener(this);

        this.gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                synchronized (this) {
                    // One-finger drags pan the filter by the scroll distance; moves with more
                    // fingers are left to the scale detector.
                    if (downEvent.getPointerCount() == 1 && moveEvent.getPointerCount() == 1) {
                        currentFilter.translate(distanceX, distanceY);
                        gpuImageView.requestRender();
                    }
                    return true;
                }
            }
        });
        this.scaleController = new ScaleDetector(this.activity, this);
        this.scaleController.setMinSpan(5);
        this.scaleController.setSpanSlop(5);

        this.strengthSeekBar = (AppCompatSeekBar) inflate.findViewById(R.id.strength_seek_bar);
        // Starts at 50 to match the label and the reset value; this call comes before the listener
        // is set.
        strengthSeekBar.setProgress(50);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        strengthText = (TextView) inflate.findViewById(R.id.strength_text);
        strengthText.setText("50");

        LinearLayout normalLayout = (LinearLayout) inflate.findViewById(R.id.filter_basic);
        normalLayout.setOnClickListener(this);
        this.setItemIcon(normalLayout, R.drawable.ic_filter_basic, R.string.filter_basic);
        // Basic is the initial highlighted item, matching currentFilter at index 0.
        selectedItemLayout = normalLayout;
        LinearLayout beautyLayout = (LinearLayout) inflate.findViewById(R.id.filter_beauty);
        beautyLayout.setOnClickListener(this);
        this.setItemIcon(beautyLayout, R.drawable.ic_filter_beauty, R.string.filter_beauty);
        LinearLayout softenLayout = (LinearLayout) inflate.findViewById(R.id.filter_soften);
        softenLayout.setOnClickListener(this);
        this.setItemIcon(softenLayout, R.drawable.ic_filter_soften, R.string.filter_soften);

        this.updateItemState(selectedItemLayout, true);

        inflate.findViewById(R.id.btn_back).setOnClickListener(this);
        inflate.findViewById(R.id.btn_done).setOnClickListener(this);
        inflate.findViewById(R.id.btn_reset).setOnClickListener(this);
        return inflate;
    }
}
