/*
 * Switches between two card views. animate re-parents the incoming view into the outgoing view's
 * parent, then runs a slide or fade on both views, or queues a flip as an
 * FPUIActionAnimateTransition through FPActionHub for the UI thread. The outgoing view stays in
 * place beneath the new one. FPAnimator is a lazily created singleton with no state of its own.
 */
package com.galnovan;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.galnovan.uiaction.FPUIActionAnimateTransition;

/**
 * Manages the animations between screens(cards)
 */
public class FPAnimator
{
    private static volatile FPAnimator instance = null;

    private FPAnimator()
    {

    }

    public  static FPAnimator Instance()
    {
        if (instance == null) {

            // double check idiom
            // will only be synchronized the first time through, after that it wont enter here.
            synchronized (FPEngine.class) {
                if (instance == null) {
                    instance = new FPAnimator();
                }
            }
        }

        return instance;
    }

    public void animate(String animationName, View oldView, View newView)
    {
        ViewGroup oldViewParent = (ViewGroup) oldView.getParent();
        ViewGroup newViewParent = (ViewGroup) newView.getParent();

        // newView is detached first because addView rejects a view that already has a parent. When
        // both views share a parent, this moves newView to the end, so it is drawn on top and
        // becomes the last child that FPCardLayout treats as current.
        if (newViewParent != null)
            newViewParent.removeView(newView);

        // If oldView has no parent nothing is shown, although newView has already been removed
        // from its own parent.
        if (oldViewParent != null) {
            oldViewParent.addView(newView);

            // Only the fade branch assigns this; the slide branches use the literal 250 ms.
            int duration = 0;

            if (animationName.equalsIgnoreCase("pushleft")) {
                // TranslateAnimation takes fromX, toX, fromY and toY as fractions of the view's
                // own size. The old view moves from 0 to one width right while the new one comes
                // in from one width left, both over 250 ms and speeding up.
                Animation oldViewAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);

                Animation newViewAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);

                oldViewAnimation.setDuration(250);
                newViewAnimation.setDuration(250);

                oldViewAnimation.setInterpolator(new AccelerateInterpolator());
                newViewAnimation.setInterpolator(new AccelerateInterpolator());

                oldView.startAnimation(oldViewAnimation);
                newView.startAnimation(newViewAnimation);
            }
            else if (animationName.equalsIgnoreCase("pushright")) {
                // Mirror of pushleft: the old view leaves one width to the left and the new one
                // enters from one width to the right.
                Animation oldViewAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);

                Animation newViewAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);

                oldViewAnimation.setDuration(250);
                newViewAnimation.setDuration(250);

                oldViewAnimation.setInterpolator(new AccelerateInterpolator());
                newViewAnimation.setInterpolator(new AccelerateInterpolator());

                oldView.startAnimation(oldViewAnimation);
                newView.startAnimation(newViewAnimation);
            }
            else if (animationName.equalsIgnoreCase("fade")) {
                // Cross-fade: the old view goes from opaque to transparent while accelerating, the
                // new one from transparent to opaque while decelerating, both over 250 ms.
                duration = 250;

                Animation animationOldView = new AlphaAnimation(1.0f, 0.0f);
                Animation animationNewView = new AlphaAnimation(0.0f, 1.0f);
                animationOldView.setDuration(duration);
                animationNewView.setDuration(duration);

                animationOldView.setInterpolator(new AccelerateInterpolator());
                animationNewView.setInterpolator(new DecelerateInterpolator());
                oldView.startAnimation(animationOldView);
                newView.startAnimation(animationNewView);
            }
            else if (animationName.equals("flipright")) {
                FPUIActionAnimateTransition action = new FPUIActionAnimateTransition(oldView, newView, FPUIActionAnimateTransition.Animation.FLIP_RIGHT);
                FPActionHub.Instance().queueAction(action);
            }
            else if (animationName.equals("flipleft")) {
                FPUIActionAnimateTransition action = new FPUIActionAnimateTransition(oldView, newView, FPUIActionAnimateTransition.Animation.FLIP_LEFT);
                FPActionHub.Instance().queueAction(action);
            }
        }
    }
}
