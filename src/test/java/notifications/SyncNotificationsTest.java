package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncNotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SyncNotifications.Companion notifications = SyncNotifications.Companion;

    @Test
    public void createNotificationChannelMakesTheSyncChannel() {
        notifications.createNotificationChannel(context);

        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel("sync_contact_channel");
        assertEquals("Sync Contacts Notification", channel.getName());
        assertEquals(4, channel.getImportance());
    }

    @Test
    public void createSyncNotificationIsOngoingAtZeroWithTheProjectsIcon() {
        Notification notification = notifications.createSyncNotification(context);

        assertEquals("sync_contact_channel", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(0, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("com.cavin.contact_service", context.getPackageName());
        int icon = notification.getSmallIcon().getResId();
        assertEquals(0x7f070076, icon);
        assertEquals("drawable/ic_sync_notification", context.getResources().getResourceName(icon).split(":")[1]);
        assertNotNull(context.getDrawable(icon));
    }

    @Test
    public void updateProgressThenBuildNotificationCarriesTheNewProgress() {
        notifications.createSyncNotification(context);
        notifications.updateProgress(40);

        assertEquals(40, notifications.buildNotification(context).extras.getInt(Notification.EXTRA_PROGRESS));
    }
}
