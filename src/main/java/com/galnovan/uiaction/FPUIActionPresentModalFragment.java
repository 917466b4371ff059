/*
 * Presents a fragment as a modal. It replaces the root container using custom enter and exit
 * animators and records the change on the back stack as modal_window, so Back, or a pop by that
 * name, brings back the earlier fragment.
 */
package com.galnovan.uiaction;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.galnovan.R;

public class FPUIActionPresentModalFragment extends FPUIActionPresentFragment {

    public FPUIActionPresentModalFragment(Fragment fragment) {
        super(fragment);
    }

    public void execute(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.push_up_in, R.animator.push_down_in, R.animator.no_anim, R.animator.push_down_in)
                .replace(R.id.root_container_view, fragment)
                .addToBackStack("modal_window")
                .commitAllowingStateLoss();
    }

}
