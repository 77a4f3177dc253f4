/*
 * Drives BxActivity through its lifecycle with Robolectric and checks shared state. A notification
 * posted before launch must be gone after setup, and isAppRunning must be true. The app_state
 * value in the default preferences must follow pause, resume and destroy.
 */
package com.galvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BxActivityTest {

    @Test
    public void startClearsNotificationsAndTracksAppState() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification id 7 before launch, so the size check after setup shows whether
        // starting the activity clears the shade.
        notificationManager.notify(7, new Notification.Builder(context).setSmallIcon(android.R.drawable.ic_dialog_info).build());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // setup runs create, start, postCreate, resume and visible, so the checks below see the
        // state after the first resume.
        ActivityController<BxActivity> controller = Robolectric.buildActivity(BxActivity.class).setup();

        assertTrue(BxActivity.isAppRunning());
        assertEquals(0, shadowOf(notificationManager).size());
        // The default -1 tells a missing key apart from a stored 0 or 1.
        assertEquals(1, prefs.getInt("app_state", -1));
        controller.pause();
        assertEquals(0, prefs.getInt("app_state", -1));
        controller.resume();
        assertEquals(1, prefs.getInt("app_state", -1));
        // Pause has already written 0, so this final check shows that the value is still 0 once
        // stop and destroy have also run.
        controller.pause().stop().destroy();
        assertEquals(0, prefs.getInt("app_state", -1));
    }
}
