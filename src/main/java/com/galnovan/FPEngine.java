/*
 * Runs the JavaScript side in a WebView and sends callbacks into it. start loads a page that
 * includes core.js and the app script. fireEvent looks up an event's callback ids in a listener
 * map and passes each one to invokeCallback, which queues a UI action that calls Bridge.invoke in
 * the page. The single instance is created lazily with double-checked locking on a volatile field.
 */
package com.galnovan;

import android.util.Log;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FPEngine {

    public static final String VERSION = "1.0b";
    private static final String TAG = FPEngine.class.getSimpleName();

    private static volatile FPEngine instance;
    private FPWebView jsEngine;

    private FPEngine() {}

    public static FPEngine Instance() {
        if (instance == null) {
            synchronized (FPEngine.class) {
                if (instance == null) {
                    instance = new FPEngine();
                }
            }
        }
        return instance;
    }

    public static void fireEvent(String eventName, HashMap<String, List> events, Object param) {
        // Events with no registered listeners are ignored.
        if (events.containsKey(eventName)) {
            List<Integer> callbacks = events.get(eventName);
            for (int callbackId : callbacks) {
                FPEngine.Instance().invokeCallback(callbackId, param);
            }
        }
    }

    public void invokeCallback(final int callbackId, final Object param) {
        // Negative ids, such as the -1 used when a callback key is absent, are skipped.
        if (callbackId >= 0) {

            // The argument list is either empty or holds one value. For example, id 7 with param
            // "x" runs javascript:Bridge.invoke('7', ["x"]);.
            final ArrayList<Object> array = new ArrayList<Object>();
            if (param != null) {
                array.add(param);
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray arr = (JSONArray) FPJSON.toJSON(array);
                        // If start has not run, or cleanAll has cleared the WebView, this call
                        // throws and the error is only logged.
                        jsEngine.loadUrl("javascript:Bridge.invoke('" + callbackId + "', " + arr.toString() + ");");
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            };

            FPUIActionRunnable action = new FPUIActionRunnable(run);
            FPActionHub.Instance().queueAction(action);
        }
    }

    public void start(FPActivity activity, String jsUrl) {
        jsEngine = new FPWebView(activity);
        String data = "<html manifest=\"\" lang=\"en-US\"><head><meta charset=\"UTF-8\">" +
                "<script type=\"text/javascript\" src=\"core.js\">" + "</script>" +
                "<script type=\"text/javascript\" src=\"" + jsUrl + "\">" + "</script>" +
                "</head><body></body></html>";

        // The asset base URL lets core.js and a relative jsUrl load from the app's assets.
        jsEngine.loadDataWithBaseURL("file:///android_asset/baseURL.html", data, "text/html", "UTF-8", null);
    }

    public void cleanAll() {
        jsEngine.destroy();
        jsEngine = null;
    }
}
