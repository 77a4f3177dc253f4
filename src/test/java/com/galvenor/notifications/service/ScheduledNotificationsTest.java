/*
 * Tests the scheduled notification system at several levels. After init,
 * NotificationsServiceWrapper hands each call on as a job. Running the jobs stores notifications
 * and dependencies in the NotificationsManager, posts what is due and schedules the rest, holding
 * dependents back until what they depend on has shown. Other tests work on the manager,
 * CustomNotification and the intent factories directly. They also check the latency
 * Util.scheduleJob gives each job, scheduling after a reboot, and NotificationsService's handling
 * of each command intent. setUp puts back a not-initialized wrapper, so wrapper calls do nothing
 * until init.
 */
package com.galvenor.notifications.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.JobInfo;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galvenor.BxActivity;
import com.galvenor.Device;
import com.galvenor.notifications.Jobs.Util;
import com.galvenor.notifications.NotificationsServiceWrapper;
import com.galvenor.notifications.common.CustomNotification;
import com.galvenor.notifications.common.CustomNotificationFactory;
import com.galvenor.notifications.common.NotificationDependency;
import com.galvenor.notifications.common.NotificationDependencyFactory;
import com.galvenor.notifications.common.NotificationsPriority;
import com.galvenor.notifications.common.intent.ActivateServiceIntent;
import com.galvenor.notifications.common.intent.AddNotificationIntent;
import com.galvenor.notifications.common.intent.ConfigureServiceIntent;
import com.galvenor.notifications.common.intent.DeactivateServiceIntent;
import com.galvenor.notifications.common.intent.ShowNotificationActivedByTimerIntent;
import com.galvenor.notifications.common.intent.StartServiceAfterReboot;
import com.galvenor.notifications.common.receivers.NotificationPublisher;
import com.galvenor.notifications.receiver.BootCompletedReceiver;
import com.galvenor.notifications.storage.NotificationsManager;
import com.galvenor.notifications.wrapper.NotInitializedNotificationsServiceWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotificationsTest {

    private BxActivity player;
    private NotificationsManager manager;

    @Before
    public void setUp() {
        player = Robolectric.buildActivity(BxActivity.class).setup().get();
        // The wrapper is held in a static field; without this, a wrapper initialized by an earlier
        // test would still be in use.
        ReflectionHelpers.setStaticField(NotificationsServiceWrapper.class, "wrapper", new NotInitializedNotificationsServiceWrapper());
        // Reads the same store the jobs write to, so their results can be checked here; tearDown
        // disposes it.
        manager = new NotificationsManager(player);
    }

    @After
    public void tearDown() {
        manager.dispose();
    }

    /**
     * Names derive the texts; priority is 0, icon "-", no sound, no vibration pattern and color 0.
     */
    private static CustomNotification notification(String name, boolean exactTime, long time, int repeats, long repeatTime) {
        return new CustomNotification(name, "Title " + name, "Text " + name, "Ticker " + name, exactTime, time, 0, repeats, repeatTime, "-", null, null, 0);
    }

    private static List<String> names(List<CustomNotification> notifications) {
        List<String> names = new ArrayList<>();
        for (CustomNotification n : notifications)
            names.add(n.getName());
        return names;
    }

    /**
     * Adds through the wrapper an exact-time notification with the given show time and no repeats.
     */
    private static String add(String name, long showTime) {
        NotificationsServiceWrapper.addNotification(name, "Title " + name, "Text " + name, "Farm", true, showTime, 0, 0, 0, "-", "", "", 0);
        return name;
    }

    /**
     * Titles of all posted notifications, read from EXTRA_TITLE.
     */
    private static List<String> postedTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : Device.notifications())
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        return titles;
    }

    @Test
    public void aDependentNotificationFollowsItsDependencyAfterTheGap() {
        NotificationsServiceWrapper.init(player);
        NotificationsServiceWrapper.setNotificationsServicesActive(true);
        // B depends on A with a 3000 ms gap, so B's own show time of 0 does not let it post early.
        NotificationsServiceWrapper.addNotificationDependency("B", "A", 3000);
        add("A", 2000);
        add("B", 0);

        Device.runJobs(2000);
        // Only A has posted, and its tap intent carries its name under the wrapper's name
        // argument. B now waits in a job whose minimum latency is the 3000 ms gap.
        assertEquals("[Title A]", postedTitles().toString());
        Notification a = Device.notifications().get(0);
        assertEquals("A", shadowOf(a.contentIntent).getSavedIntent().getStringExtra(NotificationsServiceWrapper.getNotificationNameArgument()));
        assertEquals("{B,}", NotificationsServiceWrapper.getNotificationsScheduled());
        assertEquals(3000, Device.pendingJobs().get(0).getMinLatencyMillis());

        // Running B's job posts it and leaves nothing scheduled, while the service stays active.
        Device.runJobs(3000);
        assertTrue(postedTitles().contains("Title B"));
        assertEquals("{}", NotificationsServiceWrapper.getNotificationsScheduled());
        assertTrue(NotificationsServiceWrapper.isNotificationsServiceActive());
        assertTrue(NotificationsServiceWrapper.getNotificationsDebugInfo().contains("NAME: B"));
    }

    @Test
    public void aNotificationThatCannotBeBuiltDoesNotStopTheOthers() {
        NotificationsServiceWrapper.init(player);
        NotificationsServiceWrapper.setNotificationsServicesActive(true);
        NotificationsServiceWrapper.addNotification("E", "Title E", "", "Farm", true, 0, 0, 0, 0, "-", "", "", 0);
        NotificationsServiceWrapper.addNotification("I", "Title I", "Text I", "Farm", true, 0, 0, 0, 0, "no_such_icon", "", "", 0);
        NotificationsServiceWrapper.addNotification("V", "Title V", "Text V", "Farm", true, 0, 0, 0, 0, "-", "", new long[0], 0);
        add("A", 0);

        Device.runJobs(1000);
        List<String> posted = postedTitles();
        // Of the three, only the empty message keeps a notification from posting, and none of them
        // blocks A.
        assertTrue(posted.toString(), posted.containsAll(Arrays.asList("Title I", "Title V", "Title A")));
        assertFalse("an empty message is not posted", posted.contains("Title E"));
    }

    @Test
    public void beforeInitNothingIsScheduledAndEveryAnswerIsEmpty() {
        // Called before init, the add and the activation are dropped, no job is queued and every
        // query returns an empty string.
        add("A", 0);
        NotificationsServiceWrapper.setNotificationsServicesActive(true);
        assertTrue(Device.pendingJobs().isEmpty());
        assertFalse(NotificationsServiceWrapper.isNotificationsServiceActive());
        assertEquals("", NotificationsServiceWrapper.getNotificationsScheduled());
        assertEquals("", NotificationsServiceWrapper.getNotificationsDebugInfo());
        assertEquals("", NotificationsServiceWrapper.getDependenciesDebugInfo());
        assertEquals("", NotificationsServiceWrapper.getNotificationsList());
    }

    @Test
    public void dependenciesHoldBackANotificationUntilWhatItDependsOnHasShown() {
        // A and B are exact and due at once, while L is not exact and goes to the later list. B
        // waits for A through an active dependency with a 1000 ms gap.
        manager.addNotification(notification("A", true, 0, 0, 0));
        manager.addNotification(notification("B", true, 0, 0, 0));
        manager.addNotification(notification("L", false, 0, 0, 0));
        manager.addNotificationDependency(new NotificationDependency("B", "A", 1000, true));
        assertEquals("[A]", names(manager.getNotificationsToShowNow()).toString());
        assertEquals("[L]", names(manager.getNotificationsToShowLater()).toString());
        assertFalse(manager.canBeShowedFinally("B"));

        // Moving A to the later list marks it scheduled, which takes it off the show-now list.
        manager.updateNotificationToShowLater(notification("A", true, 0, 0, 0));
        assertTrue("A is scheduled", manager.getNotificationsToShowNow().isEmpty());

        // Once A is marked as shown and its sent data is updated, B is released and can be shown.
        manager.updateNotificationSetShowed("A", true);
        manager.updateNotificationSentData("A", false, true);
        assertEquals("[B]", names(manager.getNotificationsToShowNow()).toString());
        assertTrue(manager.canBeShowedFinally("B"));

        manager.addNotification(notification("C", true, 0, 0, 0));
        // The false marks the dependency inactive.
        manager.addNotificationDependency(new NotificationDependency("C", "B", 1000, false));
        assertTrue("an inactive dependency holds nothing back", manager.canBeShowedFinally("C"));
        // The dependency is removed with a gap of 0 rather than the 1000 it was added with;
        // afterwards nothing is listed as unlocked by A.
        manager.removeNotificationDependency(new NotificationDependency("B", "A", 0, true));
        assertTrue(manager.getUnlockedNotificationsBy("A").isEmpty());
    }

    @Test
    public void showingUsesARepeatOrEndsTheNotification() {
        // Showing a notification that has repeats left uses one: 2 becomes 1, its time becomes the
        // 5000 ms repeat time, it stays active and the show counter reaches 1.
        CustomNotification repeating = notification("R", true, 1000, 2, 5000);
        repeating.setShowed(true);
        assertEquals(1, repeating.getRepeats());
        assertEquals(5000, repeating.getTime());
        assertTrue(repeating.isActive());
        assertEquals(1, repeating.getShowedCounter());

        // With no repeats, one showing ends it: it goes inactive and counts as shown.
        CustomNotification once = notification("O", true, 1000, 0, 0);
        once.setShowed(true);
        assertFalse(once.isActive());
        assertTrue(once.wasShowed());

        // R has one repeat and is due at once; after being marked shown it is still on the
        // show-now list.
        manager.addNotification(notification("R", true, 0, 1, 0));
        manager.updateNotificationSetShowed("R", true);
        assertEquals("a repeat is left", "[R]", names(manager.getNotificationsToShowNow()).toString());
    }

    @Test
    public void dependentIdsAreParsedFromTheGameString() {
        NotificationsServiceWrapper.init(player);
        // The vibration pattern can come as a '#'-separated string or as a long array, and an
        // empty string stores no pattern. The three adds are checked in the last three pending
        // jobs.
        NotificationsServiceWrapper.addNotification("A", "T", "M", "S", true, 0, 0, 0, 0, "-", "", "12#34#5", 0);
        NotificationsServiceWrapper.addNotification("B", "T", "M", "S", true, 0, 0, 0, 0, "-", "", new long[] {7}, 0);
        NotificationsServiceWrapper.addNotification("C", "T", "M", "S", true, 0, 0, 0, 0, "-", "", "", 0);
        List<JobInfo> jobs = Device.pendingJobs();
        assertArrayEquals(new long[] {12, 34, 5}, jobs.get(1).getExtras().getLongArray("VIBRATION_PATTERN"));
        assertArrayEquals(new long[] {7}, jobs.get(2).getExtras().getLongArray("VIBRATION_PATTERN"));
        assertNull(jobs.get(3).getExtras().getLongArray("VIBRATION_PATTERN"));
        try {
            // An empty segment between two '#' fails to parse as a number, and the update is
            // refused before any job is queued, leaving four.
            NotificationsServiceWrapper.updateNotification("A", "T", "M", "S", true, 0, 0, 0, 0, "-", "", "12##5", 0);
            throw new AssertionError("a malformed id is refused");
        } catch (NumberFormatException expected) {
            assertEquals(4, Device.pendingJobs().size());
        }
    }

    @Test
    public void notificationsAndDependenciesRoundTripThroughIntents() {
        // Every field gets a non-default value, so any field lost on the way through the intent
        // shows up in the comparison.
        CustomNotification n = new CustomNotification("N", "Title", "Text", "Ticker", true, 4000, NotificationsPriority.HIGH, 3, 9000,
                "ic_launcher_round", "chime", new long[] {100, 200}, 0xFF00FF00);
        n.setId(12);
        Intent intent = CustomNotificationFactory.createIntentForNotification(n, new Intent());
        CustomNotification back = CustomNotificationFactory.convertNotificationFromIntent(intent);
        assertEquals("N Title Text Ticker true 4000 HIGH 3 9000 ic_launcher_round chime 12 " + 0xFF00FF00,
                back.getName() + " " + back.getTitle() + " " + back.getMessage() + " " + back.getTickerText() + " " + back.isExactTime() + " "
                        + back.getTime() + " " + back.getPriority() + " " + back.getRepeats() + " " + back.getRepeatTime() + " " + back.getIconName()
                        + " " + back.getSoundName() + " " + back.getId() + " " + back.getColor());
        assertArrayEquals(new long[] {100, 200}, back.getVibrationPattern());

        // A priority name that is not a known constant reads back as DEFAULT.
        intent.putExtra("PRIORITY", "URGENT");
        assertEquals(NotificationsPriority.DEFAULT, CustomNotificationFactory.convertNotificationFromIntent(intent).getPriority());

        NotificationDependency dependency = new NotificationDependency("B", "A", 3000, true);
        dependency.setId(5);
        NotificationDependency dependencyBack = NotificationDependencyFactory.convertNotificationFromIntent(
                NotificationDependencyFactory.createIntentForNotification(dependency, new Intent()));
        assertEquals("5 B A 3000", dependencyBack.getId() + " " + dependencyBack.getNotificationNameID() + " "
                + dependencyBack.getDependsOnNameID() + " " + dependencyBack.getTimeBetween());
        // A dependency written by CustomNotificationFactory.createIntentForDependency reads back
        // with id 0, unlike the id 5 kept by the dependency factory's own round trip.
        assertEquals(0, NotificationDependencyFactory.convertNotificationFromIntent(
                CustomNotificationFactory.createIntentForDependency(dependency, new Intent())).getId());

        // Copying from intents with no extras leaves the target's extras null rather than an empty
        // bundle.
        Intent copy = new Intent();
        CustomNotificationFactory.copyIntentExtras(new Intent(), copy);
        NotificationDependencyFactory.copyIntentExtras(new Intent(), copy);
        assertNull("a source without extras copies nothing", copy.getExtras());
    }

    @Test
    public void jobExtrasCarryTheCommandIntoTheJobService() {
        // The service is marked active in preferences directly, because the wrapper is not
        // initialized in this test.
        PreferenceManager.getDefaultSharedPreferences(player).edit().putBoolean("NOTIFICATION_SERVICE_ACTIVE", true).commit();
        CustomNotification n = notification("N", false, 60000, 2, 9000);
        Util.scheduleJob(player, CustomNotificationFactory.createIntentForNotification(n, new AddNotificationIntent(player)));
        Intent delayed = CustomNotificationFactory.createIntentForNotification(notification("D", true, 4000, 0, 0), new ShowNotificationActivedByTimerIntent(player));
        Util.scheduleJob(player, delayed);

        List<JobInfo> jobs = Device.pendingJobs();
        // The add job gets 1000 ms latency, a 1500 ms deadline and persistence across reboots. The
        // timed show gets its 4000 ms time as latency and a 6000 ms deadline, so in both cases the
        // deadline is 1.5 times the latency.
        assertEquals(1000, jobs.get(0).getMinLatencyMillis());
        assertEquals(1500, jobs.get(0).getMaxExecutionDelayMillis());
        assertTrue(jobs.get(0).isPersisted());
        assertEquals(4000, jobs.get(1).getMinLatencyMillis());
        assertEquals(6000, jobs.get(1).getMaxExecutionDelayMillis());

        // Running the add job stores N with every field intact.
        Device.runJob(jobs.get(0));
        CustomNotification stored = manager.getNotification("N");
        assertEquals("Title N Text N false 2 9000", stored.getTitle() + " " + stored.getMessage() + " " + stored.isExactTime() + " "
                + stored.getRepeats() + " " + stored.getRepeatTime());
        assertTrue("not due: scheduled as a delayed job", stored.isScheduled());
    }

    @Test
    public void deactivationCancelsScheduledJobs() {
        NotificationsServiceWrapper.init(player);
        NotificationsServiceWrapper.setNotificationsServicesActive(true);
        // A notification 60000 ms away ends up as one pending scheduled job.
        add("A", 60000);
        Device.runJobs(1000);
        assertEquals("{A,}", NotificationsServiceWrapper.getNotificationsScheduled());
        assertEquals(1, Device.pendingJobs().size());

        // Deactivating cancels that job and empties the schedule, but leaves the stored
        // notification active.
        NotificationsServiceWrapper.setNotificationsServicesActive(false);
        Device.runJobs(1000);
        assertTrue(Device.pendingJobs().isEmpty());
        assertEquals("{}", NotificationsServiceWrapper.getNotificationsScheduled());
        assertFalse(NotificationsServiceWrapper.isNotificationsServiceActive());
        assertTrue("kept for a later activation", manager.getNotification("A").isActive());
    }

    @Test
    public void afterBootScheduledNotificationsAreScheduledAgain() {
        NotificationsServiceWrapper.init(player);
        NotificationsServiceWrapper.setNotificationsServicesActive(true);
        add("A", 60000);
        Device.runJobs(1000);
        // All pending jobs are cancelled, so the jobs seen afterwards come only from the boot
        // handling.
        Device.pendingJobs().forEach(job -> Device.app().getSystemService(android.app.job.JobScheduler.class).cancel(job.getId()));

        // The boot receiver records the boot in preferences and hands the boot action on in a job.
        new BootCompletedReceiver().onReceive(player, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(player).getBoolean(BootCompletedReceiver.BootCompletedKey, false));
        assertEquals(Intent.ACTION_BOOT_COMPLETED, Device.pendingJobs().get(0).getExtras().getString("action"));
        Device.runJobs(1000);

        // StartServiceAfterReboot clears the boot flag and schedules A again.
        Util.scheduleJob(player, new StartServiceAfterReboot(player));
        Device.runJobs(1000);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(player).getBoolean(BootCompletedReceiver.BootCompletedKey, true));
        assertEquals("A", Device.pendingJobs().get(0).getExtras().getString("NAME"));
        assertEquals("{A,}", NotificationsServiceWrapper.getNotificationsScheduled());
    }

    @Test
    public void notificationsServiceDispatchesEachCommand() {
        // The service is driven directly through onHandleIntent, one command intent at a time.
        ServiceController<NotificationsService> controller = Robolectric.buildService(NotificationsService.class).create();
        NotificationsService service = controller.get();
        service.onHandleIntent(new ConfigureServiceIntent(player, true, false));
        service.onHandleIntent(new ActivateServiceIntent(player));
        service.onHandleIntent(CustomNotificationFactory.createIntentForNotification(notification("Now", true, 0, 0, 0), new AddNotificationIntent(player)));
        // Once configured, activated and given a notification due now, the service posts it at
        // once.
        assertEquals("[Title Now]", postedTitles().toString());

        // A notification 60000 ms away is instead handed to an RTC_WAKEUP alarm for
        // NotificationPublisher.
        service.onHandleIntent(CustomNotificationFactory.createIntentForNotification(notification("Later", true, 60000, 0, 0), new AddNotificationIntent(player)));
        ShadowAlarmManager.ScheduledAlarm alarm = Device.alarmFor(NotificationPublisher.class);
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // Deactivation cancels the alarm and records the service as inactive.
        service.onHandleIntent(new DeactivateServiceIntent(player));
        assertNull(Device.alarmFor(NotificationPublisher.class));
        assertFalse(NotificationsService.isServiceActive(player));

        service.onHandleIntent(new ActivateServiceIntent(player));
        // After reactivation with the boot flag set, the reboot command leads to an alarm for
        // NotificationPublisher again.
        PreferenceManager.getDefaultSharedPreferences(player).edit().putBoolean(BootCompletedReceiver.BootCompletedKey, true).commit();
        service.onHandleIntent(new StartServiceAfterReboot(player));
        assertNotNull("scheduled again after the reboot", Device.alarmFor(NotificationPublisher.class));
        // The worker looper is read before destroy, so its thread can be checked afterwards.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        controller.destroy();
        assertTrue("destroy ends the worker thread", Device.until(() -> !worker.getThread().isAlive()));
    }
}
