/*
 * Shows an alert. It reads "message", converts any non-string value to JSON text, defaults an
 * empty title to the app's display name, then queues a show-message action on FPActionHub. A null
 * message shows nothing.
 */
package com.galnovan;

import com.galnovan.uiaction.FPUIActionShowMessage;

import java.util.Map;

import org.json.JSONException;

public class FPMessageBox {
	/**Alerts a user with a message.**/
	public void alert(Map<?,?> args) {

		Object message = args.get("message");
		if (message == null)
			return;
		else {
			String messageString = null;
			if (message instanceof String)
				messageString = (String)message;
			else {
				messageString = "";
				try {
					// If JSON conversion fails, the message stays empty but is still shown.
					messageString = FPJSON.toJSON(message).toString();
				} catch (JSONException e) {
				}
			}

			String title = (String)args.get("title");
			if (title == null || title.length() == 0) {
				title = FPUtil.getAppDisplayName(FPActivity.applicationContext);
			}

			// Create our message and queue it!
			FPUIActionShowMessage fpuiActionShowMessage = new FPUIActionShowMessage(title, messageString);
			FPActionHub.Instance().queueAction(fpuiActionShowMessage);
		}}
}
