/*
 * Sends install referrer broadcasts through the application and checks what the receiver stores in
 * the default preferences. The referrer string goes under "referrer", and a group under "appNext"
 * that is either 1 or -1.
 */
package com.galvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BxInstallReceiverTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    /**
     * sendBroadcast only queues delivery, and idling the main looper runs the receiver before the
     * checks read preferences.
     */
    private void deliver(Intent intent) {
        Device.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStoreReferrerIsStoredWithTheGroup() {
        deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));

        assertEquals("utm_source=store", prefs.getString("referrer", null));
        int group = prefs.getInt("appNext", 0);
        // Both 1 and -1 are accepted, so the test does not depend on which group the receiver
        // picks.
        assertTrue(group == 1 || group == -1);
    }

    @Test
    public void aMissingReferrerIsMarkedAndTheGroupIsDrawnOnce() {
        // A group stored beforehand must still be 1 after all later broadcasts, which shows the
        // group is set only once.
        prefs.edit().putInt("appNext", 1).commit();
        // The extras lack a "referrer" key, and for that case the receiver must store the marker
        // "ERROR!".
        deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("other", "x"));
        assertEquals("ERROR!", prefs.getString("referrer", null));
        assertEquals(1, prefs.getInt("appNext", 0));

        deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "first"));
        deliver(new Intent("com.android.vending.INSTALL_REFERRER"));
        assertEquals("without extras nothing more is stored", "first", prefs.getString("referrer", null));
        assertEquals(1, prefs.getInt("appNext", 0));
    }
}
