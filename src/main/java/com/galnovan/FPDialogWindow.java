package com.galnovan;

import android.app.FragmentManager;

import com.galnovan.uiaction.FPUIActionPopFragment;
import com.galnovan.uiaction.FPUIActionPresentFragment;
import com.galnovan.uiaction.FPUIActionPresentModalFragment;

import java.util.Map;

/**
 * Presented modally, so dismissal pops the "modal_window" entry instead of using back transitions.
 */
public class FPDialogWindow extends FPWindow {

    @Override
    public void presentAsRootWindow(Map<?, ?> args) {
        FPUIActionPresentFragment act = new FPUIActionPresentModalFragment(this);
        FPActionHub.Instance().queueAction(act);
    }

    public void dimissFromRoot(Map<?, ?> args) {
        // Pops back through the entry tagged "modal_window", the tag used for the modal presentation.
        FPUIActionPopFragment act = new FPUIActionPopFragment("modal_window", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FPActionHub.Instance().queueAction(act);
    }

    @Override
    public void transitionBack(Map<?, ?> args) {
        // Modal window should not be affected by transition back action.
    }
}
