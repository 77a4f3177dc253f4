/*
 * Runs as an IntentService that takes action intents and turns them into stored notification
 * records, AlarmManager alarms and system notifications. receiveCommands dispatches each action to
 * a handler that reads the notification or dependency from the intent and updates the
 * NotificationsManager store. After most actions it sends the stored notifications due now and
 * later, each of which is either scheduled as a NotificationPublisher broadcast alarm or shown at
 * once. Showing a notification reschedules the notifications that depend on it. Static flags for
 * the active, started and background-task states are shared by every instance and by the inner
 * WaitToProgramExit task, and the active flag is also persisted in default SharedPreferences.
 */
package com.galvenor.notifications.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galvenor.notifications.Jobs.Util;
import com.galvenor.notifications.common.CustomNotification;
import com.galvenor.notifications.common.CustomNotificationFactory;
import com.galvenor.notifications.common.Logger;
import com.galvenor.notifications.common.NotificationDependency;
import com.galvenor.notifications.common.NotificationDependencyFactory;
import com.galvenor.notifications.common.Tools;
import com.galvenor.notifications.common.intent.ServiceActionsFilters;
import com.galvenor.notifications.common.intent.StartServiceAfterReboot;
import com.galvenor.notifications.common.receivers.ConfigurationsProperties;
import com.galvenor.notifications.common.receivers.NotificationPublisher;
import com.galvenor.notifications.storage.NotificationsManager;
import com.galvenor.notifications.wrapper.AbstractNotificationsWrapper;

import java.util.Random;
import java.util.Vector;

/**
 * The {@link IntentService} which manages notifications. It is required to
 * receive the intents
 */

public class NotificationsService extends IntentService {
    public static final String TAG = "Notifications";
    /**
     * Chosen once when the class loads, as a random value from 0 to 99999, so it can differ each
     * time the process starts.
     */
    public static final String CHANNEL_ID = String.valueOf(getRandomNumber());
    public static final String CHANNEL_NAME = "ANDROID CHANNEL";
    private static final int JOB_ID = 1;
    private static final int ONE_MIN = 1000 * 60;
    private static final String NOTIFICATION_SERVICE_ACTIVE_KEY = "NOTIFICATION_SERVICE_ACTIVE";
    /**
     * Set by onStartCommand and cleared by onDestroy; WaitToProgramExit reads it to decide whether
     * to dispose the manager or restart the service.
     */
    private static boolean serviceStarted = false;
    /**
     * True while a WaitToProgramExit run is pending or working; onDestroy skips disposing the
     * manager while it is set, leaving cleanup to the task.
     */
    private static boolean taskStarted = false;
    /**
     * In-memory copy of the persisted active flag, reloaded in onCreate and written by
     * setServiceActive; the send paths return early while it is false.
     */
    private static boolean serviceActive = false;
    private static int sendNotificationID = 1;
    /**
     * Poll interval for WaitToProgramExit, multiplied by 1000 there, so 5 gives a 5000 ms sleep
     * per check.
     */
    private static long secondsToFindGameState = 5;
    private static WaitToProgramExit task = null;
    /**
     * Created in onCreate on first use; every handler below assumes it is non-null.
     */
    private NotificationsManager manager = null;
    /**
     * These two flags select the AlarmManager clock in scheduleNotification and are set only by
     * the configure action. As instance fields they start false in every new service instance,
     * which picks the non-wakeup RTC branch.
     */
    private boolean wakeUpAlarm = false;
    private boolean realTimeAlarm = false;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public NotificationsService() {
        super("Notifications");
    }

