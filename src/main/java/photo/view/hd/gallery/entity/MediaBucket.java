/*
 * Pairs a MediaSet with the list of MediaItems that belong to it, both exposed as public fields.
 */
package photo.view.hd.gallery.entity;

import java.util.ArrayList;

public class MediaBucket {
    public  MediaSet mediaSet;
    public  ArrayList<MediaItem>mediaItems;


    @Override
    public String toString() {
        return "MediaBucket{" +
                "mediaSet=" + mediaSet +
                ", mediaItems=" + mediaItems +
                '}';
    }
}
