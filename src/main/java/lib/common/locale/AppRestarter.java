package lib.common.locale;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Keeps the app in its chosen language: English while the condition is on, otherwise the
 * system's language. The activities call the lifecycle hooks; restart recreates every live
 * activity after the setting changes, and an activity that was in the back stack at that moment
 * recreates itself when it comes back.
 */
public class AppRestarter {

    public interface RestartCondition {
        /**
         * True to force English.
         */
        boolean isEnabled();
    }

    private static RestartCondition condition;
    /** Live activities with the locale each was last set up with. */
    private static final WeakHashMap<Activity, Locale> activities = new WeakHashMap<>();

    public static void setCondition(RestartCondition restartCondition) {
        condition = restartCondition;
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Locale locale = getLocale();
        applyLocale(activity.getApplication().getResources(), locale);
        applyLocale(activity.getResources(), locale);
        activities.put(activity, locale);
    }

    public static void onResume(Activity activity) {
        Locale applied = activities.get(activity);
        if (applied != null && !applied.equals(getLocale()) && !activity.isFinishing()) {
            activity.recreate();
        }
    }

    public static void onDestroy(Activity activity) {
        activities.remove(activity);
    }

    /**
     * A configuration change brings back the system's language; the chosen one is put back.
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Locale locale = getLocale();
        newConfig.setLocale(locale);
        applyLocale(activity.getResources(), locale);
        activities.put(activity, locale);
    }

    public static void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        Locale locale = getLocale();
        newConfig.setLocale(locale);
        applyLocale(application.getResources(), locale);
    }

    /**
     * Applies the current choice and recreates every live activity, the given one included.
     */
    public static void restart(Activity activity) {
        Locale locale = getLocale();
        applyLocale(activity.getApplication().getResources(), locale);
        List<Activity> live = new ArrayList<>(activities.keySet());
        if (!live.contains(activity)) {
            live.add(activity);
        }
        for (Activity a : live) {
            if (!a.isFinishing()) {
                activities.put(a, locale);
                a.recreate();
            }
        }
    }

    private static Locale getLocale() {
        if (condition != null && condition.isEnabled()) {
            return Locale.ENGLISH;
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        if (locale.equals(config.locale)) {
            return;
        }
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