    /**
     * Reads the persisted flag written by setServiceActive, and defaults to false when the flag
     * was never written.
     */
    public static boolean isServiceActive(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_SERVICE_ACTIVE_KEY, false);
    }

    /**
     * Random.nextInt(100000) returns values from 0 up to 99999.
     */
    public static int getRandomNumber() {
        Random r = new Random();
        return r.nextInt(100000);
    }


    /**
     * The manager and the active flag are loaded only once per instance. recoveryFromCrash then
     * runs on every create, and it needs the manager to exist first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (this.manager == null) {
            Logger.log(TAG, "On Create. Library Version: 0.5.398 (398)");
            this.manager = new NotificationsManager(this.getApplicationContext());
            serviceActive = isServiceActive(getApplicationContext());
        }
        recoveryFromCrash();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning START_STICKY lets the system restart the service with a null intent, which is
        // why onHandleIntent checks for null.
        super.onStartCommand(intent, flags, startId);
        if (!serviceStarted) {
            serviceStarted = true;
            Logger.log(TAG, "service starting");
        } else {
            Logger.log(TAG, "service started before!");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While the background task is running, disposal is left to its callbacks, which check
        // serviceStarted after this method clears it.
        if (!taskStarted) {
            manager.dispose();
            manager = null;
        }
        serviceStarted = false;
        Logger.log(TAG, "service done");

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (!serviceStarted) {
            Logger.log(TAG, "Initializing service...");
        } else {
            Logger.log(TAG, "The service is currently running, receiving new intent..");
        }
        // A sticky restart can deliver a null intent, and there is no action to handle in that
        // case.
        if (intent == null) {
            return;
        }

        receiveCommands(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.w(TAG, " service going to " + level);
    }


    /**
     * Rebuilds each stored scheduled notification's alarm intent and schedules it again when no
     * matching PendingIntent exists, for example after the process was killed. The correct flag is
     * only used for the log line.
     */
    private void recoveryFromCrash() {
        boolean correct = true;

        Vector<CustomNotification> check = manager.getScheduledNotifications();

        for (int i = 0; i < check.size(); i++) {
            if (!isAlarmWorking(check.get(i))) {
                correct = false;
                scheduleNotification(check.get(i));
            }
        }
        Logger.log(TAG, "Everything is fine?: " + correct);
    }


    private void receiveCommands(Intent intent) {

        String action = intent.getAction();

        Logger.log(TAG, "Action: " + action);
        // An intent without an action is ignored, and the pending sends below are skipped too.
        if (action == null) {
            return;
        }

        Logger.log(TAG, "Action service arrived: " + action);

        switch (action) {
            case ServiceActionsFilters.ConfigureServiceAction:
                configureService(intent);
                break;
            case ServiceActionsFilters.ActivateServiceAction: {
                setServiceActive(true);
                break;
            }
            // Deactivation returns early so the sends below do not run; they would be no-ops
            // anyway once serviceActive is false.
            case ServiceActionsFilters.DeActivateServiceAction: {
                setServiceActive(false);
                return;
            }

            case ServiceActionsFilters.AddNotificationAction: {
                addNotification(intent);
                break;
            }
            case ServiceActionsFilters.RemoveNotificationAction: {
                removeNotification(intent);
                break;
            }
            case ServiceActionsFilters.AddNotificationDependencyAction: {
                addNotificationDependency(intent);

                break;
            }
            case ServiceActionsFilters.RemoveNotificationDependencyAction: {
                removeNotificationDependency(intent);
                break;
            }
            case ServiceActionsFilters.DeActivateNotificationAction: {
                deactivateNotification(intent);
                break;
            }
            case ServiceActionsFilters.UpdateNotificationAction: {
                updateNotification(intent);
                break;
            }
            // Shows one delayed notification and returns, so the full pending lists are not sent
            // again for this intent.
            case ServiceActionsFilters.ShowNowDelayedNotificationAction: {
                showNotification(intent);
                return;
            }
            case ServiceActionsFilters.StartServiceAfterReboot: {
                checkStatus(intent);
                break;
            }
        }

        // Runs after every other action: first the notifications due now, then the ones queued for
        // later. Both return at once while the service is inactive.
        sendNotificationsWaitingToSendNow();
        SendInexactNotifications();
    }

    /**
     * Missing extras default to false, which selects the RTC non-wakeup clock in
     * scheduleNotification.
     */
    private void configureService(Intent intent) {

        this.wakeUpAlarm = intent.getBooleanExtra(ConfigurationsProperties.WAKEUP.toString(), false);
        this.realTimeAlarm = intent.getBooleanExtra(ConfigurationsProperties.REAL_TIME.toString(), false);

    }

    /**
     * Each non-null notification goes through SendExactTimeNotification with no extra delay, so it
     * is shown when overdue or scheduled for its remaining time.
     */
    private void sendNotificationsWaitingToSendNow() {
        if (!serviceActive) {
            return;
        }

        Vector<CustomNotification> list = manager.getNotificationsToShowNow();


        for (int i = 0; i < list.size(); i++) {
            CustomNotification notification = list.get(i);

            if (notification != null) {
                SendExactTimeNotification(notification, 0);
            }
        }

    }

    /**
     * Same route as above, but extraTime sets a minimum delay, as used for dependency offsets.
     */
    private void sendNow(CustomNotification notification, long extraTime) {
        if (!serviceActive) {
            return;
        }
        if (notification == null) {
            return;
        }
        SendExactTimeNotification(notification, extraTime);
    }

    /**
     * Starts at most one WaitToProgramExit. A finished task is dropped and replaced, and an
     * existing task that is not working is cancelled and replaced. A working task is left alone.
     */
    @Deprecated
    private void showInexactNotificationsAsync() {

        if (taskStarted) {
            return;
        }

        taskStarted = true;

        if (task != null && task.getStatus().equals(AsyncTask.Status.FINISHED)) {
            task = null;
        }
        if (task == null) {
            task = new WaitToProgramExit(this);
            task.execute("", "");
        } else {
            if (!task.isWorking()) {
                task.cancel(true);
                task = null;
                task = new WaitToProgramExit(this);
                task.execute("", "");
            }
        }
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null when no PendingIntent with this request code
     * and an equal intent exists. A non-null result is taken to mean the alarm is still
     * registered. Intent equality ignores extras.
     */
    public boolean isAlarmWorking(CustomNotification notification) {
        Intent alarmIntent = new Intent(this, NotificationPublisher.class);

        alarmIntent = CustomNotificationFactory.createIntentForNotification(notification, alarmIntent);

        PendingIntent pending;
        pending = PendingIntent.getBroadcast(this, notification.getId(), alarmIntent, PendingIntent.FLAG_NO_CREATE);

        boolean isWorking = (pending != null);
        Logger.log(TAG, "alarm is " + (isWorking ? "" : "not") + " working...");

        return isWorking;
    }

    /**
     * When the app task is swiped away, sets a one-shot, non-wakeup elapsed-clock alarm that
     * starts the service 1000 ms later with the restart intent. For example, elapsedRealtime 50000
     * gives a trigger at 51000. Request code 999 keeps this PendingIntent apart from the
     * notification broadcasts, which use notification ids.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log(TAG, "Task Removed!");
        Intent restartServiceIntent = null;
        try {
            restartServiceIntent = new StartServiceAfterReboot(getApplicationContext());

            restartServiceIntent.setPackage(getPackageName());

            // Create a PendingIntent
            PendingIntent pendingIntent = PendingIntent.getService(
                    getApplicationContext(),
                    999, // Unique request code
                    restartServiceIntent,
                    PendingIntent.FLAG_ONE_SHOT
            );

            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            long delay = 1000L;
            long triggerTime = SystemClock.elapsedRealtime() + delay;

            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    triggerTime,
                    pendingIntent
            );
        } catch (Exception ex) {
            Log.e("TAG", ex.getMessage());
        }

        super.onTaskRemoved(rootIntent);
    }


    /**
     * Sends every notification from the show-later list through the same exact-time path with no
     * extra delay, so each is scheduled or shown according to its stored time and timestamp.
     */
    public void SendInexactNotifications() {
        if (!serviceActive) {
            return;
        }

        Vector<CustomNotification> tempList = manager.getNotificationsToShowLater();

        if (tempList.isEmpty()) {
            Logger.log(TAG, "No scheduled notifications to show");
        }

        for (int i = 0; i < tempList.size(); i++) {
            CustomNotification notification = tempList.get(i);
            SendExactTimeNotification(notification, 0);
            Logger.log(TAG, "showInexactNotificationsAsync " + notification.getName());
        }
    }

    /**
     * contains returns -1 when the notification is not stored; otherwise it returns the stored id.
     * An existing entry takes that id, and when the id is positive its current alarm is cancelled
     * before the record is overwritten. An id of 0 is updated without cancelling.
     */
    private void addNotification(Intent intent) {
        CustomNotification notification;

        notification = CustomNotificationFactory.convertNotificationFromIntent(intent);

        int id = manager.contains(notification);

        if (id != -1) {
            // Notification already in DB, update it.
            notification.setId(id);
            if (id > 0) {
                stopScheduledNotification(notification);
            }

            manager.updateNotification(notification);

        } else {
            manager.addNotification(notification);
        }

    }

    /**
     * The id comes from the store so that the cancel matches the alarm's request code. Only the
     * local copy is marked inactive; the store gets the two false flags through
     * updateNotificationSentData by name.
     */
    private void removeNotification(Intent intent) {
        CustomNotification notification = CustomNotificationFactory.convertNotificationFromIntent(intent);

        notification.setId(manager.contains(notification));

        // Stop the notification, if scheduled
        stopScheduledNotification(notification);
        notification.setActive(false);
        manager.updateNotificationSentData(notification.getName(), false, false);

    }


    /**
     * The dependency is rebuilt from the intent extras and stored. showNotification later looks it
     * up by the unlocking notification's name.
     */
    private void addNotificationDependency(Intent intent) {
        NotificationDependency unlockBy = NotificationDependencyFactory.convertNotificationFromIntent(intent);
        manager.addNotificationDependency(unlockBy);

    }

    private void removeNotificationDependency(Intent intent) {
        NotificationDependency unlockBy = NotificationDependencyFactory.convertNotificationFromIntent(intent);

        manager.removeNotificationDependency(unlockBy);
    }

    /**
     * Cancels any alarm for the stored id, then marks that id inactive in the store, so later
     * sends skip it in rescheduleDependencyNotification.
     */
    private void deactivateNotification(Intent intent) {
        CustomNotification notification;

        notification = CustomNotificationFactory.convertNotificationFromIntent(intent);

        notification.setId(manager.contains(notification));

        // Stop the notification, if scheduled
        stopScheduledNotification(notification);

        // Deactivate the notification
        manager.setNotificationsActive(notification.getId(), false);

    }

    /**
     * An update is the same as an add, since addNotification already overwrites an existing record
     * found by contains.
     */
    private void updateNotification(Intent intent) {
        addNotification(intent);
    }

    /**
     * Schedules an alarm when there is still time left, or displays the notification immediately
     * otherwise. The notification is built first, so one with a missing icon, title or message is
     * skipped even when only scheduling, and the others are still sent.
     */
    public void SendExactTimeNotification(CustomNotification n, long extraTime) {
        // Build the notification

          Notification notification;
          try {
              // Building first means a notification missing its icon, title or message stops here
              // with only a log line.
              notification = buildFrom(n);
          } catch (RuntimeException e) {
              Logger.log(TAG, e.getMessage() + " " + n.getName());
              return;
          }

        // A positive result is the delay in ms. Zero or negative means the fire time has passed
        // and no extra delay was asked for.
        long timeToShowNotification = getTimeToShowNotification(n, extraTime);

        if (timeToShowNotification > 0) {

            // Stores the delay relative to a fresh timestamp. For example, 30000 ms left means
            // time=30000 and timestamp=now, so the RTC branch fires at now+30000.
            n.setTime(timeToShowNotification);

            n.setTimestamp(System.currentTimeMillis());

            scheduleNotification(n);
            Logger.log(TAG, "Scheduled notification to show in " + timeToShowNotification / 1000 + "s");

        } else {
            // The prebuilt notification is displayed, and showNotification marks it shown and
            // handles dependents.
            showNotification(n, notification);

        }
    }

    /**
     * The fire time is timestamp plus time, and the result is the larger of extraTime and the time
     * left. For example, timestamp 1000000, time 60000 and now 1030000 leave 30000 ms; with
     * extraTime 45000 the result is 45000. An overdue notification with extraTime 0 gives a
     * negative value.
     */
    public long getTimeToShowNotification(CustomNotification n, long extraTime) {
        long now = System.currentTimeMillis();
        long timeOfNotification = n.getTime() + n.getTimestamp();
        long timeLeft = timeOfNotification - now;

        long timeToShowNotification = Math.max(
                extraTime,
                timeLeft);

                Logger.log(TAG, "rescheduleDependencyNotification for:" + n.getName() + " | now: " + now + " | ExtraTime: " + extraTime + " | TimeToShow: " + timeToShowNotification / 1000 + "s | oldTimestamp: " + n.getTimestamp());

        return timeToShowNotification;
    }

    /**
     * Builds the system notification. An icon name that is null, empty or "-" falls back to
     * ic_launcher_round. An unknown name or a lookup exception falls back to app_icon.
     */
    private Notification buildFrom(CustomNotification n) {

        String iconName = n.getIconName();

        // A null, empty or "-" name uses the round launcher drawable before the lookup.
        if (iconName == null || iconName.isEmpty() || iconName.equals("-")) {
            iconName = "ic_launcher_round";
        }

        // getIdentifier returns 0 for an unknown name, and that case also falls back to app_icon
        // below.
        int iconID = 0;
        try {
            iconID = getResources().getIdentifier(iconName, "drawable", this.getPackageName());
        } catch (Exception e) {
            iconID = getResources().getIdentifier("app_icon", "drawable", this.getPackageName());
        }
        if (iconID == 0) {
            iconID = getResources().getIdentifier("app_icon", "drawable", this.getPackageName());
        }



        // A missing icon (app_icon included), title or message makes this throw.
        if (!checkRequirementsSatisfiedForNotification(iconID, n)) {
            throw new RuntimeException("Required resources missing for notifications!!");
        }

        String ticker = n.getTickerText();
        String title = n.getTitle();
        String content = n.getMessage();


        /*
         * Build an Intent that starts the launch activity of the package
         */
        String packageName = getPackageName();
        // Opens the app's launch activity when the notification is tapped.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

        // An id of 0 is replaced by the stored id from contains, and that id is written back under
        // the notification's name so the request code and notify id agree.
        if (n.getId() == 0) {
            // If the id is zero, the notification probably was created dynamically.
            n.setId(manager.contains(n));
            manager.updateNotificationId(n.getName(), n.getId());
        }
        // The notification's name is passed as an extra so the opened activity can tell which
        // notification was tapped.
        intent.setType("text/plain");

        intent.putExtra(AbstractNotificationsWrapper.OnStartActivityNotificationNameArgument, n.getName());

        // SINGLE_TOP reuses the activity when it is already on top instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

//Defines a request code for this pending intent
        final int REQUEST_CODE = n.getId();

        // Using the notification id as request code gives each notification its own content
        // PendingIntent. FLAG_UPDATE_CURRENT swaps in the new extras when one with the same id and
        // an equal intent already exists.
        PendingIntent pendingContent = PendingIntent.getActivity(
                this,
                REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        int priority = n.getPriorityInt();


        /*
         * Use NotificationCompat.Builder to set up our notification.
         */
        NotificationCompat.Builder builder;

        // Auto-cancel removes the notification when tapped, and only-alert-once keeps later
        // updates to it silent.
        builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setVibrate(n.getVibrationPattern())
                .setColor(n.getColor())
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setGroup(this.getApplicationContext().getApplicationInfo().name)
                .setPriority(priority)
                .setContentIntent(pendingContent);


        // Always true here, because a zero icon already made the requirements check throw.
        if (iconID != 0) {
            builder.setSmallIcon(iconID);
        }


        // A named sound is looked up among the raw resources. When found, its android.resource URI
        // is saved on the notification and used; when not found, the saved URI is cleared, so the
        // defaults below apply.
        if (n.getSoundName() != null) {
            int soundID = getResources().getIdentifier(n.getSoundName(), "raw", this.getPackageName());

            if (soundID != 0) {
                Uri path = Uri.parse("android.resource://" + this.getPackageName()
                        + "/" + soundID);
                n.setSoundUri(path);
                builder.setSound(path);
            } else {
                n.setSoundUri(null);
            }

        }

        // With no sound and no vibration pattern, default sound, vibration and lights are used
        // together with the 0x10 bit. With only a vibration pattern, the default sound and lights
        // are added and the custom vibration is kept. With a sound URI, no defaults are set.
        if (n.getSoundUri() == null && n.getVibrationPattern() == null) {
            builder.setDefaults(
                    Notification.DEFAULT_SOUND |
                            Notification.DEFAULT_VIBRATE |
                            Notification.DEFAULT_LIGHTS |
                            0x10);
        } else if (n.getSoundUri() == null) {
            builder.setDefaults(
                    Notification.DEFAULT_SOUND |
                            Notification.DEFAULT_LIGHTS |
                            0x10);
        }

        return builder.build();
    }

    /**
     * Needs a non-zero icon id and a non-null, non-empty title and message; any other case returns
     * false.
     */
    private boolean checkRequirementsSatisfiedForNotification(int iconID, CustomNotification n) {
        if (iconID == 0) {
            return false;
        }

        if (n.getTitle() == null || n.getTitle().isEmpty() || n.getTitle().equals("")) {
            return false;
        }
        if (n.getMessage() == null || n.getMessage().isEmpty() || n.getMessage().equals("")) {
            return false;
        }

        return true;
    }

    /**
     * Reads the persisted flag rather than the static copy, so it works in a fresh process before
     * setServiceActive runs.
     */
    public void showNotification(Intent intent) {
        if (!isServiceActive(getApplicationContext())) {
            return;
        }

        CustomNotification notificationFromIntent = CustomNotificationFactory.convertNotificationFromIntent(intent);

        // The stored record is the source of truth. An intent whose id differs from the stored id
        // is stale, and it is dropped.
        CustomNotification notification = manager.getNotification(notificationFromIntent.getName());

        if (notification == null || notification.getId() != notificationFromIntent.getId()) {
            return;
        }


        // A non-repeating notification that was already shown only has its alarm cancelled.
        if (notification.getRepeats() <= 0 && notification.wasShowed()) {
            stopScheduledNotification(notification);
            return;
        }

        // The manager decides eligibility by name. When it refuses, the record is marked
        // unscheduled and persisted, so a later send can schedule it again.
        if (canBeShowedFinally(notification.getName())) {
            // The system notification is built from the intent copy but recorded against the
            // stored copy.
            showNotification(notification, buildFrom(notificationFromIntent));
        } else {
            notification.setScheduled(false);

            manager.updateNotificationSentData(
                    notification.getName(),
                    notification.isScheduled(),
                    notification.isActive(),
                    notification.getRepeats(),
                    notification.getTime()
            );
        }
    }

    /**
     * Returns true when the name appears in either the show-later or the show-now list from the
     * store. The first match in each list stops that loop.
     */
    public boolean canBeShowed(String name) {
        Vector<CustomNotification> listInexact = manager.getNotificationsToShowLater();
        Vector<CustomNotification> listExact = manager.getNotificationsToShowNow();
        boolean canBeShowed = false;
        for (int i = 0; i < listInexact.size(); i++) {
            if (listInexact.get(i).getName().equals(name)) {
                canBeShowed = true;
                break;
            }
        }
        for (int i = 0; i < listExact.size(); i++) {
            if (listExact.get(i).getName().equals(name)) {
                canBeShowed = true;
                break;
            }
        }
        Logger.log(TAG, "canBeShowed " + name + " " + canBeShowed);
        return canBeShowed;
    }

    public boolean canBeShowedFinally(String name) {
        boolean canbe = manager.canBeShowedFinally(name);
        Logger.log(TAG, "canBeShowed " + name + " " + canbe);
        return canbe;
    }

    /**
     * notify uses the name as tag and the id as id, so a repeat with the same pair replaces the
     * visible notification.
     */
    public void showNotification(CustomNotification n, Notification notification) {

        // Get the system service
        NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        Logger.log(TAG, "Displaying notification " + n.getName() + " ID:" + n.getId());
        // Send it the system service
        manager.notify(n.getName(), n.getId(), notification);

        // Marking the notification unscheduled and shown, then persisting it, is what makes
        // showNotification(Intent) cancel the next alarm of a non-repeating notification.
        n.setScheduled(false);

        n.setShowed(true);

        this.manager.updateNotification(n);

        // An inactive notification has its repeating alarm cancelled after this last display.
        if (!n.isActive()) {
            stopScheduledNotification(n);
        }

        rescheduleDependencyNotification(n);
    }

    /**
     * For each dependency unlocked by the completed notification, it loads the target and skips it
     * when missing, inactive or already shown. An unscheduled inexact target triggers a full send
     * of the later list, and an unscheduled exact target is sent with the dependency's gap as
     * minimum delay. A scheduled target is cancelled and rescheduled with that gap, or shown at
     * once when no time remains.
     */
    private void rescheduleDependencyNotification(CustomNotification notificationCompleted) {

        // If there are reschedulers then reschedule this notification
        Vector<NotificationDependency> tempList = this.manager.getUnlockedNotificationsBy(notificationCompleted.getName());

        if (tempList.isEmpty()) {
            return;
        }

        for (int i = 0; i < tempList.size(); i++) {

            CustomNotification notification = this.manager.getNotification(tempList.get(i).getNotificationNameID());

            if (notification == null) {
                continue;
            }
            if (!notification.isActive()) {
                continue;
            }
            if (notification.wasShowed()) {
                continue;
            }
            if (!notification.isScheduled()) {
                if (!notification.isExactTime()) {
                    // Sends the whole show-later list, not only this target, and runs once for
                    // each such dependent.
                    SendInexactNotifications();
                } else {
                    if (canBeShowed(notification.getName())) {
                        sendNow(notification, tempList.get(i).getTimeBetween());
                    }
                }
                continue;
            }

            if (notification.isScheduled()) {
                stopScheduledNotification(notification);

                Log.w(TAG, "rescheduleDependencyNotification");

                // The dependency's time gap is the minimum delay. For example, a gap of 10000 ms
                // with 4000 ms left gives 10000.
                long timeToShowNotification = getTimeToShowNotification(notification, tempList.get(i).getTimeBetween());

                if (timeToShowNotification > 0) {

                    notification.setTime(timeToShowNotification);

                    notification.setTimestamp(System.currentTimeMillis());

                    scheduleNotification(notification);
                    Logger.log(TAG, "Scheduled notification to show in " + timeToShowNotification / 1000 + "s");

                } else {
                    showNotification(notification, buildFrom(notification));
                }
            }
        }
    }


    /**
     * Reschedules only when a boot or shutdown flag was stored. Both flags are then cleared, so
     * the next start does not reschedule again.
     */
    private void checkStatus(Intent intent) {
        boolean didRebooted = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("BootCompleted", false);

        boolean didShutDown = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ShutDownReceived", false);

        Logger.log(TAG, "checkStatus: Rebooted: " + didRebooted + " Shutdown: " + didShutDown);


        if (didRebooted || didShutDown) {
            rescheduleNotifications();
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("BootCompleted", false);
        editor.putBoolean("ShutDownReceived", false);
        editor.apply();
    }

    private void rescheduleNotifications() {

        this.manager.rescheduleNotifications();
        Logger.log(TAG, "rescheduled Notifications");
    }

    /**
     * Before API 23 (M) the system list is not read, and an empty vector is returned. A null
     * uniqueMark keeps every posted notification; otherwise only those whose package name equals
     * it are kept. Each one is matched to the store by its system notification id.
     */
    public Vector<CustomNotification> getActiveNotifications(String uniqueMark) {
        Vector<CustomNotification> active = new Vector<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = manager.getActiveNotifications();

            for (int i = 0; i < notifications.length; i++) {
                if (uniqueMark == null || (uniqueMark != null && notifications[i].getPackageName().equals(uniqueMark))) {
                    active.add(this.manager.getNotification(notifications[i].getId()));
                }
            }
        }

        return active;
    }


    /**
     * Using the notification id as request code with FLAG_UPDATE_CURRENT makes a new schedule
     * replace any earlier alarm for the same id and an equal intent. The record is then marked
     * scheduled and persisted.
     */
    private void scheduleNotification(CustomNotification n) {

        Logger.log(TAG, "scheduleNotification: " + n.getName() + "ID: " + n.getId());

        // Create the intent
        Intent notificationIntent = new Intent(NotificationsService.this, NotificationPublisher.class);

        // Add intent configurations
        notificationIntent = CustomNotificationFactory.createIntentForNotification(n, notificationIntent);

        PendingIntent pdi;
        pdi = PendingIntent.getBroadcast(NotificationsService.this, n.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Schedule the notifications
        long timetoShow = n.getTime();
        // Elapsed-clock modes fire at elapsedRealtime plus time; for example, 200000 plus 30000
        // fires at 230000. RTC modes fire at the wall-clock timestamp plus time.
        long now = SystemClock.elapsedRealtime();


        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (realTimeAlarm && !wakeUpAlarm) {
            // A positive repeat count uses an inexact repeating alarm with repeatTime as the
            // interval; otherwise a single alarm is set.
            if (n.getRepeats() > 0) {
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, now + n.getTime(), n.getRepeatTime(), pdi);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, timetoShow + now, pdi);
            }
        } else if (realTimeAlarm && wakeUpAlarm) {
            if (n.getRepeats() > 0) {
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + n.getTime(), n.getRepeatTime(), pdi);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timetoShow + now, pdi);
            }
        } else if (!realTimeAlarm && !wakeUpAlarm) {
            if (n.getRepeats() > 0) {
                long before = n.getTimestamp();
                alarmManager.setInexactRepeating(AlarmManager.RTC, before + n.getTime(), n.getRepeatTime(), pdi);
            } else {
                alarmManager.set(AlarmManager.RTC, n.getTimestamp() + timetoShow, pdi);
            }
        } else if (!realTimeAlarm && wakeUpAlarm) {
            if (n.getRepeats() > 0) {
                long before = n.getTimestamp();
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, before + n.getTime(), n.getRepeatTime(), pdi);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, n.getTimestamp() + timetoShow, pdi);
            }
        }


        n.setScheduled(true);

        this.manager.updateNotification(n);

    }

    /**
     * cancel removes any alarm whose PendingIntent has the same request code and an equal intent
     * to this one. FLAG_UPDATE_CURRENT creates that PendingIntent if none exists.
     */
    private void stopScheduledNotification(CustomNotification n) {

        Logger.log(TAG, "stopScheduledNotification: " + n.getName());


        Intent intent = new Intent(NotificationsService.this, NotificationPublisher.class);

        PendingIntent pdi = PendingIntent.getBroadcast(NotificationsService.this, n.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pdi);
    }

    /**
     * The static flag and the persisted preference are updated together. Deactivating also cancels
     * every scheduled alarm and clears each record's scheduled flag.
     */
    private void setServiceActive(boolean serviceActive) {
        NotificationsService.serviceActive = serviceActive;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTIFICATION_SERVICE_ACTIVE_KEY, NotificationsService.serviceActive);
        editor.apply();

        if (!NotificationsService.serviceActive) {
            stopSchedulingNotifications();
        }
    }

    /**
     * For each notification the store reports as scheduled, cancels its alarm and persists it as
     * unscheduled, keeping its active state, repeats and time.
     */
    public void stopSchedulingNotifications() {

        Vector<CustomNotification> list = this.manager.getScheduledNotifications();
        for (CustomNotification element : list) {
            stopScheduledNotification(element);
            element.setScheduled(false);

            this.manager.updateNotificationSentData(
                    element.getName(),
                    element.isScheduled(),
                    element.isActive(),
                    element.getRepeats(),
                    element.getTime()
            );
        }
    }

    /**
     * Background task started by showInexactNotificationsAsync. It polls until the app stops
     * running, then sends the show-later notifications, and it restarts the service when it ends
     * without success. Its callbacks dispose the outer manager only when the service is no longer
     * started.
     */
    public class WaitToProgramExit extends AsyncTask<String, Void, String> {
        private String result;
        private Context context;
        private boolean isWorking = false;
        public boolean isWorking() {
            return isWorking;
        }

        public WaitToProgramExit(Context context) {
            this.context = context;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);

            if (!serviceStarted) {
                if (manager != null) {
                    manager.dispose();
                    manager = null;
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (!serviceStarted) {
                if (manager != null) {
                    manager.dispose();
                    manager = null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!serviceStarted) {
                if (manager != null) {
                    manager.dispose();
                }
            }

        }


        @Override
        protected String doInBackground(String... args) {

            Logger.log(TAG, "showInexactNotificationsAsync");
            try {
                isWorking = true;


                // Each check sleeps secondsToFindGameState times 1000 ms, 5000 ms with the default
                // value.
                while (Tools.isAppRunning(this.context)) {
                    Thread.sleep(1000 * secondsToFindGameState);
                }

                Logger.log(TAG, "APP closed.");
                SendInexactNotifications();
                Logger.log(TAG, "showInexactNotificationsAsync task closed");
                result = "Executed";

            } catch (InterruptedException e) {
                taskStarted = false;
                isWorking = false;
                Logger.log(TAG, "showInexactNotificationsAsync task interrupted!! " + e.getMessage());
                result = "Interrupted";
            } catch (IllegalStateException e) {
                Logger.log(TAG, "IllegalStateException: " + e.getMessage());
                result = "Interrupted";
            } catch (RuntimeException e) {
                Logger.log(TAG, "RuntimeException: " + e.getMessage());
                result = "Interrupted";
            } finally {
                // The flags are cleared on every exit. An unfinished run while the service is
                // stopped restarts it: through a scheduled job on API 26 (O) and later, or through
                // startService on older versions.
                taskStarted = false;
                isWorking = false;
                if (!result.equals("Executed") && !serviceStarted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.i("JobScheduler", "NotificationsService - scheduleJob");
                        Util.scheduleJob(context, new StartServiceAfterReboot(this.context));
                    } else {
                        Log.i("JobScheduler", "NotificationsService - startService");
                        NotificationsService.this.startService(new StartServiceAfterReboot(this.context));

                    }
                }
            }
            return result;
        }
    }

}
