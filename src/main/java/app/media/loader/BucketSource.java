/*
 * Describes one media source built from a URI string. The constructor takes a non-empty bucketId
 * query parameter (or null), sets singleDir from that and from whether the URI is one of the two
 * MediaStore image content URIs, and hands out HashUtils.cache through getCache only for external
 * image content URIs and file URIs.
 */
package app.media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.media.cache.DiskCache;

import java.util.List;

public class BucketSource implements MediaSource {
    public final String uri;
    public final String bucketId;
    public final boolean singleDir;
    public final DiskCache source;

    public BucketSource(Context app, String uri, boolean lookupData) {
        this.uri = uri;
        Uri url = Uri.parse(uri);
        String folder = url.getQueryParameter("bucketId");
        bucketId = folder != null && folder.length() > 0 ? folder : null;

        if (bucketId == null) {
            uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
        }
        // True only when the URI matches neither the external nor the internal image content URI
        // and carries no bucketId.
        this.singleDir = isMediaStoreUri(uri) && bucketId == null;
        this.source = uri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
                || uri.startsWith("file://")
                ? HashUtils.cache : null;
    }

    private static boolean isMediaStoreUri(String uri) {
        return !(uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
                || uri.equals(MediaStore.Images.Media.INTERNAL_CONTENT_URI.toString()));
    }

    public static long getBucketHash(String uri) {
        if (uri == null) return 0;
        List<String> paths = Uri.parse(uri).getPathSegments();
        int max = paths.size() - 1;
        StringBuffer pathb = new StringBuffer(Environment.getExternalStorageDirectory().toString());
        if (max > 1) pathb.append("/");
        for (int i = 0; i < max; i++) {
            String ps = paths.get(i);
            if ("file".equals(ps) || "sdcard".equals(ps)) continue;
            pathb.append(ps);
            if (i != max - 1)
                pathb.append("/");
        }
        return HashUtils.hash(pathb.toString());
    }

    @Override
    public DiskCache getCache() {
        return source;
    }

    public boolean isSingleDir() {
        return singleDir;
    }

    @Override
    public void shutdown() {
    }
}
