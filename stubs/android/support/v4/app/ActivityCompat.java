/*
 * Stand-in for the Android support library's ActivityCompat, which no registry here serves: hands
 * the runtime permission calls on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
