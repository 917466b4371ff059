/*
 * Secures location permission and then runs a caller-supplied callback. If neither fine nor coarse
 * location is granted, the callback is stored on the hosting activity under the location request
 * code and the system prompt is shown. Otherwise the callback runs at once. The activity must be
 * an FPActivity, or the cast throws ClassCastException.
 */
package com.galnovan.uiaction;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.galnovan.FPActivity;

public class FPUIActionLocationRequest extends FPUIAction {
    private FPUIAction.ResultRunnable resultRunnable;

    public FPUIActionLocationRequest(FPUIAction.ResultRunnable r) {
        resultRunnable = r;
    }

    public void execute(Activity activity) {
        // Check if either location permission has been granted
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
              ActivityCompat.checkSelfPermission(activity,
                      Manifest.permission.ACCESS_COARSE_LOCATION)
                      != PackageManager.PERMISSION_GRANTED){
            // Permission is not granted

            // Register a permission request.
            ((FPActivity) activity).setActionForRequestCode(
                resultRunnable,
                FPActivity.LOCATION_PERMISSION_ID
            );

            // The callback is registered first so that it is already stored under this request
            // code when the answer arrives.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    FPActivity.LOCATION_PERMISSION_ID);
        } else{
            // When permission is already granted, the callback receives PERMISSION_GRANTED as its
            // result code and a null Intent.
            resultRunnable.onResult(PackageManager.PERMISSION_GRANTED, null);
        }
    }
}
