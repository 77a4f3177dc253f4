/*
 * Runs one long scenario through each native feature the game calls, printing what it sees rather
 * than asserting. The steps share the activity controller and default preferences that start sets
 * up, so start must run first. Later steps also build on state earlier ones leave, such as a
 * resumed player, stored preference keys and the front task. A local cross-promotion server starts
 * before anything else, and its port also serves the native ad images. Device stands in for the
 * system's alarms, started services and jobs, and posted() reads and clears the shade after each
 * run.
 */
package com.galvenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bx.googleplayservices.Utils;
import com.facebook.ads.NativeAd;
import com.galvenor.consentsdk.ConsentSDK;
import com.galvenor.consentsdk.GDPRActivity;
import com.galvenor.consentsdk.R;
import com.galvenor.consentsdk.iContinueWithGameCallback;
import com.galvenor.gameNotifications.GameNotificationsManager;
import com.galvenor.nativeads.FBNativeAdsManager;
import com.galvenor.notifications.NotificationsServiceWrapper;
import com.miteTo.DailyReward;
import com.mirolix.CrossPromotionActivity;
import com.mirolix.CrossPromotionManager;
import com.mirolix.ICrossPromotionListener;
import com.mirolix.language.CrossPromotionLanguage;
import com.welsanex.StartPlayAppKingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import crosspromotion.CrossPromotionServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: plays the Unity side. It launches BxActivity as the Unity player does, makes
 * the calls the game's scripts make, and fires alarms, jobs and broadcasts as a device does.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Controller of the launched BxActivity; each step uses its activity as the context.
     */
    private ActivityController<BxActivity> player;
    /**
     * The app's default preferences, read to print what the native code stored.
     */
    private SharedPreferences prefs;

    private static void say(String line) {
        System.out.println(line);
    }

    /**
     * The order of the steps matters: start sets player and prefs for all the others. The teardown
     * at the end lets the last line show isAppRunning and app_state after destroy.
     */
    @Test
    public void play() throws Exception {
        // Started first, so the cross-promotion and native ad steps can fetch content from the
        // local address.
        CrossPromotionServer.start();
        start();
        gameNotifications();
        dailyReward();
        crossPromotion();
        scheduledNotifications();
        consent();
        nativeAds();
        language();
        installReferrer();
        playServices();
        player.pause().stop().destroy();
        say("[start] destroyed: app running " + BxActivity.isAppRunning() + ", app_state " + prefs.getInt("app_state", -1));
    }

    /**
     * Launches the player and prints app_state after launch, pause and resume. The default -1 in
     * each print marks a key that was never written.
     */
    private void start() {
        player = Robolectric.buildActivity(BxActivity.class).setup();
        prefs = PreferenceManager.getDefaultSharedPreferences(player.get());
        say("[start] BxActivity launched, app running: " + BxActivity.isAppRunning() + ", app_state " + prefs.getInt("app_state", -1)
                + ", notifications posted: " + Device.notifications().size());
        // The pause and resume print the change of app_state, and leave the player resumed for the
        // next step.
        player.pause();
        say("[start] paused, app_state " + prefs.getInt("app_state", -1));
        player.resume();
        say("[start] resumed, app_state " + prefs.getInt("app_state", -1));
    }

    private void gameNotifications() throws InterruptedException {
        GameNotificationsManager.InitGameNotifications(player.get());
        prefs.edit().putInt("game_notifications_active", 1).putInt("game_notifications_max_repeats", 2)
                .putInt("game_notifications_repeat_time", 3600).putInt("game_notifications_min_time", 1).commit();
        // Item times are 0, 2 and 7200 seconds. After the 2.1-second wait below, the first two lie
        // in the past and the third is still about two hours ahead.
        GameNotificationsManager.AddNotification("Energy full", "Your energy is full, come back!", 0, 1, 3, "-", 1);
        GameNotificationsManager.AddNotification("Chest ready", "A chest is waiting for you", 2, 5, 3, "-", 2);
        GameNotificationsManager.AddNotification("Tournament", "The weekend tournament starts", 7200, 9, 3, "-", 3);
        GameNotificationsManager.InitGameNotificationsService();
        say("[game notifications] saved: " + prefs.getString("game_notifications_list", ""));
        // Pausing sets app_state to 0 for the three alarm runs that follow, so they show the game
        // in the background.
        player.pause();
        // Item times are seconds after InitGameNotificationsService on the wall clock.
        Thread.sleep(2100);
        // Three firings against a stored maximum of 2 repeats go one past that limit. Each line
        // prints the repeats counter after the run.
        for (int i = 1; i <= 3; i++) {
            Device.fireAlarm(StartBxService.class);
            say("[game notifications] alarm " + i + " (game paused): " + posted() + ", repeats used " + prefs.getInt("game_notifications_current_repeats", 0));
        }
        // With the player in front again and the repeats counter reset to 0, the next firing shows
        // the in-front case alone, not a spent budget.
        player.resume();
        prefs.edit().putInt("game_notifications_current_repeats", 0).commit();
        Device.fireAlarm(StartBxService.class);
        say("[game notifications] alarm with the game in front: " + posted());
        // The alarm is removed first, so alarmFor after the boot can only find one that the boot
        // handling armed again.
        Device.cancelAlarm(StartBxService.class);
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        say("[game notifications] boot with repeats left: alarm re-armed " + (Device.alarmFor(StartBxService.class) != null));
        Device.cancelAlarm(StartBxService.class);
        // A counter of 2, equal to the stored maximum, gives the boot case where the repeat budget
        // is used up.
        prefs.edit().putInt("game_notifications_current_repeats", 2).commit();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        say("[game notifications] boot with the budget used: alarm re-armed " + (Device.alarmFor(StartBxService.class) != null));
        // Clears the game's items before the boot-scheduled jobs run, so those jobs do not run
        // with this step's list.
        GameNotificationsManager.ClearNotifications();
        // The boots also reached BootCompletedReceiver: the device runs the jobs it scheduled.
        Device.runJobs(Long.MAX_VALUE);
    }

    /** The notification the last run posted, after clearing the shade. */
    private static String posted() {
        // The shade is cleared each time, so the next call reports only what the next run posts.
        // Only the first notification is described.
        List<Notification> posted = Device.notifications();
        Device.notificationManager().cancelAll();
        return posted.isEmpty() ? "nothing posted" : "posted " + Device.text(posted.get(0));
    }

    private void dailyReward() {
        // A launcher task in front puts the game in the background for the alarm runs that follow.
        Device.setFrontTask("com.android.launcher");
        DailyReward.Initialize(player.get(), true);
        // Concatenation evaluates left to right, so the second isRewardGiftAvailable call runs
        // after the getters for today's gift.
        say("[daily reward] first run, gift available: " + DailyReward.isRewardGiftAvailable() + ", today " + DailyReward.getGiftTodayId()
                + " \"" + DailyReward.getGiftTodayTitle() + "\" (" + DailyReward.getGiftTodayDescription() + ") value " + DailyReward.getGiftTodayValue()
                + ", available again: " + DailyReward.isRewardGiftAvailable());
        // This firing comes before any day has been made to pass.
        Device.fireAlarm(StartPlayAppKingService.class);
        say("[daily reward] alarm within 24 hours: " + posted() + ", gift available: " + DailyReward.isRewardGiftAvailable());
        // Days 2 to 4: each round sets DR_lastdispatched to now minus 86,400,000 ms (24 × 3600 ×
        // 1000) and fires the alarm again.
        for (int day = 2; day <= 4; day++) {
            // A day passes: the last dispatch moves 24 hours back.
            prefs.edit().putLong("DR_lastdispatched", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
            Device.fireAlarm(StartPlayAppKingService.class);
            say("[daily reward] a day later: " + posted() + ", gift available: " + DailyReward.isRewardGiftAvailable()
                    + ", today " + DailyReward.getGiftTodayId() + " value " + DailyReward.getGiftTodayValue());
        }
        // The last round puts the game's own package in front and switches to "es", to show the
        // in-front case with Spanish texts.
        Device.setFrontTask(player.get().getPackageName());
        prefs.edit().putLong("DR_lastdispatched", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        BxLanguage.Initialize(player.get());
        BxLanguage.setDefaultLanguage("es");
        Device.fireAlarm(StartPlayAppKingService.class);
        say("[daily reward] in Spanish with the game in front: " + posted() + ", gift available: " + DailyReward.isRewardGiftAvailable()
                + ", today \"" + DailyReward.getGiftTodayTitle() + "\" value " + DailyReward.getGiftTodayValue());
        // Restores English, so later steps start from "en".
        BxLanguage.setDefaultLanguage("en");
    }

    private void crossPromotion() {
        // Listener callbacks are recorded in order, so each print shows the events fired so far.
        final List<String> events = new ArrayList<>();
        CrossPromotionManager.init(player.get(), 0);
        CrossPromotionManager.setOnStatusListener(new ICrossPromotionListener() {
            @Override public void onFailedToLoad(Error aError) { events.add("failed to load"); }
            @Override public void onShow() { events.add("show"); }
            @Override public void onFailedToShow(Error aError) { events.add("failed to show"); }
            @Override public void onClick() { events.add("click"); }
            @Override public void onClose() { events.add("close"); }
        });
        // Device.until pumps the main looper for up to five seconds while waiting for the
        // interstitial to become available.
        say("[cross promotion] interstitial available: " + Device.until(CrossPromotionManager::isCrossPromotionInterstitialAvailable));
        CrossPromotionManager.ShowCrosspromotionInterstitial();
        // Showing only records an intent on the player. The test builds CrossPromotionActivity
        // from that intent, as the system would.
        Intent shown = shadowOf(player.get()).getNextStartedActivity();
        ActivityController<CrossPromotionActivity> ad = Robolectric.buildActivity(CrossPromotionActivity.class, shown).setup();
        Device.until(() -> events.contains("show"));
        say("[cross promotion] shown: \"" + text(ad.get(), "txAdTitle") + "\" - " + text(ad.get(), "txAdDescription") + " [" + text(ad.get(), "btnCallToAction") + "], events " + events);
        // View ids are looked up by name at runtime through getIdentifier in the activity's
        // package.
        ad.get().findViewById(ad.get().getResources().getIdentifier("btnCallToAction", "id", ad.get().getPackageName())).performClick();
        say("[cross promotion] call to action opens " + shadowOf(ad.get()).getNextStartedActivity().getData() + ", events " + events);
        ad.get().findViewById(ad.get().getResources().getIdentifier("btnClose", "id", ad.get().getPackageName())).performClick();
        say("[cross promotion] close button: finishing " + ad.get().isFinishing());
        // The ad activity is torn down before the events are printed, so the list includes any
        // event raised on close.
        ad.pause().stop().destroy();
        say("[cross promotion] events " + events);
        // Adds one bubble ad with a store link and an icon URL on the local server; the next line
        // prints the list of ads.
        CrossPromotionManager.AddCrossPromotionAd("https://play.google.com/store/apps/details?id=com.example.puzzle", "http://127.0.0.1:8765/CrossPromotion/Intestitial/icon.png");
        say("[cross promotion] bubbles: " + CrossPromotionManager.GetCrossPromotionAds());
    }

    private void scheduledNotifications() {
        // Read before init, to show the state before anything is set.
        say("[scheduled notifications] before init: active " + NotificationsServiceWrapper.isNotificationsServiceActive()
                + ", scheduled \"" + NotificationsServiceWrapper.getNotificationsScheduled() + "\"");
        NotificationsServiceWrapper.init(player.get());
        NotificationsServiceWrapper.setNotificationsServicesActive(true);
        // B follows 3 s after A has shown; A is due in 2 s, B at once, C in a minute.
        NotificationsServiceWrapper.addNotificationDependency("B", "A", 3000);
        NotificationsServiceWrapper.addNotification("A", "Crops ready", "Your crops are ready to harvest", "Farm", true, 2000, 0, 0, 0, "-", "", "", 0);
        NotificationsServiceWrapper.addNotification("B", "Visit the market", "Sell your harvest at the market", "Farm", true, 0, 0, 0, 0, "-", "", "", 0);
        NotificationsServiceWrapper.addNotification("C", "Rain is coming", "Water your fields later", "Farm", true, 60000, 0, 0, 0, "-", "", "", 0);
        // Runs the soonest job while the earliest pending one is due within 30 s, so C's
        // one-minute job stays pending. pendingJobs is read again each round because a job may
        // schedule more.
        while (Device.pendingJobs().get(0).getMinLatencyMillis() < 30000) {
            JobInfo job = Device.pendingJobs().get(0);
            String action = job.getExtras().getString("action");
            // runJob cancels the job, but the print below still reads the extras from the JobInfo
            // held here.
            Device.runJob(job);
            // Only the part of the action after its last dot is printed, e.g. "x.y.z" prints "z".
            say("[scheduled notifications] job " + action.substring(action.lastIndexOf('.') + 1) + " " + job.getExtras().getString("NAME", "") + " (latency "
                    + job.getMinLatencyMillis() + " ms): " + posted() + ", scheduled " + NotificationsServiceWrapper.getNotificationsScheduled());
        }
        say("[scheduled notifications] " + NotificationsServiceWrapper.getDependenciesDebugInfo().replace("\n", " "));
        // Removing C and then running only jobs due within 1000 ms shows what the removal leaves
        // scheduled and pending.
        NotificationsServiceWrapper.removeNotification("C");
        Device.runJobs(1000);
        say("[scheduled notifications] removed C: scheduled " + NotificationsServiceWrapper.getNotificationsScheduled() + ", jobs left " + Device.pendingJobs().size());
        // D's one-minute time is past the 1000 ms limit of the next runJobs, so any job for it is
        // counted among those left.
        NotificationsServiceWrapper.addNotification("D", "Harvest festival", "The festival starts soon", "Farm", true, 60000, 0, 0, 0, "-", "", "", 0);
        Device.runJobs(1000);
        say("[scheduled notifications] added D: scheduled " + NotificationsServiceWrapper.getNotificationsScheduled() + ", jobs left " + Device.pendingJobs().size());
        // Deactivating, then running short jobs, shows what stays scheduled and pending once the
        // service is off.
        NotificationsServiceWrapper.setNotificationsServicesActive(false);
        Device.runJobs(1000);
        say("[scheduled notifications] deactivated: active " + NotificationsServiceWrapper.isNotificationsServiceActive()
                + ", scheduled " + NotificationsServiceWrapper.getNotificationsScheduled() + ", jobs left " + Device.pendingJobs().size());
        // A boot broadcast after deactivation shows how many jobs the boot handling schedules in
        // that state.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        say("[scheduled notifications] boot: jobs " + Device.pendingJobs().size());
        Device.runJobs(1000);
        say("[scheduled notifications] after the boot job: " + posted() + ", name argument " + NotificationsServiceWrapper.getNotificationNameArgument());
    }

    private void consent() {
        // A one-element array lets the anonymous callback count how many times the game was let go
        // on.
        final int[] goOn = {0};
        iContinueWithGameCallback callback = new iContinueWithGameCallback() {
            @Override public void continueWithGameCallback() { goOn[0]++; }
        };
        // All four initialize calls take the same arguments. Only connectivity and the
        // "ConsentSDK" preferences change between them.
        ConsentSDK.getInstance().initialize(player.get(), false, true, 3000, "pub-0000000000000000", "https://example.com/privacy",
                "BR", "https://example.com/gdpr", callback);
        // Waits up to five seconds for an activity to be started from the player.
        Device.until(() -> shadowOf(player.get()).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so later reads see only
        // activities started afterwards.
        Intent form = shadowOf(player.get()).getNextStartedActivity();
        say("[consent] first run opens " + form.getComponent().getShortClassName() + ", game went on " + goOn[0] + " times");
        ActivityController<GDPRActivity> dialog = Robolectric.buildActivity(GDPRActivity.class, form).setup();
        say("[consent] dialog page " + shadowOf((WebView) dialog.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        // Presses Back to show whether that dismisses the dialog, reported through isFinishing.
        dialog.get().onBackPressed();
        say("[consent] Back: dialog closing " + dialog.get().isFinishing());
        dialog.get().findViewById(R.id.tv_privacy).performClick();
        say("[consent] privacy link opens " + shadowOf(dialog.get()).getNextStartedActivity().getData());
        // The dialog is torn down without an answer. The next started activity then shows whether
        // the form opens again.
        dialog.pause().stop().destroy();
        Intent again = shadowOf(player.get()).getNextStartedActivity();
        say("[consent] closed without consent: reopens " + (again != null ? again.getComponent().getShortClassName() : "nothing"));
        dialog = Robolectric.buildActivity(GDPRActivity.class, again).setup();
        ((TextView) dialog.get().findViewById(R.id.tv_yes)).performClick();
        say("[consent] \"" + ((TextView) dialog.get().findViewById(R.id.tv_yes)).getText() + "\": game went on " + goOn[0] + " times, dialog closing "
                + dialog.get().isFinishing() + ", stored consent " + player.get().getSharedPreferences("ConsentSDK", 0).getBoolean("consentAccepted", false));
        dialog.pause().stop().destroy();
        // A start with consent stored: the print shows the callback count and whether any activity
        // was started.
        ConsentSDK.getInstance().initialize(player.get(), false, true, 3000, "pub-0000000000000000", "https://example.com/privacy",
                "BR", "https://example.com/gdpr", callback);
        say("[consent] next start: game went on " + goOn[0] + " times, dialog opened " + (shadowOf(player.get()).getNextStartedActivity() != null));
        ConnectivityManager connectivity = (ConnectivityManager) player.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next two starts show the offline path for each stored
        // shouldConsent value.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        player.get().getSharedPreferences("ConsentSDK", 0).edit().putBoolean("consentAccepted", false)
                .putBoolean("currentStateKnow", true).putBoolean("shouldConsent", false).commit();
        ConsentSDK.getInstance().initialize(player.get(), false, true, 3000, "pub-0000000000000000", "https://example.com/privacy",
                "BR", "https://example.com/gdpr", callback);
        say("[consent] offline, stored state needs no consent: game went on " + goOn[0] + " times, dialog opened " + (shadowOf(player.get()).getNextStartedActivity() != null));
        // Only shouldConsent changes, so this start differs from the last one in that value alone.
        player.get().getSharedPreferences("ConsentSDK", 0).edit().putBoolean("shouldConsent", true).commit();
        ConsentSDK.getInstance().initialize(player.get(), false, true, 3000, "pub-0000000000000000", "https://example.com/privacy",
                "BR", "https://example.com/gdpr", callback);
        say("[consent] offline, stored state needs consent: game went on " + goOn[0] + " times, dialog opened " + (shadowOf(player.get()).getNextStartedActivity() != null));
        // Restores accepted consent and a connected Wi-Fi network, so anything after this step
        // runs with consent given and online.
        player.get().getSharedPreferences("ConsentSDK", 0).edit().putBoolean("consentAccepted", true).commit();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    private void nativeAds() {
        // An empty placement id gives the not-ready case first.
        FBNativeAdsManager.initNativeAd(player.get(), "");
        say("[native ads] init without a placement id: ready " + FBNativeAdsManager.isReadyToShow());
        String images = "http://127.0.0.1:" + CrossPromotionServer.PORT + "/CrossPromotion/Intestitial/";
        // Serves an ad whose icon and cover images come from the local server's folder.
        NativeAd.serve("Castle Builder", "Build the tallest castle in the kingdom", images + "icon.png", images + "cover.png");
        FBNativeAdsManager.initNativeAd(player.get(), "placement-native-1");
        say("[native ads] init with a served ad: ready " + Device.until(FBNativeAdsManager::isReadyToShow));
        View wrapper = player.get().findViewById(com.galvenor.nativeads.R.id.nativeadlayout);
        // Types 0 to 3 each show the ad once. Each print reports the wrapper's visibility, the
        // layout tag and which views are filled.
        for (int type = 0; type <= 3; type++) {
            FBNativeAdsManager.showNativeAd(type);
            View shown = wrapper.findViewById(com.galvenor.nativeads.R.id.adwrapper_etc_layout);
            ImageView cover = shown.findViewById(com.galvenor.nativeads.R.id.coverImage);
            // Waits for the cover download only when the shown layout has a cover view; without
            // one the wait ends at once.
            Device.until(() -> cover == null || cover.getDrawable() != null);
            // A layout may have no adTitle of its own, and then "own title" is left out of the
            // line.
            TextView ownTitle = shown.findViewById(com.galvenor.nativeads.R.id.adTitle);
            say("[native ads] show type " + type + ": visible " + wrapper.isShown() + ", layout " + shown.getTag() + ", \"" + text(player.get(), "adTitle")
                    + "\" - " + text(player.get(), "adBpdy") + ", icon set " + (((ImageView) wrapper.findViewById(com.galvenor.nativeads.R.id.adIcon)).getDrawable() != null)
                    + ", cover set " + (cover != null && cover.getDrawable() != null) + (ownTitle != null ? ", own title \"" + ownTitle.getText() + "\"" : ""));
        }
        // With nulls served, the request made after hiding has nothing to get, which the last
        // line's ready value shows.
        NativeAd.serve(null, null, null, null);
        FBNativeAdsManager.hideNativeAd();
        // settle lets background tasks and the main thread finish before visibility and readiness
        // are read.
        Device.settle();
        say("[native ads] hidden: visible " + wrapper.isShown() + ", new request with nothing served: ready " + FBNativeAdsManager.isReadyToShow());
    }

    private void language() {
        BxLanguage.Initialize(player.get());
        BxLanguage.setDefaultLanguage("es");
        // Loads the reward XML after the switch, so the day 1 title printed comes from a load made
        // in Spanish.
        DailyReward.loadXML(player.get());
        say("[language] set es: app language " + BxLanguage.getDefaultLanguage() + ", stored \"" + prefs.getString("language", "") + "\", gift list day 1 \""
                + DailyReward.getGiftTodayTitleById(0) + "\"");
        // "pt_BR" shows how a language with a region part is applied and stored.
        BxLanguage.setDefaultLanguage("pt_BR");
        say("[language] set pt_BR: app language " + BxLanguage.getDefaultLanguage() + ", stored \"" + prefs.getString("language", "") + "\"");
        BxLanguage.setDefaultLanguage("en");
        CrossPromotionLanguage.setDeviceLanguage(player.get());
        CrossPromotionLanguage.Initialize(player.get());
        // The device language is read before "fr" is set, so the print can set the two side by
        // side.
        String device = CrossPromotionLanguage.getDeviceLanguage(player.get());
        CrossPromotionLanguage.setDefaultLanguage("fr");
        // Both "close" and "missing" are asked for with the default "X", showing the found text
        // and the fallback together.
        say("[language] cross promotion: device " + device + ", set fr: default " + CrossPromotionLanguage.getDefaultLanguage()
                + ", text \"close\" " + CrossPromotionLanguage.getTextByLang(player.get(), "close", "X") + ", text \"missing\" " + CrossPromotionLanguage.getTextByLang(player.get(), "missing", "X"));
        CrossPromotionLanguage.setDefaultLanguage("en");
    }

    private void installReferrer() {
        Device.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store&utm_campaign=launch"));
        // Idling delivers the broadcast before the group and referrer are read.
        shadowOf(Looper.getMainLooper()).idle();
        int group = prefs.getInt("appNext", 0);
        say("[install referrer] stored referrer \"" + prefs.getString("referrer", "") + "\", group " + group);
        // A second broadcast with no extras shows whether either stored value changes.
        Device.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        say("[install referrer] without extras: referrer \"" + prefs.getString("referrer", "") + "\", group " + prefs.getInt("appNext", 0));
    }

    private void playServices() {
        // Concatenation runs checkAvaiability before canUseServices, so each print shows the state
        // right after a check.
        say("[play services] without com.google.android.gms: available " + Utils.checkAvaiability(player.get()) + ", can use " + Utils.canUseServices());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Adding the gms package to the package manager is what the second check can then find.
        shadowOf(player.get().getPackageManager()).installPackage(gms);
        say("[play services] with com.google.android.gms: available " + Utils.checkAvaiability(player.get()) + ", can use " + Utils.canUseServices());
    }

    /**
     * Finds a TextView by its resource name in the activity's package and returns its text. A name
     * with no view gives null from findViewById, and getText then throws a NullPointerException.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }
}
