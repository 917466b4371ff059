/*
 * Keeps a year, a zero-based month and a day that start at today's date. setDate overwrites any of
 * them, and present queues a date-picking UI action built from the stored values and the
 * "onDateSet" callback id.
 */
package com.galnovan;

import com.galnovan.uiaction.FPUIActionPickDate;

import java.util.Calendar;
import java.util.Map;

public class FPDatePicker {
    private int year;
    private int month;
    private int day;

    public FPDatePicker() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String setDate(Map<String, Object> params) {
        // -1 marks a missing key, and each missing part keeps its current value.
        int year = FPUtil.intFromMap("year", params, -1);
        int month = FPUtil.intFromMap("month", params, -1);
        int day = FPUtil.intFromMap("day", params, -1);

        if (-1 != year) {
            this.year = year;
        }

        if (-1 != month) {
            // Callers count months from 1 but Calendar counts from 0, so month 3 is stored as 2.
            this.month = month - 1;
        }

        if (-1 != day) {
            this.day = day;
        }

        return "";
    }

    public void present(Map<String, Object> params) {
        int callbackID = FPUtil.intFromMap("onDateSet", params, -1);
        FPUIActionPickDate act = new FPUIActionPickDate(year, month, day, callbackID);
        FPActionHub.Instance().queueAction(act);
    }
}
