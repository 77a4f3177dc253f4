/*
 * Tests the game notification queue. AddNotification collects entries, and
 * InitGameNotificationsService saves them to the default shared preferences as one '#'-separated
 * string and arms an alarm for StartBxService. A fired alarm then posts the due entry with the
 * highest priority. Posting is gated by the game being paused, by game_notifications_active being
 * 1, and by a repeat budget: each post raises game_notifications_current_repeats, and once it
 * reaches game_notifications_max_repeats nothing more is posted. setUp turns notifications on with
 * a budget of two and a repeat time of 3600 seconds.
 */
package com.galvenor.gameNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvenor.BxActivity;
import com.galvenor.BxBootReceiver;
import com.galvenor.Device;
import com.galvenor.R;
import com.galvenor.StartBxService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationsTest {

    private ActivityController<BxActivity> player;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        player = Robolectric.buildActivity(BxActivity.class).setup();
        prefs = PreferenceManager.getDefaultSharedPreferences(player.get());
        GameNotificationsManager.InitGameNotifications(player.get());
        prefs.edit().putInt("game_notifications_active", 1).putInt("game_notifications_max_repeats", 2)
                .putInt("game_notifications_repeat_time", 3600).commit();
    }

    @Test
    public void alarmPostsTheDueNotificationWithTheHighestPriorityWhileTheGameIsPaused() {
        // Arguments are title, message, time, priority, repeats, icon name and id. Of the two
        // entries due now, priority 5 beats priority 1, and the time of 3600 keeps the third out.
        GameNotificationsManager.AddNotification("Energy full", "Come back", 0, 1, 3, "-", 1);
        GameNotificationsManager.AddNotification("Chest ready", "Open it", 0, 5, 3, "no_such_icon", 2);
        GameNotificationsManager.AddNotification("Tournament", "Starts later", 3600, 9, 3, "-", 3);
        GameNotificationsManager.InitGameNotificationsService();
        player.pause();

        Device.fireAlarm(StartBxService.class);

        // The posted entry named an icon that does not exist, so the app icon is used.
        assertEquals("an unknown icon falls back", R.drawable.app_icon, Device.notifications().get(0).getSmallIcon().getResId());
        assertEquals("Chest ready", Device.takePostedTitle());
        assertEquals(1, prefs.getInt("game_notifications_current_repeats", 0));
    }

    @Test
    public void timesBelowTheMinimumAreRaisedToIt() {
        // The first entry's 10 is raised to the 60 minimum, while 90 stays. The string starts with
        // the entry count, then holds title, message, time, priority, repeats, icon and id for
        // each entry.
        prefs.edit().putInt("game_notifications_min_time", 60).commit();
        GameNotificationsManager.AddNotification("Early", "Too soon", 10, 1, 0, "ic", 4);
        GameNotificationsManager.AddNotification("Late", "Later", 90, 1, 0, "ic", 5);
        GameNotificationsManager.InitGameNotificationsService();

        assertEquals("2#Early#Too soon#60#1#0#ic#4#Late#Later#90#1#0#ic#5#", prefs.getString("game_notifications_list", ""));
    }

    @Test
    public void savedListIsReadBackAndItsItemUsesARepeatUntilRemoved() {
        GameNotificationsManager.AddNotification("Once", "Only one more", 0, 3, 1, "ic_stat_notify_msg", 7);
        GameNotificationsManager.InitGameNotificationsService();

        // Picking the entry uses one repeat: 1 becomes 0, both in the returned item and in the
        // saved list.
        GameNotification first = GameNotificationsManager.GetNextGameNotification(player.get());
        assertEquals("Once", first.get_gameNotificationTitle());
        assertEquals("Only one more", first.get_gameNotificationMessage());
        assertEquals("ic_stat_notify_msg", first.get_gameNotificationIconName());
        assertEquals(7, first.get_gameNotificationId());
        assertEquals(0, first.get_gameNotificationRepeats());
        assertEquals("1#Once#Only one more#0#3#0#ic_stat_notify_msg#7#", prefs.getString("game_notifications_list", ""));

        // An entry with no repeats left is still returned once and then removed, leaving a count
        // of zero; after that nothing is returned.
        assertNotNull(GameNotificationsManager.GetNextGameNotification(player.get()));
        assertEquals("0#", prefs.getString("game_notifications_list", ""));
        assertNull(GameNotificationsManager.GetNextGameNotification(player.get()));
    }

    @Test
    public void aNotificationNotYetDueIsNotPicked() {
        GameNotificationsManager.AddNotification("Later", "Not yet", 3600, 9, 3, "-", 1);
        GameNotificationsManager.InitGameNotificationsService();

        assertNull(GameNotificationsManager.GetNextGameNotification(player.get()));
    }

    @Test
    public void repeatBudgetAndAppStateGateWhatPosts() {
        // With a budget of one, only the alarm that actually posts uses it up; otherwise the later
        // post could not happen.
        prefs.edit().putInt("game_notifications_max_repeats", 1).commit();
        GameNotificationsManager.AddNotification("Chest ready", "Open it", 0, 5, 3, "-", 2);
        GameNotificationsManager.InitGameNotificationsService();

        // The activity is still resumed here, so nothing is posted and no repeat is used.
        Device.fireAlarm(StartBxService.class);
        assertNull("the game is in front", Device.takePostedTitle());

        player.pause();
        prefs.edit().putInt("game_notifications_active", 0).commit();
        Device.fireAlarm(StartBxService.class);
        assertNull("game notifications are off", Device.takePostedTitle());

        prefs.edit().putInt("game_notifications_active", 1).commit();
        Device.fireAlarm(StartBxService.class);
        assertEquals("Chest ready", Device.takePostedTitle());
        Device.fireAlarm(StartBxService.class);
        assertNull("the repeat budget is used", Device.takePostedTitle());

        // Clearing and initializing again saves an empty list.
        GameNotificationsManager.ClearNotifications();
        GameNotificationsManager.InitGameNotificationsService();
        assertEquals("0#", prefs.getString("game_notifications_list", ""));
    }

    @Test
    public void bootReArmsTheAlarmOnlyWhileANotificationAndRepeatsRemain() {
        // With nothing queued, the boot receiver arms no alarm.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new BxBootReceiver().onReceive(player.get(), boot);
        assertNull("no notification pending", Device.alarmFor(StartBxService.class));

        GameNotificationsManager.AddNotification("Chest ready", "Open it", 0, 5, 3, "-", 2);
        GameNotificationsManager.InitGameNotificationsService();
        // The alarm armed by init is cancelled, so only what the boot receiver arms is seen.
        Device.cancelAlarm(StartBxService.class);
        // Repeats used equal the maximum of two, so no alarm is armed. With one used, the alarm is
        // armed again at the 3600 second repeat time, given in milliseconds.
        prefs.edit().putInt("game_notifications_current_repeats", 2).commit();
        new BxBootReceiver().onReceive(player.get(), boot);
        assertNull("the repeat budget is used", Device.alarmFor(StartBxService.class));

        prefs.edit().putInt("game_notifications_current_repeats", 1).commit();
        new BxBootReceiver().onReceive(player.get(), boot);
        assertEquals(3600 * 1000L, Device.alarmFor(StartBxService.class).getIntervalMs());
    }
}
