/*
 * Reads and writes app preferences in two private SharedPreferences files, "app_sp" and
 * "3DGallery", through one lazily created shared instance. Each setter writes one key with
 * apply(), and the matching getter reads the same key from the same file, returning a fixed
 * default until a value has been stored. The files are opened through two contexts,
 * MyApplication.instance and AppContextHolder's context, so both must be ready before any call. No
 * value is cached here, so every getter reads the current preference value.
 */
package photo.view.hd.gallery.tool;

import android.content.SharedPreferences;

import com.lb.library.AppContextHolder;

import photo.view.hd.gallery.activity.base.MyApplication;

public class AppSettings {
    /**
     * volatile makes the double-checked lock in getInstance safe: another thread cannot see a
     * non-null reference to an object that is not fully built.
     */
    private volatile static AppSettings instance;

    private AppSettings() {
    }

    /**
     * The first null check skips locking once the instance exists, and the second check inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, used for every file in this class; the value is false until
     * setUseEnglish stores true under the same key in "3DGallery".
     */
    public boolean isUseEnglish() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).getBoolean("key_is_use_english", false);
    }

    /**
     * Slide times are stored as strings, so callers must parse them; getAutoSlideTime falls back
     * to "8" when nothing is stored.
     */
    public void setAutoSlideTime(String str) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putString("auto_slide_time", str);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after sees the new value.
        edit.apply();
    }

    public void setColumnsSize(int i) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putInt("columns_size", i);
        edit.apply();
    }

    public void setAutoPlaySlide(boolean z) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putBoolean("is_auto_play_slide", z);
        edit.apply();
    }

    public void setHidePic(boolean z) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putBoolean("is_hide_pic", z);
        edit.apply();
    }

    public void setHideTrash(boolean z) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putBoolean("is_hide_trash", z);
        edit.apply();
    }

    public void setMultiClick(long j) {
        MyApplication.instance.getSharedPreferences("app_sp", 0).edit().putLong("key_multi_click", j).apply();
    }

    public void setShowPicAddr(boolean z) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putBoolean("is_show_pic_addr", z);
        edit.apply();
    }

    public void setShowPicTime(boolean z) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putBoolean("is_show_pic_time", z);
        edit.apply();
    }

    /**
     * Writes through AppContextHolder's context, while getSafePassword reads through
     * MyApplication.instance; both open the file named "3DGallery", which is what keeps the pair
     * in step.
     */
    public void setSafePassword(String str) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).edit().putString("key_safe_password", str).apply();
    }

    public void setPatternSafePassword(String str) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).edit().putString("key_pattern_safe_password", str).apply();
    }

    /**
     * The key spelling "key_lock_sytle" must match getLockStyle exactly; renaming it in only one
     * place would make stored lock styles read back as the default 0.
     */
    public void setLockStyle(int i) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).edit().putInt("key_lock_sytle", i).apply();
    }

    /**
     * The whole search history is one string under a single key, and each call replaces the
     * previous value.
     */
    public void setSearchHistory(String str) {
        MyApplication.instance.getSharedPreferences("app_sp", 0).edit().putString("search_history", str).apply();
    }

    public void setSlideTime(String str) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putString("slide_time", str);
        edit.apply();
    }

    public void setTrashTime(int i) {
        SharedPreferences.Editor edit = MyApplication.instance.getSharedPreferences("app_sp", 0).edit();
        edit.putInt("trash_time", i);
        edit.apply();
    }

    /**
     * Unlike the other layout values this goes to "3DGallery", not "app_sp", and
     * getAlbumListDivide reads it back from there with a default of 5.
     */
    public void setAlbumListDivide(int i) {
        MyApplication.instance.getSharedPreferences("3DGallery", 0).edit().putInt("key_album_list_divide", i).apply();
    }

    public void setCloseTip(int i) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).edit().putInt("key_close_tip", i).apply();
    }

    public void setSortFirstDef(boolean z) {
        MyApplication.instance.getSharedPreferences("3DGallery", 0).edit().putBoolean("key_sort_first_def", z).apply();
    }

    public void setFirstSetSecurity(boolean z) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).edit().putBoolean("key_first_set_security", z).apply();
    }

    public void setFirstLock(boolean z) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).edit().putBoolean("key_first_lock", z).apply();
    }

    public void setLockImmediately(boolean z) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).edit().putBoolean("key_lock_immediately", z).apply();
    }

    public void setSecurityAnswer(String str) {
        MyApplication.instance.getSharedPreferences("3DGallery", 0).edit().putString("key_security_answer", str).apply();
    }

    public void setSecurityQuestion(String str) {
        MyApplication.instance.getSharedPreferences("3DGallery", 0).edit().putString("key_security_question", str).apply();
    }

    public void setUseEnglish(boolean z) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).edit().putBoolean("key_is_use_english", z).apply();
    }

    public int getAlbumListDivide() {
        return MyApplication.instance.getSharedPreferences("3DGallery", 0).getInt("key_album_list_divide", 5);
    }

    public String getAutoSlideTime() {
        // Default "8" applies only while auto_slide_time is unset, and "3" plays the same role for
        // slide_time in getSlideTime.
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getString("auto_slide_time", "8");
    }

    public int getCloseTip() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).getInt("key_close_tip", 0);
    }

    public int getColumnsSize() {
        // With nothing stored, the column count falls back to AppConfig.modeSecond, so changing
        // that constant changes the default for new installs only.
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getInt("columns_size", AppConfig.modeSecond);
    }

    public boolean isAutoPlaySlide() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getBoolean("is_auto_play_slide", false);
    }

    public boolean isHidePic() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getBoolean("is_hide_pic", false);
    }

    public boolean isHideTrash() {
        // Unlike the other hide flags, this one defaults to true, so the trash stays hidden until
        // setHideTrash(false) is called.
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getBoolean("is_hide_trash", true);
    }

    /**
     * This class only reads this key, so it returns false until some other code stores a value
     * under is_hide_video.
     */
    public boolean isHideVideo() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getBoolean("is_hide_video", false);
    }

    public boolean isShowLocationAlbum() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getBoolean("key_is_show_location_album", true);
    }

    public boolean isShowPicAddr() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getBoolean("is_show_pic_addr", false);
    }

    public boolean isShowPicTime() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getBoolean("is_show_pic_time", false);
    }

    public boolean isViewAsList() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getBoolean("is_view_as_list", false);
    }

    public String getSafePassword() {
        // A null result means no password has been stored, which callers can use to tell an unset
        // lock from a set one; the pattern password, security answer and question behave the same.
        return MyApplication.instance.getSharedPreferences("3DGallery", 0).getString("key_safe_password", null);
    }

    public String getPatternSafePassword() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).getString("key_pattern_safe_password", null);
    }

    public int getLockStyle() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).getInt("key_lock_sytle", 0);
    }

    public long getMultiClick() {
        // Returns 0 when no click time has been saved, which is earlier than any real timestamp.
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getLong("key_multi_click", 0);
    }

    public String getSearchHistory() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getString("search_history", null);
    }

    public String getSecurityAnswer() {
        return MyApplication.instance.getSharedPreferences("3DGallery", 0).getString("key_security_answer", null);
    }

    public String getSecurityQuestion() {
        return MyApplication.instance.getSharedPreferences("3DGallery", 0).getString("key_security_question", null);
    }

    public String getSlideTime() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getString("slide_time", "3");
    }

    public int getTrashTime() {
        return MyApplication.instance.getSharedPreferences("app_sp", 0).getInt("trash_time", 0);
    }

    public boolean isSortFirstDef() {
        return MyApplication.instance.getSharedPreferences("3DGallery", 0).getBoolean("key_sort_first_def", true);
    }

    public boolean isFirstLock() {
        // Both first-time flags default to true and stay true until setFirstLock or
        // setFirstSetSecurity stores false.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).getBoolean("key_first_lock", true);
    }

    public boolean isFirstSetSecurity() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).getBoolean("key_first_set_security", true);
    }

    public boolean isLockImmediately() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("3DGallery", 0).getBoolean("key_lock_immediately", false);
    }
}
