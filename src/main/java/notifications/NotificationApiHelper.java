package notifications;

import android.os.Build;

public abstract class NotificationApiHelper {
    /**
     * Notification channels exist from API 26 on; below it this refuses to go on.
     */
    public static void checkApi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new IllegalStateException("Notification channels need API 26, found " + Build.VERSION.SDK_INT);
        }
    }
}
