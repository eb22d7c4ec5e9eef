package photo.view.hd.gallery.tool;

/**
 * These are mutable process-wide statics, and nothing here persists them.
 */
public class AppConfig {

    public static int columnsPortrait = 2;
    public static int columnsLandscape = 3;
    public static int columnsTablet = 4;

    public static boolean showHidden = false;

    public static int thumbnailSize = 30;
    public static int spanCount = 3;

    public static int maxSelection = 8;
    public static int viewMode;

    public static boolean flagI;
    public static boolean flagJ;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    public static boolean flagN;
    public static boolean enabledByDefault = true;
    public static boolean flagP;

    /**
     * In UiUtils.getGridColumns, modeFirst gives 3 columns and modeThird gives 5. Any other value,
     * modeSecond included, gives 4.
     */
    public static int modeFirst = 4;
    public static int modeSecond = 5;
    public static int modeThird = 6;
    public static boolean flagT;
    public static boolean flagU;
    public static boolean flagV;

}
