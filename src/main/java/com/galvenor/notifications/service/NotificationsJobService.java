/*
 * Turns job extras into commands that change stored notification state, then posts the
 * notifications that are due. onStartJob copies the job's extras into an Intent, and
 * receiveCommands dispatches it by action to handlers that work on the NotificationsManager
 * created in onCreate. Most commands end by sending pending notifications.
 * SendExactTimeNotification either posts a notification at once or schedules a job that carries
 * ShowNowDelayedNotificationAction and the notification's NAME. When that job runs,
 * showNotification(Intent) posts the notification and reschedules the notifications that depend on
 * it. The static serviceActive flag mirrors a SharedPreferences entry, and every send path checks
 * either the flag or the preference.
 */
package com.galvenor.notifications.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.galvenor.notifications.Jobs.Util;
import com.galvenor.notifications.common.CustomNotification;
import com.galvenor.notifications.common.CustomNotificationFactory;
import com.galvenor.notifications.common.Logger;
import com.galvenor.notifications.common.NotificationDependency;
import com.galvenor.notifications.common.NotificationDependencyFactory;
import com.galvenor.notifications.common.Tools;
import com.galvenor.notifications.common.intent.ServiceActionsFilters;
import com.galvenor.notifications.common.intent.ShowNotificationActivedByTimerIntent;
import com.galvenor.notifications.common.intent.StartServiceAfterReboot;
import com.galvenor.notifications.common.receivers.NotificationPublisher;
import com.galvenor.notifications.storage.NotificationsManager;
import com.galvenor.notifications.wrapper.AbstractNotificationsWrapper;

import java.util.List;
import java.util.Vector;

@RequiresApi(api = Build.VERSION_CODES.M)
public class NotificationsJobService extends JobService {
    /**
     * Static, so it is shared by every instance of the service. onDestroy resets it, onStartJob
     * reads it for logging, and WaitToProgramExit reads it to decide whether to dispose the
     * manager or restart the service.
     */
    private static boolean serviceStarted = false;
    /**
     * Set while a WaitToProgramExit task runs. While it is true, onDestroy keeps the manager alive
     * for the task, and the task's finally block clears it.
     */
    private static boolean taskStarted = false;
    /**
     * In-memory copy of the NOTIFICATION_SERVICE_ACTIVE preference. onCreate loads it and
     * setServiceActive writes it. sendNotificationsWaitingToSendNow, sendNow and
     * SendInexactNotifications do nothing while it is false.
     */
    private static boolean serviceActive = false;
    public static final String TAG = "JobService";
    private static final String NOTIFICATION_SERVICE_ACTIVE_KEY = "NOTIFICATION_SERVICE_ACTIVE";
    /**
     * The same channel id in every process, so createChannels updates one channel and the user's
     * settings for it stay.
     */
    public static final String CHANNEL_ID = "ANDROID_CHANNEL";
    /**
     * 1 * 60 * 1000 = 60,000 milliseconds.
     */
    private static final int ONE_MIN = 1 * 60 * 1000;
    public static final String CHANNEL_NAME = "ANDROID CHANNEL";
    private static final int JOB_ID=1;
    /**
     * Holds the parameters of the most recent job this service started.
     */
    private static JobParameters _mParams=null;
    private static int sendNotificationID=1;
    /**
     * Polling interval of WaitToProgramExit, in seconds. It is multiplied by 1000 before sleeping,
     * so 5 gives 5,000 ms between checks.
     */
    private static long secondsToFindGameState=5;
    /**
     * A single task reference shared by every instance of the service.
     */
    private static WaitToProgramExit task = null;

    /**
     * Storage access for notifications and dependencies. It is created in onCreate and disposed in
     * onDestroy, unless an async task still needs it.
     */
    private NotificationsManager manager = null;

