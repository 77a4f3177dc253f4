/*
 * Base type for the notification front-ends: it keeps the Activity that later calls use as their
 * Android context and declares the add, update, remove, dependency and status operations that each
 * subclass supplies. init is the one concrete setup step, and subclasses chain to it.
 */
package com.galvenor.notifications.wrapper;

import android.app.Activity;

public abstract class AbstractNotificationsWrapper {

    /**
     * Static, so every wrapper shares one value, and getNotificationNameArgument returns whatever
     * it holds at call time.
     */
    public static String OnStartActivityNotificationNameArgument = "Invoker";

    private Activity activity;


    /**
     * Only stores the activity and ignores both flags, so a subclass that needs them must read
     * them in its own override and call this first so getActivity is set.
     */
    public void init(Activity activity, boolean activateService, boolean logging) {
        this.activity = activity;
    }


    public Activity getActivity() {
        return activity;
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    public String getNotificationNameArgument() {
        return OnStartActivityNotificationNameArgument;
    }


    /**
     * The schedule comes in as separate fields: a fire-date string, a repeat flag, a timeout, and
     * days, hours and minutes. File names, dependency ids and a visibility code come with it, and
     * each implementation decides how to use them.
     */
    public abstract void addNotification(String name, String title, String message, String fireDate, boolean repeat, long timeOutMillis,
                                         int days, int hours, long minutes, String onStageFileName, String reminderFileName, long[] dependencies, int visibility);


    public abstract void addNotificationDependency(String notificationName, String notificationDependencyName, int actionCode);


    public abstract String getDependenciesDebugInfo();


    public abstract String getNotificationsDebugInfo();


    public abstract String getNotificationsList();


    public abstract String getNotificationsScheduled();


    public abstract boolean isNotificationsServiceActive();


    public abstract boolean isNotificationsServiceRunning();


    public abstract void removeNotification(String name);


    public abstract void removeNotificationDependency(String notificationName, String notificationDependencyName);


    public abstract void setNotificationsServicesActive(boolean active);


    public abstract void updateNotification(String name, String title, String message, String fireDate, boolean repeat, long timeOutMillis,
                                            int days, int hours, long minutes, String onStageFileName, String reminderFileName, long[] dependencies, int visibility);
}
