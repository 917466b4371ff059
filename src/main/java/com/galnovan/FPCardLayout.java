/*
 * Stacks card views in a FrameLayout where the last child is the visible one. showCard finds a
 * view registered in FPActionHub by its id, showCardAtIndex picks an existing child, and both hand
 * the change to FPAnimator.
 */
package com.galnovan;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * FPCardLayout controls the flow between the different pages (cards)
 */
public class FPCardLayout extends FrameLayout
{
    private FPView manipulator = null;
    private static final String TAG = FPCardLayout.class.getSimpleName();

    public FPCardLayout(Context context) {
        super(context);
        manipulator = new FPView(this);
    }

    // Needed for JavaScript runtime
    public void setOrientation(Map<?,?> args)
    {

    }

    public FPView getManipulator()
    {
        return manipulator;
    }


    public void showCard(Map<String,?> args)
    {
        String viewStringId = FPUtil.stringFromMap("view", args);
        Object obj = FPActionHub.Instance().objectForId(viewStringId);
        if (obj instanceof View) {
            View newView = (View) obj;
            View oldView = getChildAt(getChildCount() - 1);
            // An empty layout gives getChildAt(-1), which is null, so nothing is shown.
            if (oldView != null) {
                String animationName = FPUtil.stringFromMap("animation", args, "");
                FPAnimator.Instance().animate(animationName, oldView, newView);
                // The covered card stops consuming clicks and the new top card takes them.
                oldView.setClickable(false);
                newView.setClickable(true);
            }
        }
    }

    public void showCardAtIndex(Map<?,?> args)
    {
        String animation;
        Object indexObj = args.get("index");

        if (indexObj instanceof Integer) {
            int index = (int) indexObj;

            // show the card at index, where then last index = 0, penultimate = 1, etc...
            index = (this.getChildCount() - 1) - index;


            // With four children, index 0 maps to child 3, the top card, and index 1 to child 2;
            // FPAnimator then moves the chosen view to the top.
            View newView = getChildAt(index);
            View oldView = getChildAt(getChildCount() - 1);
            animation = FPUtil.stringFromMap("animation", args, "");
            FPAnimator.Instance().animate(animation, oldView, newView);
        }
        else
        {
            Log.e(TAG, "index parameter must be integer");
        }
    }
}