    @Override
    public boolean onStartJob(JobParameters params) {
        // This block only logs. The extras are read again below when they are copied.
        if(params.getExtras().get("action")!=null && params.getExtras().get("NAME")!=null) {
            Object action = params.getExtras().get("action");
            Object name = params.getExtras().get("NAME");
            Log.i("JobScheduler", "NotificationsJobService OnStartJob (" + params.getJobId() + ") for " + name + ": " + action);
        }
        else if(params.getExtras().get("action")!=null){
            Object action = params.getExtras().get("action");
            Log.i("JobScheduler", "NotificationsJobService OnStartJob (" + params.getJobId() + "): " + action);
        }
        else Log.i("JobScheduler", "NotificationsJobService OnStartJob (" + params.getJobId() + "): NULL");

        // Kept in a static field, so the next job overwrites it.
        _mParams=params;
        // Copy the job extras into an intent so the command handlers can read them
        Intent serviceIntent = new Intent();
        Bundle bundle = new Bundle();
        // Example: extras {action: "X", NAME: "n", ID: 3} give an Intent whose action is "X", with
        // NAME and ID in its extras. Any value whose type is not listed below, such as a float, is
        // dropped without notice.
        if(params.getExtras()!=null) {
            for (String key : params.getExtras().keySet()) {
                Object value = null;
                // A null value stays null and matches none of the instanceof checks, so a key with
                // a null value does not reach the Intent.
                if (params.getExtras().get(key) != null)
                    value = params.getExtras().get(key);
                // The action key is matched ignoring case and becomes the Intent action instead of
                // an extra. The cast means that key must hold a String.
                if (key.compareToIgnoreCase("action") == 0)
                    serviceIntent.setAction((String) value);
                else {
                    if (value instanceof long[])
                        bundle.putLongArray(key, (long[]) value);
                    else if (value instanceof Long)
                        bundle.putLong(key, (Long) value);
                    else if (value instanceof int[])
                        bundle.putIntArray(key, (int[]) value);
                    else if (value instanceof Integer)
                        bundle.putInt(key, (Integer) value);
                    else if (value instanceof double[])
                        bundle.putDoubleArray(key, (double[]) value);
                    else if (value instanceof Double)
                        bundle.putDouble(key, (Double) value);
                    else if (value instanceof boolean[])
                        bundle.putBooleanArray(key, (boolean[]) value);
                    else if (value instanceof Boolean)
                        bundle.putBoolean(key, (Boolean) value);
                    else if (value instanceof String[])
                        bundle.putStringArray(key, (String[]) value);
                    else if (value instanceof String)
                        bundle.putString(key, (String) value);
                    else if (value instanceof Bundle)
                        bundle.putBundle(key, (Bundle) value);
                }
            }
        }
        // The Intent carries only the copied extras and has no component. The handlers read it as
        // data and do not use it to start anything.
        serviceIntent.putExtras(bundle);

        if(!serviceStarted) Logger.log(TAG,"Initializing service...");
        else Logger.log(TAG,"The service is currently running, receiving new intent..");

        // All handling runs synchronously inside onStartJob, which is why returning false right
        // after is correct: no work is left running for the job.
        receiveCommands(serviceIntent);
        // Return false to signal to the system that this job is complete.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Because onStartJob reports the job as finished when it returns, the system has no
        // running job here to stop.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the persisted active flag, so the static copy matches what setServiceActive last
        // stored, even in a new process.
        if(manager==null) {
            Logger.log("Notifications", "On Create. Library Version: 0.5.398 (398)");
            manager = new NotificationsManager(getApplicationContext());
            serviceActive = isServiceActive(getApplicationContext());
        }
        // Runs on every create, before any command is handled, over the notifications the manager
        // stores as scheduled.
        recoveryFromCrash();
        // Channels exist only from Android O. buildFrom posts to CHANNEL_ID on those versions, so
        // the channel must exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    @Override
    public void onDestroy() {
        // While the async task runs, the manager is left for it. The task's cancel handlers
        // dispose it later.
        if(!taskStarted) {
            manager.dispose();
            manager = null;
        }
        // Cleared on destroy so that a later onStartJob logs initialization again.
        serviceStarted = false;
        Logger.log("JobService", "service done");
    }

    private void recoveryFromCrash(){
        Vector<CustomNotification> list = manager.getScheduledNotifications();
        boolean result = true;
        for (int i = 0; i < list.size(); i++) {
            if(!isAlarmWorking(list.get(i))){
                scheduleNotification(list.get(i));
                result = false;
            }
        }
        Logger.log(TAG,"Everything is fine?: "+result);
    }

    /**
     * A null action only sends pending notifications. DeActivate returns early so nothing is sent
     * after deactivation. ShowNowDelayed returns early so that only the one timed notification is
     * handled. An unknown action falls to default and still sends pending notifications.
     */
    private void receiveCommands(Intent intent) {
        String action = intent.getAction();
        Logger.log(TAG,"Action: "+action);
        if (action == null) {
            sendNotificationsWaitingToSendNow();
            SendInexactNotifications();
        } else {
            Logger.log(TAG, "Action service arrived: " + action);
            switch (action) {
                case ServiceActionsFilters.ConfigureServiceAction:
                    this.configureService(intent);
                    break;
                case ServiceActionsFilters.ActivateServiceAction:
                    this.setServiceActive(true);
                    break;
                case ServiceActionsFilters.DeActivateServiceAction:
                    this.setServiceActive(false);
                    return;
                case ServiceActionsFilters.AddNotificationAction:
                    this.addNotification(intent);
                    break;
                case ServiceActionsFilters.RemoveNotificationAction:
                    this.removeNotification(intent);
                    break;
                case ServiceActionsFilters.AddNotificationDependencyAction:
                    this.addNotificationDependency(intent);
                    break;
                case ServiceActionsFilters.RemoveNotificationDependencyAction:
                    this.removeNotificationDependency(intent);
                    break;
                case ServiceActionsFilters.DeActivateNotificationAction:
                    this.deactivateNotification(intent);
                    break;
                case ServiceActionsFilters.UpdateNotificationAction:
                    this.updateNotification(intent);
                    break;
                case ServiceActionsFilters.ShowNowDelayedNotificationAction:
                    this.showNotification(intent);
                    return;
                case ServiceActionsFilters.StartServiceAfterReboot:
                    this.checkStatus(intent);
                    break;
                default:
                    break;
            }

            // Runs after every command that does not return early, so added or updated
            // notifications that are already due go out in the same job.
            sendNotificationsWaitingToSendNow();
            SendInexactNotifications();
        }
    }

    /**
     * Each due item is passed with a minimum delay of 0. SendExactTimeNotification then posts it
     * if its time has passed, or schedules the remaining time.
     */
    private void sendNotificationsWaitingToSendNow(){
        if(!serviceActive) return;
        Vector<CustomNotification> list = manager.getNotificationsToShowNow();
        for (int i=0;i<list.size();i++) {
            CustomNotification item = list.get(i);
            if(item != null){
                SendExactTimeNotification(item, 0);
            }
        }
    }

    /**
     * The time argument acts as a minimum delay. Callers in this class pass the dependency's time
     * between notifications.
     */
    private void sendNow(CustomNotification notification, long time) {
        if(serviceActive) {
            if(notification != null){
                SendExactTimeNotification(notification, time);
            }
        }
    }

    @Deprecated
    private void showInexactNotificationsAsync(){
        if(!taskStarted) {
            taskStarted = true;
            if(task!=null && task.getStatus().equals(AsyncTask.Status.FINISHED)) {
                task = null;
            }
            if (task == null) {
                task = new WaitToProgramExit(this);
                task.execute("", "");
            }
            else if(!task.isWorking()) {
                task.cancel(true);
                task = null;
                task = new WaitToProgramExit(this);
                task.execute("", "");
            }
        }
    }

    /**
     * Builds the intent for this notification and reports the alarm as working.
     */
    public boolean isAlarmWorking(CustomNotification notification) {

        CustomNotificationFactory.createIntentForNotification(notification, new Intent(this, NotificationPublisher.class));
        Logger.log(TAG, "alarm is " + "" + " working...");

        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log(TAG,"Task Removed!");
        Intent intent = null;
        try {
            intent = new StartServiceAfterReboot(getApplicationContext());
            intent.setPackage(getPackageName());
        }catch(Exception e){
            Log.e("TAG", e.getMessage());
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Each notification meant for later is passed with a minimum delay of 0.
     * SendExactTimeNotification schedules it for its remaining time, or posts it if that time has
     * passed.
     */
    public void SendInexactNotifications(){
        if(serviceActive) {
            Vector<CustomNotification> list = manager.getNotificationsToShowLater();
            if (list.isEmpty()) {
                Logger.log(TAG, "No scheduled notifications to show");
            } else {
                for (int i = 0; i < list.size(); i++) {
                    CustomNotification item = list.get(i);
                    SendExactTimeNotification(item, 0);
                    Logger.log(TAG, "showInexactNotificationsAsync " + item.getName());
                }
            }
        }
    }
    //region Receive Commands
    private void configureService(Intent intent) {

    }

    /**
     * contains returns -1 for an unknown notification and the stored id otherwise. A known one
     * keeps its id and has its pending job cancelled when the id is positive, so a changed time
     * does not also fire the old job. An id of 0 skips the cancel.
     */
    private void addNotification(Intent intent) {
        CustomNotification notification = CustomNotificationFactory.convertNotificationFromIntent(intent);
        int id = manager.contains(notification);
        if (id != -1) {
            notification.setId(id);
            if(id>0)stopScheduledNotification(notification);
            manager.updateNotification(notification);
        } else manager.addNotification(notification);
    }

    /**
     * The stored entry is not deleted. Its pending jobs are cancelled by name, and its sent data
     * is updated by name with two false flags.
     */
    private void removeNotification(Intent intent) {
        CustomNotification notification = CustomNotificationFactory.convertNotificationFromIntent(intent);
        int id = manager.contains(notification);
        notification.setId(id);
        stopScheduledNotification(notification);
        notification.setActive(false);
        manager.updateNotificationSentData(notification.getName(), false, false);
    }

    /**
     * Parses the dependency from the Intent extras and hands it straight to storage.
     */
    private void addNotificationDependency(Intent intent) {
        NotificationDependency dependency = NotificationDependencyFactory.convertNotificationFromIntent(intent);
        manager.addNotificationDependency(dependency);
    }

    /**
     * Parses the dependency the same way as when adding, so removal matches whatever storage
     * compares on.
     */
    private void removeNotificationDependency(Intent intent) {
        NotificationDependency dependency = NotificationDependencyFactory.convertNotificationFromIntent(intent);
        manager.removeNotificationDependency(dependency);
    }

    /**
     * Pending jobs are cancelled by name before the stored active flag is cleared by id, so no job
     * already queued can show it later.
     */
    private void deactivateNotification(Intent intent) {
        //desactiva una notificación
        CustomNotification notification = CustomNotificationFactory.convertNotificationFromIntent(intent);
        int id = manager.contains(notification);
        notification.setId(id);
        stopScheduledNotification(notification);
        manager.setNotificationsActive(notification.getId(), false);
    }

    /**
     * Same path as adding: contains decides whether the stored entry is updated or a new one is
     * inserted.
     */
    private void updateNotification(Intent intent) {
        addNotification(intent);
    }

    /**
     * The notification is built first, so one that fails the icon, title or message checks is
     * neither posted nor scheduled.
     */
    public void SendExactTimeNotification(CustomNotification notification, long time) {
        Notification _notification;
        try {
            _notification = buildFrom(notification);
        } catch (RuntimeException e) {
            // One notification that cannot be built is skipped, so the others are still sent.
            Logger.log(TAG, e.getMessage() + " " + notification.getName());
            return;
        }
        // Example: time 60,000 ms, timestamp now - 20,000, time argument 0. The difference is
        // 40,000, so the notification is scheduled in 40 s with time 40,000 and timestamp now.
        // When the job fires, the difference comes out at about 0.
        long timeToShow = getTimeToShowNotification(notification,time);
        // Zero or less means the due moment has passed, so the notification is posted right away
        // instead of scheduled.
        if(timeToShow>0){
            notification.setTime(timeToShow);
            notification.setTimestamp(System.currentTimeMillis());
            scheduleNotification(notification);
            Logger.log(TAG, "Scheduled notification to show in " + (timeToShow / 1000) + "s");
        }else{
            showNotification(notification, _notification);
        }
    }

    /**
     * The due moment is timestamp + time. The result is the time left until then, raised to at
     * least timebetween. Example: timestamp 1,000, time 5,000, now 4,000 gives 2,000; with
     * timebetween 3,000 the result is 3,000. An overdue notification with timebetween 0 gives 0
     * and is shown at once.
     */
    public long getTimeToShowNotification(CustomNotification notification, long timebetween){
        long now = System.currentTimeMillis();
        long dif = notification.getTime() + notification.getTimestamp() - now;
        long timeToShow = Math.max(timebetween, dif);
        Logger.log(TAG, "rescheduleDependencyNotification for:"+ notification.getName() +" | now: " + now + " | ExtraTime: " + timebetween + " | TimeToShow: " + (timeToShow / 1000) + "s | oldTimestamp: "+notification.getTimestamp());
        return timeToShow;
    }

    /**
     * Resolves the icon, checks the required fields, builds the tap intent and builds the platform
     * notification. As side effects it may assign and store the id, and it sets or clears the
     * sound URI on the passed notification.
     */
    private Notification buildFrom(CustomNotification notification) {

        String iconDrawablePath;
        // An empty name, or "-", selects the default icon name.
        if (notification.getIconName() != null && !notification.getIconName().isEmpty() && !notification.getIconName().equals("-"))
            iconDrawablePath = notification.getIconName();
        else iconDrawablePath = "ic_launcher_round";
        int iconIdentifier;
        try {
            // getIdentifier returns 0 when nothing matches, so the 0 check below supplies the
            // fallback icon in that case.
            iconIdentifier = getResources().getIdentifier(iconDrawablePath, "drawable", getPackageName());
        } catch (Exception e) {
            iconIdentifier = getResources().getIdentifier("app_icon", "drawable", getPackageName());
        }
        // If app_icon is also absent, the identifier stays 0 and the requirements check rejects
        // the notification.
        if (iconIdentifier == 0) iconIdentifier = getResources().getIdentifier("app_icon", "drawable", getPackageName());

        // A missing icon, title or message throws instead of posting an incomplete notification.
        // SendExactTimeNotification catches this and skips the notification.
        if (!checkRequirementsSatisfiedForNotification(iconIdentifier, notification))
            throw new RuntimeException("Required resources missing for notifications!!");

        String title = notification.getTickerText();
        String contentTitle = notification.getTitle();
        String contentText = notification.getMessage();

        Intent myIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // An id of 0 means none has been assigned yet. The stored id is looked up and saved by
        // name so that later posts and PendingIntents use it.
        if (notification.getId() == 0) {
            notification.setId(manager.contains(notification));
            manager.updateNotificationId(notification.getName(), notification.getId());
        }

        myIntent.setType("text/plain");
        // Lets the launched activity tell which notification opened it.
        myIntent.putExtra(AbstractNotificationsWrapper.OnStartActivityNotificationNameArgument, notification.getName());
        // Reuses the activity if it is already on top instead of stacking a new one.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id is the request code. PendingIntent matching ignores extras, so with
        // one shared code FLAG_UPDATE_CURRENT would let each notification overwrite the name extra
        // of the others.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification.getId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only the pre-O builder applies this priority. On O and later, the channel's importance
        // controls it.
        int priority = notification.getPriorityInt();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this.getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(title)
                    .setColor(notification.getColor())
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setGroup(this.getApplicationContext().getApplicationInfo().name)
                    .setContentIntent(pendingIntent);
            // After the requirements check this is always non-zero.
            if (iconIdentifier != 0) builder.setSmallIcon(iconIdentifier);
            // Looks the sound up by name in res/raw. If found, it is stored on the notification as
            // an android.resource URI; otherwise the stored URI is cleared, so the defaults below
            // apply.
            if (notification.getSoundName() != null) {
                int res = getResources().getIdentifier(notification.getSoundName(), "raw", this.getPackageName());
                if (res != 0) {
                    Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + res);
                    notification.setSoundUri(uri);
                    builder.setSound(uri);
                } else notification.setSoundUri(null);
            }

            // The defaults mask is 23 when there is neither sound nor vibration pattern, 21 when
            // only a vibration pattern is given, and left unset when a sound was found.
            if (notification.getSoundUri() == null && notification.getVibrationPattern() == null)
                builder.setDefaults(23);
            else if (notification.getSoundUri() == null) {
                builder.setDefaults(21);
            }
            return builder.build();
        } else {
            // Before O there are no channels, so the compat builder gets the vibration pattern and
            // priority directly.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(title)
                    .setVibrate(notification.getVibrationPattern())
                    .setColor(notification.getColor())
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setGroup(this.getApplicationContext().getApplicationInfo().name)
                    .setPriority(priority)
                    .setContentIntent(pendingIntent);
            if (iconIdentifier != 0) builder.setSmallIcon(iconIdentifier);
            if (notification.getSoundName() != null) {
                int res = getResources().getIdentifier(notification.getSoundName(), "raw", this.getPackageName());
                if (res != 0) {
                    Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + res);
                    notification.setSoundUri(uri);
                    builder.setSound(uri);
                } else notification.setSoundUri(null);
            }

            // Same defaults choice as the O branch: 23 with no sound and no pattern, 21 with a
            // pattern but no sound.
            if (notification.getSoundUri() == null && notification.getVibrationPattern() == null)
                builder.setDefaults(23);
            else if (notification.getSoundUri() == null) {
                builder.setDefaults(21);
            }
            return builder.build();
        }
    }

