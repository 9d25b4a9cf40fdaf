// Stand-in for androidx.core's ActivityCompat, which no registry here serves: the member the
// project calls, handed on to the Android API.
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat {
    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike androidx, nothing here throws on a null or empty permission name before asking
        // the activity.
        activity.requestPermissions(permissions, requestCode);
    }
}
