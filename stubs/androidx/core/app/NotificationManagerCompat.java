/*
 * Unlike AndroidX, which also posts and cancels notifications, this stub only reports whether
 * notifications are enabled.
 */
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Stands in for AndroidX core's NotificationManagerCompat (AndroidX core is not served): asks the
 * system NotificationManager whether this app may post notifications.
 */
public final class NotificationManagerCompat {
    public static final int IMPORTANCE_LOW = NotificationManager.IMPORTANCE_LOW;
    public static final int IMPORTANCE_DEFAULT = NotificationManager.IMPORTANCE_DEFAULT;
    public static final int IMPORTANCE_HIGH = NotificationManager.IMPORTANCE_HIGH;

    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        return manager == null || manager.areNotificationsEnabled();
    }
}
