/*
 * Process-wide singleton list of open activities. Every add, remove and newest-screen lookup takes
 * the instance lock, so calls from different threads do not interleave.
 */
package com.g4b.g4bidssdk.activity.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The SDK's open screens, oldest first; BaseActivity adds and removes them. */
public class ActivityList {
    private static final ActivityList INSTANCE = new ActivityList();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityList getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity lastActivity() {
        // Returns null when no screen is registered, otherwise the most recently added one.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
