/*
 * Shows a time picker preset to the stored hour and minute and hands the user's choice to the
 * engine, keyed by the stored callback id. The picker uses a 12- or 24-hour clock to match the
 * device setting.
 */
package com.galnovan.uiaction;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.galnovan.FPEngine;

import java.util.HashMap;

public class FPUIActionPickTime extends FPUIAction {


    private int hour;
    private int minute;
    private int callback;

    public FPUIActionPickTime(int hour, int minute, int callback) {
        this.hour = hour;
        this.minute = minute;
        this.callback = callback;
    }

    public void execute(Activity activity) {
        TimePickerDialog tpd = new TimePickerDialog(activity,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // The onTimeSet parameters shadow the fields, so the map carries the
                        // picked time, not the preset one.
                        HashMap<String, Integer> result = new HashMap<>();
                        result.put("hour", hour);
                        result.put("minute", minute);
                        FPEngine.Instance().invokeCallback(callback, result);
                    }
                },
                hour, minute, DateFormat.is24HourFormat(activity));

        tpd.show();
    }
}
