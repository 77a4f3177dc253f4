/*
 * Builds the explicit service intent that BootCompletedReceiver uses on versions below Android O
 * to restart processing after boot. Both constructors set the same reboot-start action.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;
import android.content.Intent;

public class StartServiceAfterReboot extends GenericNotificationIntent {


    public StartServiceAfterReboot(Context context) {
        super(context);
        this.setAction(ServiceActionsFilters.StartServiceAfterReboot);
    }

    public StartServiceAfterReboot(Context context, Intent intent) {
        super(context);
        this.setAction(ServiceActionsFilters.StartServiceAfterReboot);
    }
}
