package media.store;

import java.util.HashMap;
import java.util.Locale;

public class MimeTypes {

    /**
     * Keys are lowercase extensions without the dot. HashMap accepts a null key, which is used
     * here for paths that have no extension.
     */
    private static HashMap<String, MimeType> typesByExtension = new HashMap<>();

    /**
     * A second registration of the same extension replaces the first, because put overwrites the
     * existing mapping.
     */
    static void register(String extension, int category, String mimeType) {
        typesByExtension.put(extension, new MimeType(category, mimeType));
    }

    static {

        register("apk", 5, "application/vnd.android.package-archive");

        register("bin", 7, "application/octet-stream");
        register("class", 7, "application/octet-stream");
        register("exe", 7, "application/octet-stream");
        // This null-key entry matches paths with no dot at all and holds the same values that
        // defaultType returns.
        register(null, 7, "*/*");

        register("doc", 3, "application/msword");
        register("pdf", 3, "application/pdf");
        register("rtf", 3, "application/rtf");
        register("mpc", 3, "application/vnd.mpohun.certificate");
        register("msg", 3, "application/vnd.ms-outlook");
        register("pps", 3, "application/vnd.ms-powerpoint");
        register("ppt", 3, "application/vnd.ms-powerpoint");
        register("wps", 3, "application/vnd.ms-works");
        register("wpl", 3, "application/vnd.ms-wpl");
        register("js", 3, "application/x-javascript");
        register("htm", 3, "text/html");
        register("html", 3, "text/html");
        register("c", 3, "text/plain");
        register("conf", 3, "text/plain");
        register("cpp", 3, "text/plain");
        register("h", 3, "text/plain");
        register("java", 3, "text/plain");
        register("log", 3, "text/plain");
        register("prop", 3, "text/plain");
        register("rc", 3, "text/plain");
        register("sh", 3, "text/plain");
        register("txt", 3, "text/plain");
        register("xml", 3, "text/plain");

        register("jar", 6, "application/java-archive");
        register("tgz", 6, "application/x-compressed");
        register("gtar", 6, "application/x-gtar");
        register("gz", 6, "application/x-gzip");
        register("rar", 6, "application/x-rar-compressed");
        register("tar", 6, "application/x-tar");
        register("z", 6, "application/x-compress");
        register("zip", 6, "application/zip");

        // Category 1 groups the audio types.
        register("amr", 1, "audio/amr");
        register("awb", 1, "audio/amr-wb");
        register("imy", 1, "audio/imelody");
        register("mid", 1, "audio/midi");
        register("xmf", 1, "audio/midi");
        register("rtttl", 1, "audio/midi");
        register("m4a", 1, "audio/mp4");
        register("4a", 1, "audio/mp4a-latm");
        register("m4b", 1, "audio/mp4a-latm");
        register("m4p", 1, "audio/mp4a-latm");
        register("mpga", 1, "audio/mpeg");
        register("ogg", 1, "audio/ogg");
        register("smf", 1, "audio/sp-midi");
        register("mp2", 1, "audio/x-mpeg");
        register("mp3", 1, "audio/x-mpeg");
        register("m3u", 1, "audio/x-mpegurl");
        register("wma", 1, "audio/x-ms-wma");
        // Both wmv here and rmvb on the next line are registered again under category 2 further
        // down, and those later entries replace these, so both extensions resolve as video.
        register("wmv", 1, "audio/x-ms-wmv");
        register("rmvb", 1, "audio/x-pn-realaudio");
        register("pls", 1, "audio/x-scpls");
        register("wav", 1, "audio/x-wav");

        // Category 4 groups the image types, the only ones MediaStoreHelper files in the images
        // table.
        register("bmp", 4, "image/bmp");
        register("gif", 4, "image/gif");
        register("jpeg", 4, "image/jpeg");
        register("jpg", 4, "image/jpeg");
        register("png", 4, "image/png");
        register("wbmp", 4, "image/vnd.wap.wbmp");

        // Category 2 groups the video types.
        register("3gp", 2, "video/3gpp");
        register("3gpp", 2, "video/3gpp");
        register("3g2", 2, "video/3gpp2");
        register("3gpp2", 2, "video/3gpp2");
        register("mp4", 2, "video/mp4");
        register("mpg4", 2, "video/mp4");
        register("mpe", 2, "video/mpeg");
        register("mpeg", 2, "video/mpeg");
        register("mpg", 2, "video/mpeg");
        register("mov", 2, "video/quicktime");
        register("qt", 2, "video/quicktime");
        register("movie", 2, "video/x-sgi-movie");
        register("m4u", 2, "video/vnd.mpegurl");
        register("m4v", 2, "video/x-m4v");
        register("asf", 2, "video/x-ms-asf");
        register("asx", 2, "video/x-ms-asf");
        register("lsf", 2, "video/x-ms-asf");
        register("lsx", 2, "video/x-ms-asf");
        register("fvi", 2, "video/isivideo");
        register("avi", 2, "video/x-msvideo");
        register("wmv", 2, "video/x-ms-wmv");
        register("wv", 2, "video/wavelet");
        register("wvx", 2, "video/x-ms-wvx");
        register("wm", 2, "video/x-ms-wm");
        register("wmx", 2, "video/x-ms-wmx");
        register("rmvb", 2, "video/x-pn-realvideo");
        register("rv", 2, "video/vnd.rn-realvideo");
        register("vob", 2, "video/*");
        register("mkv", 2, "video/*");
        register("mng", 2, "video/x-mng");
        register("pvx", 2, "video/x-pv-pvx");
        register("vdo", 2, "video/vdo");
        register("viv", 2, "video/vivo");
        register("vivo", 2, "video/vivo");
        register("flv", 2, "video/x-flv");
    }

    /**
     * The path must not be null, because lastIndexOf is called on it directly. "/x/IMG.JPG" gives
     * "jpg" and so (4, "image/jpeg"); "/x/README" has no dot and hits the null-key entry. A dot in
     * a folder name, as in "/x/a.b/c", yields "b/c", which is not registered, so the default is
     * returned. A trailing dot yields an empty extension, which also falls back to the default.
     */
    public static MimeType getMimeType(String path) {

        String extension = null;
        int lastDot = path.lastIndexOf(".");
        if (lastDot >= 0) {
            extension = path.substring(lastDot + 1).toLowerCase(Locale.ROOT);
        }

        MimeType mimeType = typesByExtension.get(extension);
        if (mimeType == null) {
            return MimeType.defaultType();
        } else {
            // The returned object is the table's own entry, not a copy, and its fields are public,
            // so changing them changes later lookups.
            return mimeType;
        }

    }

    /**
     * Pairs a category number with a MIME string, and both fields stay publicly writable.
     */
    public static class MimeType {

        public int category;
        public String mimeType;

        MimeType(int category, String mimeType) {
            this.category = category;
            this.mimeType = mimeType;
        }

        /**
         * Builds a new instance on each call, so callers can change the result without affecting
         * other callers.
         */
        public final static MimeType defaultType() {
            return new MimeType(7, "*/*");
        }

    }

}
