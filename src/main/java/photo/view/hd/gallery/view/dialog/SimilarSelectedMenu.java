/*
 * Builds the action popup for the current selection among similar photos: add-to, favorite toggle,
 * puzzle, share and details, each forwarded to the caller's listener. While building it decides
 * whether all given photos already sit in the favorites folder, and exposes that result through
 * isAllFavorite.
 */
package photo.view.hd.gallery.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.gallery.media.SelectionManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.entity.MediaItem;

public class SimilarSelectedMenu extends BasePopup {

    private View.OnClickListener clickListener;

    private List<MediaItem> photos = new ArrayList<>();
    private TextView favoriteText;
    private SelectionManager selection;

    /**
     * Starts true and only ever turns false, inside createContentView.
     */
    private boolean allFavorite = true;

    public SimilarSelectedMenu(BaseGalleryPrivateActivity activity, View.OnClickListener clickListener
            , SelectionManager selection, List<MediaItem> photos) {
        super(activity);
        this.clickListener = clickListener;
        this.selection = selection;
        this.photos = photos;
    }

    @Override
    public View createContentView() {

        View view = LayoutInflater.from(activity).inflate(R.layout.popup_similar_selected_menu, null);

        TextView more = (TextView) view.findViewById(R.id.select_more_add_to);
        favoriteText = (TextView) view.findViewById(R.id.select_more_favorite);
        TextView puzzle = (TextView) view.findViewById(R.id.select_more_puzzle);
        TextView share = (TextView) view.findViewById(R.id.select_more_share);
        TextView details = (TextView) view.findViewById(R.id.select_more_details);

        // A photo counts as favorite when its path contains DCIM/Favorite; null paths are skipped.
        // Paths .../DCIM/Favorite/a.jpg and .../DCIM/Camera/b.jpg give false, so the label reads
        // favorite; an empty list leaves true and shows un_favorite.
        for (int i = 0; i < photos.size(); i++) {
            String filePath = photos.get(i).filePath;
            if (filePath != null) {
                if (!filePath.contains("DCIM/Favorite")) {
                    allFavorite = false;
                    break;
                }
            }
        }

        if (allFavorite) {
            favoriteText.setText(activity.getResources().getString(R.string.un_favorite));
        } else {
            favoriteText.setText(activity.getResources().getString(R.string.favorite));
        }

        // Details is made visible only for a selection of exactly one; otherwise the layout's own
        // visibility stands.
        if ((selection.getSelected()).size() == 1) {
            details.setVisibility(View.VISIBLE);
        }
        share.setOnClickListener(clickListener);
        more.setOnClickListener(clickListener);
        favoriteText.setOnClickListener(clickListener);
        puzzle.setOnClickListener(clickListener);
        details.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Meaningful only after createContentView has run; before that it returns the initial true.
     */
    public boolean isAllFavorite() {
        return allFavorite;
    }
}
