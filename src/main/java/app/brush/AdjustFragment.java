/*
 * Hosts the photo-adjust screen, where seven tabs each pick one entry of a shared list of
 * adjustment parameters, and a single seek bar edits whichever entry is selected. onCreateView
 * loads the session bitmap into a GPU image view, swaps its filter for one built from the whole
 * list, and wires the tabs, the seek bar and the buttons. Tab clicks update selectedIndex before
 * selectTab and highlightTabs restyle the tabs and move the bar to the stored value. Seek bar
 * changes write back into the selected entry and re-render. Save renders the filtered bitmap off
 * the UI thread and hands it to the activity.
 */
package app.brush;

import app.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;


import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.GPUImageView;
import com.lb.library.ScreenUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import app.photo.editor.edit.EditSession;
import app.photo.editor.edit.filter.AdjustParams;
import app.photo.editor.edit.filter.gpu.CollageModelsEvent;
import app.photo.editor.edit.filter.gpu.GpuFilter;
import app.photoeditor.util.StyleResources;

import java.util.ArrayList;

/**
 * Acts as touch, click and seek bar listener for its own views, so all input is routed through the
 * methods below.
 */
public class AdjustFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
   /**
    * Adjustment entries indexed by tab, 0 to 6, in the order the onClick branches use; each must
    * be an AdjustParams, because every read casts it.
    */
   private ArrayList<GpuFilter> filters;
   /**
    * Filter built from the whole filters list; it is set on the image view normally and restored
    * when the compare button is released.
    */
   private CollageModelsEvent normalFilter;
   private GPUImageView imageView;
   /**
    * Filter the image view had before this fragment replaced it; shown while compare is held.
    */
   private GpuFilter originalFilter;
   private DoubleOriSeekBar seekBar;
   private LinearLayout previousLayout;
   private LinearLayout selectedLayout;
   /**
    * Shared value readout; it always shows the same text as the selected tab's own value view.
    */
   private TextView valueLabel;
   /**
    * Value view of the currently selected tab, re-pointed by highlightTabs; onProgressChanged
    * writes into whichever view this holds.
    */
   private TextView valueText;
   /**
    * Index into filters of the tab being edited; it starts at 0, matching the initial highlight of
    * the first tab.
    */
   private int selectedIndex;
   private PhotoEditorActivity editorActivity;

   /**
    * Colours the selected tab and loads its stored value into the bar, then resets the previous
    * tab to white (-1). Tab layouts are expected to hold the icon, title and value views at
    * children 1, 2 and 3. hideValue controls only the previous tab's value view.
    */
   private void highlightTabs(LinearLayout selected, LinearLayout previous, boolean hideValue) {
      if (selected != null) {
         AppCompatImageView icon = (AppCompatImageView)selected.getChildAt(1);
         TextView title = (TextView)selected.getChildAt(2);
         // Must be assigned before setProgress below, because setProgress can fire
         // onProgressChanged, which writes into valueText.
         this.valueText = (TextView)selected.getChildAt(3);
         int color = this.getResources().getColor(R.color.selected_color);
         icon.setColorFilter(color);
         title.setTextColor(color);
         this.valueText.setTextColor(color);
         this.valueText.setVisibility(View.VISIBLE);
         AdjustParams params = (AdjustParams)this.filters.get(this.selectedIndex);
         int value = params.getProgress();
         // an origin of 50 makes the bar run both ways from its middle
         boolean doubleOri = params.getDefaultProgress() == 50;
         this.seekBar.setDoubleOri(doubleOri);
         String text;
         // Centred entries display their offset from the middle, e.g. progress 30 shows "-20";
         // other entries show the raw progress, e.g. 30 shows "30".
         if (doubleOri) {
            text = "" + (value - 50);
         } else {
            text = "" + value;
         }
         this.valueText.setText(text);
         this.valueLabel.setText(text);
         // Moves the bar to the stored value; a change here re-enters onProgressChanged, which
         // stores the same value back into the entry.
         this.seekBar.setProgress(value);
      }

      if (previous != null) {
         AppCompatImageView previousIcon = (AppCompatImageView)previous.getChildAt(1);
         TextView previousTitle = (TextView)previous.getChildAt(2);
         TextView previousValue = (TextView)previous.getChildAt(3);
         previousIcon.setColorFilter(-1);
         previousTitle.setTextColor(-1);
         previousValue.setTextColor(-1);
         // Leaves a value visible on a tab that was moved off its default, so adjusted tabs stay
         // marked after the selection moves away.
         previousValue.setVisibility(hideValue ? View.INVISIBLE: View.VISIBLE);
      }

   }

   public void onAttach(Context context) {
      super.onAttach(context);
      // The hosting activity must be a PhotoEditorActivity, or this cast throws.
      this.editorActivity = (PhotoEditorActivity)context;
   }

   /**
    * The seven tab branches follow one pattern: clicking the already selected tab does nothing;
    * otherwise whether the old entry sits at its default is read before selectedIndex changes, and
    * that decides whether the old tab's value stays visible.
    */
   public void onClick(View view) {
      int id = view.getId();
      int current;
      boolean enabled;
      if (id == R.id.id_adjust) {
         current = this.selectedIndex;
         if (current != 0) {
            enabled = ((AdjustParams)this.filters.get(current)).isDefaultValue();
            this.selectedIndex = 0;
            this.selectTab(view, enabled);
         }
      } else if (id == R.id.id_highlight) {
         current = this.selectedIndex;
         if (current != 1) {
            enabled = ((AdjustParams)this.filters.get(current)).isDefaultValue();
            this.selectedIndex = 1;
            this.selectTab(view, enabled);
         }
      } else if (id == R.id.id_shadow) {
         current = this.selectedIndex;
         if (current != 2) {
            enabled = ((AdjustParams)this.filters.get(current)).isDefaultValue();
            this.selectedIndex = 2;
            this.selectTab(view, enabled);
         }
      } else if (id == R.id.id_contrast) {
         current = this.selectedIndex;
         if (current != 3) {
            enabled = ((AdjustParams)this.filters.get(current)).isDefaultValue();
            this.selectedIndex = 3;
            this.selectTab(view, enabled);
         }
      } else if (id == R.id.id_saturation) {
         current = this.selectedIndex;
         if (current != 4) {
            enabled = ((AdjustParams)this.filters.get(current)).isDefaultValue();
            this.selectedIndex = 4;
            this.selectTab(view, enabled);
         }
      } else if (id == R.id.id_sharpen) {
         current = this.selectedIndex;
         if (current != 5) {
            enabled = ((AdjustParams)this.filters.get(current)).isDefaultValue();
            this.selectedIndex = 5;
            this.selectTab(view, enabled);
         }
      } else if (id == R.id.id_warmth) {
         current = this.selectedIndex;
         if (current != 6) {
            enabled = ((AdjustParams)this.filters.get(current)).isDefaultValue();
            this.selectedIndex = 6;
            this.selectTab(view, enabled);
         }
      } else if (id == R.id.back_button) {
         this.editorActivity.onBackPressed();
      } else if (id == R.id.save_button) {
         // Marks the activity busy and hides the preview while the filtered bitmap is rendered on
         // a worker thread; the result is delivered back on the UI thread, where busy is cleared,
         // the bitmap stored, and the screen closed.
         this.editorActivity.setBusy(true);
         this.imageView.setVisibility(View.GONE);
         ExecutorProvider.getCpuExecutor().execute(new Runnable() {
            public void run() {
               Bitmap bitmap = AdjustFragment.this.imageView.getGPUImage().getBitmapWithFilterApplied();
               AdjustFragment.this.editorActivity.runOnUiThread(new Runnable() {
                  public void run() {
                     AdjustFragment.this.editorActivity.setBusy(false);
                     AdjustFragment.this.editorActivity.setEditedBitmap(bitmap);
                     AdjustFragment.this.editorActivity.onBackPressed();
                  }
               });
            }
         });
      } else if (id == R.id.reset_button) {
         // Moving the bar to the default fires onProgressChanged, which stores and renders the
         // reset value. No callback fires if the bar is already there.
         int origin = ((AdjustParams)this.filters.get(this.selectedIndex)).getDefaultProgress();
         this.seekBar.setProgress(origin);
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_adjust, (ViewGroup)null);
      // The root view's touch listener returns true, so touches on empty parts of this screen are
      // consumed.
      view.setOnTouchListener(this);
      LinearLayout optionsLayout = (LinearLayout)view.findViewById(R.id.adjust_options_container);
      int itemWidth = this.editorActivity.getResources().getDimensionPixelSize(R.dimen.adjust_item_width);
      // center the options when they all fit on the screen
      if (optionsLayout.getChildCount() * itemWidth < ScreenUtil.getScreenWidth(this.editorActivity)) {
         FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)optionsLayout.getLayoutParams();
         params.gravity = 1;
      }

      Bitmap bitmap = EditSession.getInstance().getBitmap();
      this.imageView = (GPUImageView)view.findViewById(R.id.gpuimageview);
      // Keeps the preview at the bitmap's aspect, e.g. 1200x800 gives 1.5.
      this.imageView.setRatio((float)bitmap.getWidth() / (float)bitmap.getHeight());
      this.imageView.setImage(bitmap);
      this.filters = StyleResources.getAdjustFilters();
      // Posted to the view's queue, so the filter swap runs after this method returns; until it
      // runs, originalFilter and normalFilter are still null.
      this.imageView.post(new Runnable() {
         public void run() {
            // Captures the existing filter before replacing it, so the compare button has
            // something to restore.
            AdjustFragment.this.originalFilter = AdjustFragment.this.imageView.getFilter();
            AdjustFragment.this.normalFilter = new CollageModelsEvent(AdjustFragment.this.filters);
            AdjustFragment.this.imageView.setFilter(AdjustFragment.this.normalFilter);
         }
      });
      LinearLayout adjustLayout = (LinearLayout) view.findViewById(R.id.id_adjust);
      adjustLayout.setOnClickListener(this);
      view.findViewById(R.id.id_highlight).setOnClickListener(this);
      view.findViewById(R.id.id_shadow).setOnClickListener(this);
      view.findViewById(R.id.id_contrast).setOnClickListener(this);
      view.findViewById(R.id.id_saturation).setOnClickListener(this);
      view.findViewById(R.id.id_sharpen).setOnClickListener(this);
      view.findViewById(R.id.id_warmth).setOnClickListener(this);
      this.valueLabel = (TextView) view.findViewById(R.id.text_view);
      this.seekBar = (DoubleOriSeekBar) view.findViewById(R.id.seek_bar);
      this.seekBar.setOnSeekBarChangeListener(this);
      this.selectedLayout = adjustLayout;
      this.previousLayout = null;
      // Runs after the seek bar and readout fields are assigned, because highlightTabs uses both.
      this.highlightTabs(adjustLayout, (LinearLayout)null, false);
      view.findViewById(R.id.back_button).setOnClickListener(this);
      view.findViewById(R.id.save_button).setOnClickListener(this);
      view.findViewById(R.id.compare_button).setOnTouchListener(this);
      view.findViewById(R.id.reset_button).setOnClickListener(this);
      return view;
   }

   /**
    * Stores the new progress in the selected entry, mirrors it to the selected tab's value view
    * and the shared readout using the same centred-or-raw rule as highlightTabs, then asks the
    * view to redraw.
    */
   public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      synchronized (this) {
         AdjustParams params = (AdjustParams)this.filters.get(this.selectedIndex);
         params.setProgress(progress);
         String text;
         if (params.getDefaultProgress() == 50) {
            text = "" + (progress - 50);
         } else {
            text = "" + progress;
         }

         this.valueText.setText(text);
         this.valueLabel.setText(text);
         this.imageView.requestRender();
      }

   }

   public void onStartTrackingTouch(SeekBar bar) {
   }

   public void onStopTrackingTouch(SeekBar bar) {
   }

   /**
    * For the compare button: ACTION_DOWN (0) shows the original filter, and ACTION_UP (1),
    * ACTION_CANCEL (3) or ACTION_OUTSIDE (4) restores the adjusted one. Other compare actions
    * return false. Touches on any other view using this listener are consumed.
    */
   public boolean onTouch(View view, MotionEvent event) {
      if (view.getId() == R.id.compare_button) {
         int action = event.getAction();
         if (action != 0) {
            if (action != 1 && action != 3 && action != 4) {
               return false;
            } else {
               this.imageView.setFilter(this.normalFilter);
               view.setPressed(false);
               return true;
            }
         } else {
            // show the unadjusted image while pressed
            this.imageView.setFilter(this.originalFilter);
            view.setPressed(true);
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * Shifts the current tab into previousLayout before highlighting, so highlightTabs can restyle
    * both; callers set selectedIndex first.
    */
   public void selectTab(View view, boolean hideValue) {
      this.previousLayout = this.selectedLayout;
      this.selectedLayout = (LinearLayout)view;
      this.highlightTabs(this.selectedLayout, this.previousLayout, hideValue);
   }
}
