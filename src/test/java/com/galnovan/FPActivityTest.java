/*
 * These tests drive FPActivity through the FPTestCase helpers. action and sync send a
 * "Class#method" command with an object id and key/value arguments; object looks an id up;
 * lastScript gives the last javascript: URL the engine ran. The checks cover script loading order,
 * object creation and teardown, unknown names, event and callback delivery as queued UI actions,
 * orientation events, the back-button chain, and how activity and permission results are routed.
 */
package com.galnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import com.galnovan.uiaction.FPUIAction;
import com.galnovan.uiaction.FPUIActionStartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FPActivityTest extends FPTestCase {

    @Test
    public void startLoadsTheScriptsAndDestroyClearsTheHubAndEngine() throws Exception {
        LinearLayout root = activity.findViewById(R.id.root_container_view);
        // A parent for the root container shows that the activity's layout was attached during
        // start.
        assertTrue(root.getParent() != null);
        // The page the engine loaded must list core.js and root.js as script sources, with core.js
        // first.
        String page = shadowOf(engineView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("src=\"core.js\"") && page.contains("src=\"root.js\""));
        assertTrue(page.indexOf("core.js") < page.indexOf("root.js"));

        action("FPLabel#__initialize", "1");
        assertTrue(object("1") instanceof FPLabel);

        // After the activity is destroyed, the hub has forgotten object "1" and the engine view is
        // gone.
        controller.pause().stop().destroy();
        assertNull(object("1"));
        assertNull(engineView());
    }

    @Test
    public void bridgeCreatesObjectsAndRunsAsyncAndSyncMethods() throws Exception {
        action("FPLabel#__initialize", "2");
        action("FPLabel#setTitle", "2", "title", "Hi");
        assertEquals("Hi", ((FPLabel) object("2")).getText().toString());
        assertEquals("Hi", sync("FPLabel#getTitle", "2"));
        // A method that the class lacks is looked up on its manipulator.
        action("FPLabel#setHidden", "2", "hidden", true);
        assertEquals(android.view.View.INVISIBLE, ((FPLabel) object("2")).getVisibility());

        // An object created through the sync path still gets the activity as its context.
        sync("FPLabel#__initialize", "7");
        assertSame(activity, ((FPLabel) object("7")).getContext());
        // Object ids come from a counter: whatever value is returned, the next call returns one
        // more.
        int next = Integer.parseInt(sync("FPUtil#getObjectId", "3"));
        assertEquals(next + 1, Integer.parseInt(sync("FPUtil#getObjectId", "3")));
    }

    @Test
    public void unknownClassesAndMethodsAreOnlyLogged() throws Exception {
        // An unknown class gives a null result and registers nothing under its id.
        assertNull(action("FPNoSuchClass#__initialize", "4"));
        assertNull(object("4"));
        action("FPLabel#__initialize", "5");
        // An unknown method on a known class returns an empty string on both paths instead of
        // throwing.
        assertEquals("", action("FPLabel#noSuchMethod", "5"));
        assertEquals("", sync("FPLabel#noSuchMethod", "5"));
    }

    @Test
    public void eventsCallEveryListenerInOrder() throws Exception {
        action("FPButton#__initialize", "6");
        action("FPButton#addEventListener", "6", "eventName", "onClick", "callback", 11);
        action("FPButton#addEventListener", "6", "eventName", "onClick", "callback", 12);
        ((FPButton) object("6")).performClick();
        // A callback id of -1 must queue nothing; the final null check below confirms this.
        FPEngine.Instance().invokeCallback(-1, "never");

        // Each call reaches the script as its own queued UI action.
        FPActionHub.Instance().getNextUIAction().execute(activity);
        assertEquals("javascript:Bridge.invoke('11', []);", lastScript());
        FPActionHub.Instance().getNextUIAction().execute(activity);
        assertEquals("javascript:Bridge.invoke('12', []);", lastScript());
        // Exactly two actions were queued, one per listener.
        assertNull(FPActionHub.Instance().getNextUIAction());
    }

    @Test
    public void callbacksCarryTheirArgumentAsJson() throws Exception {
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        result.put("hour", 7);
        // The map argument is sent as JSON, {"hour":7}, inside the script's argument array; idle
        // lets the queued action run.
        FPEngine.Instance().invokeCallback(9, result);
        idle();
        assertEquals("javascript:Bridge.invoke('9', [{\"hour\":7}]);", lastScript());
    }

    @Test
    public void orientationListenersHearANewOrientation() throws Exception {
        action("FPDevice#__initialize", "7");
        action("FPDevice#addEventListener", "7", "eventName", "onOrientationChange", "callback", 21);
        // Recreating under the "land" qualifier restarts the activity in landscape, which sends
        // "landscape" to listener 21.
        RuntimeEnvironment.setQualifiers("land");
        controller.recreate();
        idle();
        assertEquals("javascript:Bridge.invoke('21', [\"landscape\"]);", lastScript());
    }

    @Test
    public void backAsksTheWindowThenPopsThenFinishes() throws Exception {
        // A one-element array lets the anonymous listener read a value the test changes later.
        final boolean[] consumed = {true};
        activity.setBackButtonLister(new FPActivity.BackButtonListener() {
            @Override
            public boolean onBackButtonPress() {
                return consumed[0];
            }
        });
        // While the listener returns true it consumes back, so the activity does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        consumed[0] = false;
        // Once the listener declines, back pops a back-stacked window fragment instead of
        // finishing.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.root_container_view, new FPWindow()).addToBackStack(null).commit();
        activity.getFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // With nothing left to pop, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultsReachTheirRunnable() throws Exception {
        // got[0] counts deliveries and got[1] keeps the last result code.
        final int[] got = {0, 0};
        FPUIAction.ResultRunnable runnable = new FPUIAction.ResultRunnable() {
            @Override
            public void onResult(int resultCode, Intent intent) {
                got[0]++;
                got[1] = resultCode;
            }
        };
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The queued action, once idled, starts the pick intent for a result; the result fed back
        // must reach the runnable as RESULT_OK.
        FPActionHub.Instance().queueAction(new FPUIActionStartActivity(intent, 5, true, runnable));
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, got[1]);

        activity.setActionForRequestCode(runnable, FPActivity.LOCATION_PERMISSION_ID);
        // Empty permission and grant arrays reach the runnable as PERMISSION_DENIED. The count of
        // 2 shows each result was delivered exactly once.
        activity.onRequestPermissionsResult(FPActivity.LOCATION_PERMISSION_ID, new String[0], new int[0]);
        assertEquals(PackageManager.PERMISSION_DENIED, got[1]);
        assertEquals(2, got[0]);
    }
}
