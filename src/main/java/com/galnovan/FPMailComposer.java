/*
 * Sends an email through the system chooser: compose stores body, subject and format, and a later
 * present builds the send intent from those stored values.
 */
package com.galnovan;

import android.content.Intent;
import android.text.Html;

import com.galnovan.uiaction.FPUIActionStartActivity;

import java.util.Map;

public class FPMailComposer {

    private String body;
    private String subject;
    private String format;

    public void compose(Map<String, ?> args) {
        body = FPUtil.stringFromMap("body", args);
        subject = FPUtil.stringFromMap("subject", args);
        format = FPUtil.stringFromMap("format", args);
    }

    public void present(Map<String, ?> args){

        Intent intent = new Intent(Intent.ACTION_SEND);

        boolean isHTML = false;
        if (format != null && format.equalsIgnoreCase("html")) {
            isHTML = true;
        }

        intent.setType("application/octet-stream");

        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (body != null) {
            // With format "html" in any case, the body goes through Html.fromHtml, so its markup
            // is sent as styled text.
            if (isHTML) {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
        }

        Intent chooser = Intent.createChooser(intent, "Send Email");

        // The chooser is started later through the action queue rather than directly.
        FPUIActionStartActivity action = new FPUIActionStartActivity(chooser, -1, false);
        FPActionHub.Instance().queueAction(action);
    }
}
