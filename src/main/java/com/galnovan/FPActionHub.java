package com.galnovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galnovan.uiaction.FPUIAction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * FPActionHub is responsible for creating objects and executing actions
 */
public class FPActionHub
{
    private static final String TAG = FPActionHub.class.getSimpleName();
    /**
     * volatile is what makes the double-checked lock in Instance() hand other threads a fully
     * constructed hub.
     */
    private static volatile FPActionHub instance = null;

    /**
     * Keyed by the "__id" sent from JavaScript. The map is synchronized, but compound steps such
     * as check-then-create still lock it explicitly.
     */
    private final Map<String, Object> allObjects = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Both queues are guarded by this hub's monitor, so touch them only inside synchronized
     * (this).
     */
    private ArrayList<FPAction> actions = new ArrayList<>();
    private ArrayList<FPUIAction> uiActions = new ArrayList<>();

    private FPActionHub()
    {
    }

    public  static FPActionHub Instance()
    {
        if (instance == null) {

            // double check idiom
            // will only be synchronized the first time through, after that it wont enter here.
            synchronized (FPActionHub.class) {
                if (instance == null) {
                    instance = new FPActionHub();
                }
            }
        }

        return instance;
    }

    public Object objectForId(String id)
    {
        return allObjects.get(id);
    }

    public void addObject(Object obj, String id)
    {
        allObjects.put(id, obj);
    }

    // executes an action that had been called from javascript
    public String executeAction(Activity activity, FPAction thisAction)
    {
        // Stays empty for async calls and on any failure, so callers get "" and never null.
        String ret = "";
        Map<String, Object> args = thisAction.args;
        String className = thisAction.className;
        String methodName = thisAction.methodName;
        try {
            Object obj = null;
            // Every action must carry "__id"; without it the exception is caught below and only
            // logged.
            String id = args.get("__id").toString();

            // Lookup and creation are one step, so two threads never make two objects for one id
            synchronized (allObjects) {
                if (allObjects.containsKey(id))
                    obj = allObjects.get(id);

                if (obj == null) {
                    Class<?> theClass = Class.forName(className);
                    if (theClass != null) {
                        try {
                            // A (Context) constructor is preferred and gets the activity;
                            // otherwise the no-arg constructor is used. The activity is null on
                            // the synchronous path, which is why queueAction sends such creations
                            // to the UI thread.
                            Constructor<?> constructor = theClass.getDeclaredConstructor(new Class[]{Context.class});
                            obj = constructor.newInstance(activity);
                        } catch (NoSuchMethodException ignore) {
                            obj = theClass.newInstance();
                        }
                        allObjects.put(id, obj);
                    }
                }
            }

            // Should we call a method on the new object like initialize?
            if (!methodName.equals("__initialize"))
            {
                Method meth = null;
                try {
                    assert obj != null;
                    meth = FPUtil.getMethod(obj.getClass(), methodName, Map.class);
                } catch (NoSuchMethodException e) {
                    // Views expose their scriptable methods through getManipulator(), so a method
                    // missing on the object is looked up on its manipulator.
                    Method manipulatorMethod = obj.getClass().getDeclaredMethod("getManipulator");
                    obj = manipulatorMethod.invoke(obj);
                    meth = obj.getClass().getDeclaredMethod(methodName, Map.class);
                }

                if (meth != null) {
                    boolean isSyncMode = false;
                    if (args.containsKey("__sync"))
                        isSyncMode = (boolean) args.get("__sync");

                    // Only sync calls use the return value; a null result throws here and the
                    // caller gets "".
                    if (isSyncMode)
                        ret = meth.invoke(obj, args).toString();
                    else
                        meth.invoke(obj, args);
                }
            }
        } catch (Exception e) {
            // Falls back from the message to the cause's message, then to toString(), so something
            // is always logged.
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getCause() != null ? e.getCause().getMessage() : null;
                if (msg == null)
                    msg = e.toString();
            }

            Log.e(TAG, msg);

            // Only string arguments are logged, to identify the failing call.
            for (Map.Entry<String, Object> entry : args.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (val instanceof String) {
                    String theString = (String)val;
                    Log.e(TAG, key + ": " + theString);
                }
            }
        }
        return ret;
    }

    public FPAction getNextAction()
    {
        synchronized (this) {
            FPAction res = null;

            // FIFO: the oldest action comes out first; returns null when the queue is empty.
            if (actions.size() > 0) {
                res = actions.get(0);
                actions.remove(res);
            }

            return res;
        }
    }

    public FPUIAction getNextUIAction()
    {
        synchronized (this) {
            FPUIAction res = null;

            if (uiActions.size() > 0) {
                res = uiActions.get(0);
                uiActions.remove(res);
            }

            return res;
        }
    }

    // Queue up an action that will be executed on the main thread
    public void queueAction(FPUIAction theAction)
    {
        synchronized (this) {
            uiActions.add(theAction);

            // Notify observer subscribed to action_queued events
            Intent intent = new Intent("com.galnovan.action_queued");
            // FPActivity.applicationContext must already be set by FPActivity.onCreate; FPActivity
            // drains both queues when it receives this broadcast.
            LocalBroadcastManager.getInstance(FPActivity.applicationContext).sendBroadcast(intent);
        }
    }

    // Execute or queue the action. The result will be the return value of the method
    public String queueAction(FPAction thisAction)
    {
        String result = "";

        boolean isSyncMode = false;
        if (thisAction.args.containsKey("__sync"))
            isSyncMode =(boolean) thisAction.args.get("__sync");

        // An object that is still to be made with the activity is made on the UI thread instead
        if (isSyncMode && objectForId(thisAction.args.get("__id").toString()) == null) {
            try {
                // This only probes for a (Context) constructor. If one exists, the call becomes
                // async so the UI thread can supply the activity, and the caller gets "". If none
                // exists, the exception keeps the call synchronous.
                Class.forName(thisAction.className).getDeclaredConstructor(Context.class);
                isSyncMode = false;
                thisAction.args.put("__sync", false);
            } catch (Exception ignore) {
            }
        }

        // Sync requests are executed right away on the calling thread so that
        // the value can be returned back to javascript
        if (isSyncMode) {
            // Runs on the calling (JavaScript bridge) thread with no activity.
            result = executeAction(null, thisAction);
        }
        else {
            synchronized (this) {
                actions.add(thisAction);

                // Notify observer subscribed to action_queued events
                Intent intent = new Intent("com.galnovan.action_queued");
                LocalBroadcastManager.getInstance(FPActivity.applicationContext).sendBroadcast(intent);
            }
        }

        return result;
    }

    public void cleanAll()
    {
        // Registered objects are dropped, then both queues are emptied; later calls start from an
        // empty map.
        allObjects.clear();
        synchronized (this) {
            uiActions.clear();
            actions.clear();
        }
    }
}
