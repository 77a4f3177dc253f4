// Small replacement for androidx.core's NotificationCompat, which Maven Central does not serve:
// its Builder hands each call on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    /**
     * Unlike androidx's Builder, which applies only the settings the running Android version
     * supports, this one calls Notification.Builder directly, so setColor and setGroup are not
     * skipped on versions too old for them.
     */
    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

        public Builder setTicker(CharSequence ticker) { builder.setTicker(ticker); return this; }

        public Builder setWhen(long when) { builder.setWhen(when); return this; }

        public Builder setNumber(int number) { builder.setNumber(number); return this; }

        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) { builder.setOnlyAlertOnce(onlyAlertOnce); return this; }

        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }

        public Builder setColor(int argb) { builder.setColor(argb); return this; }

        public Builder setGroup(String groupKey) { builder.setGroup(groupKey); return this; }

        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }

        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }

        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }

        public Notification build() { return builder.build(); }
    }
}
