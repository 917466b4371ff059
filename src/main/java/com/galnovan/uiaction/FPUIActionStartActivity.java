/*
 * Launches another activity from an Intent or a target class. When a result is required, the
 * callback is stored on the hosting FPActivity under the request code before
 * startActivityForResult, so that the returning result can be matched to it. Otherwise the
 * activity is simply started, and the request code and callback go unused.
 */
package com.galnovan.uiaction;

import android.app.Activity;
import android.content.Intent;

import com.galnovan.FPActivity;

public class FPUIActionStartActivity extends FPUIAction {
    public int requestCode;
    public boolean requiresResult;
    public Intent intent;
    public FPUIAction.ResultRunnable resultRunnable;

    public FPUIActionStartActivity(Intent intent, int requestCode, boolean requiresResult) {
        this.requestCode = requestCode;
        this.requiresResult = requiresResult;
        this.intent = intent;
    }

    public FPUIActionStartActivity(Intent intent, int requestCode, boolean requiresResult, FPUIAction.ResultRunnable resultRunnable) {
        this.requestCode = requestCode;
        this.requiresResult = requiresResult;
        this.intent = intent;
        this.resultRunnable = resultRunnable;
    }

    /**
     * The class-based constructors build an explicit Intent for cls from FPActivity's application
     * context and then delegate to the Intent constructors.
     */
    public FPUIActionStartActivity(Class cls, int requestCode, boolean requiresResult) {
        this(new Intent(FPActivity.applicationContext, cls), requestCode, requiresResult);
    }

    public FPUIActionStartActivity(Class cls, int requestCode, boolean requiresResult, FPUIAction.ResultRunnable resultRunnable) {
        this(new Intent(FPActivity.applicationContext, cls), requestCode, requiresResult, resultRunnable);
    }

    public void execute(Activity activity) {
        if (requiresResult) {
            // When a result is required, the activity must be an FPActivity. The stored callback
            // is null if a constructor without one was used.
            FPActivity fpactivity = (FPActivity)activity;
            fpactivity.setActionForRequestCode(resultRunnable, requestCode);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
