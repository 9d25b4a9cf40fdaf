// Stand-in for androidx.core's ContextCompat, which no registry here serves: the members the
// project calls, handed on to the Android API they wrap from API 26 on.
package androidx.core.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static ComponentName startForegroundService(Context context, Intent intent) {
        // Unlike androidx, this never falls back to startService below API 26.
        return context.startForegroundService(intent);
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
