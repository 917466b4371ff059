/*
 * Client for FPAudioService, bound through FPActivity.applicationContext as soon as it is
 * constructed. Binding completes asynchronously, so openURL polls for the binder before forwarding
 * the URL and then reports to a JavaScript callback id; play and stop forward directly.
 */
package com.galnovan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;

/**
 * Represents an audio stream player
 */
public class FPAudioStreamPlayer
{
    private static final String TAG = FPAudioStreamPlayer.class.getSimpleName();
    /**
     * Set and cleared only by the connection callbacks; null until the service connects.
     */
    private FPAudioServiceInterface audioService;

    public FPAudioStreamPlayer()
    {
        bindService();
    }

    /**
     * Each call makes a new ServiceConnection, so a retry from openURL adds a second binding
     * rather than replacing the first.
     */
    public void bindService()
    {
        Intent intent = new Intent(FPActivity.applicationContext, FPAudioService.class);
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder svc) {
                audioService = FPAudioServiceInterface.Stub.asInterface(svc);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                audioService = null;
            }
        };

        boolean hasBound = FPActivity.applicationContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        if (!hasBound)
            Log.e(TAG, "Failed to bind to the audio service");

    }
    public String openURL(Map<?,?> args)
    {
        synchronized(this) {

            try {
                String url = FPUtil.stringFromMap("url", args);

                int count = 0;
                while (audioService == null) {
                    Log.e(TAG, "Waiting for service to bind...");
                    // wait(100) sleeps up to 100 ms while releasing this object's monitor; each
                    // pass counts one try.
                    wait(100);
                    count++;
                    // One more binding is asked for after 300 ms; after a second the call fails
                    if (count == 3)
                        bindService();
                    else if (count >= 10)
                        throw new IllegalStateException("The audio service is not bound");
                }

                audioService.openURL(url);

                // onReady fires once the source is set, before any prepare. An exception anywhere,
                // including the bind timeout, fires onFailed instead.
                int onReady = FPUtil.intFromMap("onReady", args);
                FPEngine.Instance().invokeCallback(onReady, null);

            } catch (Exception e) {
                int onFailed = FPUtil.intFromMap("onFailed", args);
                FPEngine.Instance().invokeCallback(onFailed, null);
                Log.e(TAG, e.toString());
            }

            // Always returns an empty string; results reach JavaScript only through the callbacks.
            return "";
        }
    }

    public void play(Map<?,?> args)
    {
        try {
            audioService.play();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void stop(Map<?,?> args)
    {
        try {
            audioService.stop();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }
}
