/*
 * Check box whose Map overloads serve calls made through FPActionHub. They read "checked" and
 * "title" from the argument map and delegate to the plain setters.
 */
package com.galnovan;

import android.content.Context;
import android.widget.CheckBox;

import java.util.Map;

/**
 * This the wrapper for the check box control.
 */
public class FPCheckBox extends CheckBox
{
    private FPView manipulator = null;
    private FPObject rootObject = null;

    public FPCheckBox(Context context)
    {
        super(context);
        manipulator = new FPView(this);
        rootObject = new FPObject(this);
    }

    public FPView getManipulator() {
        return manipulator;
    }

    public void setChecked(Map<?,?> args)
    {
        // The "checked" value must be a Boolean; it is unboxed for the call.
        Boolean b = (Boolean) args.get("checked");
        setChecked(b);
    }

    public void setChecked(String val)
    {
        // Only "true" in any case or "1" checks the box; "yes" or "0" clear it.
        if (val.equalsIgnoreCase("true") || val.equals("1"))
            setChecked(true);
        else
            setChecked(false);
    }

    public boolean isChecked(Map<?,?> args) { return isChecked(); }

    public void setTitle(String text)
    {
        setText(text);
    }

    public void setTitle(Map<?,?> args)
    {
        String text = FPUtil.stringFromMap("title", args);
        setTitle(text);
    }

    public String getTitle(Map<?,?> args)
    {
        // args are ignored; returns the current label text.
        return getText().toString();
    }
}
