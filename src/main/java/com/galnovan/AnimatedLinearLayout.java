package com.galnovan;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Root view of a window. The window animators move it through xFraction and yFraction, its
 * translation as a fraction of its width and height.
 */
public class AnimatedLinearLayout extends LinearLayout
{
    public AnimatedLinearLayout(Context context) {
        super(context);
    }

    /**
     * Before the first layout the width is 0, so the getter reports 0 instead of dividing by it.
     */
    public float getXFraction() {
        int width = getWidth();
        return width == 0 ? 0 : getTranslationX() / width;
    }

    public void setXFraction(float xFraction) {
        // Before layout the width is 0, so any fraction gives a translation of 0 and the view does
        // not move.
        setTranslationX(xFraction * getWidth());
    }

    public float getYFraction() {
        int height = getHeight();
        return height == 0 ? 0 : getTranslationY() / height;
    }

    public void setYFraction(float yFraction) {
        setTranslationY(yFraction * getHeight());
    }
}
