/*
 * A window fragment that places its content layout and an optional start-side drawer view in a
 * DrawerLayout, stacked under the toolbar in a vertical AnimatedLinearLayout. setDrawerLayout
 * looks the drawer view up by id on the action hub's queue and records that id.
 * onSaveInstanceState saves the id, and onCreate uses it to find the view again after a
 * configuration change. onCreateView rebuilds the hierarchy from the current fields, and the
 * ActionBarDrawerToggle it creates ties the toolbar button, options menu, configuration changes
 * and start/stop to the drawer. The back button and setLayout close an open drawer, and
 * transitionBack does nothing.
 */
package com.galnovan;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.Map;

public class FPDrawerWindow extends FPWindow {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onStart() {
        super.onStart();
        // The toggle exists only after onCreateView ran with an activity attached, so every use of
        // it checks for null.
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    @Override
    public void setLayout(Map<?, ?> args) {
        super.setLayout(args);
        Activity act = this.getActivity();
        if (act != null) {
            // View changes must run on the UI thread. Closing the drawer here hides it whenever
            // the content layout changes.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (drawerStartLayout != null) {
                        if (drawerLayout != null) {
                            drawerLayout.closeDrawer(drawerStartLayout);
                        }
                    }
                }
            });
        }
    }

    // Drawer layout id set from js
    private String drawerLayoutId;

    // The layout which will appear while drawer transition from left
    private View drawerStartLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Receive options menu callbacks for the drawer toggle
        setHasOptionsMenu(true);

        drawerLayout = new DrawerLayout(this.getActivity());
        drawerLayout.setLayoutParams(new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT));

        // A view can have only one parent, and addView throws if it already has one. So the
        // content, the drawer and the toolbar are detached first, which matters when the view is
        // recreated while they still sit in the old hierarchy.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }

        if (drawerStartLayout != null) {
            ViewGroup drawerParent = (ViewGroup) drawerStartLayout.getParent();
            if (drawerParent != null) {
                drawerParent.removeView(drawerStartLayout);
            }
        }

        parent = (ViewGroup) mToolbar.getParent();
        if (parent != null) {
            parent.removeView(mToolbar);
        }

        layout.setLayoutParams(new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT
        ));
        // The content goes in first, since DrawerLayout treats its first child as the main
        // content. The drawer is recognized by the START gravity given to it in setDrawerLayout.
        drawerLayout.addView(layout);

        if (drawerStartLayout != null) {
            drawerLayout.addView(drawerStartLayout);
        }

        // The wrapper view for drawer layout
        LinearLayout root;
        Activity activity = this.getActivity();
        if (activity != null) {
            // The toggle needs the toolbar and the drawerLayout built above. Registering it as the
            // drawer listener lets it follow the drawer as it opens and closes.
            mDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
                    mToolbar, R.string.drawer_open, R.string.drawer_close) {

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };

            drawerLayout.setDrawerListener(mDrawerToggle);

            root = new AnimatedLinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(mToolbar);
            root.addView(drawerLayout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            root.setLayoutParams(lp);
        } else {
            // Without an attached activity no view is built, and the fragment gets a null view.
            root = null;
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; onCreate finds the view itself again through the action hub.
        outState.putString("drawerLayoutId", drawerLayoutId);
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        if (instanceState != null) {
            // Restore the drawer layout after config change.
            drawerLayoutId = instanceState.getString("drawerLayoutId", null);
            // A null or unknown id, or an object that is not a View, leaves drawerStartLayout
            // unset.
            Object obj = FPActionHub.Instance().objectForId(drawerLayoutId);
            if (obj instanceof View) {
                drawerStartLayout = (View) obj;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets the drawer shown from the start side.
     */
    public void setDrawerLayout(final Map<?, ?> args) {
        // The work is queued on the action hub rather than run at once. The id comes from
        // args.get("layout"), so a missing key fails inside the runnable.
        FPUIActionRunnable act = new FPUIActionRunnable(new Runnable() {
            @Override
            public void run() {
                // Save the id in case the screen rotate
                drawerLayoutId = args.get("layout").toString();
                Object obj = FPActionHub.Instance().objectForId(drawerLayoutId);

                if (obj instanceof View) {
                    // A drawer set before gives way to this one
                    if (drawerLayout != null && drawerStartLayout != null) {
                        // The previous drawer is taken out so that only the newest drawer view
                        // stays in the layout.
                        drawerLayout.removeView(drawerStartLayout);
                    }
                    drawerStartLayout = (View) obj;
                    DisplayMetrics dm = FPActivity.applicationContext.getResources().getDisplayMetrics();

                    // 240dp width for drawer layout
                    int drawerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, dm);
                    // applyDimension multiplies by the display density, so at density 2.0 the
                    // drawer is 480 px wide and at 3.0 it is 720 px.
                    DrawerLayout.LayoutParams lp =
                            new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
                    lp.gravity = GravityCompat.START;

                    drawerStartLayout.setLayoutParams(lp);

                    ViewGroup parent = (ViewGroup) drawerStartLayout.getParent();
                    if (parent != null) {
                        parent.removeView(drawerStartLayout);
                    }

                    // The drawerLayout may not have been created yet.
                    if (drawerLayout != null) {
                        // If the layout does not exist yet, onCreateView adds the stored drawer
                        // view when it builds the layout.
                        drawerLayout.addView(drawerStartLayout);
                    }
                }
            }
        });
        FPActionHub.Instance().queueAction(act);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button that opens and closes the drawer. Other items fall
        // through to the superclass.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onBackButtonPress() {
        // Returns true when an open drawer was closed, so the press is consumed. Otherwise it
        // returns false and the caller handles back.
        if (drawerLayout != null && drawerStartLayout != null && drawerLayout.isDrawerOpen(drawerStartLayout)) {
            drawerLayout.closeDrawer(drawerStartLayout);
            return true;
        }
        return false;
    }

    @Override
    public void transitionBack(Map<?, ?> args) {
        // Drawer window should not be affected by transitionBack action.
    }
}
