/*
 * A push button that scripts can drive. Its title is set from a plain string or from a map's
 * "title" entry. Each click fires the onClick event, with no argument, to the listeners registered
 * through addEventListener. Those listeners are kept in a per-button FPObject. Other view
 * operations go through the FPView manipulator.
 */
package com.galnovan;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.Map;

/**
 * This the wrapper for the button control; a click fires onClick.
 */
public class FPButton extends Button
{
    private static final String EVENT_ON_CLICK = "onClick";

    private FPView manipulator;
    private FPObject rootObject;

    public FPButton(Context context)
    {
        super(context);
        // The manipulator and the event holder are made once here and kept for the button's
        // lifetime, so every listener added later is seen by the click handler.
        manipulator = new FPView(this);
        rootObject = new FPObject(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null argument reaches the script as an empty argument list; FPControlsTest
                // expects "Bridge.invoke('31', [])" after a click.
                FPEngine.fireEvent(EVENT_ON_CLICK, rootObject.getEvents(), null);
            }
        });
    }

    public FPView getManipulator() {
        return manipulator;
    }

    public void addEventListener(Map<String, ?> args)
    {
        rootObject.addEventListener(args);
    }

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
        return getText().toString();
    }
}
