/*
 * Keeps one lazily created, process-wide list of Activity objects with no duplicates. An activity
 * is finished only when removeAndFinish finds it in that list, and it is dropped from the list at
 * the same time.
 */
package app.storage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 管理所有的Activity
 */
public class ActivityStack {

    private static ActivityStack instance;
    private List<Activity> activities;

    private ActivityStack() {
        this.activities = new ArrayList<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    public void addActivity(Activity activty) {
        if (!activities.contains(activty)) {
            activities.add(activty);
        }
    }

    public void removeAndFinish(Activity activty){
        if (activities.contains(activty)){
            activities.remove(activty);
            activty.finish();
        }
    }

}
