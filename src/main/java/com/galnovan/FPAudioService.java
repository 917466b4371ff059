package com.galnovan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

/**
 * Runs a MediaPlayer in a bound service. Clients call openURL, play and stop through the AIDL
 * binder, and a play/pause broadcast from the notification button toggles playback. openURL only
 * resets the player and sets the source; play prepares and starts on a new thread. Both play and
 * stop refresh one persistent notification whose button reflects the current state. onDestroy
 * releases the player, removes the notification and unregisters the receiver.
 */
public class FPAudioService extends Service
{
    /**
     * Toggles on the current state: a stopped player is prepared and started again, and a playing
     * one is stopped.
     */
    public class AudioPlayerBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.galnovan.ACTION_PLAY_PAUSE")) {
                if (!player.isPlaying())
                    play();
                else
                    stop();
            }
        }
    }

    /**
     * One fixed id, so each updateNotification call replaces the same notification and onDestroy
     * can cancel it.
     */
    private static final int NOTIFY_ID = 0xCAFEBABE;
    private static final String TAG = FPAudioService.class.getSimpleName();
    private NotificationManager notificationManager;
    private MediaPlayer player;
    private AudioPlayerBroadcastReceiver broadcastReceiver;

    private final FPAudioServiceInterface.Stub mBinder = new FPAudioServiceInterface.Stub() {

        // This is the remote callable method to actually play/stream the file
        @Override
        public void openURL(String stringUrl) throws RemoteException
        {
            try {

                // Stopping and then resetting returns the player to the idle state, where
                // setDataSource is allowed. The player is not prepared here, so play must follow
                // before anything is heard.
                if (player.isPlaying())
                    player.stop();
                player.reset();
                player.setDataSource(stringUrl);
            } catch (Exception e) {
                String msg = e.getMessage();
                if (msg == null)
                    msg = e.toString();
                Log.e(TAG, msg);
                // Any failure is logged and rethrown across the binder, which FPAudioStreamPlayer
                // turns into its onFailed callback.
                throw new RemoteException(msg);
            }
        }

        @Override
        public void play() throws RemoteException
        {
            FPAudioService.this.play();
        }

        @Override
        public void stop() throws RemoteException
        {
            FPAudioService.this.stop();
        }


    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        broadcastReceiver = new AudioPlayerBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction("com.galnovan.ACTION_PLAY_PAUSE");
        // Registered on the service context so that the broadcast PendingIntent built in
        // updateNotification reaches it.
        registerReceiver(broadcastReceiver, filter);

        player = new MediaPlayer();

        // This method of the MediaPlayer class will enable us to stream file from a URL
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Keep the CPU awake while playing in the background
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onDestroy()
    {
        player.stop();
        player.release();
        notificationManager.cancel(NOTIFY_ID);
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Rebuilds the notification from scratch. Tapping it relaunches the app's launcher activity,
     * and its single action sends the play/pause broadcast; title, when given, becomes the content
     * text.
     */
    public void updateNotification(String title)
    {
        try {
            String packageName = this.getPackageName();
            PackageManager pm = this.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            String runClass = launchIntent.getComponent().getClassName();

            // If the launcher class cannot be loaded, the ClassNotFoundException is swallowed and
            // no notification is posted.
            Class<?> theClass = Class.forName(runClass);
            Intent intent = new Intent(this, theClass);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Intent playPauseIntent = new Intent("com.galnovan.ACTION_PLAY_PAUSE");
            PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(this, 0x64, playPauseIntent, 0);

            String buttonTitle = "Pause";
            int icon = R.drawable.fppause;
            if (!player.isPlaying()) {
                buttonTitle = "Play";
                icon = R.drawable.fpplay;
            }

            String displayName = FPUtil.getAppDisplayName(this);
            int iconId = getResources().getIdentifier("ic_launcher", "drawable", getPackageName());
            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle(displayName)
                    .setSmallIcon(iconId)
                    .setAutoCancel(false)
                    .setContentIntent(pIntent)
                    .addAction(icon, buttonTitle, pendingPlayIntent);

            if (title != null) {
                // For metadata such as StreamTitle='Song';StreamUrl='' the text splits on ";" and
                // then "=", giving 'Song' with its quotes kept. A title containing "=" is cut at
                // that sign, and text with no StreamTitle pair is shown unchanged.
                if (title.contains("StreamTitle")) {
                    String[] paramValues = title.split(";");
                    for (String paramValue : paramValues) {
                        String[] pair = paramValue.split("=");
                        String param = pair[0];
                        if (param.equalsIgnoreCase("StreamTitle") && pair.length > 1) {
                            title = pair[1];
                            break;
                        }
                    }
                }
                builder.setContentText(title);
            }
            Notification not = builder.build();
            notificationManager.notify(NOTIFY_ID, not);
        } catch (ClassNotFoundException e) {

        }
    }

    /**
     * prepare blocks until the stream is ready, so it runs on a new thread. Every play prepares
     * again, which a stopped MediaPlayer needs before start; on failure the error message becomes
     * the notification text.
     */
    public void play() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    player.prepare();
                    player.start();
                    updateNotification(null);
                } catch (IOException | IllegalStateException e) {
                    Log.e(TAG, e.toString());
                    updateNotification(e.getLocalizedMessage());
                }
            }
        });
        t.start();
    }

    public void stop()
    {
        // After stop the player keeps its data source, and the next play prepares it again.
        player.stop();
        updateNotification(null);
    }
}
