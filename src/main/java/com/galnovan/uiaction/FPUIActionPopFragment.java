/*
 * Pops the activity's fragment back stack to the entry with the stored name. The flags, such as
 * inclusive popping, go straight to FragmentManager.
 */
package com.galnovan.uiaction;

import android.app.Activity;
import android.app.FragmentManager;

public class FPUIActionPopFragment extends FPUIAction {
    private String name;
    private int flags;

    public FPUIActionPopFragment(String name, int flags) {
        this.name = name;
        this.flags = flags;
    }

    public void execute(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.popBackStack(name, flags);
    }

}
