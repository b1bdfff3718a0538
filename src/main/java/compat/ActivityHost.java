package compat;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holds the context's NotificationManager.
 */
public final class ActivityHost {
    public final NotificationManager manager;

    public ActivityHost(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
