/*
 * Builds an explicit intent for the notifications service carrying the action that asks it to
 * remove a notification.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;

public class RemoveNotificationIntent extends GenericNotificationIntent {

    public RemoveNotificationIntent(Context context) {
        super(context);
        this.setAction(ServiceActionsFilters.RemoveNotificationAction);
    }
}
