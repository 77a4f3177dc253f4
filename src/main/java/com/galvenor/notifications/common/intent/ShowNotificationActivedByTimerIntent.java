/*
 * Builds the explicit service intent that NotificationPublisher sends when an alarm fires,
 * carrying the show-delayed-notification action.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;

public class ShowNotificationActivedByTimerIntent extends GenericNotificationIntent {

    public ShowNotificationActivedByTimerIntent(Context context) {
        super(context);
        this.setAction(ServiceActionsFilters.ShowNowDelayedNotificationAction);
    }
}
