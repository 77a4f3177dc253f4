/*
 * Declares operations for managing notifications: switching them on or off, optionally with an int
 * time value, adding one under an int id with text, sound, icon, timing, repeat, argument,
 * postpone-interval, badge and removal settings, removing one by id or all of them, and reading
 * the current set back as a Vector of CustomNotification.
 */
package com.galvenor.notifications;

import com.galvenor.notifications.common.CustomNotification;

import java.util.Vector;

public interface INotificationServiceManager {
    public void setNotificationsActive(boolean active);
    public void setNotificationsActive(int time, boolean active);
    public void addNotification(
            int id,
            String title,
            String text,
            String subText,
            String bigText,
            boolean playSound,
            long startActivityDelaySeconds,
            int iconIndex,
            int smallIconIndex,
            long showTime,
            String repeatInterval,
            String argument,
            long[] postponeIntervals,
            int badgeNumber,
            int delaySeconds,
            long end,
            boolean drawOnEndIfMissed,
            boolean autoRemove
    );
    public void removeNotification(int id);
    public void clearNotifications();
    public Vector<CustomNotification> getNotificationsList();
}
