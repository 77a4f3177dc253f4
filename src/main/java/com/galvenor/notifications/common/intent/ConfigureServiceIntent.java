/*
 * Builds an explicit service intent with the configure action and two boolean extras. The extras
 * are keyed by the toString values of the REAL_TIME and WAKEUP constants, so readers must use the
 * same keys.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;

import com.galvenor.notifications.common.receivers.ConfigurationsProperties;

public class ConfigureServiceIntent extends GenericNotificationIntent {

    public ConfigureServiceIntent(Context context, boolean wakeup, boolean realTimeNotificationsScheduling) {
        super(context);
        this.setAction(ServiceActionsFilters.ConfigureServiceAction);
        this.putExtra(ConfigurationsProperties.REAL_TIME.toString(), realTimeNotificationsScheduling);
        this.putExtra(ConfigurationsProperties.WAKEUP.toString(), wakeup);
    }
}
