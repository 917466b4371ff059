/*
 * These tests check the alert, time and date pickers, the mail composer and the audio stream
 * player, all driven through bridge commands. Dialogs are read back as the latest shown and
 * confirmed with their positive button. Picked values come back as a JSON object in the callback's
 * script. The audio tests build FPAudioService, register its binder or a given one for
 * bindService, and then follow the player and the playback notification.
 */
package com.galnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.text.Spanned;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class FPDialogsTest extends FPTestCase {
    /**
     * bindAudio registers media info only for this URL, so opening any other URL fails.
     */
    private static final String URL = "http://radio.example/live";

    @SuppressWarnings("unchecked")
    private static <T> T latest() {
        return (T) ShadowDialog.getLatestDialog();
    }

    private static JSONObject callbackArg(int id) throws Exception {
        String s = lastScript();
        // On a mismatch the assertion message shows the whole script.
        assertTrue(s, s.startsWith("javascript:Bridge.invoke('" + id + "', "));
        // For "javascript:Bridge.invoke('31', [{"hour":21,"minute":45}]);", the text from the
        // first '[' to the last ']' parses as an array, and its first element is the result map.
        return new JSONArray(s.substring(s.indexOf('['), s.lastIndexOf(']') + 1)).getJSONObject(0);
    }

    private static void positive(AlertDialog dialog) {
        // idle runs the actions queued by the click, so the callback script exists before it is
        // read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void alertAndPickersShowTheirDialogsAndReportThePick() throws Exception {
        action("FPMessageBox#alert", "1", "title", "T", "message", "Hello");
        AlertDialog alert = latest();
        assertEquals("T", shadowOf(alert).getTitle().toString());
        assertEquals("Hello", shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // setTime before present sets the time the dialog opens at.
        action("FPTimePicker#setTime", "2", "hour", 7, "minute", 5);
        action("FPTimePicker#present", "2", "onTimeSet", 31);
        TimePickerDialog time = latest();
        assertEquals(7, shadowOf(time).getHourOfDay());
        assertEquals(5, shadowOf(time).getMinute());
        time.updateTime(21, 45);
        positive(time);
        JSONObject picked = callbackArg(31);
        assertEquals(21, picked.getInt("hour"));
        assertEquals(45, picked.getInt("minute"));

        // The script's month 3 opens the dialog at month 2, since the dialog counts from 0.
        // Picking 11 comes back as 12.
        action("FPDatePicker#setDate", "3", "year", 2020, "month", 3, "day", 15);
        action("FPDatePicker#present", "3", "onDateSet", 32);
        DatePickerDialog date = latest();
        assertEquals(2020, shadowOf(date).getYear());
        assertEquals(2, shadowOf(date).getMonthOfYear());
        assertEquals(15, shadowOf(date).getDayOfMonth());
        date.updateDate(2021, 11, 31);
        positive(date);
        picked = callbackArg(32);
        assertEquals(2021, picked.getInt("year"));
        assertEquals(12, picked.getInt("month"));
        assertEquals(31, picked.getInt("day"));
    }

    @Test
    public void alertShowsJsonForNonTextTakesTheAppNameAndNeedsAMessage() throws Exception {
        // Without a message no dialog is shown.
        action("FPMessageBox#alert", "1", "title", "T");
        assertNull(ShadowDialog.getLatestDialog());
        // An empty title falls back to the app's name, and a non-text message is shown as JSON,
        // here [1,"a"].
        action("FPMessageBox#alert", "1", "title", "", "message", Arrays.asList(1, "a"));
        AlertDialog alert = latest();
        assertEquals("FP App", shadowOf(alert).getTitle().toString());
        assertEquals("[1,\"a\"]", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void pickersKeepFieldsNotGivenAndSkipAMissingCallback() throws Exception {
        action("FPTimePicker#setTime", "2", "hour", 7, "minute", 5);
        // A later setTime with only an hour keeps the earlier minute, 5.
        action("FPTimePicker#setTime", "2", "hour", 8);
        action("FPTimePicker#present", "2");
        TimePickerDialog time = latest();
        assertEquals(8, shadowOf(time).getHourOfDay());
        assertEquals(5, shadowOf(time).getMinute());
        String before = lastScript();
        // Without onTimeSet, confirming the dialog sends no script.
        positive(time);
        assertEquals(before, lastScript());

        action("FPDatePicker#setDate", "3", "year", 2020, "month", 3, "day", 15);
        // Only the day changes; the year and month set earlier stay.
        action("FPDatePicker#setDate", "3", "day", 1);
        action("FPDatePicker#present", "3");
        DatePickerDialog date = latest();
        assertEquals(2020, shadowOf(date).getYear());
        assertEquals(2, shadowOf(date).getMonthOfYear());
        assertEquals(1, shadowOf(date).getDayOfMonth());
    }

    private Intent sent() {
        // present wraps the send intent in a chooser, which carries it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void mailComposerStartsAChooserWithSubjectAndBody() throws Exception {
        action("FPMailComposer#compose", "4", "subject", "S", "body", "B");
        action("FPMailComposer#present", "4");
        Intent send = sent();
        assertEquals("S", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailComposerStylesHtmlAndForgetsEarlierFields() throws Exception {
        // format "HTML" turns the body into styled text: a Spanned whose plain text is "Hi",
        // without the tags.
        action("FPMailComposer#compose", "4", "subject", "S", "body", "<b>Hi</b>", "format", "HTML");
        action("FPMailComposer#present", "4");
        CharSequence text = sent().getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(text instanceof Spanned);
        assertEquals("Hi", text.toString());

        // A new compose forgets the earlier subject, and without a format the body stays a raw
        // string.
        action("FPMailComposer#compose", "4", "body", "<b>Hi</b>");
        action("FPMailComposer#present", "4");
        Intent send = sent();
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
        assertEquals("<b>Hi</b>", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private FPAudioService bindAudio(IBinder binder) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FPAudioService.class);
        // Creates the service so that its player exists for the player() helper.
        FPAudioService service = Robolectric.buildService(FPAudioService.class, intent).create().get();
        // Binding to FPAudioService returns the given binder, or the service's own binder when
        // null is passed.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, FPAudioService.class), binder != null ? binder : service.onBind(intent));
        // The stream is given a 60-second duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return service;
    }

    private static MediaPlayer player(FPAudioService service) throws Exception {
        // The MediaPlayer is private, so it is read through reflection by the field name "player".
        Field field = FPAudioService.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }

    private static Notification awaitAction(String title) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 500 times, 10 ms apart, so about five seconds, for the state to show up.
        for (int i = 0; i < 500; i++) {
            List<Notification> all = shadowOf(nm).getAllNotifications();
            // Only the first notification and its first action are checked.
            if (!all.isEmpty() && all.get(0).actions[0].title.equals(title)) {
                return all.get(0);
            }
            Thread.sleep(10);
        }
        fail("no " + title + " action");
        return null;
    }

    @Test
    public void audioPlayerStreamsPlaysAndStopsThroughTheService() throws Exception {
        FPAudioService service = bindAudio(null);
        action("FPAudioStreamPlayer#__initialize", "5");
        action("FPAudioStreamPlayer#openURL", "5", "url", URL, "onReady", 41, "onFailed", 42);
        // The registered URL prepares, so onReady (41) fires.
        assertEquals("javascript:Bridge.invoke('41', []);", lastScript());
        MediaPlayer player = player(service);
        assertEquals(DataSource.toDataSource(URL), shadowOf(player).getDataSource());
        // A URL with no media info fails, so onFailed (44) fires instead.
        action("FPAudioStreamPlayer#openURL", "5", "url", "http://x.test/none", "onReady", 43, "onFailed", 44);
        assertEquals("javascript:Bridge.invoke('44', []);", lastScript());
        // The working URL is opened again, without callbacks, before playing.
        action("FPAudioStreamPlayer#openURL", "5", "url", URL);

        action("FPAudioStreamPlayer#play", "5");
        // While playing, the notification offers Pause with the fppause icon, uses the launcher
        // icon, and opens FPActivity when tapped.
        Notification n = awaitAction("Pause");
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.fppause, n.actions[0].getIcon().getResId());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertEquals(FPActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Stopping switches the action to Play.
        action("FPAudioStreamPlayer#stop", "5");
        assertEquals(R.drawable.fpplay, awaitAction("Play").actions[0].getIcon().getResId());
        assertFalse(player.isPlaying());
    }

    @Test
    public void notificationActionTogglesPlaying() throws Exception {
        FPAudioService service = bindAudio(null);
        action("FPAudioStreamPlayer#__initialize", "5");
        action("FPAudioStreamPlayer#openURL", "5", "url", URL);
        action("FPAudioStreamPlayer#play", "5");
        // Sending the Pause intent pauses playback and sending Play resumes it, so the player ends
        // up playing.
        awaitAction("Pause").actions[0].actionIntent.send();
        idle();
        awaitAction("Play").actions[0].actionIntent.send();
        idle();
        awaitAction("Pause");
        assertTrue(player(service).isPlaying());
    }

    @Test
    public void openURLCallsOnFailedWhenTheServiceIsGone() throws Exception {
        // Every call through this binder throws DeadObjectException, which openURL reports through
        // onFailed (42).
        bindAudio(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                throw new DeadObjectException();
            }
        });
        action("FPAudioStreamPlayer#__initialize", "5");
        action("FPAudioStreamPlayer#openURL", "5", "url", URL, "onReady", 41, "onFailed", 42);
        assertEquals("javascript:Bridge.invoke('42', []);", lastScript());

        // With no service bound at all, openURL also reports onFailed (44).
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FPAudioService.class), null);
        action("FPAudioStreamPlayer#__initialize", "6");
        action("FPAudioStreamPlayer#openURL", "6", "url", URL, "onReady", 43, "onFailed", 44);
        assertEquals("javascript:Bridge.invoke('44', []);", lastScript());
    }
}