    /**
     * The icon must resolve to a non-zero id and the title and message must be non-empty. The
     * ticker text is not checked.
     */
    private boolean checkRequirementsSatisfiedForNotification(int iconIdentifier, CustomNotification notification) {
        if (iconIdentifier == 0) return false;
        if (notification.getTitle() == null || notification.getTitle().isEmpty() || notification.getTitle().equals(""))
            return false;
        if (notification.getMessage() == null || notification.getMessage().isEmpty() || notification.getMessage().equals(""))
            return false;

        //notification requirements are satisfied
        return true;
    }

    /**
     * Handles a timed job firing. It reads the persisted active flag rather than the static copy.
     * It acts only when a stored notification has the same name and id, so a job left from an
     * older id does nothing.
     */
    public void showNotification(Intent intent){
        //muestra una notificación
        if(!isServiceActive(this.getApplicationContext())) return;
        CustomNotification notification = CustomNotificationFactory.convertNotificationFromIntent(intent);
        CustomNotification savedNotification = manager.getNotification(notification.getName());
        if(savedNotification!=null && savedNotification.getId() == notification.getId()){
            // A non-repeating notification that was already shown is finished, so any job still
            // pending for it is cancelled instead of posting it again.
            if(savedNotification.getRepeats()<=0 && savedNotification.wasShowed()){
                stopScheduledNotification(savedNotification);
            }else {
                // The posted notification is built from the job's copy, while the shown state is
                // recorded on the stored copy.
                if(canBeShowedFinally(savedNotification.getName())) showNotification(savedNotification,buildFrom(notification));
                else{
                    // When storage refuses to show it, the notification is only marked unscheduled
                    // and its sent data is saved. Nothing is posted.
                    savedNotification.setScheduled(false);
                    manager.updateNotificationSentData(savedNotification.getName(),savedNotification.isScheduled(),savedNotification.isActive(),savedNotification.getRepeats(),savedNotification.getTime());
                }
            }
        }
    }

