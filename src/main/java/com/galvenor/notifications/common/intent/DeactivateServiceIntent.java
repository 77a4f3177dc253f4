/*
 * Builds an explicit intent for the notifications service that carries the service-deactivation
 * action.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;

public class DeactivateServiceIntent extends GenericNotificationIntent {

    public DeactivateServiceIntent(Context context) {
        super(context);
        this.setAction(ServiceActionsFilters.DeActivateServiceAction);
    }
}
