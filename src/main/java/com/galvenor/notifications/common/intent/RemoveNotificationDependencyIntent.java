/*
 * Builds an explicit intent for the notifications service whose action asks it to remove a
 * notification dependency.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;

public class RemoveNotificationDependencyIntent extends GenericNotificationIntent {

    public RemoveNotificationDependencyIntent(Context context) {
        super(context);
        this.setAction(ServiceActionsFilters.RemoveNotificationDependencyAction);
    }
}