    /**
     * True when the name is in either the show-later list or the show-now list. Each list is
     * scanned linearly and stops at the first match.
     */
    public boolean canBeShowed(String name){
        Vector<CustomNotification> listShowLater = manager.getNotificationsToShowLater();
        Vector<CustomNotification> listShowNow = manager.getNotificationsToShowNow();
        boolean result = false;
        for (int i=0;i<listShowLater.size();i++) {
            if (listShowLater.get(i).getName().equals(name)){
                result = true;
                break;
            }
        }
        for (int i=0;i<listShowNow.size();i++) {
            if (listShowNow.get(i).getName().equals(name)) {
                result = true;
                break;
            }
        }
        Logger.log(TAG, "canBeShowed "+ name + " " +result);
        return result;
    }

    /**
     * Storage decides this. The result is only logged here.
     */
    public boolean canBeShowedFinally(String name){
        boolean result = manager.canBeShowedFinally(name);
        Logger.log(TAG, "canBeShowed "+ name + " " +result);
        return result;
    }


    /**
     * Posting with tag = name and the notification id means a later post with the same pair
     * replaces this one instead of adding a second.
     */
    @SuppressWarnings("all")
    public void showNotification(CustomNotification customNotification, Notification notification){

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.log(TAG, "Displaying notification " + customNotification.getName() + " ID:" + customNotification.getId());
        notificationManager.notify(customNotification.getName(), customNotification.getId(), notification);
        // The shown state is saved before dependents are processed, so a notification that depends
        // on this one sees it as shown.
        customNotification.setScheduled(false);
        customNotification.setShowed(true);
        manager.updateNotification(customNotification);
        // An inactive notification gets no further timed jobs after this showing.
        if(!customNotification.isActive()) stopScheduledNotification(customNotification);
        rescheduleDependencyNotification(customNotification);
    }

