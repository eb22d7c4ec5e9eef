/*
 * A MediaSource whose only member is a shared thumbnail disk cache.
 */
package app.media.loader;

import app.media.cache.DiskCache;

public final class PicasaSource implements MediaSource{

    public static final DiskCache PICASA_THUMBS = new DiskCache("picasa-thumbs");

}
