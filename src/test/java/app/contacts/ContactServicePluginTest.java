package app.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The plugin's jobs, sent on channel contact_service as the Flutter host sends them. */
@RunWith(RobolectricTestRunner.class)
public class ContactServicePluginTest {
    private final FlutterHost host = new FlutterHost();

    @Test
    public void getPlatformVersionAnswersTheAndroidRelease() {
        assertEquals("Android 15", host.call("getPlatformVersion", null));
    }

    @Test
    public void requestPermissionAnswersTrueWithoutAskingWhenAlreadyGranted() {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        assertEquals(true, host.call("requestPermission", false));
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
    }

    @Test
    public void readWriteAsksForBothPermissionsAndAnswersTheGrant() {
        FlutterHost.Reply reply = host.send("requestPermission", false);
        ShadowActivity.PermissionsRequest request = host.answerPermissions(true);

        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);
        assertEquals(true, host.await(reply));
    }

    @Test
    public void readOnlyAsksForOnePermissionAndADismissedDialogAnswersFalse() {
        FlutterHost.Reply reply = host.send("requestPermission", true);
        ShadowActivity.PermissionsRequest request = host.answerPermissions(false);

        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        assertEquals(false, host.await(reply));
    }

    @Test
    public void requestNotificationPermissionAnswersTheGrant() {
        FlutterHost.Reply reply = host.send("requestNotificationPermission", null);
        ShadowActivity.PermissionsRequest request = host.answerPermissions(true);

        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(true, host.await(reply));
    }

    @Test
    public void requestNotificationPermissionBelowApi33AnswersTrueWithoutAsking() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);

        assertEquals(true, host.call("requestNotificationPermission", null));
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
    }

    @Test
    public void addedContactsComeBackGroupedPerContactWithoutEmptyNotes() {
        assertNull(host.call("addContacts", List.of(
                Map.of("name", "Ada", "phones", List.of(Map.of("number", "111"), Map.of("number", "222")),
                        "emails", List.of(Map.of("email", "ada@example.org")),
                        "addresses", List.of(Map.of("address", "London")),
                        "organizations", List.of(Map.of("company", "Engines", "title", "Programmer")),
                        "notes", List.of(Map.of("note", "first"), Map.of("note", ""))),
                Map.of("name", "Alan", "phones", List.of(Map.of("number", "333"))))));
        NotificationManager notifications = host.activity.getSystemService(NotificationManager.class);
        assertEquals(4, notifications.getNotificationChannel("sync_contact_channel").getImportance());

        assertEquals(1, shadowOf(host.runStartedService()).getLastForegroundNotificationId());

        assertEquals(List.of(
                Map.of("id", "1", "name", "Ada",
                        "phones", List.of(phone("111"), phone("222")),
                        "emails", List.of(Map.of("email", "ada@example.org")),
                        "addresses", List.of(Map.of("address", "London")),
                        "organizations", List.of(Map.of("company", "Engines", "title", "Programmer")),
                        "notes", List.of(Map.of("note", "first"))),
                Map.of("id", "2", "name", "Alan", "phones", List.of(phone("333")),
                        "emails", List.of(), "addresses", List.of(), "organizations", List.of(), "notes", List.of())),
                host.call("syncContacts", null));
    }

    @Test
    public void contactsSpreadOverSeveralBatchesKeepTheirOwnRows() {
        // Each contact takes four operations (raw contact, name, two phones): a batch closes after 32.
        List<Map<String, Object>> sent = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            sent.add(Map.of("name", "Contact " + i, "phones", List.of(Map.of("number", i + "0"), Map.of("number", i + "1"))));
        }
        host.send("addContacts", sent);
        host.runStartedService();

        List<?> contacts = (List<?>) host.call("getContacts", null);
        assertEquals(20, contacts.size());
        for (int i = 0; i < 20; i++) {
            Map<?, ?> contact = (Map<?, ?>) contacts.get(i);
            assertEquals("Contact " + i, contact.get("name"));
            assertEquals(List.of(phone(i + "0"), phone(i + "1")), contact.get("phones"));
        }
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        assertEquals(FlutterHost.NOT_IMPLEMENTED, host.call("deleteContacts", null));
    }

    @Test
    public void detachingFromTheEngineDropsAPendingPermissionAnswer() {
        FlutterHost.Reply reply = host.send("requestPermission", true);
        FlutterHost.waitFor(() -> shadowOf(host.activity).getLastRequestedPermission() != null);
        host.plugin.onDetachedFromEngine(host.engineBinding);

        host.activityBinding.onRequestPermissionsResult(
                ContactServicePlugin.REQUEST_FOR_READ_CONTACTS, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reply.done);
    }

    private static Map<String, Object> phone(String number) {
        return Map.of("number", number, "normalizedNumber", "", "isPrimary", false);
    }
}
