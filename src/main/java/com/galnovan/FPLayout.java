/*
 * Wraps a LinearLayout so its orientation can be set from a string or an argument map, and pairs
 * it with an FPView built around it at construction.
 */
package com.galnovan;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.Map;

public class FPLayout extends LinearLayout {
    private static final String TAG = FPLayout.class.getSimpleName();

    private FPView manipulator;

    public FPLayout(Context context) {
        super(context);
        manipulator = new FPView(this);
    }

    public FPView getManipulator() { return manipulator; }

    /**
     * Matching ignores case, so "Vertical" works; any other string only logs an error and leaves
     * the current orientation.
     */
    public void setOrientation(String orientation) {
        if (orientation.equalsIgnoreCase("vertical")) {
            setOrientation(LinearLayout.VERTICAL);
        } else if (orientation.equalsIgnoreCase("horizontal")) {
            setOrientation(LinearLayout.HORIZONTAL);
        } else {
            Log.e(TAG, "Layout type is not supported, check spelling");
        }
    }

    /**
     * A missing "orientation" key does nothing.
     */
    public void setOrientation(Map<String, Object> args) {
        String type = (String) args.get("orientation");
        if (type != null) {
            setOrientation(type);
        }
    }
}
