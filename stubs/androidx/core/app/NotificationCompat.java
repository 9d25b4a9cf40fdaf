// Stand-in for androidx.core's NotificationCompat, which no registry here serves: its Builder,
// over android.app.Notification.Builder on a channel.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public final class NotificationCompat {
    private NotificationCompat() {
    }

    /**
     * Unlike androidx's Builder, this one is a subclass of Notification.Builder.
     */
    public static class Builder extends Notification.Builder {
        public Builder(Context context, String channelId) {
            super(context, channelId);
        }
    }
}
