/*
 * Abstract base for UI steps that store their inputs and run later against an Activity.
 */
package com.galnovan.uiaction;

import android.app.Activity;
import android.content.Intent;

public abstract class FPUIAction {
    protected FPUIAction() {}

    public interface ResultRunnable {
        public abstract void onResult(int resultCode, Intent intent);
    }

    public abstract void execute(Activity activity);
}
