/*
 * Shows a fragment in place of whatever fills the root container view, with no back stack entry.
 */
package com.galnovan.uiaction;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.galnovan.R;

public class FPUIActionPresentFragment extends FPUIAction {
    protected Fragment fragment;

    public FPUIActionPresentFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void execute(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Allowing state loss lets the commit run after the activity state has been saved, but the
        // change may then be lost on restore.
        fragmentManager.beginTransaction().replace(R.id.root_container_view, fragment).commitAllowingStateLoss();
    }

}
