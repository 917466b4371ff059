/*
 * Plays a card-flip transition between two views. execute loads an in and an out animator for the
 * chosen direction, aims the in animator at dst and the out animator at src, and starts both
 * together. A listener on the out animator reorders the views so that src stays on top while it
 * flips away and dst ends on top.
 */
package com.galnovan.uiaction;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.view.View;

import com.galnovan.R;

public class FPUIActionAnimateTransition extends FPUIAction {
    public enum Animation {
        FLIP_LEFT, FLIP_RIGHT
    }

    private View src;
    private View dst;
    private Animation animation;

    public FPUIActionAnimateTransition(View src, View dst, Animation animation) {
        this.src = src;
        this.dst = dst;
        this.animation = animation;
    }

    public void execute(Activity activity) {
        Animator animationOut;
        Animator animationIn;
        // Both enum values share one branch. The inner test only picks which pair of animator
        // resources to load, and the targeting, listener and start steps are common to both.
        switch (animation) {
            case FLIP_LEFT:
            case FLIP_RIGHT:
                if (animation == Animation.FLIP_LEFT) {
                    animationIn = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_in);
                    animationOut = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_out);
                } else {
                    animationIn = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_in);
                    animationOut = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_out);
                }

                animationIn.setTarget(dst);
                animationOut.setTarget(src);

                // The listener is attached before start(), which may fire onAnimationStart at once.
                animationOut.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        src.bringToFront();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dst.bringToFront();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        src.bringToFront();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animationIn.start();
                animationOut.start();
                break;
        }
    }
}
