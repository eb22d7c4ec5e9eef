package photo.view.hd.gallery.tool;

/**
 * These are mutable process-wide statics, and nothing here persists them.
 */
public class AppConfig {

    public static int columnsPortrait = 2;
    public static int columnsLandscape = 3;
    public static int columnsTablet = 4;

    public static boolean showHidden = false;

    /** Days that trash is kept: the trash time setting, loaded at start and set by its dialog. */
    public static int thumbnailSize = 30;
    /**
     * Slide time in seconds: the slideshow interval of SlideView and of the GL photo view.
     */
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
    /**
     * Shows the security-question tip: set at start while no question is saved and the tip was
     * closed fewer than 3 times, cleared when the tip is closed or a question is saved.
     */
    public static boolean flagV;

    public static boolean hidePic;
    public static boolean hideVideo;
    public static boolean hideTrash;

    /**
     * Preview shows the date taken / the address.
     */
    public static boolean showPicTime;
    public static boolean showPicAddr;

    /**
     * Slideshow starts by itself after maxSelection seconds.
     */
    public static boolean autoSlideshow;
    public static boolean lockImmediately;

    /**
     * The private album was unlocked; cleared when the app comes back after the lock delay.
     */
    public static boolean privacyUnlocked;

    /**
     * Read but never set: they stay false.
     */
    public static boolean lockFlag;
    public static boolean allMediaLocked;
    public static boolean hideLocked;
    public static boolean bottomMenuEnabled;
    public static boolean bottomMenuAlwaysShown;

}
