package app.media.loader;

import app.media.cache.DiskCache;

/**
 * Where a feed's albums come from. A source may own a thumbnail cache and threads to stop.
 */
public interface MediaSource {

    default DiskCache getCache() {
        return null;
    }

    default void shutdown() {
    }
}
