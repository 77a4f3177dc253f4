/*
 * Builds an explicit intent for the notifications service carrying the action that asks it to add
 * a notification.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;

public class AddNotificationIntent extends GenericNotificationIntent {

    public AddNotificationIntent(Context context) {
        super(context);
        this.setAction(ServiceActionsFilters.AddNotificationAction);
    }
}
