/*
 * A one-shot action that shows a date dialog opening at a given date. When the user sets a date,
 * it hands the picked year, month and day to a script callback as a map. execute must run with an
 * Activity, which hosts the dialog.
 */
package com.galnovan.uiaction;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.galnovan.FPEngine;

import java.util.HashMap;

public class FPUIActionPickDate extends FPUIAction {


    private int year;
    private int month;
    private int day;
    /**
     * The script callback id passed to FPEngine.invokeCallback once a date is set.
     */
    private int callback;

    /**
     * The month is 0-based, as Calendar and DatePickerDialog count it.
     */
    public FPUIActionPickDate(int year, int month, int day, int callback) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.callback = callback;
    }

    public void execute(Activity activity) {
        DatePickerDialog dpd = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The month goes back 1-based, as FPDatePicker.setDate takes it.
                        HashMap<String, Integer> result = new HashMap<>();
                        result.put("year", year);
                        // For example, picking December gives month 11 from the dialog, which is
                        // sent back as 12.
                        result.put("month", month + 1);
                        result.put("day", day);
                        // Only a confirmed date reaches the callback; dismissing the dialog sends
                        // nothing.
                        FPEngine.Instance().invokeCallback(callback, result);
                    }
                },
                year, month, day);

        dpd.show();
    }
}
