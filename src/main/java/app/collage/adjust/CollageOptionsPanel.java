/*
 * Bottom panel of seven adjustment tabs that share one seek bar, each tab editing one AdjustParams
 * entry of the list from StyleResources.getAdjustFilters, chosen by selectedTab index 0 to 6.
 * Tapping a tab moves the highlight and loads that entry's progress into the seek bar. Dragging
 * updates the entry and both value labels on each change, but the filter list is applied to the
 * JigsawModelLayout only when a drag ends or reset is tapped. Entries whose default progress is 50
 * use a two-sided seek bar and show their value offset by 50. Sliding in and out comes from
 * AnimatedPanel.
 */
package app.collage.adjust;

import app.photo.editor.R;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.photo.editor.edit.filter.AdjustParams;
import app.photo.editor.edit.filter.gpu.CollageModelsEvent;
import app.photo.editor.edit.filter.gpu.GpuFilter;
import photoeditor.collage.anim.AnimatedPanel;
import app.photoeditor.util.StyleResources;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class CollageOptionsPanel extends AnimatedPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View panelView;

    /**
     * Index into models of the tab being edited; starts at 0 to match the first tab highlighted in
     * the constructor, and must be changed before selectTab because updateTabs reads it.
     */
    private int selectedTab;

    /**
     * currentTab is the highlighted tab layout; previousTab is the one highlighted before it,
     * which the next updateTabs turns back to white.
     */
    private LinearLayout currentTab, previousTab;

    private ArrayList<GpuFilter> models;

    private DoubleOriSeekBar seekBar;

    private JigsawModelLayout jigsawLayout;

    /**
     * tabValueText points at the value label inside the current tab and is re-pointed by
     * updateTabs; valueText is the panel's single label beside the seek bar.
     */
    private TextView tabValueText, valueText;

    public CollageOptionsPanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout) {
        super(activity);
        this.jigsawLayout = jigsawLayout;
        panelView = activity.getLayoutInflater().inflate(R.layout.panel_adjust, null);

        // Consumes every touch on the panel so it does not reach the collage beneath.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 通过设置gravity来居中布局
        LinearLayout container = (LinearLayout) panelView.findViewById(R.id.adjust_tab_layout);
        // Centers the tab row only when all tabs fit across the screen; for example 7 tabs of 60
        // px make 420 px, under a 1080 px screen, so the row is centered, while a wider row keeps
        // its default gravity.
        int tabSize = container.getChildCount();
        int itemSize = activity.getResources().getDimensionPixelSize(R.dimen.adjust_tab_width);
        int tabWidth = tabSize * itemSize;// 所有tab宽度
        int screenWidth = ScreenUtil.getScreenWidth(activity);// 屏幕宽度
        if (tabWidth < screenWidth) {
            ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }

        models = StyleResources.getAdjustFilters();

        LinearLayout tabSwitchMinor = (LinearLayout) panelView.findViewById(R.id.adjust_tab_first);
        tabSwitchMinor.setOnClickListener(this);

        ((LinearLayout) panelView.findViewById(R.id.adjust_tab_second)).setOnClickListener(this);
        ((LinearLayout) panelView.findViewById(R.id.adjust_tab_third)).setOnClickListener(this);
        ((LinearLayout) panelView.findViewById(R.id.adjust_tab_fourth)).setOnClickListener(this);
        ((LinearLayout) panelView.findViewById(R.id.adjust_tab_fifth)).setOnClickListener(this);

        ((LinearLayout) panelView.findViewById(R.id.adjust_tab_sixth)).setOnClickListener(this);
        ((LinearLayout) panelView.findViewById(R.id.adjust_tab_seventh)).setOnClickListener(this);
        valueText = (TextView) panelView.findViewById(R.id.adjust_value);
        seekBar = (DoubleOriSeekBar) panelView.findViewById(R.id.adjust_seek_bar);
        // The listener is attached before the first updateTabs, so the initial setProgress there
        // already goes through onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);

        currentTab = tabSwitchMinor;
        previousTab = null;
        // Highlights the first tab with nothing to un-highlight and loads entry 0 into the seek
        // bar and both labels.
        updateTabs(tabSwitchMinor, null, false);

        panelView.findViewById(R.id.adjust_close).setOnClickListener(this);
        panelView.findViewById(R.id.adjust_reset).setOnClickListener(this);
    }

    /**
     * 更新选项卡选中状态
     */
    private void updateTabs(LinearLayout currentTab, LinearLayout previousTab, boolean hidePreviousValue) {
        int whiteColor = Color.WHITE;
        if (currentTab != null) {
            // Each tab layout is expected to hold its icon at child 1, label at child 2 and value
            // text at child 3; child 0 is not touched.
            ImageView currentIcon = (AppCompatImageView) currentTab.getChildAt(1);
            TextView currentText = (TextView) currentTab.getChildAt(2);
            // tabValueText is re-pointed before setProgress below, because a progress change calls
            // onProgressChanged and then updateValue, which writes into tabValueText.
            tabValueText = (TextView) currentTab.getChildAt(3);

            int tabColor = activity.getResources().getColor(R.color.tab_selected_color);
            currentIcon.setColorFilter(tabColor);
            currentText.setTextColor(tabColor);
            tabValueText.setTextColor(tabColor);
            tabValueText.setVisibility(View.VISIBLE);

            AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
            int currentProgress = adjustItem.getProgress();
            // A default of 50 marks a centered range: progress 80 shows as 30 and progress 20 as
            // -30, while other entries show progress unchanged, e.g. 80 as 80.
            boolean isDoubleOri = adjustItem.getDefaultProgress() == 50;
            seekBar.setDoubleOri(isDoubleOri);
            String valueStr = isDoubleOri ? "" + (currentProgress - 50) : "" + currentProgress;
            tabValueText.setText(valueStr);
            valueText.setText(valueStr);
            seekBar.setProgress(currentProgress);
        }
        if (previousTab != null) {
            ImageView previousIcon = (AppCompatImageView) previousTab.getChildAt(1);
            TextView previousText = (TextView) previousTab.getChildAt(2);
            TextView previousValue = (TextView) previousTab.getChildAt(3);

            previousIcon.setColorFilter(whiteColor);
            previousText.setTextColor(whiteColor);
            previousValue.setTextColor(whiteColor);
            // INVISIBLE keeps the hidden value's space, so the tab's layout does not shift.
            previousValue.setVisibility(hidePreviousValue ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 更新选中项
     */
    public void selectTab(View view, boolean hidePreviousValue) {
        previousTab = currentTab;
        currentTab = (LinearLayout) view;
        updateTabs(currentTab, previousTab, hidePreviousValue);
    }

    /**
     * 显示面板
     */
    public void attachView(boolean reload) {
        show();
        if (reload) {
            // reload must be true only while panelView is not yet a child of panel, since adding a
            // view that already has a parent throws; otherwise the view is just raised above the
            // panel's other children.
            panel.addView(panelView);
        } else {
            panel.bringChildToFront(panelView);
        }
    }

    /**
     * 更新调优参数值
     */
    public AdjustParams updateValue(int progress) {
        AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
        adjustItem.setProgress(progress);
        // Same offset rule as updateTabs, so the labels match the seek bar whether the change came
        // from a drag, a tab switch or reset.
        String valueStr = "" + (adjustItem.getDefaultProgress() == 50 ? (progress - 50) : progress);
        tabValueText.setText(valueStr);
        valueText.setText(valueStr);
        return adjustItem;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Every tab branch does nothing when its tab is already selected; otherwise it reads
        // isDefaultValue from the old entry before selectedTab changes, so the old tab's value
        // label is hidden only when that entry sits at its default.
        if (id == R.id.adjust_tab_first) {
            if (selectedTab != 0) {
                AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
                boolean hidePreviousValue = adjustItem.isDefaultValue();
                selectedTab = 0;
                selectTab(v, hidePreviousValue);
            }
        } else if (id == R.id.adjust_tab_second) {
            if (selectedTab != 1) {
                AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
                boolean hidePreviousValue = adjustItem.isDefaultValue();
                selectedTab = 1;
                selectTab(v, hidePreviousValue);
            }
        } else if (id == R.id.adjust_tab_third) {
            if (selectedTab != 2) {
                AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
                boolean hidePreviousValue = adjustItem.isDefaultValue();
                selectedTab = 2;
                selectTab(v, hidePreviousValue);
            }
        } else if (id == R.id.adjust_tab_fourth) {
            if (selectedTab != 3) {
                AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
                boolean hidePreviousValue = adjustItem.isDefaultValue();
                selectedTab = 3;
                selectTab(v, hidePreviousValue);
            }
        } else if (id == R.id.adjust_tab_fifth) {
            if (selectedTab != 4) {
                AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
                boolean hidePreviousValue = adjustItem.isDefaultValue();
                selectedTab = 4;
                selectTab(v, hidePreviousValue);
            }
        } else if (id == R.id.adjust_tab_sixth) {
            if (selectedTab != 5) {
                AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
                boolean hidePreviousValue = adjustItem.isDefaultValue();
                selectedTab = 5;
                selectTab(v, hidePreviousValue);
            }
        } else if (id == R.id.adjust_tab_seventh) {
            if (selectedTab != 6) {
                AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
                boolean hidePreviousValue = adjustItem.isDefaultValue();
                selectedTab = 6;
                selectTab(v, hidePreviousValue);
            }
        } else if (id == R.id.adjust_close) {
            activity.onBackPressed();
        } else if (id == R.id.adjust_reset) {
            // Reset moves the seek bar to the entry's default and then calls onStopTrackingTouch
            // itself, because setProgress alone only updates the labels and would not apply the
            // filter.
            AdjustParams adjustItem = (AdjustParams) models.get(selectedTab);
            int progress = adjustItem.getDefaultProgress();
            seekBar.setProgress(progress);
            onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic setProgress alike, and only updates the entry
        // and labels; applying the filter is left to onStopTrackingTouch.
        updateValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AdjustParams adjustItem = updateValue(seekBar.getProgress());
        models.set(selectedTab, adjustItem);
        // Passes the whole models list, not only the changed entry, so all adjustments are applied
        // together.
        jigsawLayout.applyFilter(new CollageModelsEvent(models), false);
    }

}
