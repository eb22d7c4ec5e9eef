/*
 * Lets the user choose one of the StyleResources.TEXTURES drawables as the collage background from
 * a horizontal list, previewing on the layout and reverting on back unless confirmed. attach shows
 * the panel, snapshots the background object, image path and blur progress, and, when the current
 * background is a Drawable, finds the matching texture index so that item gets the selection
 * frame. Tapping an item moves the frame and sets the layout background to that texture.
 * onBackPressed restores the snapshot when the background object changed and then has the host
 * refresh its foreground; confirm copies the current background into the snapshot so nothing is
 * restored.
 */
package app.collage.adjust;

import app.R;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.preview.decor.SpacingItemDecoration;
import app.media.listener.BackPressListener;
import app.photoeditor.util.StyleResources;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtil;

/**
 * Background texture setting panel
 */

public class BackgroundTexturePanel implements View.OnClickListener, BackPressListener {
    private final GridCollageActivity activity;
    private final View panelView;
    private BackgroundPanel host;
    private final JigsawModelLayout layout;
    private FrameLayout container;
    private TextureAdapter adapter;
    /**
     * Adapter position of the framed texture, -1 when none; written by attach and by item taps,
     * read in bind.
     */
    private int selectedIndex = -1;

    private Object savedBackgroundObj;
    private String savedImagePath;
    private int savedBlurProgress;

    public BackgroundTexturePanel(GridCollageActivity activity, JigsawModelLayout layout, BackgroundPanel host) {
        this.activity = activity;
        this.layout = layout;
        this.host = host;
        container = (FrameLayout) activity.findViewById(R.id.collage_container);

        panelView = activity.getLayoutInflater().inflate(R.layout.background_texture_panel, null);
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(R.id.BACK_BUTTON).setOnClickListener(this);
        panelView.findViewById(R.id.CONFIRM_BUTTON).setOnClickListener(this);

        RecyclerView textureList = (RecyclerView) panelView.findViewById(R.id.TEXTURE_LIST);
        // 4 dp turned into pixels for the screen density before it is given to the item
        // decoration.
        int space = DensityUtil.dp2px(activity, 4.0F);
        textureList.addItemDecoration(new SpacingItemDecoration(space, true, false));
        textureList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new TextureAdapter();
        textureList.setAdapter(adapter);
    }

    public void attach(PanelContainer parent) {
        parent.showPanelWithCallback(this, panelView);
        savedBackgroundObj = layout.getBackgroundObj();
        savedImagePath = layout.getBackgroundImagePath();
        savedBlurProgress = layout.getBackgroundBlurProgress();
        // Only a Drawable background can match a texture; a color or image background leaves
        // selectedIndex as it was.
        if (savedBackgroundObj instanceof Drawable) {
            Drawable object = (Drawable) savedBackgroundObj;
            for (int i = 0; i < StyleResources.TEXTURES.length; i++) {
                // A freshly loaded Drawable is a different object from the one on the layout, so
                // matching is by ConstantState, which drawables from the same resource share; the
                // loop does not stop early, so if several entries match, the last index wins.
                if (activity.getResources().getDrawable(StyleResources.TEXTURES[i]).getCurrent().getConstantState().equals(object.getConstantState())) {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reference comparison: a tap installs a new Drawable object, so any tap since attach or
        // confirm triggers the restore.
        if (savedBackgroundObj != layout.getBackgroundObj()) {
            layout.setBackgroundObj(savedBackgroundObj);
            layout.setBackgroundImagePath(savedImagePath);
            layout.setBackgroundBlurProgress(savedBlurProgress);
        }
        host.updateForeground();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.BACK_BUTTON) {
            activity.onBackPressed();
        } else if (id == R.id.CONFIRM_BUTTON) {
            // After this the snapshot is the current object, so the following onBackPressed keeps
            // the chosen texture.
            savedBackgroundObj = layout.getBackgroundObj();
            activity.onBackPressed();
        }
    }

    /**
     * The item view is the ImageView itself: the texture is drawn as its background and the
     * selection frame as its image.
     */
    class TextureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        public TextureViewHolder(View view) {
            super(view);
            imageView = (ImageView) view;
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            imageView.setBackgroundResource(StyleResources.TEXTURES[position]);
            // When the framed item binds, any foreground on the collage container, such as the
            // transparent marker set for a zero color, is removed so the texture shows.
            if (selectedIndex == getAdapterPosition()) {
                imageView.setImageResource(R.drawable.SELECTED_FRAME);
                if (container.getForeground() != null) {
                    container.setForeground(null);
                }
            } else {
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The old row is redrawn first to drop its frame, then the new row to gain it; with
            // selectedIndex -1 no old row exists. Clearing the image path and blur lets the
            // texture take effect, and each tap loads a new Drawable from the resource.
            int oldSelectedIndex = selectedIndex;
            if (oldSelectedIndex >= 0) {
                adapter.notifyItemChanged(oldSelectedIndex);
            }
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex);
            layout.setBackgroundImagePath("");
            layout.setBackgroundBlurProgress(0);
            layout.setBackgroundObj(activity.getResources().getDrawable(StyleResources.TEXTURES[getAdapterPosition()]));
        }
    }

    class TextureAdapter extends RecyclerView.Adapter<TextureViewHolder> {

        @Override
        public int getItemCount() {
            // Item positions index straight into TEXTURES, so the count must be that array's
            // length.
            return StyleResources.TEXTURES.length;
        }

        @Override
        public void onBindViewHolder(TextureViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextureViewHolder(activity.getLayoutInflater().inflate(R.layout.texture_item, parent, false));
        }
    }
}
