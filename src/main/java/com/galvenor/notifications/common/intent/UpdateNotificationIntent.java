/*
 * Builds an explicit service intent with the update-notification action. Its constructor accepts
 * only an Activity as context.
 */
package com.galvenor.notifications.common.intent;

import android.app.Activity;

public class UpdateNotificationIntent extends GenericNotificationIntent {

    public UpdateNotificationIntent (Activity context){
        super(context);
        this.setAction(ServiceActionsFilters.UpdateNotificationAction);
    }
}
