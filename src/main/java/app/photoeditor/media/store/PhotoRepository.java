package app.photoeditor.media.store;

import java.util.ArrayList;

import com.prisario.photoeditor.entity.Photo;

/**
 * The last list of all photos the picker read from the media store.
 */
public class PhotoRepository {
    private static final PhotoRepository instance = new PhotoRepository();
    private ArrayList<Photo> photos = new ArrayList<>();

    public static PhotoRepository getInstance() {
        return instance;
    }

    public synchronized void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public synchronized ArrayList<Photo> getPhotos() {
        return photos;
    }
}
