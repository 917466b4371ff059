/*
 * Wraps a SeekBar so script code sees a range from minValue to maxValue while the bar itself runs
 * from 0 to maxValue - minValue, with every value shifted by minValue as it crosses over. Value
 * changes are sent as onValueChanged events to the listeners held by rootObject. In continuous
 * mode an event goes out on each progress change; otherwise one goes out when a drag ends.
 */
package com.galnovan;

import android.content.Context;
import android.widget.SeekBar;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.Map;

public class FPSlider extends SeekBar
{
    private final static String ON_VALUE_CHANGED = "onValueChanged";

    private int minValue = 0;
    private int maxValue = 100;
    private boolean isContinuous = true;

    private FPView manipulator;
    private FPObject rootObject;

    public FPSlider(Context context) {
        super(context);
        manipulator = new FPView(this);
        rootObject = new FPObject(this);
        setMax(maxValue);
        // The listener turns progress back into a value. With min 10 and max 50 the bar's max is
        // 40, so progress 15 is reported as 25.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isContinuous) {
                    FPEngine.fireEvent(ON_VALUE_CHANGED, rootObject.getEvents(), getProgress() + minValue);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress calls, including those
                // queued by setValue, also fire an event in continuous mode.
                if (isContinuous) {
                    FPEngine.fireEvent(ON_VALUE_CHANGED, rootObject.getEvents(), progress + minValue);
                }
            }
        });
    }

    public void addEventListener(Map<String, ?> args) {
        rootObject.addEventListener(args);
    }

    public FPView getManipulator() {
        return manipulator;
    }

    void setValue(String value) {
        FPUIActionRunnable a = new FPUIActionRunnable(new Runnable() {
            @Override
            public void run() {
                // minValue is read when the queued runnable runs, not when setValue is called.
                // With min 10, "25" sets progress 15.
                FPSlider.this.setProgress(Integer.parseInt(value) - minValue);
            }});
        FPActionHub.Instance().queueAction(a);
    }

    void setValue(Map<String, Object> args) {
        String value = FPUtil.stringFromMap("value", args);
        setValue(value);
    }

    void setMinValue(String value) {
        this.minValue= Integer.parseInt(value);
        // Recomputing from both fields makes call order irrelevant: min 10 then max 50, or max 50
        // then min 10, both end with a bar max of 40.
        setMax(maxValue - minValue);
    }

    void setMinValue(Map<String, Object> args) {
        String value = FPUtil.stringFromMap("minValue", args);
        setMinValue(value);
    }

    void setMaxValue(String value) {
        this.maxValue = Integer.parseInt(value);
        setMax(maxValue - minValue);
    }

    void setMaxValue(Map<String, Object> args) {
        String value = FPUtil.stringFromMap("maxValue", args);
        setMaxValue(value);
    }

    void setContinuous(String value)
    {
        isContinuous = Boolean.parseBoolean(value);
    }

    void setContinuous(Map<String, Object> args)
    {
        String value = FPUtil.stringFromMap("continuous", args);
        setContinuous(value);
    }
}
