/*
 * Tests FBNativeAdsManager with an ad whose title, body, icon and cover are set through
 * NativeAd.serve, with images fetched from the local CrossPromotionServer. initNativeAd loads an
 * ad and adds a hidden wrapper layout to the activity. showNativeAd(type) reveals it, fills the
 * wrapper's own title, body, icon and AdChoices views, and swaps in one type-specific layout.
 * Hiding the ad or a click on it drops the ad and loads the next one. The manager keeps its state
 * in static fields, which setUp clears before every test.
 */
package com.galvenor.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.galvenor.BxActivity;
import com.galvenor.Device;

import crosspromotion.CrossPromotionServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FBNativeAdsManagerTest {

    private static final String IMAGES = "http://127.0.0.1:" + CrossPromotionServer.PORT + "/CrossPromotion/Intestitial/";

    private BxActivity player;

    @Before
    public void setUp() throws Exception {
        CrossPromotionServer.start();
        player = Robolectric.buildActivity(BxActivity.class).setup().get();
        // One ad per process: each test starts before any init.
        ReflectionHelpers.setStaticField(FBNativeAdsManager.class, "mInitialized", false);
        // Otherwise the ad and the AdChoices view from an earlier test would survive into this
        // one.
        ReflectionHelpers.setStaticField(FBNativeAdsManager.class, "mNativeAd", null);
        ReflectionHelpers.setStaticField(FBNativeAdsManager.class, "mAdViewChoice", null);
        NativeAd.serve("Castle Builder", "Build the tallest castle", IMAGES + "icon.png", IMAGES + "cover.png");
    }

    /**
     * Null until a successful init has added the wrapper layout to the activity.
     */
    private View wrapper() {
        return player.findViewById(R.id.nativeadlayout);
    }

    /**
     * The type-specific layout inside the wrapper; its tag names the type shown.
     */
    private View shownLayout() {
        return wrapper().findViewById(R.id.adwrapper_etc_layout);
    }

    /**
     * Screen rectangle of a view, taken from its on-screen position and size, used to test for
     * overlap.
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Loading finishes asynchronously, so the test waits until the manager reports an ad ready.
     */
    private void init() {
        FBNativeAdsManager.initNativeAd(player, "placement-1");
        assertTrue(Device.until(FBNativeAdsManager::isReadyToShow));
    }

    @Test
    public void aServedAdIsShownInTheWrapper() {
        init();
        assertFalse(wrapper().isShown());

        FBNativeAdsManager.showNativeAd(3);

        assertTrue(wrapper().isShown());
        assertEquals("full_unit", shownLayout().getTag());
        assertEquals("Castle Builder", ((TextView) wrapper().findViewById(R.id.adTitle)).getText().toString());
        assertEquals("Build the tallest castle", ((TextView) wrapper().findViewById(R.id.adBpdy)).getText().toString());
        ImageView icon = wrapper().findViewById(R.id.adIcon);
        ImageView cover = shownLayout().findViewById(R.id.coverImage);
        // Icon and cover are fetched from the local server after showing, so the test waits for
        // both drawables.
        assertTrue(Device.until(() -> icon.getDrawable() != null && cover.getDrawable() != null));
    }

    @Test
    public void initNeedsAnActivityAndAPlacementId() {
        // An empty placement id and a null activity are both refused, so show and hide find no ad
        // and no wrapper is ever added.
        FBNativeAdsManager.initNativeAd(player, "");
        FBNativeAdsManager.initNativeAd(null, "placement-1");
        Device.settle();
        assertFalse(FBNativeAdsManager.isReadyToShow());
        FBNativeAdsManager.showNativeAd(0);
        FBNativeAdsManager.hideNativeAd();
        assertNull(wrapper());

        // With every served field null, the load yields no ad to show.
        NativeAd.serve(null, null, null, null);
        FBNativeAdsManager.initNativeAd(player, "placement-1");
        Device.settle();
        assertFalse("nothing served", FBNativeAdsManager.isReadyToShow());
    }

    @Test
    public void eachTypeReplacesTheLayoutShownBefore() {
        init();
        // The index is the type number; only types 2 and 3 carry a cover image.
        String[] layouts = {"banner", "banner_with_description", "unit", "full_unit"};
        for (int type = 0; type < layouts.length; type++) {
            FBNativeAdsManager.showNativeAd(type);
            assertEquals(layouts[type], shownLayout().getTag());
            ImageView cover = shownLayout().findViewById(R.id.coverImage);
            assertEquals(type >= 2, cover != null);
            assertTrue(Device.until(() -> cover == null || cover.getDrawable() != null));
            ViewGroup shown = (ViewGroup) shownLayout();
            // On screen, each child of the type layout must stay clear of the wrapper's own icon,
            // title, body and call-to-action button.
            for (int child = 0; child < shown.getChildCount(); child++)
                for (int own : new int[] {R.id.adIcon, R.id.adTitle, R.id.adBpdy, R.id.btnCTA})
                    assertFalse(layouts[type] + " covers the wrapper's own views",
                            onScreen(shown.getChildAt(child)).intersect(onScreen(wrapper().findViewById(own))));
        }
        // After four shows exactly one type layout remains, so each show replaces the previous one
        // rather than adding to it.
        int layoutsShown = 0;
        ViewGroup wrapper = (ViewGroup) wrapper();
        for (int i = 0; i < wrapper.getChildCount(); i++)
            if (wrapper.getChildAt(i).getId() == R.id.adwrapper_etc_layout)
                layoutsShown++;
        assertEquals(1, layoutsShown);

        // The last type layout has its own title and body views, filled with the same ad text.
        TextView ownTitle = shownLayout().findViewById(R.id.adTitle);
        TextView ownBody = shownLayout().findViewById(R.id.adBpdy);
        assertEquals("Castle Builder", ownTitle.getText().toString());
        assertEquals("Build the tallest castle", ownBody.getText().toString());
    }

    @Test
    public void hidingOrAClickDropsTheAdAndRequestsANewOne() {
        init();
        FBNativeAdsManager.showNativeAd(0);
        // The next ad is set before hiding, so the reload that hiding starts picks it up.
        NativeAd.serve("Farm Days", "Grow your farm", IMAGES + "icon.png", IMAGES + "cover.png");

        FBNativeAdsManager.hideNativeAd();
        assertFalse(wrapper().isShown());
        assertTrue(Device.until(FBNativeAdsManager::isReadyToShow));
        FBNativeAdsManager.showNativeAd(1);
        assertTrue(wrapper().isShown());
        assertEquals("Farm Days", ((TextView) wrapper().findViewById(R.id.adTitle)).getText().toString());
        assertNotNull(((ViewGroup) wrapper().findViewById(R.id.rlAdChoices)).getChildAt(0));

        // A click is simulated through the listener stored on the current ad; afterwards a new ad
        // is loaded.
        NativeAd clicked = ReflectionHelpers.getStaticField(FBNativeAdsManager.class, "mNativeAd");
        ReflectionHelpers.<AdListener>getField(clicked, "adListener").onAdClicked(clicked);
        FBNativeAdsManager.showNativeAd(1);
        assertTrue(Device.until(FBNativeAdsManager::isReadyToShow));
    }
}
