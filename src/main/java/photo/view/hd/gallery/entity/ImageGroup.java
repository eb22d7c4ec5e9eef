/*
 * Holds a titled, serializable list of media items. count is stored separately and is neither
 * derived from nor kept in step with the list size. items starts as an empty list, and setItems
 * replaces the reference.
 */
package photo.view.hd.gallery.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageGroup implements Serializable {

    private String title;
    private List<MediaItem> items = new ArrayList<>();
    private int count;

    public List<MediaItem> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ImageGroupEntity{" +
                "title='" + title + '\'' +
                ", imageEntityList=" + items +
                '}';
    }
}
