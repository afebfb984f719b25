package a.a.a.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import support.compat.app.notification.NotificationBuilder;

/**
 * Stand-in for the support library's NotificationCompat.Builder (obfuscated name a.a.a.a.ba),
 * handing on to NotificationBuilder (Notification.Builder with a channel).
 */
public class ba {
    private final NotificationBuilder builder;

    public ba(Context context) {
        builder = new NotificationBuilder(context);
    }

    /** setSmallIcon */
    public ba a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** setContentIntent */
    public ba a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** setOngoing */
    public ba b(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** setWhen */
    public ba a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** setTicker */
    public ba c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** setContentTitle */
    public ba a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** setContentText */
    public ba b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** setDefaults */
    public ba b(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    /** setLargeIcon */
    public ba a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** build() */
    public Notification a() {
        return builder.build();
    }
}
