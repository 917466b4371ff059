/*
 * Runs a wrapped Runnable on the activity's UI thread, at once if already on it.
 */
package com.galnovan.uiaction;

import android.app.Activity;

public class FPUIActionRunnable extends FPUIAction {
    private Runnable runnable;

    public FPUIActionRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public void execute(Activity activity) { activity.runOnUiThread(runnable); }
}
