/*
 * Names the configuration extras. ConfigureServiceIntent uses each constant's toString as an extra
 * key.
 */
package com.galvenor.notifications.common.receivers;

public enum ConfigurationsProperties {
    WAKEUP, REAL_TIME
}
