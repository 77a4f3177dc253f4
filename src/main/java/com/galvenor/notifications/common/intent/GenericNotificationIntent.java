/*
 * Base explicit intent bound to NotificationsService. Each subclass here calls this constructor
 * and then sets its own action string.
 */
package com.galvenor.notifications.common.intent;

import android.content.Context;
import android.content.Intent;

import com.galvenor.notifications.service.NotificationsService;

public class GenericNotificationIntent extends Intent {

    public GenericNotificationIntent(Context context) {
        super(context, NotificationsService.class);
    }
}
