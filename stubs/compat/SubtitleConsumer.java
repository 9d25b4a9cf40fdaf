// Stand-in for the compat notification builder that SyncNotifications uses, which no registry
// here serves: android.app.Notification.Builder on a channel.
package compat;

import android.app.Notification;
import android.content.Context;

public final class SubtitleConsumer {
    private SubtitleConsumer() {
    }

    public static class NotificationBuilder extends Notification.Builder {
        public NotificationBuilder(Context context, String channelId) {
            super(context, channelId);
        }
    }
}
