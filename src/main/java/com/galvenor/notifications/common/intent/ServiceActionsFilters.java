/*
 * Holds the action strings that tell apart requests sent to the notifications service. The intent
 * subclasses in this package each pass one of them to setAction. Every value is distinct and
 * prefixed with the package name, so a value matches only this library's requests.
 */
package com.galvenor.notifications.common.intent;

public class ServiceActionsFilters {

    public static final String ActivateServiceAction = "com.galvenor.notifications.ACTIVATE_SERVICE_ACTION";

    public static final String DeActivateServiceAction = "com.galvenor.notifications.DEACTIVATE_SERVICE_ACTION";

    public static final String DeActivateNotificationAction = "com.galvenor.notifications.DEACTIVATE_NOTIFICATION_ACTION";

    /**
     * Set by UpdateNotificationIntent.
     */
    public static final String UpdateNotificationAction = "com.galvenor.notifications.UPDATE_NOTIFICATION_ACTION";

    public static final String AddNotificationAction = "com.galvenor.notifications.ADD_NOTIFICATION_ACTION";

    public static final String RemoveNotificationAction = "com.galvenor.notifications.REMOVE_NOTIFICATION_ACTION";

    public static final String RemoveNotificationDependencyAction = "com.galvenor.notifications.REMOVE_NOTIFICATION_DEPENDENCY_ACTION";

    public static final String AddNotificationDependencyAction = "com.galvenor.notifications.ADD_NOTIFICATION_DEPENDENCY_ACTION";

    /**
     * The StartServiceAfterReboot intent class sets this value. BootCompletedReceiver sends that
     * intent on versions below Android O.
     */
    public static final String StartServiceAfterReboot = "com.galvenor.notifications.START_SERVICE_AFTER_REBOOT_ACTION";

    /**
     * Set by ShowNotificationActivedByTimerIntent, which NotificationPublisher sends when a
     * scheduled alarm fires.
     */
    public static final String ShowNowDelayedNotificationAction = "com.galvenor.notifications.SHOW_NOW_DELAYED_NOTIFICATION_ACTION";

    public static final String ConfigureServiceAction = "com.galvenor.notifications.CONFIGURE_SERVICE_ACTION";

}