    /**
     * Handles each dependency unlocked by the notification just shown. Inactive or already shown
     * dependents are skipped. An unscheduled exact one is sent with the dependency's time between
     * notifications as its minimum delay. An unscheduled inexact one triggers a send of every
     * show-later notification. A scheduled one has its job cancelled and is rescheduled. Example:
     * time between 600,000 ms and 120,000 ms left gives a new delay of 600,000 ms.
     */
    private void rescheduleDependencyNotification(CustomNotification notificationShowed) {
        Vector<NotificationDependency> unlockedNotifications = manager.getUnlockedNotificationsBy(notificationShowed.getName());
        if (unlockedNotifications.isEmpty()) return;
        for (int i = 0; i < unlockedNotifications.size(); i++) {
            CustomNotification notification = manager.getNotification(unlockedNotifications.get(i).getNotificationNameID());
            if (notification != null) {
                if (!notification.isActive() || notification.wasShowed())continue;
                if (!notification.isScheduled()) {
                    if (notification.isExactTime()) {
                        if (canBeShowed(notification.getName()))
                            sendNow(notification, unlockedNotifications.get(i).getTimeBetween());
                    }
                     /*
                        se debe hacer enviado el inexacto
                        ahora
                      */
                    else {
                        // This sends every notification meant for later, not only this dependent,
                        // and it runs once for each inexact dependent in the loop.
                        SendInexactNotifications();
                    }
                }
                 /*
                    cancela la notificación actual
                    y le pone una nueva, usando la
                    nueva fecha desde que se mostro
                    la anterior
                  */ else if (notification.isScheduled()) {
                    // The old job is cancelled first, so only the new schedule stays pending for
                    // this name.
                    stopScheduledNotification(notification);
                    Log.w(TAG,"rescheduleDependencyNotification");
                    long timeToShow = getTimeToShowNotification(notification,unlockedNotifications.get(i).getTimeBetween());
                    if(timeToShow>0) {
                        notification.setTime(timeToShow);
                        notification.setTimestamp(System.currentTimeMillis());
                        scheduleNotification(notification);
                        Logger.log(TAG, "Scheduled notification to show in " + (timeToShow / 1000) + "s");
                    } else showNotification(notification, buildFrom(notification));
                }
            }
        }
    }

