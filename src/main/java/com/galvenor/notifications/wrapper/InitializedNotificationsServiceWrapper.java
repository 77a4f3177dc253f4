/*
 * Forwards each notification operation to NotificationsService by packing its arguments into a
 * typed Intent, and answers queries from a local NotificationsManager store. init must run first:
 * it sets the activity, sends the service its configuration and creates the manager that the debug
 * and scheduled queries read. Writes go through startService and are delivered asynchronously,
 * either as a job or as a service start. Reads are synchronous, so a notification that was just
 * added may not appear yet.
 */
package com.galvenor.notifications.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.galvenor.notifications.Jobs.Util;
import com.galvenor.notifications.common.CustomNotification;
import com.galvenor.notifications.common.CustomNotificationFactory;
import com.galvenor.notifications.common.NotificationDependency;
import com.galvenor.notifications.common.NotificationDependencyFactory;
import com.galvenor.notifications.common.Tools;
import com.galvenor.notifications.common.intent.ActivateServiceIntent;
import com.galvenor.notifications.common.intent.AddNotificationDependencyIntent;
import com.galvenor.notifications.common.intent.AddNotificationIntent;
import com.galvenor.notifications.common.intent.ConfigureServiceIntent;
import com.galvenor.notifications.common.intent.DeactivateServiceIntent;
import com.galvenor.notifications.common.intent.RemoveNotificationDependencyIntent;
import com.galvenor.notifications.common.intent.RemoveNotificationIntent;
import com.galvenor.notifications.common.intent.UpdateNotificationIntent;
import com.galvenor.notifications.service.NotificationsService;
import com.galvenor.notifications.storage.NotificationsManager;

import java.util.List;

public class InitializedNotificationsServiceWrapper extends AbstractNotificationsWrapper{

    /**
     * Created in init. It backs the two debug-table dumps and the scheduled list, and it stays
     * null until init has run.
     */
    private NotificationsManager manager;


    @Override
    public void init(Activity activity, boolean activateService, boolean logging) {
        // Runs first so getActivity returns the new activity when the configuration intent below
        // is built.
        super.init(activity, activateService, logging);

        // The activate and logging flags reach the service only through this intent; the base
        // class drops them.
        startService(new ConfigureServiceIntent(getActivity(), activateService, logging));

        manager = new NotificationsManager(getActivity());
    }


    @Override
    public boolean isNotificationsServiceRunning() {
        return Tools.isServiceRunning(getActivity(),NotificationsService.class);
    }


    @Override
    public void setNotificationsServicesActive(boolean active) {
        // Activation is not applied here. Each branch sends its own intent type, and
        // isNotificationsServiceActive reads the state back from the service class.
        if (active) {
            startService(new ActivateServiceIntent(getActivity()));
        }
        else {
            startService(new DeactivateServiceIntent(getActivity()));
        }
    }


    // From API 26 the intent is handed to a scheduled job instead of starting the service directly
    private void startService(Intent intent) {

        // Both branches deliver the same intent unchanged; only the delivery path depends on the
        // running API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Util.scheduleJob(getActivity(), intent);
        }
        else {
            getActivity().startService(intent);
        }
    }


    @Override
    public String getNotificationsList() {
        // Always returns an empty string, whatever has been added.
        return new String();
    }


    @Override
    public String getNotificationsDebugInfo() {
        // Dumps the table named by this literal; getDependenciesDebugInfo differs only in the
        // table name.
        return this.manager.getTableAsString("NOTIFICATIONS");
    }


    @Override
    public String getDependenciesDebugInfo() {
        return this.manager.getTableAsString("DEPENDENCIES");
    }


    @Override
    public void addNotification(String name, String title, String message, String fireDate, boolean repeat, long timeOutMillis,
                                int days, int hours, long minutes, String onStageFileName, String reminderFileName, long[] dependencies, int visibility) {
        // The factory serializes this object into the add intent, so the service receives all
        // thirteen fields at once.
        CustomNotification notification = new CustomNotification(name, title, message, fireDate, repeat, timeOutMillis,
                days, hours, minutes, onStageFileName, reminderFileName, dependencies, visibility);

        Intent intent = CustomNotificationFactory.createIntentForNotification(notification, new AddNotificationIntent(getActivity()));
        startService(intent);
    }


    @Override
    public void addNotificationDependency(String notificationName, String notificationDependencyName, int actionCode) {
        // Dependencies are added through CustomNotificationFactory, but removal below uses
        // NotificationDependencyFactory.
        Intent intent = CustomNotificationFactory.createIntentForDependency(
                new NotificationDependency(notificationName, notificationDependencyName, actionCode, true),
                new AddNotificationDependencyIntent(getActivity()));

        startService(intent);
    }


    @Override
    public void removeNotification(String name) {
        // Removal needs only the name, so a name-only notification object is built.
        Intent intent = CustomNotificationFactory.createIntentForNotification(new CustomNotification(name), new RemoveNotificationIntent(getActivity()));
        startService(intent);
    }


    @Override
    public void removeNotificationDependency(String notificationName, String notificationDependencyName) {
        // The action code is fixed at 0 here, and only the two names come from the caller.
        Intent intent = NotificationDependencyFactory.createIntentForNotification(
                new NotificationDependency(notificationName, notificationDependencyName, 0L, true),
                new RemoveNotificationDependencyIntent(getActivity()));

        startService(intent);
    }


    @Override
    public void updateNotification(String name, String title, String message, String fireDate, boolean repeat, long timeOutMillis,
                                   int days, int hours, long minutes, String onStageFileName, String reminderFileName, long[] dependencies, int visibility) {
        CustomNotification notification = new CustomNotification(name, title, message, fireDate, repeat, timeOutMillis,
                days, hours, minutes, onStageFileName, reminderFileName, dependencies, visibility);

        // Same packing as addNotification; the UpdateNotificationIntent type is what marks it as
        // an update.
        Intent intent = CustomNotificationFactory.createIntentForNotification(notification, new UpdateNotificationIntent(getActivity()));
        startService(intent);
    }

    
    @Override
    public String getNotificationsScheduled() {
        List<CustomNotification> notifications = this.manager.getScheduledNotifications();

        // Worked example: scheduled names a and b give "{a,b,}", keeping the trailing comma, while
        // an empty list gives "{}".
        String output = "{";
        for(CustomNotification notification : notifications) {
            output += notification.getName() + ",";
        }

        return output + "}";
    }


    @Override
    public boolean isNotificationsServiceActive() {
        // Answered by a static check on the service class with the activity as context, not by the
        // manager.
        return NotificationsService.isServiceActive(getActivity());
    }
}
