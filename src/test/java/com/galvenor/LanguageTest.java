/*
 * Checks how the game language and the cross-promotion language are chosen, saved and applied, on
 * a Robolectric-built activity whose device language is English. Each choice is written to the
 * default shared preferences under "language", cut down to its language part, and pushed into the
 * configuration of the resources the class hands out. setUp clears both classes' static cached
 * language, so every test starts with none chosen and Initialize has to decide again.
 */
package com.galvenor;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miteTo.DailyReward;
import com.mirolix.language.CrossPromotionLanguage;
import com.mirolix.utils.CrossPromotionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private BxActivity player;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        player = Robolectric.buildActivity(BxActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(player);
        // Without these resets, a language chosen by an earlier test would still be cached in the
        // static field, and the fallback order could not be observed.
        ReflectionHelpers.setStaticField(BxLanguage.class, "_applicationLanguage", null);
        ReflectionHelpers.setStaticField(CrossPromotionLanguage.class, "_applicationLanguage", null);
    }

    @Test
    public void theGameLanguageSetsTheLocaleAndTheGiftList() {
        BxLanguage.Initialize(player);
        BxLanguage.setDefaultLanguage("es");

        assertEquals("es", BxLanguage.getDefaultLanguage());
        assertEquals("es", player.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
        assertEquals("es", prefs.getString("language", ""));
        assertEquals("es", BxLanguage.getSettedResources().getConfiguration().locale.getLanguage());
        // The gift list is loaded only after the language is set, so its titles come from the
        // Spanish resources.
        DailyReward.loadXML(player);
        assertEquals("Regalo del día 1", DailyReward.getGiftTodayTitleById(0));
    }

    @Test
    public void theGameLanguageFallsBackToTheStoredThenTheDeviceLanguage() {
        // Nothing is stored yet, so Initialize falls back to the device language and saves it.
        BxLanguage.Initialize(player);
        assertEquals("en", BxLanguage.getDefaultLanguage());
        assertEquals("en", prefs.getString("language", ""));

        BxLanguage.setDefaultLanguage("pt_BR");
        assertEquals("only the language part is stored", "pt", prefs.getString("language", ""));
        assertEquals("pt", BxLanguage.getDefaultLanguage());

        // A stored value wins over the device language on the next Initialize.
        prefs.edit().putString("language", "de").commit();
        BxLanguage.Initialize(player);
        assertEquals("de", BxLanguage.getDefaultLanguage());
    }

    @Test
    public void crossPromotionLanguageFollowsTheDeviceAndTheStoredLanguage() {
        CrossPromotionLanguage.setDeviceLanguage(player);
        assertEquals("en", CrossPromotionUtils._crossPromotionLang);
        assertEquals("en", CrossPromotionLanguage.getDeviceLanguage(player));
        // A null context still yields English.
        assertEquals("en", CrossPromotionLanguage.getDeviceLanguage(null));

        // The stored "it_IT" is cut to "it" and written back, and after Initialize
        // getDeviceLanguage returns it too.
        prefs.edit().putString("language", "it_IT").commit();
        CrossPromotionLanguage.Initialize(player);
        assertEquals("it", CrossPromotionLanguage.getDefaultLanguage());
        assertEquals("it", prefs.getString("language", ""));
        assertEquals("it", CrossPromotionLanguage.getDeviceLanguage(player));
        assertEquals("it", CrossPromotionLanguage.getSettedResources().getConfiguration().locale.getLanguage());

        assertEquals("Close", CrossPromotionLanguage.getTextByLang(player, "close", "X"));
        assertEquals("X", CrossPromotionLanguage.getTextByLang(player, "no_such_text", "X"));
    }
}
