/*
 * Resolves place names for MediaSet albums on a background thread. enqueue pushes an album onto
 * the front of a static deque and wakes the worker. run waits on that deque, takes one album at a
 * time and hands it to resolveEntity, which passes it to reverseGeocode to look up two points of
 * its bounds. lookupAddress answers from a DiskCache record keyed by the coordinates or, failing
 * that, from the Android Geocoder, storing the reply's fields for next time. getAddressText turns
 * one looked-up Address into a comma-joined label, and shutdown clears the cache and interrupts
 * the thread to end run.
 */
package app.media.loader;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;

import app.media.cache.DiskCache;
import d.b.a.a.b.concurrent.CircularDeque;

import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.MiscUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class ReverseGeocoder extends Thread {
    /**
     * Both fields are static, so every instance shares one work queue and one cache.
     */
    private static final CircularDeque<MediaSet> queue = new CircularDeque<MediaSet>();
    private static final DiskCache cache = new DiskCache("geocoder-cache");
    private static Criteria criteria = new Criteria();
    private final Context context;
    private Geocoder geocoder;

    static {
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
    }

    /**
     * Creates the geocoder, then starts the worker at once.
     */
    public ReverseGeocoder(Context context) {
        super("ReverseGeocoder");
        this.context = context;
        geocoder = new Geocoder(context);
        start();
    }

    private Address lookupAddress(double latitude, double longitude) {
        Address address = null;
        // Out-of-range coordinates return null without touching the cache or the geocoder.
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180)
            return null;

        // cache key derived from the coordinates
        long key = (long) (((latitude + 90) * 2 * 90 + (longitude + 180)) * 6378137);

        // The key is ((latitude + 90) * 180 + (longitude + 180)) * 6378137, truncated; at 0,0 that
        // is 16380 * 6378137 = 104473884060.
        try {
            DiskCache cacheService = cache;
            byte[] data = cacheService.get(key, 0);
            if (data == null || data.length == 0) {
                // not cached: ask the geocoder
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                // An empty reply returns null without caching, so the same point is asked again
                // next time.
                if (addressList.isEmpty()) return null;
                address = addressList.get(0);
                // encode them into disk cache
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(output, 256));
                // Fields are written in a fixed order that the decode branch reads back exactly;
                // adding or moving a field means changing both sides.
                Locale locale = address.getLocale();
                MiscUtils.writeString(out, locale.getLanguage());
                MiscUtils.writeString(out, locale.getCountry());
                MiscUtils.writeString(out, locale.getVariant());
                MiscUtils.writeString(out, address.getThoroughfare());
                // The stored count is the number of lines written, n + 1, so reads stay aligned.
                // When there are no lines n is -1, the count is 0, and no lines are stored.
                int n = address.getMaxAddressLineIndex();
                out.writeInt(n + 1);
                for (int i = 0; i <= n; ++i) {
                    MiscUtils.writeString(out, address.getAddressLine(i));
                }
                MiscUtils.writeString(out, address.getFeatureName());
                MiscUtils.writeString(out, address.getLocality());
                MiscUtils.writeString(out, address.getAdminArea());
                MiscUtils.writeString(out, address.getSubAdminArea());
                MiscUtils.writeString(out, address.getCountryName());
                MiscUtils.writeString(out, address.getCountryCode());
                MiscUtils.writeString(out, address.getPostalCode());
                MiscUtils.writeString(out, address.getPhone());
                MiscUtils.writeString(out, address.getUrl());
                // Flushing pushes the 256-byte buffer into the byte array before toByteArray reads
                // it; without it the tail of the record would be lost.
                out.flush();
                cacheService.put(key, output.toByteArray(), 0);
                out.close();
            } else {
                // decode from disk cache
                DataInputStream in = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(data), 256));
                String language = MiscUtils.readString(in);
                String country = MiscUtils.readString(in);
                String variant = MiscUtils.readString(in);
                // A missing language gives a null locale; otherwise the fullest constructor the
                // stored parts allow is used.
                Locale locale = language != null ? (null == country ? new Locale(language) :
                        (null == variant ? new Locale(language, country) : new Locale(language, country, variant)))
                        : null;
                if (null != locale && !locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
                    // invalidate this cache entity if the language changed
                    cacheService.delete(key);
                    in.close();
                    // Re-entering after the delete finds no record, so the second pass asks the
                    // geocoder in the current language and stores a fresh record.
                    return lookupAddress(latitude,longitude);
                } else {
                    address = new Address(locale);
                    address.setThoroughfare(MiscUtils.readString(in));
                    int n = in.readInt();
                    for (int i = 0; i < n; i++) {
                        address.setAddressLine(i, MiscUtils.readString(in));
                    }
                    address.setFeatureName(MiscUtils.readString(in));
                    address.setLocality(MiscUtils.readString(in));
                    address.setAdminArea(MiscUtils.readString(in));
                    address.setSubAdminArea(MiscUtils.readString(in));
                    address.setCountryName(MiscUtils.readString(in));
                    address.setCountryCode(MiscUtils.readString(in));
                    address.setPostalCode(MiscUtils.readString(in));
                    address.setPhone(MiscUtils.readString(in));
                    address.setUrl(MiscUtils.readString(in));
                    in.close();
                }
            }
        } catch (IOException e) {
            // An IOException from the geocoder or the streams yields null.
            return null;
        }

        return address;
    }

    /**
     * Null returns false. An album without location is marked resolved with no lookup and returns
     * false. Otherwise it is marked resolved after reverseGeocode runs and returns true.
     */
    private boolean resolveEntity(MediaSet entity) {
        if (entity == null) return false;
        if (!entity.hasLocation) {
            entity.locationResolved = true;
            return false;
        }
        entity.locationName = reverseGeocode(entity);
        entity.locationResolved = true;
        return true;
    }

    protected String reverseGeocode(MediaSet entity) {
        double minLatitude = entity.minLatitude;
        double minLongitude = entity.minLongitude;
        double maxLatitude = entity.maxLatitude;
        double maxLongitude = entity.maxLongitude;
        // When the latitude span is smaller than the longitude span, the two points become the
        // ends of the longitude range. With spans of 0.1 and 2 degrees, for example, the points at
        // minimum and maximum longitude are used.
        if (Math.abs(maxLatitude - minLatitude) < (Math.abs(entity.maxLongitude - entity.minLongitude))) {
            // use the alternative bounds when their longitude span is wider
            minLatitude = entity.latitudeAtMinLon;
            minLongitude = entity.minLongitude;
            maxLatitude = entity.latitudeAtMaxLon;
            maxLongitude = entity.maxLongitude;
        }
        Address minAddress = lookupAddress(minLatitude, minLongitude);
        Address maxAddress = lookupAddress(maxLatitude, maxLongitude);
        if (minAddress == null) minAddress = maxAddress;
        return null;
    }

    public void enqueue(MediaSet entity) {
        // New albums go to the front and run takes from the front, so the latest request is served
        // first. notify wakes a worker blocked in wait, and both sides lock on the deque.
        CircularDeque<MediaSet> stack = ReverseGeocoder.queue;
        synchronized (stack) {
            stack.addFirst(entity);
            stack.notify();
        }
    }

    public void clearCache() {
        // The cache is static, so this empties it for every instance.
        cache.clear();
    }

    public String getAddressText(double latitude, double longitude, int prefer) {
        Address address = lookupAddress(latitude, longitude);
        String result = null;
        int selection = 0;
        if (address != null) {
            result = address.getAddressLine(0);
            if (result == null || "null".equals(result)) {
                result = address.getThoroughfare();
                if (result == null || "null".equals(result)) {
                    result = address.getFeatureName();
                    if (result != null && !"null".equals(result)) {
                        ++selection;
                    }
                } else {
                    ++selection;
                }
            } else {
                ++selection;
            }
            if (selection == prefer) return result;
            String locality = address.getLocality();
            if (locality != null && !"null".equals(locality)) {
                result = (result == null || result.length() <= 0) ? locality : result + ", " + locality;
                ++selection;
            }
            if (selection == prefer) return result;
            String adminArea = address.getAdminArea();
            if (adminArea != null && !"null".equals(adminArea)) {
                result = (result == null || result.length() <= 0) ? adminArea : result + ", " + adminArea;
                ++selection;
            }
            if (selection == prefer) return result;
            String code = address.getCountryCode();
            if (code != null && !"null".equals(code)) {
                result = (result == null || result.length() <= 0) ? address.getCountryName() : result + ", " + code;
            }
        }
        return result;
    }

    public void shutdown() {
        clearCache();
        // The interrupt makes the worker's wait throw, which ends run; if it arrives during a
        // lookup, the next wait throws at once.
        this.interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        CircularDeque<MediaSet> stack = ReverseGeocoder.queue;
        geocoder = new Geocoder(context);
        // Anything enqueued before the worker reaches this point is discarded.
        stack.clear();
        try {
            do {
                MediaSet entity = null;
                // The lock is held only while taking an album, so resolveEntity runs without
                // blocking enqueue. A null from removeFirst sends the thread into wait until
                // enqueue notifies.
                synchronized (stack) {
                    while ((entity = stack.removeFirst()) == null) {
                        stack.wait();
                    }
                }
                resolveEntity(entity);
            } while (true);
        } catch (InterruptedException e) {
        }
    }
}
