/*
 * Robolectric tests drive the cross-promotion interstitials and bubble list against a local
 * CrossPromotionServer that serves the sample JSON and images. Before each test, setUp starts that
 * server and clears the static state of CrossPromotionAdHandler and CrossPromotionManager by
 * reflection. It then builds a BxActivity and hands it to CrossPromotionUtils along with English
 * as the language. Helpers read the sample data, patch one ad, fake installed packages, and open
 * the CrossPromotionActivity that ShowCrosspromotionInterstitial asks for. The shared listener
 * appends each callback to events, so a test can check both which callbacks arrived and their
 * order.
 */
package com.mirolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvenor.BxActivity;
import com.galvenor.Device;
import com.mirolix.json.IJSONAsyncResponse;
import com.mirolix.json.JSONAsyncTasck;
import com.mirolix.utils.CrossPromotionUtils;

import crosspromotion.CrossPromotionServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

    /**
     * Base URL of the server's interstitial folder; image URLs in tests are built from it, e.g.
     * IMAGES + "portrait.png".
     */
    private static final String IMAGES = "http://127.0.0.1:" + CrossPromotionServer.PORT + "/CrossPromotion/Intestitial/";

    private BxActivity player;
    /**
     * Callbacks land here in arrival order, so one string comparison such as "[show, click,
     * close]" checks both content and sequence.
     */
    private final List<String> events = new ArrayList<>();
    private final ICrossPromotionListener listener = new ICrossPromotionListener() {
        @Override public void onFailedToLoad(Error aError) { events.add("failed to load"); }
        @Override public void onShow() { events.add("show"); }
        @Override public void onFailedToShow(Error aError) { events.add("failed to show"); }
        @Override public void onClick() { events.add("click"); }
        @Override public void onClose() { events.add("close"); }
    };

    @Before
    public void setUp() throws Exception {
        // Every test reads ads or images from this local server, so it has to be running before
        // any data is loaded.
        CrossPromotionServer.start();
        // The cross promotion keeps its ads for the whole process; each test starts without any.
        for (String field : new String[] {"_interstitialList", "_interstitialsFifo", "_currentInterstitial", "_crossPromotionListener"})
            ReflectionHelpers.setStaticField(CrossPromotionAdHandler.class, field, null);
        // The timing fields are zeroed as well, so a repeat delay left by an earlier test cannot
        // hold back this test's first interstitial.
        ReflectionHelpers.setStaticField(CrossPromotionAdHandler.class, "_lastTimeShowed", 0L);
        ReflectionHelpers.setStaticField(CrossPromotionAdHandler.class, "_repeatTime", 0);
        ReflectionHelpers.setStaticField(CrossPromotionManager.class, "_repeatTime", 0);
        ReflectionHelpers.setStaticField(CrossPromotionManager.class, "_crossPromotionAdsList", null);
        // setup() takes the activity through create, start and resume, so it can start other
        // activities and answer package queries.
        player = Robolectric.buildActivity(BxActivity.class).setup().get();
        // The ad code reaches the host activity through this static, so it must point at the fresh
        // activity before any ad is loaded or shown.
        CrossPromotionUtils._mainActivity = player;
        CrossPromotionUtils._crossPromotionLang = "en";
    }

    private static String sampleData() throws Exception {
        // The file is read from the server's own root, so the tests parse the same bytes the
        // server hands out.
        return new String(Files.readAllBytes(new File(CrossPromotionServer.ROOT, "CrossPromotion/Intestitial/interstitialsData.json").toPath()), "UTF-8");
    }

    /** The first sample interstitial with some fields replaced. */
    private static JSONObject sampleAd(Object... replacements) throws Exception {
        // The sample is a JSON array whose elements wrap each ad under the
        // "CrossPromotionInterstitial" key; only the first ad is used here.
        JSONObject ad = new JSONArray(sampleData()).getJSONObject(0).getJSONObject("CrossPromotionInterstitial");
        // Replacements come in key, value pairs: sampleAd("max_view_counter", 2) stores 2 under
        // "max_view_counter". An odd count makes replacements[i + 1] throw.
        for (int i = 0; i < replacements.length; i += 2)
            ad.put((String) replacements[i], replacements[i + 1]);
        return ad;
    }

    private void install(String packageName) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        // Registering the package with the shadow package manager makes the ad code see the game
        // as installed.
        shadowOf(player.getPackageManager()).installPackage(installed);
    }

    private ActivityController<CrossPromotionActivity> show() {
        // The manager only starts an intent on the host activity. The next started intent is taken
        // from the shadow and used to build the ad activity by hand.
        CrossPromotionManager.ShowCrosspromotionInterstitial();
        Intent intent = shadowOf(player).getNextStartedActivity();
        return Robolectric.buildActivity(CrossPromotionActivity.class, intent).setup();
    }

    private static <T extends View> T view(CrossPromotionActivity activity, String id) {
        // Views are looked up by their resource name at run time, so the tests need no generated
        // id constants.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void interstitialFromTheServerIsShownClickedAndClosed() {
        CrossPromotionManager.init(player);
        CrossPromotionManager.setOnStatusListener(listener);
        // init fetches the data from the server asynchronously, so the test polls until an
        // interstitial becomes available.
        assertTrue(Device.until(CrossPromotionManager::isCrossPromotionInterstitialAvailable));

        ActivityController<CrossPromotionActivity> ad = show();
        assertTrue(Device.until(() -> events.contains("show")));
        assertEquals("Puzzle Quest", ((TextView) view(ad.get(), "txAdTitle")).getText().toString());
        assertEquals("Solve a new puzzle every day", ((TextView) view(ad.get(), "txAdDescription")).getText().toString());
        assertEquals("Play now", ((TextView) view(ad.get(), "btnCallToAction")).getText().toString());

        view(ad.get(), "btnCallToAction").performClick();
        // The call-to-action opens the store page with a crosspromotion referrer appended to the
        // link.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle&referrer=utm_source%3Dcrosspromotion",
                shadowOf(ad.get()).getNextStartedActivity().getDataString());
        view(ad.get(), "btnClose").performClick();
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        // The show, click and close callbacks must each fire exactly once, in this order.
        assertEquals("[show, click, close]", events.toString());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesTheAdOpen() throws Exception {
        CrossPromotionAdHandler.setInterstitialsListener(listener);
        // The second argument is the repeat time; 0 lets interstitials follow each other straight
        // away.
        CrossPromotionAdHandler.initInterstitialsJSON(sampleData(), 0);
        assertTrue(CrossPromotionAdHandler.isInterstitialAvailable());
        ActivityController<CrossPromotionActivity> ad = show();
        // From here on, startActivity fails for intents that no activity resolves, so the click
        // below has nowhere to go.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        view(ad.get(), "btnCallToAction").performClick();
        assertTrue(events.contains("click"));
        // Even when the link cannot be opened, the click is still reported and the ad stays on
        // screen.
        assertFalse(ad.get().isFinishing());
    }

    @Test
    public void theStringFormatSkipsAnEmptyAdAndFindsThePackageAtTheEndOfTheLink() throws Exception {
        // A leading count of 2 is followed by two ads of seven '#'-separated fields each, every ad
        // starting with its link. The first ad's link is empty and it must be skipped. The second
        // ad's link ends in id=com.example.racer, which becomes its package.
        String params = "2##" + IMAGES + "portrait.png#Empty#-#0#1#5#https://play.google.com/store/apps/details?id=com.example.racer#"
                + IMAGES + "portrait.png#Racer#Race#0#1#5";
        CrossPromotionAdHandler.initInterstitials(params);
        assertTrue(CrossPromotionAdHandler.isInterstitialAvailable());
        assertEquals("com.example.racer", CrossPromotionAdHandler.getCurrentInterstitial().getPackage());

        // Running setUp again resets the static ad state and the activity, so the same string is
        // parsed as if by a fresh process.
        setUp();
        install("com.example.racer");
        CrossPromotionAdHandler.initInterstitials(params);
        assertFalse("an installed game is not offered", CrossPromotionAdHandler.isInterstitialAvailable());
    }

    @Test
    public void textsFollowTheLanguageOrTheDefaultsAndTheImageTheOrientation() throws Exception {
        JSONObject data = sampleAd("deftitle", "Default title", "defcalltoactiontext", "Default action");
        CrossPromotionUtils._crossPromotionLang = "es";
        // With "es", the Spanish description and call-to-action are picked from the sample, and
        // the default portrait qualifiers pick the portrait image.
        CrossPromotionInterstitial spanish = new CrossPromotionInterstitial(player, data, true);
        assertEquals("Resuelve un puzle nuevo cada día", spanish.getDescription());
        assertEquals("Juega ya", spanish.getCallToActionText());
        assertEquals(IMAGES + "portrait.png", spanish.getUrlImage());

        CrossPromotionUtils._crossPromotionLang = "fr";
        // The added "land" qualifier makes the ad pick the landscape image. Since the sample has
        // no "fr" texts, the deftitle and defcalltoactiontext values replaced above are used.
        RuntimeEnvironment.setQualifiers("+land");
        CrossPromotionInterstitial other = new CrossPromotionInterstitial(player, data, true);
        assertEquals("Default title", other.getTitle());
        assertEquals("Default action", other.getCallToActionText());
        assertEquals(IMAGES + "landscape.png", other.getUrlImage());
        assertEquals("com.example.puzzle", other.getPackage());
    }

    @Test
    public void viewCapAndRepeatFlagDecideWhetherAnAdShowsAgain() throws Exception {
        // A cap of 2 views: after one view the ad is still available, and after the second it is
        // not.
        CrossPromotionInterstitial capped = new CrossPromotionInterstitial(player, sampleAd("max_view_counter", 2), true);
        capped.incrementAdViewCounter();
        assertTrue(capped.isAvailableToShow());
        capped.incrementAdViewCounter();
        assertFalse(capped.isAvailableToShow());

        // A cap of 0 means no cap, so ten views still leave the ad available.
        CrossPromotionInterstitial uncapped = new CrossPromotionInterstitial(player, sampleAd("max_view_counter", 0), true);
        for (int i = 0; i < 10; i++)
            uncapped.incrementAdViewCounter();
        assertTrue(uncapped.isAvailableToShow());

        // With can_be_repeated false, a single view is enough to end availability, even without a
        // cap.
        CrossPromotionInterstitial once = new CrossPromotionInterstitial(player, sampleAd("can_be_repeated", false, "max_view_counter", 0), true);
        assertTrue(once.isAvailableToShow());
        once.incrementAdViewCounter();
        assertFalse(once.isAvailableToShow());
    }

    @Test
    public void installedPackagesAreLeftOutAndAdsRotate() throws Exception {
        CrossPromotionAdHandler.initInterstitialsJSON(sampleData(), 0);
        assertTrue(CrossPromotionAdHandler.isInterstitialAvailable());
        // Each availability check moves on to the next ad in the list, so two checks yield the
        // puzzle and then the racer.
        assertEquals("com.example.puzzle", CrossPromotionAdHandler.getCurrentInterstitial().getPackage());
        assertTrue(CrossPromotionAdHandler.isInterstitialAvailable());
        assertEquals("com.example.racer", CrossPromotionAdHandler.getCurrentInterstitial().getPackage());

        setUp();
        // With the puzzle installed, only the racer is queued. Once it has been taken, the next
        // check finds nothing left.
        install("com.example.puzzle");
        CrossPromotionAdHandler.initInterstitialsJSON(sampleData(), 0);
        assertTrue(CrossPromotionAdHandler.isInterstitialAvailable());
        assertEquals("com.example.racer", CrossPromotionAdHandler.getCurrentInterstitial().getPackage());
        assertFalse("the racer shows once", CrossPromotionAdHandler.isInterstitialAvailable());
    }

    @Test
    public void repeatTimeHoldsBackTheNextInterstitial() throws Exception {
        // With a repeat time of 60, the first check succeeds and an immediate second check is
        // refused.
        CrossPromotionAdHandler.initInterstitialsJSON(sampleData(), 60);
        assertTrue(CrossPromotionAdHandler.isInterstitialAvailable());
        assertFalse(CrossPromotionAdHandler.isInterstitialAvailable());
    }

    @Test
    public void anUnreachableImageIsNotOfferedAndFailsToLoad() throws Exception {
        CrossPromotionAdHandler.setInterstitialsListener(listener);
        // The patched ad is wrapped in the same array shape the parser expects, with its portrait
        // image pointing at a file the server does not serve.
        CrossPromotionAdHandler.initInterstitialsJSON("[{\"CrossPromotionInterstitial\":" + sampleAd("url_image_portrait", IMAGES + "missing.png") + "}]", 0);
        assertFalse(CrossPromotionAdHandler.isInterstitialAvailable());
        // The failed image download must not leave HttpURLConnection's process-wide redirect
        // setting switched off.
        assertTrue("other downloads still follow redirects", HttpURLConnection.getFollowRedirects());

        ActivityController<CrossPromotionActivity> ad = show();
        // Showing the ad anyway reports a load failure, and the ad activity finishes itself.
        assertTrue(Device.until(() -> events.contains("failed to load")));
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void aFailedFetchReportsTheErrorOnceOnTheMainThreadAndLeavesNoInterstitial() {
        // Two failures are tried: a port the test server does not use, and a file missing on the
        // server.
        for (String url : new String[] {"http://127.0.0.1:1/interstitialsData.json", IMAGES + "missing.json"}) {
            final List<String> results = new ArrayList<>();
            JSONAsyncTasck task = new JSONAsyncTasck(new IJSONAsyncResponse() {
                @Override public void onJSONResponseOk(String aOutput) { results.add("ok " + aOutput); }
                @Override public void onJSONResponseFail(Error aError) { results.add("fail on main " + (Looper.myLooper() == Looper.getMainLooper())); }
            });
            // The task's private URL field is set by reflection, so the same task class can fetch
            // each failing address.
            ReflectionHelpers.setField(task, "mURL", url);
            task.execute();
            assertTrue(Device.until(() -> !results.isEmpty()));
            // settle runs any remaining queued work, so a second callback would show up in results
            // before the check.
            Device.settle();
            // The URL is the assertion message, so a failure names the case. Exactly one fail
            // callback must arrive, and it must run on the main looper.
            assertEquals(url, "[fail on main true]", results.toString());
        }

        // Input that is not JSON leaves no interstitial available instead of throwing.
        CrossPromotionAdHandler.initInterstitialsJSON("not json", 0);
        assertFalse(CrossPromotionManager.isCrossPromotionInterstitialAvailable());
    }

    @Test
    public void bubblesListTheirLinksAndImages() {
        // With no bubbles added, the list is an empty string.
        assertEquals("", CrossPromotionManager.GetCrossPromotionAds());
        CrossPromotionManager.AddCrossPromotionAd("market://details?id=a", IMAGES + "icon.png");
        CrossPromotionManager.AddCrossPromotionAd("", IMAGES + "icon.png");
        CrossPromotionManager.AddCrossPromotionAd("market://details?id=b", "b.png");
        // The entry with an empty link is dropped. The rest are encoded as their count, then
        // link#image# for each one.
        assertEquals("2#market://details?id=a#" + IMAGES + "icon.png#market://details?id=b#b.png#", CrossPromotionManager.GetCrossPromotionAds());
    }
}
