package com.galnovan;

import java.util.Map;

/**
 * The device as the script sees it. Every FPDevice shares one set of listeners, which FPActivity
 * tells when it starts in a new orientation.
 */
public class FPDevice
{
    private static final String EVENT_ON_ORIENTATION_CHANGE = "onOrientationChange";

    /**
     * Static, so a listener added through any FPDevice hears every orientation event.
     */
    private static final FPObject rootObject = new FPObject();

    /**
     * Fires onOrientationChange with "portrait" or "landscape".
     */
    public static void fireOrientationEvent(String orientation)
    {
        // The orientation is the one argument, as in Bridge.invoke('21', ["landscape"]).
        FPEngine.fireEvent(EVENT_ON_ORIENTATION_CHANGE, rootObject.getEvents(), orientation);
    }

    public void addEventListener(Map<String, ?> args)
    {
        rootObject.addEventListener(args);
    }
}
