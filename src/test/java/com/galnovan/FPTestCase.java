package com.galnovan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches FPActivity and drives it the way the engine web view does, through FPBridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FPTestCase {
    protected ActivityController<FPActivity> controller;
    protected FPActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so each test begins with it
        // shown.
        controller = Robolectric.buildActivity(FPActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void finish() {
        // Only tears down an activity that the test did not already destroy itself.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Sends {"command": command, "__id": id, key: value, ...} through the bridge, then runs the queue. */
    protected String action(String command, String id, Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject().put("command", command).put("__id", id);
        // keysAndValues alternates key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], FPJSON.toJSON(keysAndValues[i + 1]));
        }
        String result = new FPBridge().action(json.toString());
        // Runs what the call posted to the main looper, so its effects are visible on return.
        idle();
        return result;
    }

    /** The same as a sync call, returning the method's value. */
    protected String sync(String command, String id, Object... keysAndValues) throws Exception {
        Object[] args = new Object[keysAndValues.length + 2];
        System.arraycopy(keysAndValues, 0, args, 0, keysAndValues.length);
        // Appended last, so a caller's own __sync key is overwritten with true.
        args[keysAndValues.length] = "__sync";
        args[keysAndValues.length + 1] = true;
        return action(command, id, args);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's web view, where callbacks arrive as javascript: urls. */
    protected static WebView engineView() throws Exception {
        // Read by field name through reflection; renaming jsEngine breaks every test that checks
        // scripts.
        Field field = FPEngine.class.getDeclaredField("jsEngine");
        field.setAccessible(true);
        return (WebView) field.get(FPEngine.Instance());
    }

    /** The last script the engine ran, e.g. Bridge.invoke('7', ["x"]); */
    protected static String lastScript() throws Exception {
        return shadowOf(engineView()).getLastLoadedUrl();
    }

    protected static Object object(String id) {
        return FPActionHub.Instance().objectForId(id);
    }
}
