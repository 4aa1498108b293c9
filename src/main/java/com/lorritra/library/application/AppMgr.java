package com.lorritra.library.application;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the added activities so they can all be finished at once. Activities are held weakly, so
 * ones destroyed in the meantime are not leaked.
 */
public class AppMgr {
    private static AppMgr instance;
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private AppMgr() {
    }

    public static synchronized AppMgr getInstance() {
        if (instance == null) instance = new AppMgr();
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null) activities.add(new WeakReference<Activity>(activity));
    }

    /** Finishes every added activity that is still alive and clears the stack. */
    public synchronized void finishActivities() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }
}
