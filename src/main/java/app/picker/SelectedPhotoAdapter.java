/*
 * Holds the photos picked so far, shows them as thumbnails, and keeps a count label and a done
 * button in step with the list. Every change (add, remove at a position, remove several, clear,
 * replace) notifies the RecyclerView and then calls refreshState. setViews must therefore run
 * before the first change. Each thumbnail's delete button removes its own entry.
 */
package app.picker;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Photo;

import app.photoeditor.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedPhotoHolder> {
    private PictureSelectActivity activity;
    /**
     * Label and button supplied through setViews; refreshState uses both without null checks.
     */
    private TextView countText;
    private TextView doneButton;
    private ArrayList<Photo> photos = new ArrayList<>();


    public SelectedPhotoAdapter(PictureSelectActivity activity) {
        this.activity = activity;
    }

    public int getItemCount() {
        ArrayList<Photo> arrayList = this.photos;
        return arrayList == null ? 0 : arrayList.size();
    }


    public void setViews(TextView countText, TextView doneButton) {
        this.countText = countText;
        this.doneButton = doneButton;
    }

    /**
     * Fills the count format with the list size and switches the done button's background
     * depending on whether anything is selected.
     */
    public void refreshState() {
        this.countText.setText(String.format(this.activity.getString(R.string.total_selected_photos), new Object[]{Integer.valueOf(this.photos.size())}));
        if (this.photos.size() == 0) {
            this.doneButton.setBackgroundResource(R.drawable.button_bg_en);
        } else {
            this.doneButton.setBackgroundResource(R.drawable.button_bg_mini);
        }
    }

    public void clear() {
        this.photos.clear();
        notifyDataSetChanged();
        refreshState();
    }

    public void removeAt(int i) {
        // Removes by index, so later entries shift down one; notifyItemRemoved lets the list
        // animate just that row.
        this.photos.remove(i);
        notifyItemRemoved(i);
        refreshState();
    }

    public ArrayList<Photo> getPhotos() {
        // Returns the adapter's own list, not a copy, so changes by the caller show up here
        // without any notification.
        return this.photos;
    }

    public void addPhoto(Photo photo) {
        this.photos.add(photo);
        // The new photo is always last, e.g. after adding a third photo the inserted position is
        // 2.
        notifyItemInserted(this.photos.size() - 1);
        refreshState();
    }

    public void onBindViewHolder(SelectedPhotoHolder selectedPhotoHolder, int i) {
        selectedPhotoHolder.showThumbnail(this.photos.get(i).getPath());
    }

    public SelectedPhotoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SelectedPhotoHolder(LayoutInflater.from(this.activity).inflate(R.layout.picture_selected_item, viewGroup, false));
    }

    public void removePhotos(ArrayList<Photo> arrayList) {
        // Removes every entry equal to an element of the given list, then redraws all rows.
        this.photos.removeAll(arrayList);
        notifyDataSetChanged();
        refreshState();
    }

    public void setPhotos(ArrayList<Photo> arrayList) {
        this.photos.clear();
        // From here on the adapter uses the caller's list object itself.
        this.photos = arrayList;
        notifyDataSetChanged();
        refreshState();
    }

    class SelectedPhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbnail;

        public SelectedPhotoHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            // Only the delete button is clickable; a tap on the thumbnail itself does nothing.
            view.findViewById(R.id.delete_button).setOnClickListener(this);
        }



        public void showThumbnail(String str) {
            File file = new File(str);
            ImageLoader.loadFileThumbnail(activity, file, thumbnail, file.lastModified());
        }

        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, meaning the row no longer maps to an item, so
            // nothing is removed.
            if (adapterPosition != -1) {
                removeAt(adapterPosition);
            }
        }
    }


}
