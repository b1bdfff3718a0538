package compat;

import android.app.NotificationManager;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static boolean areNotificationsEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
