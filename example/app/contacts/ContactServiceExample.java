package app.contacts;

import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plugin's start: the host attaches it and Dart's side sends its calls on channel
 * contact_service. Run with: mvn -q test -Dtest=ContactServiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class ContactServiceExample {

    @Test
    public void run() {
        FlutterHost host = new FlutterHost();

        System.out.println("getPlatformVersion: " + host.call("getPlatformVersion", null));

        FlutterHost.Reply permission = host.send("requestPermission", false);
        System.out.println("asked for: " + String.join(", ", host.answerPermissions(true).requestedPermissions));
        System.out.println("requestPermission: " + host.await(permission));

        host.send("addContacts", List.of(
                Map.of("name", "Ada Lovelace",
                        "phones", List.of(Map.of("number", "+44 20 7946 0001", "normalizedNumber", "+442079460001", "isPrimary", true)),
                        "emails", List.of(Map.of("email", "ada@example.org")),
                        "addresses", List.of(Map.of("address", "12 St James's Square, London")),
                        "organizations", List.of(Map.of("company", "Analytical Engines", "title", "Programmer")),
                        "notes", List.of(Map.of("note", "Wrote the first program"))),
                Map.of("name", "Alan Turing",
                        "phones", List.of(Map.of("number", "+44 161 496 0002"), Map.of("number", "+44 161 496 0003")),
                        "emails", List.of(Map.of("email", "alan@example.org"), Map.of("email", "turing@example.org")))));
        System.out.println("addContacts: the service was started; it stops itself when done");
        host.runStartedService();

        List<?> contacts = (List<?>) host.call("getContacts", null);
        System.out.println("getContacts: " + contacts.size() + " contacts");
        for (Object contact : contacts) {
            System.out.println("  " + contact);
        }
    }
}
