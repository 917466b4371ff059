package com.galnovan;

import android.content.Context;
import android.widget.ProgressBar;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.Map;

/**A progressBar view can be used by a client to indicate background activity to the user.**/
public class FPProgressBar extends ProgressBar {

	private FPView manipulator = new FPView(this);

	/**Creates a progressBar with the given context.**/
	public FPProgressBar(Context context) {
		// Horizontal style gives a determinate bar.
		super(context, null, android.R.attr.progressBarStyleHorizontal);

		this.setIndeterminate(false);
		// Progress values run from 0 to 100.
		this.setMax(100);
	}

	/**Returns the progressBar's manipulator. Used to add/remove overflows, and styles.**/
	public FPView getManipulator() {
		return manipulator;
	}

	/**Parses the value and applies it on the UI thread.**/
	void setProgress(final String progress) {

		FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
			@Override
			public void run() {
				// Calls ProgressBar's int overload. A non-numeric string throws
				// NumberFormatException when the action runs on the UI thread, not at call time.
				setProgress(Integer.parseInt(progress));
			}
		});

		FPActionHub.Instance().queueAction(action);
	}

	/**Set the value of the Progress Bar**/
	void setProgress(Map<String,Object> args) {
		String progress = FPUtil.stringFromMap("progress", args);
		setProgress(progress);
	}
}
