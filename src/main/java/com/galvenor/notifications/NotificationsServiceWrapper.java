/*
 * Static entry point that forwards every notification call to one shared
 * AbstractNotificationsWrapper and logs it through Logger. Until init runs, the shared wrapper is
 * the not-initialized implementation, and init replaces it with an initialized one that receives
 * the activity and two flags. Overloads that take dependent ids as a '#'-separated string convert
 * them with stringToLongArray before forwarding. @Keep protects most entry points from being
 * removed or renamed by code shrinking.
 */
package com.galvenor.notifications;

import android.app.Activity;

import androidx.annotation.Keep;

import com.galvenor.notifications.common.Logger;
import com.galvenor.notifications.wrapper.AbstractNotificationsWrapper;
import com.galvenor.notifications.wrapper.InitializedNotificationsServiceWrapper;
import com.galvenor.notifications.wrapper.NotInitializedNotificationsServiceWrapper;

public class NotificationsServiceWrapper {

    /**
     * Shared by all static methods, so calls made before init reach the not-initialized
     * implementation, and every later call reaches whichever wrapper the last init installed.
     */
    private static AbstractNotificationsWrapper wrapper = new NotInitializedNotificationsServiceWrapper();

    @Keep
    public static void init(Activity activity){
        // Each init builds a fresh wrapper and drops the previous one, so state held by an earlier
        // wrapper instance is no longer used.
        wrapper = new InitializedNotificationsServiceWrapper();
        // This overload passes false for both autocancel and deleteFilesWhenExpired.
        wrapper.init(activity, false,false);
        Logger.log("Notifications","Notifications init");
    }

    @Keep
    public static void init(Activity activity, boolean autocancel, boolean deleteFilesWhenExpired){
        wrapper = new InitializedNotificationsServiceWrapper();
        wrapper.init(activity, autocancel,deleteFilesWhenExpired);
        Logger.log("Notifications","Notifications init");
    }

    @Keep
    public static boolean isNotificationsServiceActive(){
        return wrapper.isNotificationsServiceActive();
    }

    @Keep
    public static void setNotificationsServicesActive(boolean b){
        // Mutating methods log after forwarding, so the log line appears only if the wrapper call
        // returns without throwing.
        wrapper.setNotificationsServicesActive(b);
        Logger.log("Notifications","Notifications setNotificationsServicesActive "+b);
    }

    public static String getNotificationsList() {
        return wrapper.getNotificationsList();
    }

    @Keep
    public static void addNotification(String code,
            String title,
            String text,
            String subText,
            boolean playSound,
            long showTime,
            int repeatIntervalType,
            int iconIndex,
            long duration,
            String bgImageUrl,
            String argument,
            String dependentIds, // ids separated by #
            int delaySeconds
    ){
        // The '#'-separated dependentIds string becomes a long array here, or null when it is null
        // or empty.
        wrapper.addNotification(code,title,text,subText,playSound,showTime,repeatIntervalType,iconIndex,duration,bgImageUrl,argument,stringToLongArray(dependentIds),delaySeconds);
        Logger.log("Notifications","Notifications addNotification");
    }

    /**
     * "3#15" gives {3, 15}. Because String.split drops trailing empty pieces, "3#15#" also gives
     * {3, 15}. An empty inner piece such as "3##15", or any non-numeric piece, makes Long.valueOf
     * throw NumberFormatException, which propagates to the caller.
     */
    private static long[] stringToLongArray(String dependentIdsString) {
        if(dependentIdsString == null)
            return null;
        if(dependentIdsString.isEmpty())
            return null;
        String[] dependentIdsStringSplited = dependentIdsString.split("#");
        long[] dependentIds = new long[dependentIdsStringSplited.length];
        int i = 0;
        for(String id : dependentIdsStringSplited) {
            dependentIds[i] = Long.valueOf(id);
            i++;
        }
        return dependentIds;
    }

