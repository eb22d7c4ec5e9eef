package app.gallery.media;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;
import app.media.loader.MediaDbManager;
import d.b.a.a.b.concurrent.ExecutorProvider;
import photo.view.hd.gallery.entity.MediaItem;

/**
 * Fills in the places of located pictures. After each media sync it looks up the address of every
 * row that has coordinates but no address yet, stores it and tells the listener which items
 * changed. show(item) does the same for the one picture on screen and posts it to the address bar.
 */
public class ChangeWatcher {

    private static final String UNKNOWN_ADDRESS = "unknow address";

    private final Context context;
    private ChangeListener listener;

    public ChangeWatcher(Context context) {
        this.context = context;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the sync thread, after the database writes.
     */
    public void onSyncFinished() {
        if (context == null || !Geocoder.isPresent()) {
            return;
        }
        List<Object> changed = new ArrayList<>();
        for (MediaItem item : MediaDbManager.getInstance().getItemsWithoutAddress()) {
            if (resolve(item)) {
                MediaDbManager.getInstance().updateItem(item);
                changed.add(item);
            }
        }
        if (!changed.isEmpty() && listener != null) {
            listener.onChange(changed);
        }
    }

    /**
     * Resolves the address of the picture on screen off the UI thread, then posts it so that the
     * address bar shows it.
     */
    public void show(final MediaItem item) {
        if (item == null) {
            return;
        }
        ExecutorProvider.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (item.hasLocation() && (TextUtils.isEmpty(item.address) || UNKNOWN_ADDRESS.equals(item.address))
                        && context != null && Geocoder.isPresent() && resolve(item) && item.getMediaId() > 0) {
                    MediaDbManager.getInstance().updateItem(item);
                }
                MainThreadPoster.getInstance().post(IndexedEntity.createWithIndexAndEntity(0, item));
            }
        });
    }

    /**
     * Asks the geocoder for the item's coordinates and writes the parts into the item, each under
     * the setter that MediaDbManager stores in the column of that name.
     */
    private boolean resolve(MediaItem item) {
        List<Address> list;
        try {
            list = new Geocoder(context, Locale.getDefault()).getFromLocation(item.getLatitude(), item.getLongitude(), 1);
        } catch (Exception e) {
            return false;
        }
        if (list == null || list.isEmpty()) {
            return false;
        }
        Address address = list.get(0);
        item.setHouseNumber(address.getCountryName());     // address_country
        item.setStreet(address.getAdminArea());            // address_admin_area
        item.setDistrict(address.getSubAdminArea());       // address_sub_admin_area
        item.setCity(address.getLocality());              // address_locality
        item.setProvince(address.getSubLocality());        // address_sub_locality
        item.setCountry(address.getThoroughfare());        // address_thoroughfare
        String place = firstOf(address.getLocality(), address.getSubAdminArea(), address.getAdminArea(),
                address.getCountryName());
        if (place == null) {
            return false;
        }
        item.setAddress(place);
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        item.setFullAddress(line != null ? line : place);
        return true;
    }

    private static String firstOf(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    public interface ChangeListener {
        void onChange(List<Object> list);
    }
}
