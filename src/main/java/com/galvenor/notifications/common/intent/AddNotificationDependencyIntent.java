/*
 * Builds an explicit intent for the notifications service whose action asks it to add a
 * notification dependency.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;

public class AddNotificationDependencyIntent extends GenericNotificationIntent {

    public AddNotificationDependencyIntent(Context context) {
        super(context);
        this.setAction(ServiceActionsFilters.AddNotificationDependencyAction);
    }
}
