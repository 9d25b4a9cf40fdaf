/*
 * Builds and tracks one ongoing contact-sync notification with a progress bar. The companion
 * registers a high-importance channel, creates the notification and keeps both the builder and the
 * built notification in static fields. updateProgress then changes the stored builder, and
 * buildNotification makes a fresh notification from the builder's current state.
 * createSyncNotification must run before updateProgress or buildNotification, because both read
 * the builder field, which starts as null.
 */
package notifications;

import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.ContextCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.contacts.ContactIcons;

public abstract class SyncNotifications {

    /**
     * Holds the notification built by createSyncNotification; notifications from buildNotification
     * are not stored here.
     */
    public static Notification notification;

    /**
     * Shared builder whose progress updateProgress changes; null until createSyncNotification
     * runs.
     */
    public static NotificationCompat.Builder notificationBuilder;

    public static final Companion Companion = new Companion(null);

    public static final Notification getNotification() {
        return notification;
    }

    public static final NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public static final void setNotification(Notification value) {
        notification = value;
    }

    public static final void setNotificationBuilder(NotificationCompat.Builder value) {
        notificationBuilder = value;
    }

    public static final class Companion {

        /**
         * Takes the marker only so the static field can construct the companion; it forwards to
         * the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates the ongoing sync notification with a progress bar at zero.
         */
        public final Notification createSyncNotification(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context.getApplicationContext(), "sync_contact_channel");
            builder.setSmallIcon(ContactIcons.iconResId);
            builder.setContentText("Syncing your contacts");

            // Ongoing keeps the user from swiping the notification away while syncing.
            builder.setOngoing(true);

            // build progress into the notification
            builder.setProgress(100, 0, false);
            // The builder is stored so updateProgress and buildNotification can reuse it; a
            // maximum of 100 makes progress a percentage, so a progress of 40 fills the bar to
            // 40%.
            setNotificationBuilder(builder);

            // Build the initial notification with zero progress
            setNotification(getNotificationBuilder().build());
            return getNotification();
        }

        public final Notification buildNotification(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            ContextCompat.getSystemService(context, NotificationManager.class);

            Notification notification = getNotificationBuilder().build();
            Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
            return notification;
        }

        public final void createNotificationChannel(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new.
                String channelId = "sync_contact_channel";
                CharSequence description = "Sync Contacts Notification";
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationApiHelper.checkApi();
                NotificationChannel channel = NotificationChannelFactory
                        .createChannel(channelId, description, importance);
                NotificationManager
                        notificationManager = (NotificationManager) ContextCompat.getSystemService(context,
                        NotificationManager.class);

                // getSystemService can return null, in which case no channel is registered.
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }
        }

        public final void updateProgress(int progress) {
            NotificationCompat.Builder builder = getNotificationBuilder();
            // Only the builder changes; the new progress appears only in notifications built
            // afterwards, for example by buildNotification.
            builder.setProgress(100, progress, false);
        }

        public Companion() {

        }
    }
}
