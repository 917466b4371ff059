/*
 * Holds an hour and minute, starting at the current local time, that script code can override
 * before queuing a time-picking UI action seeded with them and a callback id.
 */
package com.galnovan;

import com.galnovan.uiaction.FPUIActionPickTime;

import java.util.Calendar;
import java.util.Map;

public class FPTimePicker
{
	private int hour;
	private int minute;
	
	public FPTimePicker()
	{
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}
	
	public String setTime(Map<String, Object> args) {
		// -1 marks a missing key, which leaves that field as it was.
		int h = FPUtil.intFromMap("hour", args, -1);
        int m = FPUtil.intFromMap("minute", args, -1);
        
        if (-1 != h)
        	hour = h;
        
        if (-1 != m)
        	minute = m;
        
		return "";
	}

	public void present(Map<String, Object> args) {
		int callback = FPUtil.intFromMap("onTimeSet", args, -1);
		
		FPUIActionPickTime phoenixAction = new FPUIActionPickTime(hour, minute, callback);
		FPActionHub.Instance().queueAction(phoenixAction);
	}
}
