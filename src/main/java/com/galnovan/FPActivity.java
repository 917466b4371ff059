/*
 * Hosts the engine: onCreate stores the application context, installs a black root LinearLayout,
 * starts FPEngine with root.js, reports the orientation and subscribes to action_queued
 * broadcasts. Each broadcast, and each onResume, drains both FPActionHub queues on the UI thread:
 * plain actions first, with this activity as their Context, then UI actions. Activity and
 * permission results go by request code to runnables registered with setActionForRequestCode.
 * onDestroy stops listening and clears the hub and the engine.
 */
package com.galnovan;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.crittercism.app.Crittercism;
import com.galnovan.uiaction.FPUIAction;

import java.util.HashMap;

/**
 * Every application developed using Phoenix SDK must extend FPActivity
 */
public class FPActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final int LOCATION_PERMISSION_ID = 144;

    /**
     * Static so that FPActionHub and FPAudioStreamPlayer can broadcast and bind without an
     * activity reference; it is null until the first onCreate runs.
     */
    public static Context applicationContext;
    private HashMap<Integer, FPUIAction.ResultRunnable> resultRunnables = new HashMap<>();
    private BackButtonListener backButtonListener;
    /**
     * Static, so it survives the activity being recreated on rotation; the orientation event fires
     * only when the value really changes, not on every onCreate.
     */
    private static String savedOrientation = null;

    /*
    *  Deals with events fired by the message queue
    */
    private BroadcastReceiver queueMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // runOnUiThread keeps the queue drain on the UI thread, which queued UI actions and
            // view changes need.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processUIActions();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = getApplicationContext();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Initialise Crittercism that is our bug reporter
        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

        // Create root view for the project
        LinearLayout rootContainer = new LinearLayout(this);
        rootContainer.setBackgroundColor(Color.BLACK);
        rootContainer.setId(R.id.root_container_view);
        setContentView(rootContainer);

        // Initialize the Phoenix Engine and load the JavaScript file
        FPEngine engine = FPEngine.Instance();
        engine.start(this, "root.js");

        Configuration conf = getResources().getConfiguration();
        // Starting from null, a first landscape onCreate fires "landscape"; a recreation still in
        // landscape fires nothing, and a later portrait onCreate fires "portrait".
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (savedOrientation == null || !savedOrientation.equals("landscape")) {
                savedOrientation = "landscape";
                FPDevice.fireOrientationEvent(savedOrientation);
            }
        }
        else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (savedOrientation == null || !savedOrientation.equals("portrait")) {
                savedOrientation = "portrait";
                FPDevice.fireOrientationEvent(savedOrientation);
            }
        }

        // Listens for the action name that FPActionHub broadcasts after each enqueue; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(queueMessageReceiver, new IntentFilter("com.galnovan.action_queued"));
    }

    /**
     * Each loop runs until its queue returns null, so actions added during the drain are handled
     * in the same pass. executeAction receives this activity, so objects built with a Context
     * constructor get it.
     */
    public void processUIActions()
    {
        // Process actions that need to be executed on the UI thread
        FPActionHub actionHub = FPActionHub.Instance();

        FPAction action = null;
        do {
            action = actionHub.getNextAction();
            if (action != null)
                actionHub.executeAction(this, action);
        } while (action != null);

        FPUIAction uiAction = null;
        do {
            uiAction = actionHub.getNextUIAction();
            if (uiAction != null)
                uiAction.execute(this);
        } while (uiAction != null);
    }

    /**
     * A null runnable is ignored, and a second registration for the same code replaces the first.
     * Entries are never removed, so a later result with that code reaches the same runnable again.
     */
    public void setActionForRequestCode(FPUIAction.ResultRunnable runnable, int requestCode)
    {
        if (runnable != null) {
            if (resultRunnables.containsKey(requestCode))
                resultRunnables.remove(requestCode);
            resultRunnables.put(requestCode, runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // process actions that were queued while the activity was not in the foreground
        processUIActions();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Stops queue drains for this activity, then drops every hub object and pending action, so
        // objects built with this activity are not reused by the next one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(queueMessageReceiver);
        FPActionHub actionHub = FPActionHub.Instance();
        actionHub.cleanAll();

        FPEngine engine = FPEngine.Instance();
        engine.cleanAll();
        super.onDestroy();
    }

    public interface BackButtonListener
    {
        boolean onBackButtonPress();
    }

    /**
     * Only one listener is kept; setting another replaces it, and null restores the default back
     * handling.
     */
    public void setBackButtonLister(BackButtonListener listener)
    {
        backButtonListener = listener;
    }

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes the press; false, or no listener, falls through to
        // the default handling.
        if (backButtonListener != null) {
            if (!backButtonListener.onBackButtonPress())
                onBackPress();
        }
        else {
            onBackPress();
        }
    }


    private void onBackPress() {
        // Pops every fragment back-stack entry at once. Only with an empty back stack does the
        // activity's own back handling run.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FPUIAction.ResultRunnable runnable = resultRunnables.get(requestCode);
        if (runnable != null) {
            runnable.onResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only the first permission's grant result reaches the runnable, with null data; for a
        // multi-permission request the other results are dropped.
        FPUIAction.ResultRunnable runnable = resultRunnables.get(requestCode);
        if (runnable != null) {
            // grantResults is empty when the request was cancelled
            runnable.onResult(grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED, null);
        }
    }
}
