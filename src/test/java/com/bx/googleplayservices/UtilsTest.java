/*
 * Checks under Robolectric that Utils.checkAvaiability reports the Google Play services package as
 * missing until the package manager knows it. It also checks that canUseServices and rcode follow
 * the last check rather than the package list.
 */
package com.bx.googleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.galvenor.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void servicesCanBeUsedOnlyAfterACheckFindsThemInstalled() {
        assertFalse(Utils.checkAvaiability(Device.app()));
        assertFalse(Utils.canUseServices());
        // With the package absent, the check sets rcode to 1. The successful check below sets it
        // to 0.
        assertEquals(1, Utils.rcode);

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(Device.app().getPackageManager()).installPackage(gms);
        assertFalse("kept until the next check", Utils.canUseServices());
        assertTrue(Utils.checkAvaiability(Device.app()));
        assertTrue(Utils.canUseServices());
        assertEquals(0, Utils.rcode);
    }
}
