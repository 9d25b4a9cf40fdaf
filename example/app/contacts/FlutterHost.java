package app.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import com.cavin.contact_service.services.ContactsAddService;
import contacts.ContactsProvider;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Flutter host's part, as the engine and Android would play it: the contacts provider, the
 * plugin attached to the engine and to an activity, calls sent on channel contact_service, the
 * user's answer to a permission dialog, and the service that the plugin asks to start.
 */
public final class FlutterHost {
    public static final String NOT_IMPLEMENTED = "notImplemented";

    public final BinaryMessenger messenger = new BinaryMessenger();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ActivityPluginBinding activityBinding = new ActivityPluginBinding(activity);
    public final FlutterPluginBinding engineBinding = new FlutterPluginBinding(activity.getApplicationContext(), messenger);
    public final ContactServicePlugin plugin = new ContactServicePlugin();

    public FlutterHost() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        plugin.onAttachedToEngine(engineBinding);
        plugin.onAttachedToActivity(activityBinding);
    }

    /** A reply that Dart waits for. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void notImplemented() {
            success(NOT_IMPLEMENTED);
        }
    }

    public Reply send(String method, Object arguments) {
        Reply reply = new Reply();
        messenger.send("contact_service", new MethodCall(method, arguments), reply);
        return reply;
    }

    public Object await(Reply reply) {
        waitFor(() -> reply.done);
        return reply.value;
    }

    public Object call(String method, Object arguments) {
        return await(send(method, arguments));
    }

    /** Waits for the plugin's permission dialog, then grants all it asks or dismisses it. */
    public ShadowActivity.PermissionsRequest answerPermissions(boolean granted) {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every result is PERMISSION_GRANTED (0); a dismissed dialog answers with none.
        int[] results = new int[granted ? request.requestedPermissions.length : 0];
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activityBinding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request;
    }

    /** Runs the service that the plugin asked Android to start, as Android would, until it stops itself. */
    public ContactsAddService runStartedService() {
        ServiceController<ContactsAddService> service = Robolectric.buildService(
                ContactsAddService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return service.get();
    }

    /** Runs the main looper, where replies are posted, until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
