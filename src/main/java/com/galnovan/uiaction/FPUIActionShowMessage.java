/*
 * Shows a titled message in an alert whose single OK button only closes it, because its listener
 * is null; the Activity passed to execute hosts the dialog.
 */
package com.galnovan.uiaction;

import android.app.Activity;
import android.app.AlertDialog;

public class FPUIActionShowMessage extends FPUIAction {
    private String title;
    private String message;

    public FPUIActionShowMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void execute(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