    /**
     * Reschedules through storage if either the boot flag or the shutdown flag is set. Both flags
     * are cleared afterwards in every case, so a repeated call with no new boot or shutdown does
     * not reschedule again.
     */
    private void checkStatus(Intent intent) {
        //first check if boot waas completed
        boolean bootCompleted = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("BootCompleted", false);
        boolean applicationClosed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ShutDownReceived", false);
        Logger.log(TAG,"checkStatus: Rebooted: "+bootCompleted+ " Shutdown: " +applicationClosed);
        if (bootCompleted || applicationClosed) {
            rescheduleNotifications();
        }
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        preferences.putBoolean("BootCompleted", false);
        preferences.putBoolean("ShutDownReceived", false);
        // apply writes the cleared flags asynchronously.
        preferences.apply();
    }

    private void rescheduleNotifications() {
        manager.rescheduleNotifications();
        Logger.log(TAG,"rescheduled Notifications");
    }

    /**
     * With a null packageName every active status-bar notification is mapped. Otherwise only those
     * whose package matches are mapped. Each is looked up in storage by its posted id.
     */
    public Vector<CustomNotification> getActiveNotifications(String packageName) {
        Vector<CustomNotification> list = new Vector<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (int i=0;i<notifications.length;i++) {
                if(packageName==null || (packageName!=null && notifications[i].getPackageName().equals(packageName))) {
                    list.add(manager.getNotification(notifications[i].getId()));
                }
            }
        }
        return list;
    }

    /**
     * The notification's data is placed in an Intent with the ShowNowDelayed action. Its extras
     * are then copied into the timer intent handed to Util.scheduleJob. stopScheduledNotification
     * matches pending jobs by the action and NAME extras, and onStartJob turns them back into a
     * command. The notification is marked scheduled and saved afterwards.
     */
    private void scheduleNotification(CustomNotification notification){
        Logger.log(TAG,"scheduleNotification: " +notification.getName()+"ID: "+notification.getId());
        Intent intent = CustomNotificationFactory.createIntentForNotification(notification, new Intent(this, NotificationPublisher.class));
        intent.setAction(ServiceActionsFilters.ShowNowDelayedNotificationAction);
        PendingIntent.getBroadcast(this,notification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        ShowNotificationActivedByTimerIntent showNotificationIntent = new ShowNotificationActivedByTimerIntent(getApplicationContext());
        CustomNotificationFactory.copyIntentExtras(intent,showNotificationIntent);
        Util.scheduleJob(getApplicationContext(),showNotificationIntent);
        notification.setScheduled(true);
        manager.updateNotification(notification);
    }

    /**
     * Scans every pending job of this app and cancels those whose action extra equals
     * ShowNowDelayed and whose NAME extra equals the notification's name, both ignoring case. The
     * stored scheduled flag is left for callers to update.
     */
    private void stopScheduledNotification(CustomNotification notification) {
        Logger.log(TAG, "stopScheduledNotification: " +notification.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JobScheduler jobScheduler = getApplicationContext().getSystemService(JobScheduler.class);
            List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : jobInfoList) {
                if(jobInfo.getExtras().get("action") != null && ServiceActionsFilters.ShowNowDelayedNotificationAction.compareToIgnoreCase((String) jobInfo.getExtras().get("action"))==0){
                    if(jobInfo.getExtras().get("NAME") != null && notification.getName().compareToIgnoreCase((String) jobInfo.getExtras().get("NAME"))==0){
                        Log.i("JobScheduler","NotificationsJobService - Job stopped: "+jobInfo.getExtras().get("NAME"));
                        jobScheduler.cancel(jobInfo.getId());
                    }
                }
            }
        }
    }

    /**
     * The static flag and the preference are updated together, so isServiceActive and the
     * in-memory checks agree. Deactivating also cancels every scheduled job. Activating schedules
     * nothing here; receiveCommands sends pending notifications right after.
     */
    private void setServiceActive(boolean serviceActive) {
        NotificationsJobService.serviceActive = serviceActive;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(NOTIFICATION_SERVICE_ACTIVE_KEY, NotificationsJobService.serviceActive).apply();
        if(!NotificationsJobService.serviceActive) {
            stopSchedulingNotifications();
        }
    }

    public static boolean isServiceActive(Context context) {
        // Defaults to false when nothing is stored, so nothing is sent until an activate command
        // arrives.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_SERVICE_ACTIVE_KEY, false);

    }

    /**
     * Cancels the pending jobs of each stored scheduled notification and saves it as unscheduled
     * with its other sent data unchanged.
     */
    public void stopSchedulingNotifications() {
        Vector<CustomNotification> list = manager.getScheduledNotifications();
        for (CustomNotification notification : list) {
            stopScheduledNotification(notification);
            notification.setScheduled(false);
            manager.updateNotificationSentData(notification.getName(), notification.isScheduled(), notification.isActive(), notification.getRepeats(), notification.getTime());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels() {

        // Importance is high on the fixed channel id. Recreating the same id updates its
        // settings.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The system NotificationManager. This local shadows the storage field of the same name.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
    }
    //endregion
    private void SendTestNotification() {
        int iconIdentifier;
        try {
            iconIdentifier = getResources().getIdentifier("ic_stat_notify_msg", "drawable", getPackageName());
        } catch (Exception e) {
            iconIdentifier = getResources().getIdentifier("app_icon", "drawable", getPackageName());
        }
        String title = "test ticker";
        String contentTitle = "test notif";
        String contentText = "test notif content";
        long mTimestamp = System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);
        int notificationId = 2;
        String mNotificationTag = "test notification";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(iconIdentifier)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(title)
                .setWhen(mTimestamp)
                .setNumber(notificationId)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(mNotificationTag, notificationId, builder.build());
    }



    /**
     * A non-static inner class, so it can call SendInexactNotifications and reach the outer
     * service's manager. It polls until the app is no longer running, sends the notifications
     * meant for later, and restarts the service when the run did not complete.
     */
    public class WaitToProgramExit extends AsyncTask<String, Void, String> {
        private String result;
        private Context context;
        /**
         * True only while doInBackground runs. showInexactNotificationsAsync checks it to replace
         * a stalled task.
         */
        private boolean isWorking= false;
        public boolean isWorking() {
            return isWorking;
        }
        public WaitToProgramExit(Context context)
        {
            this.context=context;
        }

        /**
         * Disposes storage only when the service is not started, since onDestroy skipped disposal
         * while the task ran.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            if(!serviceStarted && manager != null) {
                manager.dispose();
                manager = null;
            }
        }

        /**
         * Same cleanup for the cancel callback that takes no result.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(!serviceStarted && manager != null) {
                manager.dispose();
                manager = null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after a normal finish.
            if(!serviceStarted && manager != null) manager.dispose();
        }

        @Override
        protected String doInBackground(String... arg) {

            Logger.log(TAG, "showInexactNotificationsAsync");
            try {
                isWorking = true;
                // Checks every secondsToFindGameState * 1000 ms, 5,000 ms by default, and leaves
                // the loop once the app is no longer running.
                while(Tools.isAppRunning(context)){
                    Thread.sleep(secondsToFindGameState * 1000);
                }
                Logger.log(TAG, "APP closed.");
                // Runs on the background thread, so sending uses the outer service's storage from
                // off the main thread.
                SendInexactNotifications();
                Logger.log(TAG, "showInexactNotificationsAsync task closed");
                result="Executed";
            } catch (InterruptedException e) {
                taskStarted=false;
                isWorking=false;
                Logger.log(TAG, "showInexactNotificationsAsync task interrupted!! "+e.getMessage());
                result="Interrupted";
            }
            catch (IllegalStateException e){
                Logger.log(TAG, "IllegalStateException: "+e.getMessage());
                result="Interrupted";
            }
            catch (RuntimeException e){
                Logger.log(TAG, "RuntimeException: "+e.getMessage());
                result="Interrupted";
            }
            finally {
                // Always cleared, so a later call can start a new task.
                taskStarted=false;
                isWorking=false;
                // A result other than "Executed" means the wait was interrupted or failed. When
                // the service is not started, a restart is requested: through a job on O and
                // later, and with startService before that.
                if(!result.equals("Executed") && !serviceStarted) { //la tarea no se completo, o interrumpió. se vuelve a llamar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.i("JobScheduler","NotificationsService - scheduleJob");
                        Util.scheduleJob(context, new StartServiceAfterReboot(context));
                    }else{
                        Log.i("JobScheduler","NotificationsService - startService");
                        NotificationsJobService.this.startService(new StartServiceAfterReboot(context));
                    }
                }
            }
            return result;
        }
    }
}
