/*
 * Receives alarm broadcasts for scheduled notifications and passes each one on to the
 * notifications service as a show-now request. It rebuilds the notification from the incoming
 * intent only to log its name and id. It then copies the incoming extras onto a new
 * ShowNotificationActivedByTimerIntent. On Android O and later that intent goes to
 * Util.scheduleJob; on older versions it starts the service directly.
 */
package com.galvenor.notifications.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galvenor.notifications.Jobs.Util;
import com.galvenor.notifications.common.CustomNotification;
import com.galvenor.notifications.common.CustomNotificationFactory;
import com.galvenor.notifications.common.Logger;
import com.galvenor.notifications.common.intent.ShowNotificationActivedByTimerIntent;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {

        CustomNotification notification = CustomNotificationFactory.convertNotificationFromIntent(intent);
        Logger.log("Notifications","Receive Alarm scheduled notification " + notification.getName() + " ID: " + notification.getId());

        ShowNotificationActivedByTimerIntent showNotificationIntent = new ShowNotificationActivedByTimerIntent(context);
        // The new intent starts with only a component and an action. Copying the extras carries
        // the notification data over to the service request.
        CustomNotificationFactory.copyIntentExtras(intent, showNotificationIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("JobScheduler", "NotificationPublisher - scheduleJob: " + showNotificationIntent.getAction());
            Util.scheduleJob(context, showNotificationIntent);
        } else {
            Log.i("JobScheduler", "NotificationPublisher - startService");
            context.startService(showNotificationIntent);
        }
    }
}
