/*
 * Robolectric tests cover DailyReward, which keeps its state in the default SharedPreferences
 * under DR_ keys. An alarm handled by StartPlayAppKingService advances the pending gift and may
 * post a notification, and the static getters then read today's gift from the loaded list. setUp
 * resets DailyReward's static fields, so each test behaves like a new install, and puts the
 * launcher in front so the game counts as being in the background. lastDispatchedAgo backdates the
 * last dispatch, so a fired alarm sees that much time as having passed.
 */
package com.miteTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvenor.BxActivity;
import com.galvenor.Device;
import com.welsanex.StartPlayAppKingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private BxActivity player;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        player = Robolectric.buildActivity(BxActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(player);
        // DailyReward keeps its state for the whole process; each test is a new install.
        ReflectionHelpers.setStaticField(DailyReward.class, "_initialized", false);
        // These two values are later found in prefs as DR_testmode 0 and DR_timetestmode 1 after a
        // first run.
        ReflectionHelpers.setStaticField(DailyReward.class, "_testMode", 0);
        ReflectionHelpers.setStaticField(DailyReward.class, "_timeTestMode", 1);
        // The launcher in front means the game is not the front task, which is the case where
        // notifications may be posted.
        Device.setFrontTask("com.android.launcher");
    }

    private void lastDispatchedAgo(long millis) {
        // commit writes synchronously, so the alarm fired right after reads the backdated time.
        prefs.edit().putLong("DR_lastdispatched", System.currentTimeMillis() - millis).commit();
    }

    @Test
    public void aDayAfterTheFirstGiftTheAlarmPostsAndOffersTheNextOne() {
        DailyReward.Initialize(player, true);
        assertTrue(DailyReward.isRewardGiftAvailable());
        assertEquals("day1", DailyReward.getGiftTodayId());
        assertEquals(100, DailyReward.getGiftTodayValue());
        // The first value lookup hands the gift out; a second lookup of the same id returns -1.
        assertEquals(100, DailyReward.getGiftValueById("day1"));
        assertEquals("handed out once", -1, DailyReward.getGiftValueById("day1"));

        lastDispatchedAgo(DAY);
        // An empty task list means no task of the app is running when the alarm fires.
        shadowOf(player.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        Device.fireAlarm(StartPlayAppKingService.class);

        // After a full day, the alarm posts a notification titled with the next day's gift.
        assertEquals("with no task of the app", "Day 2 gift", Device.takePostedTitle());
        DailyReward.getGiftTodayId();
        assertTrue("reading the id keeps the pending gift", DailyReward.isRewardGiftAvailable());
        assertEquals("Day 2 gift", DailyReward.getGiftTodayTitle());
        assertEquals("200 coins for coming back", DailyReward.getGiftTodayDescription());
        assertEquals(200, DailyReward.getGiftTodayValue());
    }

    @Test
    public void firstRunWritesTheStateAndALaterRunKeepsIt() {
        DailyReward.Initialize(player, false);
        assertEquals(0, prefs.getInt("DR_dailyCounter", -1));
        assertTrue(prefs.getBoolean("DR_giftavailable", false));
        assertFalse(prefs.getBoolean("DR_giftdelivered", true));
        assertFalse(prefs.getBoolean("DR_notificate", true));
        assertEquals(0, prefs.getInt("DR_testmode", -1));
        assertEquals(1, prefs.getInt("DR_timetestmode", -1));
        // A first run with false as the second argument stores a counter of 0, an available but
        // undelivered gift, notifications off, and 2 as the final day index.
        assertEquals(2, prefs.getInt("DR_finalday", -1));
        assertNotNull(Device.alarmFor(StartPlayAppKingService.class));

        // Values changed in prefs survive a second Initialize, so a later run does not overwrite
        // existing state.
        prefs.edit().putInt("DR_dailyCounter", 2).putBoolean("DR_giftavailable", false).commit();
        ReflectionHelpers.setStaticField(DailyReward.class, "_initialized", false);
        DailyReward.Initialize(player, true);
        assertEquals(2, prefs.getInt("DR_dailyCounter", -1));
        assertFalse(DailyReward.isRewardGiftAvailable());
    }

    @Test
    public void giftListFollowsTheStoredLanguagePartAndFallsBackToEnglish() {
        prefs.edit().putString("language", "ja").commit();
        DailyReward.Initialize(player, true);
        // "ja" has no gift list of its own, so the English titles are used.
        assertEquals("Day 1 gift", DailyReward.getGiftTodayTitleById(0));

        prefs.edit().putString("language", "pt_BR").commit();
        DailyReward.loadXML(player);
        assertEquals("Presente do dia 1", DailyReward.getGiftTodayTitleById(0));
        // A gift index past the end of the list gives an empty title.
        assertEquals("", DailyReward.getGiftTodayTitleById(3));
    }

    @Test
    public void aGiftComesEvery24HoursOrEveryTestInterval() {
        DailyReward.Initialize(player, true);
        // This consumes the first gift; 23 hours later the alarm does not offer a new one.
        DailyReward.isRewardGiftAvailable();
        lastDispatchedAgo(DAY - 3600 * 1000L);
        Device.fireAlarm(StartPlayAppKingService.class);
        assertFalse(DailyReward.isRewardGiftAvailable());

        // The test settings shorten the interval to 60. Initialize runs again so they are read,
        // and 61 seconds is enough for a gift.
        prefs.edit().putString("dailyRewardTest", "1").putString("timeRewardTest", "60").commit();
        ReflectionHelpers.setStaticField(DailyReward.class, "_initialized", false);
        DailyReward.Initialize(player, true);
        lastDispatchedAgo(61 * 1000L);
        Device.fireAlarm(StartPlayAppKingService.class);
        assertTrue(DailyReward.isRewardGiftAvailable());
        // The previous alarm restarted the interval, so an immediate second alarm gives nothing.
        Device.fireAlarm(StartPlayAppKingService.class);
        assertFalse("the test interval starts again", DailyReward.isRewardGiftAvailable());
    }

    @Test
    public void theDayCounterMovesOnOnlyAfterDeliveryAndWrapsAfterTheLastDay() {
        DailyReward.Initialize(player, true);
        lastDispatchedAgo(DAY);
        Device.fireAlarm(StartPlayAppKingService.class);
        // An undelivered gift keeps the counter on the same day.
        assertEquals("not delivered: the same day", 0, prefs.getInt("DR_dailyCounter", -1));

        prefs.edit().putInt("DR_dailyCounter", 2).putBoolean("DR_giftdelivered", true).commit();
        lastDispatchedAgo(DAY);
        Device.fireAlarm(StartPlayAppKingService.class);
        // A delivered gift on day index 2, the final day, wraps the counter to 0. The delivered
        // flag is cleared for the new gift.
        assertEquals(0, prefs.getInt("DR_dailyCounter", -1));
        assertEquals(2, prefs.getInt("DR_actualgift", -1));
        assertFalse(prefs.getBoolean("DR_giftdelivered", true));
    }

    @Test
    public void availabilityIsReadOnceAndNoGiftHasNoValue() {
        DailyReward.Initialize(player, true);
        assertTrue(DailyReward.isRewardGiftAvailable());
        // Reading availability marks the gift delivered, so the next read returns false and no
        // value is left.
        assertTrue(prefs.getBoolean("DR_giftdelivered", false));
        assertFalse(DailyReward.isRewardGiftAvailable());
        assertEquals(-1, DailyReward.getGiftValueById("day1"));
    }

    @Test
    public void noNotificationWhileTheGameIsInFrontOrNotificationsAreOff() {
        Device.setFrontTask(player.getPackageName());
        DailyReward.Initialize(player, true);
        lastDispatchedAgo(DAY);
        Device.fireAlarm(StartPlayAppKingService.class);
        // With the game in front, no notification is posted, but the gift still becomes available.
        assertEquals(null, Device.takePostedTitle());
        assertTrue(DailyReward.isRewardGiftAvailable());

        Device.setFrontTask("com.android.launcher");
        // Turning off DR_notificate suppresses the notification in the same way.
        prefs.edit().putBoolean("DR_notificate", false).commit();
        lastDispatchedAgo(DAY);
        Device.fireAlarm(StartPlayAppKingService.class);
        assertEquals(null, Device.takePostedTitle());
        assertTrue(DailyReward.isRewardGiftAvailable());
    }
}
