/*
 * Placeholder wrapper for use before setup: every operation writes an error log under the tag
 * "Notifications" and does nothing else. Queries return false or an empty string. It inherits init
 * unchanged, so calling init here only stores the activity and the other operations still do
 * nothing.
 */
package com.galvenor.notifications.wrapper;

import android.util.Log;

public class NotInitializedNotificationsServiceWrapper extends AbstractNotificationsWrapper {

    @Override
    public boolean isNotificationsServiceRunning() {
        Log.e("Notifications", "Not initialized!");
        // Reports not running, which callers cannot tell apart from a stopped service except by
        // the log line.
        return false;
    }


    @Override
    public void setNotificationsServicesActive(boolean active) {
        Log.e("Notifications", "Not initialized!");
    }


    @Override
    public String getNotificationsList() {
        Log.e("Notifications", "Not initialized!");
        // Empty string, the same value the initialized wrapper's notifications list gives.
        return "";
    }


    @Override
    public String getNotificationsDebugInfo() {
        Log.e("Notifications", "Not initialized!");
        return "";
    }


    @Override
    public String getDependenciesDebugInfo() {
        Log.e("Notifications", "Not initialized!");
        return "";
    }


    @Override
    public void addNotification(String name, String title, String message, String fireDate, boolean repeat, long timeOutMillis,
                                int days, int hours, long minutes, String onStageFileName, String reminderFileName, long[] dependencies, int visibility) {

        // Nothing is queued, so notifications added before setup are dropped, not replayed later.
        Log.e("Notifications", "Not initialized!");
    }


    @Override
    public void addNotificationDependency(String notificationName, String notificationDependencyName, int actionCode) {
        Log.e("Notifications", "Not initialized!");
    }


    @Override
    public void removeNotification(String name) {
        Log.e("Notifications", "Not initialized!");
    }


    @Override
    public void removeNotificationDependency(String notificationName, String notificationDependencyName) {
        Log.e("Notifications", "Not initialized!");
    }


    @Override
    public void updateNotification(String name, String title, String message, String fireDate, boolean repeat, long timeOutMillis,
                                   int days, int hours, long minutes, String onStageFileName, String reminderFileName, long[] dependencies, int visibility) {
        Log.e("Notifications", "Not initialized!");
    }


    @Override
    public String getNotificationsScheduled() {
        Log.e("Notifications", "Not initialized!");
        // Returns "", while the initialized wrapper returns "{}" when nothing is scheduled, so the
        // two states can be told apart.
        return "";
    }


    @Override
    public boolean isNotificationsServiceActive() {
        Log.e("Notifications", "Not initialized!");
        // Reports inactive without asking the service for its stored state.
        return false;
    }
}
