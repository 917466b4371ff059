/*
 * Receives JavaScript calls as JSON, turns "command" into a class and method in this package,
 * hands the request to FPActionHub and returns its result string.
 */
package com.galnovan;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.Map;

import org.json.JSONObject;

/**
 * Class to bridge calls between the UI and the View controller(Java <--> JavaScript).
 */
public class FPBridge
{
    private static final String TAG = FPBridge.class.getSimpleName();
    private String operationResult = null;

    // This is the remote callable method to perform action
    @JavascriptInterface
    public String action(String jsonString)
    {
        operationResult = null;
        try {
            JSONObject jobj = new JSONObject(jsonString);
            String command = jobj.getString("command");
            // "FPCheckBox#setChecked" gives the class com.galnovan.FPCheckBox and the method
            // setChecked, and the whole JSON object, command included, becomes the argument map. A
            // command without "#" yields null.
            String[] parts = command.split("#");
            if (parts.length >= 2) {
                String selectorName = parts[1];
                String objectClassName = parts[0];
                String className = this.getClass().getPackage().getName() + "." + objectClassName;

                Class<?> theClass = Class.forName(className);
                if (theClass != null) {
                    Map<String, Object> args = FPJSON.toMap(jobj);
                    FPAction action = new FPAction(className, selectorName, args);
                    operationResult = FPActionHub.Instance().queueAction(action);
                }
            }
        } catch (Exception e) {
            // Errors, including an unknown class, are logged and null is returned.
            Log.e(TAG, e.toString() + "\n" + e.getCause());
        }

        return operationResult;
    }

}
