/*
 * Lets the user pick a collage background image from a horizontal list of paths and applies each
 * tapped image to the JigsawModelLayout at once, while keeping the layout's previous background so
 * it can be put back. register must run before the panel is used: it shows the view through the
 * PanelContainer with this object as its back-press callback and snapshots the current background
 * object, path and blur. Item taps write the new image, its path and a zero blur straight into the
 * layout. Confirm sets a flag so the later back press keeps those values; otherwise onBackPressed
 * restores the snapshot, and in both cases the parent panel refreshes its foreground.
 */
package app.collage.adjust;

import app.photo.editor.R;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.listener.BackPressListener;
import app.preview.decor.SpacingItemDecoration;
import app.photoeditor.util.ImageLoader;
import app.photo.editor.util.image.BackgroundImageTarget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

import java.util.List;

public class BackgroundPicker implements View.OnClickListener, BackPressListener {

    private GridCollageActivity activity;

    private View pickerView;

    private FrameLayout container;

    private String savedPath;

    private Object savedBackground;

    private JigsawModelLayout jigsawLayout;

    private BackgroundPanel parentPanel;

    private List<String> paths;

    /**
     * Adapter position of the highlighted item, or -1 when nothing is highlighted; register sets
     * it only when the snapshotted background is a Bitmap, by looking up the saved path in paths,
     * and indexOf gives -1 when that path is not listed.
     */
    private int selectedIndex = -1;

    private int savedBlur;

    /**
     * False from register until confirm is tapped; onBackPressed restores the snapshot only while
     * it is false.
     */
    private boolean confirmed;

    private BackgroundAdapter adapter;

    public BackgroundPicker(GridCollageActivity activity, JigsawModelLayout jigsawLayout, BackgroundPanel parentPanel, List<String> paths, String title) {
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        this.parentPanel = parentPanel;
        this.paths = paths;

        container = (FrameLayout) activity.findViewById(R.id.collage_container);
        // Inflated without a parent; register hands it to the PanelContainer for display.
        pickerView = activity.getLayoutInflater().inflate(R.layout.panel_background_picker, null);
        pickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the panel, so touches don't fall through
                // to the views underneath.
                return true;
            }
        });
        ((TextView) pickerView.findViewById(R.id.background_title)).setText(title);
        RecyclerView recyclerView = (RecyclerView) pickerView.findViewById(R.id.background_recycler);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.background_item_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(margin, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new BackgroundAdapter();
        recyclerView.setAdapter(adapter);
        pickerView.findViewById(R.id.background_cancel).setOnClickListener(this);
        pickerView.findViewById(R.id.background_confirm).setOnClickListener(this);
    }

    public void register(PanelContainer panelContainer) {
        panelContainer.showPanelWithCallback(this, pickerView);
        savedBackground = jigsawLayout.getBackgroundObj();
        savedPath = jigsawLayout.getBackgroundImagePath();
        savedBlur = jigsawLayout.getBackgroundBlurProgress();
        confirmed = false;
        // For a Bitmap background the snapshot is replaced with the result of Bitmap.createBitmap
        // on it, and the saved path is marked in the list if present.
        if (savedBackground instanceof Bitmap) {
            savedBackground = Bitmap.createBitmap((Bitmap) savedBackground);
            selectedIndex = paths.indexOf(savedPath);
        }
    }

    @Override
    public void onBackPressed() {
        // After confirm nothing is reverted.
        if (!confirmed) {
            // Restores all three values as register saw them, because item taps overwrote the
            // layout's image, path and blur.
            jigsawLayout.setBackgroundObj(savedBackground);
            jigsawLayout.setBackgroundImagePath(savedPath);
            jigsawLayout.setBackgroundBlurProgress(savedBlur);
        }
        parentPanel.updateForeground();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.background_cancel) {
            // Cancel leaves confirmed false and hands the back action to the activity, so the
            // snapshot is restored if that back press reaches onBackPressed here.
            activity.onBackPressed();
        } else if (id == R.id.background_confirm) {
            // Marks the choice as confirmed so the following back press keeps it.
            savedPath = jigsawLayout.getBackgroundImagePath();
            confirmed = true;
            activity.onBackPressed();
        }
    }

    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundViewHolder> {

        public BackgroundAdapter() {

        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public void onBindViewHolder(BackgroundViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_background, parent, false));
        }

    }

    private class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        private AppCompatImageView selectedMark;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.background_image);
            this.selectedMark = (AppCompatImageView) itemView.findViewById(R.id.background_check);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            ImageLoader.loadImage(activity, paths.get(position), imageView);
            // Compares against getAdapterPosition rather than the position argument; whenever the
            // selected item binds, the collage container's foreground is also cleared.
            if (selectedIndex == this.getAdapterPosition()) {
                selectedMark.setVisibility(View.VISIBLE);
                if (container.getForeground() != null) {
                    container.setForeground(null);
                }
            } else {
                selectedMark.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Rebinds the old selection first so its check mark is hidden, then the tapped item so
            // its mark shows; going from item 2 to item 5 redraws exactly those two rows.
            if (selectedIndex >= 0) {
                adapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = this.getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex);
            // Loads the tapped path as a bitmap without the fade animation and delivers it
            // asynchronously to a BackgroundImageTarget on the layout, while the path and blur
            // below are set at once.
            RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap().dontAnimate();
            request.load(paths.get(this.getAdapterPosition()));
            request.into(new BackgroundImageTarget(jigsawLayout));
            jigsawLayout.setBackgroundImagePath(paths.get(this.getAdapterPosition()));
            // A newly picked image starts unblurred; cancelling brings back savedBlur.
            jigsawLayout.setBackgroundBlurProgress(0);
        }
    }

}
