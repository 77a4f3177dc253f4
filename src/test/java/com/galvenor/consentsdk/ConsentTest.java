/*
 * Drives the consent flow in Robolectric. ConsentSDK.initialize weighs the consent status, the
 * answers stored in the "ConsentSDK" preferences and, when asked to, the network. It then either
 * starts GDPRActivity as a form or calls the game's continue callback, whose calls are counted in
 * wentOn. ConsentSDK is reached through getInstance, so a test that wants a fresh start must null
 * the static instance before initializing again. One test checks that CheckConsentWithTimeOut
 * reports only the first of answer, failure or timeout.
 */
package com.galvenor.consentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.galvenor.BxActivity;
import com.galvenor.Device;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private BxActivity player;
    /**
     * Tests assert exact counts, so an extra or a missing call of the callback fails them.
     */
    private int wentOn;
    private final iContinueWithGameCallback game = new iContinueWithGameCallback() {
        @Override
        public void continueWithGameCallback() {
            wentOn++;
        }
    };

    @Before
    public void setUp() {
        player = Robolectric.buildActivity(BxActivity.class).setup().get();
        // The consent state lives in process-wide singletons; each test is a new install.
        ReflectionHelpers.setStaticField(ConsentSDK.class, "instance", null);
        ConsentInformation.getInstance(player).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    /**
     * The boolean is the online flag: with false no dynamic consent check is asked for, and only
     * the stored answers decide. The country code and the base address reappear in the address the
     * form's web view loads.
     */
    private void initialize(boolean online) {
        ConsentSDK.getInstance().initialize(player, false, online, 3000, "pub-0", "https://example.com/privacy", "BR", "https://example.com", game);
    }

    /**
     * Runs the main looper's pending tasks first, since the form may be started from a posted
     * task, then takes the next started activity; null means no form was opened.
     */
    private Intent openedForm() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(player).getNextStartedActivity();
    }

    /**
     * Writes the three flags the SDK reads back when it initializes, as answers saved by an
     * earlier run would be.
     */
    private void storeState(boolean accepted, boolean known, boolean shouldConsent) {
        player.getSharedPreferences("ConsentSDK", 0).edit().putBoolean("consentAccepted", accepted)
                .putBoolean("currentStateKnow", known).putBoolean("shouldConsent", shouldConsent).commit();
    }

    @Test
    public void firstRunAsksForConsentAndYesLetsTheGameGoOn() {
        initialize(true);
        // The form appears asynchronously here, so the test waits for it, and the game must not go
        // on before an answer.
        assertTrue(Device.until(() -> shadowOf(player).peekNextStartedActivity() != null));
        Intent form = shadowOf(player).getNextStartedActivity();
        assertEquals(GDPRActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(0, wentOn);

        ActivityController<GDPRActivity> dialog = Robolectric.buildActivity(GDPRActivity.class, form).setup();
        dialog.get().onBackPressed();
        assertFalse("Back does nothing", dialog.get().isFinishing());
        dialog.get().findViewById(R.id.tv_privacy).performClick();
        assertEquals("https://example.com/privacy", shadowOf(dialog.get()).getNextStartedActivity().getDataString());
        // Once a network is reported, the web view loads a page built from the base address, the
        // country code and the device language "en".
        dialog.get().onNetworkConnectionDetected();
        assertEquals("https://example.com/BR/en/dialog", shadowOf((WebView) dialog.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        // Tapping yes and closing the form lets the game go on exactly once and saves the
        // acceptance; closing an accepted form does not reopen it.
        dialog.get().findViewById(R.id.tv_yes).performClick();
        dialog.pause().stop().destroy();
        assertEquals(1, wentOn);
        assertTrue(player.getSharedPreferences("ConsentSDK", 0).getBoolean("consentAccepted", false));
        assertNull("not shown again", openedForm());

        // A new instance reads the saved acceptance and continues straight away.
        ReflectionHelpers.setStaticField(ConsentSDK.class, "instance", null);
        initialize(true);
        assertEquals(2, wentOn);
        assertNull(openedForm());
    }

    @Test
    public void withoutAnAnswerTheStoredStateDecides() {
        // With no active network and nothing stored, the form is still opened.
        shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        initialize(true);
        assertNotNull("nothing known", openedForm());

        storeState(false, true, true);
        initialize(true);
        assertNotNull("consent needed", openedForm());
        assertEquals(0, wentOn);

        // A known state saying no consent is needed lets the game go on without a form.
        storeState(false, true, false);
        initialize(true);
        assertEquals("no consent needed", 1, wentOn);

        // Offline, a stored need for consent opens the form unless consent was accepted before.
        storeState(false, true, true);
        initialize(false);
        assertNotNull("no dynamic consent asked", openedForm());
        storeState(true, true, true);
        initialize(false);
        assertEquals("accepted before", 2, wentOn);
    }

    @Test
    public void theConsentAnswerDecidesAndIsSaved() {
        // A PERSONALIZED status lets the game go on and is saved as accepted.
        ConsentInformation.getInstance(player).setConsentStatus(ConsentStatus.PERSONALIZED);
        initialize(true);
        assertTrue(Device.until(() -> wentOn == 1));
        assertTrue(player.getSharedPreferences("ConsentSDK", 0).getBoolean("consentAccepted", false));

        ReflectionHelpers.setStaticField(ConsentSDK.class, "instance", null);
        // With cleared flags and a NON_PERSONALIZED status, the game goes on, the state is saved
        // as known and the consent as not accepted.
        storeState(false, false, false);
        ConsentInformation.getInstance(player).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        initialize(true);
        assertTrue("in the EEA a known status needs no form", Device.until(() -> wentOn == 2));
        assertTrue(player.getSharedPreferences("ConsentSDK", 0).getBoolean("currentStateKnow", false));
        assertFalse(player.getSharedPreferences("ConsentSDK", 0).getBoolean("consentAccepted", true));

        ConsentSDK sdk = ConsentSDK.getInstance();
        // Arguments follow the listener's order: consent needed, not personalized, underage.
        // Consent is needed and not accepted, so the form opens, and a fresh instance's load reads
        // the saved flags back.
        sdk.onConsentResult(true, false, true);
        assertNotNull("consent needed and not given", openedForm());
        ReflectionHelpers.setStaticField(ConsentSDK.class, "instance", null);
        ConsentSDK.getInstance().load(player);
        assertTrue("saved and loaded", ConsentSDK.getInstance().isShouldConsent());
        assertFalse(ConsentSDK.getInstance().isConsentAccepted());
    }

    @Test
    public void onlyTheFirstOfAnswerFailureAndTimeoutIsReported() {
        final List<String> reports = new ArrayList<>();
        iConsentResult listener = new iConsentResult() {
            @Override public void onConsentResult(boolean shouldConsent, boolean personalized, boolean underage) { reports.add("result " + shouldConsent); }
            @Override public void onConsentRequestFailed() { reports.add("failed"); }
        };
        ConsentSDKAdmob admob = new ConsentSDKAdmob(player, listener, "pub-0", null);

        CheckConsentWithTimeOut failing = new CheckConsentWithTimeOut(3000, admob);
        // A failure reported first wins, and the answer that follows is dropped.
        failing.onFailedToUpdateConsentInfo("no server");
        failing.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        assertEquals("[failed]", reports.toString());

        CheckConsentWithTimeOut late = new CheckConsentWithTimeOut(3000, admob);
        // onPreExecute starts the timer; letting 3000 ms pass reports a failure, and the late
        // answer after it is dropped.
        late.onPreExecute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        late.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        assertEquals("[failed, failed]", reports.toString());

        CheckConsentWithTimeOut answered = new CheckConsentWithTimeOut(3000, admob);
        // A real run answers before the timeout with consent needed for the UNKNOWN status, and
        // idling past 3000 ms afterwards adds no failure.
        answered.execute();
        assertTrue(Device.until(() -> reports.size() == 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("[failed, failed, result true]", reports.toString());
    }

    @Test
    public void closingTheFormWithoutConsentOpensItAgain() {
        initialize(false);
        // Destroying the form while consent is not accepted starts it again.
        ActivityController<GDPRActivity> dialog = Robolectric.buildActivity(GDPRActivity.class, openedForm()).setup();
        dialog.pause().stop().destroy();
        assertNotNull(openedForm());

        // After acceptance, popupRemoved does not open the form again.
        ConsentSDK.getInstance().setConsentAccepted(true);
        ConsentSDK.getInstance().popupRemoved();
        assertNull(openedForm());
    }
}
