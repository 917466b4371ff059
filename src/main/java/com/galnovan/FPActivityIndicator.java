package com.galnovan;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * This the wrapper for the progress bar control (aka Activity indicator).
 */
public class FPActivityIndicator extends ProgressBar {
    private FPView manipulator;

    public FPActivityIndicator(Context context) {
        super(context);
        // Indeterminate spinner that script drives through its FPView manipulator.
        setIndeterminate(true);
        manipulator = new FPView(this);
    }

    public FPView getManipulator() {
        return manipulator;
    }
}