    @Keep
    public static void addNotification(String code,
                                       String title,
                                       String text,
                                       String subText,
                                       boolean playSound,
                                       long showTime,
                                       int repeatIntervalType,
                                       int iconIndex,
                                       long duration,
                                       String bgImageUrl,
                                       String argument,
                                       long[] dependentIds,
                                       int delaySeconds
    ){
        // The array is passed on as given, including null.
        wrapper.addNotification(code,title,text,subText,playSound,showTime,repeatIntervalType,iconIndex,duration,bgImageUrl,argument,dependentIds,delaySeconds);
        Logger.log("Notifications","Notifications addNotification");
    }

    @Keep
    public static void addNotificationDependency(String notificationCode,
                                       String dependentOnNotificationCode,
                                       int builtOnNotificationStartTime){
        // Only forwards the three values and logs; how a dependency is applied is left to the
        // wrapper.
        wrapper.addNotificationDependency(notificationCode, dependentOnNotificationCode, builtOnNotificationStartTime);
        Logger.log("Notifications","Notifications addNotificationDependency");
    }

    @Keep
    public static void updateNotification(String code,
                                          String title,
                                          String text,
                                          String subText,
                                          boolean playSound,
                                          long showTime,
                                          int repeatIntervalType,
                                          int iconIndex,
                                          long duration,
                                          String bgImageUrl,
                                          String argument,
                                          String dependentIds,
                                          int delaySeconds
    ){
        // Same conversion as the string overload of addNotification, so the same null, empty and
        // malformed-input rules apply.
        wrapper.updateNotification(code,title,text,subText,playSound,showTime,repeatIntervalType,iconIndex,duration,bgImageUrl,argument,stringToLongArray(dependentIds),delaySeconds);
        Logger.log("Notifications","Notifications updateNotification");
    }

    @Keep
    public static void updateNotification(String code,
                    String title,
                    String text,
                    String subText,
                    boolean playSound,
                    long showTime,
                    int repeatIntervalType,
                    int iconIndex,
                    long duration,
                    String bgImageUrl,
                    String argument,
                    long[] dependentIds,
                    int delaySeconds
            ){
        // The array overload passes dependentIds unchanged, just like the array overload of
        // addNotification.
        wrapper.updateNotification(code,title,text,subText,playSound,showTime,repeatIntervalType,iconIndex,duration,bgImageUrl,argument,dependentIds,delaySeconds);
        Logger.log("Notifications","Notifications updateNotification");
    }

    @Keep
    public static void removeNotification(String notCode) {
        // Forwards the code unchanged, so any handling of unknown or null codes happens in the
        // wrapper.
        wrapper.removeNotification(notCode);
        Logger.log("Notifications","Notifications removeNotification");
    }

    @Keep
    public static void removeNotificationDependency(String notificationCode, String dependentOnNotificationCode) {
        // Mirrors addNotificationDependency but takes no start-time value.
        wrapper.removeNotificationDependency(notificationCode, dependentOnNotificationCode);
        Logger.log("Notifications","Notifications removeNotificationDependency");
    }

    @Keep
    public static String getNotificationNameArgument(){
        // Query methods log before forwarding, so the log line appears even if the wrapper call
        // then throws.
        Logger.log("Notifications","Notifications getNotificationNameArgument");
        return wrapper.getNotificationNameArgument();
    }

    @Keep
    public static String getNotificationsDebugInfo() {
        Logger.log("Notifications","Notifications getNotificationsDebugInfo");
        // Returns the wrapper's debug text unchanged. Before init, that text comes from the
        // not-initialized implementation.
        return wrapper.getNotificationsDebugInfo();
    }

    @Keep
    public static String getDependenciesDebugInfo() {
        Logger.log("Notifications","Notifications getDependenciesDebugInfo");
        return wrapper.getDependenciesDebugInfo();
    }

    @Keep
    public static String getNotificationsScheduled() {
        Logger.log("Notifications","Notifications getNotificationsScheduled");
        // The result is whatever String the current wrapper returns, with no conversion here.
        return wrapper.getNotificationsScheduled();
    }
}
