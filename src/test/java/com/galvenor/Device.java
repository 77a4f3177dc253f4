package com.galvenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvenor.notifications.service.NotificationsJobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part under Robolectric: it fires alarms, runs the services that were started
 * and the jobs that were scheduled, and lets the main thread and background tasks finish.
 */
public class Device {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread's messages until the condition holds, for at most five seconds. */
    public static boolean until(BooleanSupplier condition) {
        // 500 rounds with a 10 ms sleep give the five-second cap. The condition is checked after
        // each idle, so a condition that already holds returns after one round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                // The sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Lets background tasks and the main thread settle. */
    public static void settle() {
        // 30 rounds of 10 ms is about 300 ms. There is no condition here, so the loop never stops
        // early.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The alarm whose PendingIntent targets the receiver, or null, once pending broadcasts are delivered. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Idle first, so broadcasts that arm alarms have run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent names no component, such as action-only intents, are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    /** Fires the receiver's alarm as the device does, then runs the services it started. */
    public static void fireAlarm(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(receiver);
        // An AssertionError makes a missing alarm fail the test rather than pass silently.
        if (alarm == null)
            throw new AssertionError("no alarm for " + receiver.getSimpleName());
        alarms().fireAlarm(alarm);
        // Idle delivers the alarm's broadcast. The service starts that this queues are run next.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
    }

    /** Runs each service that was started, with its intent, as the system does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        // Each start gets its own id, counting from 1, as the system gives every start command a
        // new one.
        int startId = 1;
        // Reads until the queue is empty, so services started by these services also run.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                // The started intent must name a component. An intent without one would throw
                // here.
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // The services here stop themselves once a command is done.
                Robolectric.buildService(cls, intent).create().startCommand(0, startId++).destroy();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pending jobs, soonest first. */
    public static List<JobInfo> pendingJobs() {
        List<JobInfo> jobs = new ArrayList<>(app().getSystemService(JobScheduler.class).getAllPendingJobs());
        // Ties in delay are ordered by id, so the run order is the same on every pass.
        jobs.sort(Comparator.comparingLong(JobInfo::getMinLatencyMillis).thenComparingInt(JobInfo::getId));
        return jobs;
    }

    /** Runs one pending job in NotificationsJobService with the job's extras, as the system does. */
    public static void runJob(JobInfo job) {
        // Cancels before running. The job then no longer shows as pending, and if it reschedules
        // under the same id, the new job stays pending.
        app().getSystemService(JobScheduler.class).cancel(job.getId());
        ServiceController<NotificationsJobService> service = Robolectric.buildService(NotificationsJobService.class).create();
        // onStartJob returns false, the job is done: the system then unbinds and destroys the service.
        service.get().onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        service.destroy();
    }

    /** Runs the pending jobs due within the given delay, soonest first, until none is left. */
    public static void runJobs(long withinMillis) {
        List<JobInfo> jobs;
        // Re-reads the list after each job, because a job can schedule new ones. It stops at the
        // first job due after withinMillis. The delay compared is the one the job was set with,
        // because no clock moves. For example, runJobs(1000) runs jobs of 0 and 1000 ms but not
        // one of 2000 ms.
        while (!(jobs = pendingJobs()).isEmpty() && jobs.get(0).getMinLatencyMillis() <= withinMillis)
            runJob(jobs.get(0));
    }

    public static void cancelAlarm(Class<?> receiver) {
        // The receiver must have an alarm, since alarmFor returns null otherwise.
        app().getSystemService(AlarmManager.class).cancel(alarmFor(receiver).operation);
    }

    public static NotificationManager notificationManager() {
        return app().getSystemService(NotificationManager.class);
    }

    public static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The title of the notification posted last, or null; the shade is cleared. */
    public static String takePostedTitle() {
        List<Notification> posted = notifications();
        // Clears the shade so that the next call sees only newer posts.
        notificationManager().cancelAll();
        return posted.isEmpty() ? null : posted.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    /** Puts a task of the package in front, as the launcher or the game would be. */
    public static void setFrontTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    public static String text(Notification notification) {
        // A missing title or text prints as "null".
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
