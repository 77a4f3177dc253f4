/*
 * Builds an explicit intent for the notifications service that carries the service-activation
 * action.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;

public class ActivateServiceIntent extends GenericNotificationIntent {

    public ActivateServiceIntent(Context context) {
        super(context);
        this.setAction(ServiceActionsFilters.ActivateServiceAction);
    }
}
