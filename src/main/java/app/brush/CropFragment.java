/*
 * Runs the crop screen: it loads the session bitmap into a CropImageView, lets the user pick a
 * free or fixed aspect ratio, rotate and flip, and returns the cropped bitmap to the activity.
 * Ratio items are LinearLayouts whose first child is an icon and second a label; selectRatio moves
 * the single highlight through selectedLayout and pushes the ratio into the crop view. Done starts
 * an asynchronous crop whose result arrives in onCropImageComplete, which stores the bitmap and
 * closes the screen.
 */
package app.brush;

import app.photo.editor.R;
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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.photo.editor.edit.EditSession;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.crop.CropImageView;
import com.prisario.photoeditor.myview.crop.CropImageView.CropResult;
import com.lb.library.ScreenUtil;

public class CropFragment extends Fragment implements View.OnClickListener,CropImageView.OnCropImageCompleteListener,View.OnTouchListener{

    private CropImageView cropView;
    private PhotoEditorActivity activity;
    private LinearLayout selectedLayout;
    /**
     * Highlight color for the selected ratio item; unselected items are drawn white.
     */
    private int selectedColor;

    /**
     * Relies on the item layout order: child 0 must be the icon and child 1 the label, or the
     * casts fail.
     */
    private void updateItemState(LinearLayout item, boolean selected) {
        AppCompatImageView icon = (AppCompatImageView) item.getChildAt(0);
        TextView label = (TextView) item.getChildAt(1);
        int color = selected ? selectedColor : Color.WHITE;
        icon.setColorFilter(color);
        label.setTextColor(color);
        item.setSelected(selected);
    }

    /**
     * Fills an item with a label from a string resource; setItemLabel below does the same with
     * literal text such as 1:1.
     */
    private void setItemIcon(LinearLayout item, int iconRes, int labelRes) {
        AppCompatImageView icon = (AppCompatImageView) item.findViewById(R.id.item_icon);
        TextView label = (TextView) item.findViewById(R.id.item_label);
        icon.setImageResource(iconRes);
        label.setText(labelRes);
    }

    private void setItemLabel(LinearLayout item, int iconRes, String labelText) {
        AppCompatImageView icon = (AppCompatImageView) item.findViewById(R.id.item_icon);
        TextView label = (TextView) item.findViewById(R.id.item_label);
        icon.setImageResource(iconRes);
        label.setText(labelText);
    }

    /**
     * Ignores taps on the already selected item, so a repeat tap does not reapply the ratio. ratio
     * is read only when fixed is true, so the free option passes zeros that are never read; for
     * 16:9 the crop view gets setAspectRatio(16, 9).
     */
    public void selectRatio(View item, boolean fixed, int... ratio) {
        boolean updateItem = item.isSelected();
        if (updateItem)
            return;
        this.updateItemState(selectedLayout, false);
        selectedLayout = (LinearLayout) item;
        this.cropView.setFixedAspectRatio(fixed);
        if(fixed){
            this.cropView.setAspectRatio(ratio[0],ratio[1]);
        }
        this.updateItemState(selectedLayout, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            activity.onBackPressed();
        } else if (id == R.id.btn_done) {
            // The crop runs asynchronously; its result comes back through onCropImageComplete.
            cropView.getCroppedImageAsync();
        } else if (id == R.id.ratio_free) {
           //not fixed
            this.selectRatio(view,false,0,0);
        } else if (id == R.id.ratio_1_1) {
            //1:1
            this.selectRatio(view,true,1,1);
        } else if (id == R.id.ratio_4_3) {
            //4:3
            this.selectRatio(view,true,4,3);
        } else if (id == R.id.ratio_16_9) {
            //16:9
            this.selectRatio(view,true,16,9);
        } else if (id == R.id.ratio_9_16) {
            //9:16
            this.selectRatio(view,true,9,16);
        } else if (id == R.id.ratio_3_4) {
            //3:4
            this.selectRatio(view,true,3,4);
        } else if (id == R.id.btn_rotate) {
            // Rotates by 90 degrees per tap.
            cropView.rotateImage(90);
        } else if (id == R.id.btn_flip_horizontal) {
            cropView.flipImageHorizontally();
        } else if (id == R.id.btn_flip_vertical) {
            cropView.flipImageVertically();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView cropImageView, CropResult cropResult) {
        // A null bitmap leaves the edited image unchanged, but the screen still closes.
        if (cropResult.getBitmap() != null) {
            activity.setEditedBitmap(cropResult.getBitmap());
        }
        this.activity.onBackPressed();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every touch on the root so it does not reach views beneath the fragment.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bitmap bitmap;
        View inflate = layoutInflater.inflate(R.layout.fragment_crop, null);
        inflate.setOnTouchListener(this);
        LinearLayout rotation = (LinearLayout) inflate.findViewById(R.id.ratio_layout);
        // Total width of all ratio items; e.g. six items of 60 px give 360 px, which is narrower
        // than a 1080 px screen, so the row is centered instead of keeping its layout gravity.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.crop_ratio_item_width) * rotation.getChildCount();
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        if (width < screenWidth) {
            ((FrameLayout.LayoutParams) rotation.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        bitmap = EditSession.getInstance().getBitmap();

        this.cropView = (CropImageView) inflate.findViewById(R.id.crop_image_view);
        cropView.setOnCropImageCompleteListener(this);
        cropView.setImageBitmap(bitmap);
        // Read before updateItemState below, which tints the free item with it.
        this.selectedColor = activity.getResources().getColor(R.color.item_selected);
        LinearLayout freeWidth = (LinearLayout) inflate.findViewById(R.id.ratio_free);
        freeWidth.setOnClickListener(this);
        selectedLayout = freeWidth;
        setItemIcon(freeWidth, R.drawable.ic_ratio_free, R.string.ratio_free);
        // The free ratio is the initial selection.
        this.updateItemState(selectedLayout, true);

        LinearLayout r11 = (LinearLayout) inflate.findViewById(R.id.ratio_1_1);
        r11.setOnClickListener(this);
        setItemLabel(r11, R.drawable.ic_ratio_1_1, "1:1");

        LinearLayout r43 = (LinearLayout) inflate.findViewById(R.id.ratio_4_3);
        r43.setOnClickListener(this);
        setItemLabel(r43, R.drawable.ic_ratio_4_3, "4:3");

        LinearLayout r34 = (LinearLayout) inflate.findViewById(R.id.ratio_3_4);
        r34.setOnClickListener(this);
        setItemLabel(r34, R.drawable.ic_ratio_3_4, "3:4");

        LinearLayout r169 = (LinearLayout) inflate.findViewById(R.id.ratio_16_9);
        r169.setOnClickListener(this);
        setItemLabel(r169, R.drawable.ic_ratio_16_9, "16:9");

        LinearLayout r916 = (LinearLayout) inflate.findViewById(R.id.ratio_9_16);
        r916.setOnClickListener(this);
        setItemLabel(r916, R.drawable.ic_ratio_9_16, "9:16");

        inflate.findViewById(R.id.btn_back).setOnClickListener(this);
        inflate.findViewById(R.id.btn_done).setOnClickListener(this);
        inflate.findViewById(R.id.btn_rotate).setOnClickListener(this);
        inflate.findViewById(R.id.btn_flip_horizontal).setOnClickListener(this);
        inflate.findViewById(R.id.btn_flip_vertical).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener registered in onCreateView so a crop result is no longer routed to
        // this fragment after its view is gone.
        cropView.setOnCropImageCompleteListener(null);
    }
}
