/*
 * A fragment that shows a toolbar above a container, which holds a view looked up by id from
 * FPActionHub, and is driven by engine calls that take argument maps. Most setters store state in
 * fields and queue UI work through FPActionHub as FPUIActionRunnable actions; refreshTitle then
 * pushes the title, colors, logo, navigation icon and menu onto the toolbar. onCreate builds the
 * toolbar and container, and onCreateView moves them into a fresh vertical layout. Layout id,
 * title and colors are saved to and restored from the instance-state bundle, and onStart and
 * onStop fire windowWillAppear and windowWillDisappear to listeners added through
 * addEventListener.
 */
package com.galnovan;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galnovan.uiaction.FPUIActionPresentFragment;
import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onResume registers this window as the activity's back-button listener.
 */
public class FPWindow extends Fragment implements FPActivity.BackButtonListener {

    private static final String TAG = FPWindow.class.getSimpleName();

    private static final String EVENT_WINDOW_WILL_APPEAR = "windowWillAppear";
    private static final String EVENT_WINDOW_WILL_DISAPPEAR = "windowWillDisappear";

    /**
     * Member Variables
     */
    protected FPObject rootObject = new FPObject(this);
    /**
     * Container created in onCreate; reloadLayout places the view named by layoutId inside it.
     */
    protected ViewGroup layout;
    /**
     * Id resolved through FPActionHub.objectForId to find the content view; it is kept in the
     * saved instance state.
     */
    protected String layoutId;
    protected String fragmentTitle;
    protected Toolbar mToolbar;
    /**
     * Set once another window's transitionToWindow pushes this one; it makes the toolbar show an
     * up arrow.
     */
    protected boolean hasParent;
    protected String primaryColor;
    protected String accentColor;
    protected String titleTextColor;
    /**
     * Drawable resource id from setIcon; it is 0 when the name is not found, and refreshTitle only
     * applies ids above 0.
     */
    protected int iconResource;
    /**
     * Raw menu item maps from setMenu, each with optional title, view and id keys read by
     * applyMenu.
     */
    protected ArrayList<HashMap> menuItems = new ArrayList<HashMap>();
    /**
     * Engine callback id for menu clicks; -1 means none.
     */
    private int onMenuItemClick;

    public void addEventListener(Map<String, ?> args) {
        rootObject.addEventListener(args);
    }

    /**
     * Keys missing from the map reset the stored colors to null. An empty or missing title color
     * turns the toolbar title white, and accentColor is only stored. Unlike most setters here,
     * this one updates the toolbar directly instead of queueing.
     */
    public void setTheme(Map<?, ?> args) {
        primaryColor = (String)(args.get("primaryColor"));
        accentColor = (String)(args.get("accentColor"));
        titleTextColor = (String)(args.get("titleTextColor"));
        if (mToolbar != null) {
            if (titleTextColor != null && titleTextColor.length() > 0) {
                mToolbar.setTitleTextColor(FPUtil.readColor(titleTextColor));
            } else {
                mToolbar.setTitleTextColor(Color.WHITE);
            }
        }
        setToolbarColor(primaryColor);
    }

    public void setIcon(Map<?, ?> args) {
        String iconName = (String)args.get("icon");
        try {
            // Strips the file extension, so "logo.png" becomes "logo". With no dot, lastIndexOf
            // gives -1 and substring throws; a null name also throws. Both exceptions are caught
            // and leave the name unchanged.
            iconName = iconName.substring(0, iconName.lastIndexOf('.'));
        } catch (Exception e) {
            // Do Nothing!
        }

        Context context = FPActivity.applicationContext;
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no drawable has that name.
        iconResource = resources.getIdentifier(iconName, "drawable", packageName);
        // Without a toolbar, the id is only stored, and refreshTitle applies it later.
        if (mToolbar != null) {
            FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
                @Override
                public void run() {
                    mToolbar.setLogo(iconResource);
                }
            });
            FPActionHub.Instance().queueAction(action);
        }
    }

    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public String getTitleTextColor() {
        return this.titleTextColor;
    }

    public String getToolbarColor() {
        return primaryColor;
    }

    /**
     * The color is stored even when the toolbar is missing, so refreshTitle can apply it later;
     * the # prefix is added only when a toolbar exists.
     */
    public void setToolbarColor(String toolbarColor) {

        primaryColor = toolbarColor;
        if (primaryColor != null && mToolbar != null) {
            // A bare hex value gets a leading #, so "3F51B5" becomes "#3F51B5".
            if (!primaryColor.startsWith("#")){
                primaryColor = "#" + primaryColor;
            }

            try{
                int color = FPUtil.readColor(primaryColor);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // Darken the color by 20%
                    float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);
                    // Scales HSV brightness to 80% for the status bar while keeping hue and
                    // saturation; for example, a value of 0.5 becomes 0.4.
                    hsv[2] *= 0.80f; // Value component
                    int darkerColor = Color.HSVToColor(hsv);

                    Activity activity = getActivity();
                    if (activity != null){
                        activity.getWindow().setStatusBarColor(darkerColor);
                    }
                }

                mToolbar.setBackgroundColor(color);

                // Tints the navigation icon white on dark backgrounds and black on light ones, so
                // it stays visible.
                Drawable d = mToolbar.getNavigationIcon();
                if (d != null){
                    if (FPUtil.isColorDark(color)){
                        d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        d.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    }
                    mToolbar.setNavigationIcon(d);
                }

            } catch(IllegalArgumentException e){
                String errMessage = e.getLocalizedMessage();
                // Falls back to toString when the exception carries no message.
                if (errMessage == null){
                    errMessage = e.toString();
                }
                Log.e(TAG, errMessage);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // The container and toolbar are built here, before onCreateView, so setters and
        // refreshTitle have a toolbar to update.
        layout = new FrameLayout(activity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );

        mToolbar = new Toolbar(activity);
        // Only the white default is set here; a stored title color is applied by refreshTitle.
        if (titleTextColor == null) {
            mToolbar.setTitleTextColor(Color.WHITE);
        }
        // The toolbar starts hidden on dark gray until refreshTitle finds a title or icon to show.
        mToolbar.setBackgroundColor(Color.DKGRAY);
        mToolbar.setVisibility(View.GONE);
        // Up navigation pops the activity's fragment back stack.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    FragmentManager fm = activity.getFragmentManager();
                    fm.popBackStack();
                }
            }
        });

        layout.setLayoutParams(params);

        // layoutId is restored before reloadLayout, so the saved content view returns to the new
        // container.
        if (savedInstanceState != null){
            layoutId = savedInstanceState.getString("layoutId", null);
        }

        reloadLayout();
        refreshTitle();
        setHasOptionsMenu(true);

        // The rest of the saved state is read after refreshTitle; updateHomeButton below and the
        // refreshTitle in onResume apply it.
        if (savedInstanceState != null){
            fragmentTitle = savedInstanceState.getString("fragmentTitle", null);
            hasParent = savedInstanceState.getBoolean("hasParent");
            primaryColor = savedInstanceState.getString("primaryColor");
            titleTextColor = savedInstanceState.getString("titleTextColor");
            iconResource = savedInstanceState.getInt("iconResource");
            // The content view is detached from any old parent before it is re-added, because a
            // View can have only one parent.
            Object o = FPActionHub.Instance().objectForId(layoutId);
            if (o instanceof View){
                View v = (View) o;
                ViewGroup parent = ((ViewGroup)v.getParent());
                if (parent != null){
                    parent.removeView(v);
                }
                layout.removeAllViews();
                layout.addView(v);
            }
        }

        updateHomeButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call builds a new root layout, so the toolbar and container are first detached from
        // any earlier root.
        LinearLayout rootLayout = new AnimatedLinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup parent = (ViewGroup)mToolbar.getParent();
        if (parent != null){
            parent.removeView(mToolbar);
        }

        parent = (ViewGroup)layout.getParent();
        if (parent != null){
            parent.removeView(layout);
        }

        rootLayout.addView(mToolbar);
        rootLayout.addView(layout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        rootLayout.setLayoutParams(params);

        return rootLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        // Nullable strings are written only when set; on restore, getString returns null for
        // absent keys.
        bundle.putString("layoutId", layoutId);
        bundle.putInt("iconResource", iconResource);
        if (fragmentTitle != null){
            bundle.putString("fragmentTitle", fragmentTitle);
        }

        bundle.putBoolean("hasParent", hasParent);
        if (primaryColor != null){
            bundle.putString("primaryColor", primaryColor);
        }

        if (titleTextColor != null){
            bundle.putString("titleTextColor", titleTextColor);
        }

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart(){
        super.onStart();
        updateHomeButton();
        // Listeners added through addEventListener receive windowWillAppear with no payload each
        // time the fragment starts.
        FPEngine.fireEvent(EVENT_WINDOW_WILL_APPEAR, rootObject.getEvents(), null);
    }

    @Override
    public void onStop(){
        // Fired before the superclass handles the stop.
        FPEngine.fireEvent(EVENT_WINDOW_WILL_DISAPPEAR, rootObject.getEvents(), null);
        super.onStop();
    }

    private void reloadLayout(){
        // Does nothing before onCreate has made the container; when no object is found for
        // layoutId, the container is left empty.
        if (layout != null){
            Object o = FPActionHub.Instance().objectForId(layoutId);
            layout.removeAllViews();
            View v = (View)o;
            if (v != null){
                ViewGroup parent = ((ViewGroup)v.getParent());
                if (parent != null){
                    parent.removeView(v);
                }
                layout.addView(v);
            }
        }
    }

    /**
     * Public API
     */

    public void setLayout(Map<?, ?> args){
        // The id is stored at once, but the view swap is queued as a UI action.
        layoutId = args.get("layout").toString();
        FPUIActionRunnable action = new FPUIActionRunnable(new Runnable(){
            @Override
            public void run(){
                reloadLayout();
            }
        });
        FPActionHub.Instance().queueAction(action);
    }

    public void setTitle(final Map<?, ?> args){
        FPUIActionRunnable action = new FPUIActionRunnable(new Runnable(){
            @Override
            public void run() {
                // The title is read inside the queued action, so args is used after setTitle has
                // returned.
                fragmentTitle = args.get("title").toString();
                refreshTitle();
            }
        });
        FPActionHub.Instance().queueAction(action);
    }

    /**
     * Rebuilds the whole toolbar menu from menuItems on the UI queue; calling it again replaces
     * the items instead of appending.
     */
    private void applyMenu() {
        if (mToolbar != null) {
            FPUIActionRunnable action = new FPUIActionRunnable(new Runnable(){
                @Override
                public void run() {
                    Menu menu = mToolbar.getMenu();
                    menu.clear();

                    for (final HashMap itemData : menuItems) {
                        String title = FPUtil.stringFromMap("title", itemData, "");
                        String viewId = FPUtil.stringFromMap("view", itemData, null);
                        String itemId = FPUtil.stringFromMap("id", itemData, null);
                        // Items with a view id become action views shown in the bar when there is
                        // room; items without one keep the default placement in the overflow menu.
                        MenuItem menuItem = menu.add(title);
                        if (viewId != null){
                            Object object = FPActionHub.Instance().objectForId(viewId);
                            if (object != null && object instanceof View){
                                menuItem.setActionView((View) object);
                            }
                            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                        }

                        // Only items with an id get a click listener, and that id string is what
                        // the engine callback receives.
                        if (itemId != null){
                            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // With no callback id set, returning false leaves the click to
                                    // default handling.
                                    if (-1 != onMenuItemClick) {
                                        FPEngine.Instance().invokeCallback(onMenuItemClick, itemId);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                }
            });
            FPActionHub.Instance().queueAction(action);
        }
    }

    public void setMenu(Map<?, ?> args){
        // The items are copied into menuItems, so later changes to the caller's list itself do not
        // change the menu.
        List<HashMap> items = (List<HashMap>)args.get("menu");
        menuItems.clear();
        menuItems.addAll(items);
        // A missing onItemClick gives -1, which turns off click callbacks.
        onMenuItemClick = FPUtil.intFromMap("onItemClick", args, -1);
        applyMenu();
    }

    public void presentAsRootWindow(Map<?, ?> args){
        // Presentation is queued as a UI action handled by FPUIActionPresentFragment.
        FPUIActionPresentFragment action = new FPUIActionPresentFragment(this);
        FPActionHub.Instance().queueAction(action);
    }

    public void transitionToWindow(final Map<?, ?> args){
        FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
            @Override
            public void run() {
                String windowId = args.get("window").toString();
                Object destination = FPActionHub.Instance().objectForId(windowId);
                // Ids that resolve to anything other than an FPWindow are ignored.
                if (destination != null && destination instanceof FPWindow){
                    FPWindow targetFragment = (FPWindow)destination;
                    // The target is marked as having a parent so that its toolbar gets an up
                    // arrow. The transaction goes on the back stack, so transitionBack or the up
                    // arrow returns here. commitAllowingStateLoss lets it commit even after state
                    // has been saved.
                    targetFragment.setHasParent(true);
                    FragmentManager fm = getActivity().getFragmentManager();
                    fm.beginTransaction()
                        .setCustomAnimations(R.animator.slide_left, R.animator.slide_right,
                                R.animator.slide_right_in, R.animator.slide_left_out)
                        .replace(R.id.root_container_view, targetFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                    // The target inherits this window's colors only where it has none of its own;
                    // its setters store the value even before its toolbar exists.
                    if (primaryColor != null && targetFragment.getToolbarColor() == null){
                            targetFragment.setToolbarColor(primaryColor);
                    }

                    if (titleTextColor != null && targetFragment.getTitleTextColor() == null)
                        targetFragment.setTitleTextColor(titleTextColor);
                }
            }
        });
        FPActionHub.Instance().queueAction(action);
    }

    public void transitionBack(Map<?, ?> args){
        FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
            @Override
            public void run() {
                // Pops the top back-stack entry, undoing the latest transitionToWindow.
                FragmentManager fm = getActivity().getFragmentManager();
                fm.popBackStack();
            }
        });
        FPActionHub.Instance().queueAction(action);
    }

    private void updateHomeButton() {
        Activity activity = getActivity();
        if (hasParent && mToolbar != null && activity != null){
            // Uses the resource that FPUtil resolves from the theme's homeAsUpIndicator attribute;
            // nothing changes while hasParent is false.
            mToolbar.setNavigationIcon(FPUtil.getResIdFromAttribute(activity, R.attr.homeAsUpIndicator));
        }
    }

    private void setHasParent(boolean parent){
        FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
            @Override
            public void run() {
                hasParent = true;
                updateHomeButton();
            }
        });
        FPActionHub.Instance().queueAction(action);
    }

    /**
     * Reapplies all stored toolbar state, including the menu. It runs from onCreate and on every
     * onResume, so values set before the toolbar existed take effect.
     */
    private void refreshTitle(){
        if (mToolbar != null){
            mToolbar.setTitle(fragmentTitle);
            setToolbarColor(primaryColor);
            if (titleTextColor != null) {
                mToolbar.setTitleTextColor(FPUtil.readColor(titleTextColor));
            } else {
                mToolbar.setTitleTextColor(Color.WHITE);
            }
            if (iconResource > 0){
                mToolbar.setLogo(iconResource);
            }
            // Shows the toolbar only when there is a title or a logo; this method never hides it
            // again.
            if (fragmentTitle != null || iconResource > 0){
                mToolbar.setVisibility(View.VISIBLE);
            }
            updateHomeButton();
            applyMenu();
        }
    }

    /**
     * Fragment Lifecycle
     */

    private void hideSoftKeyboard(){
        // Posted to the UI thread; the keyboard is hidden only if some view currently has focus.
        // The cast expects the host activity to be an FPActivity.
        final FPActivity activity = (FPActivity)getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        refreshTitle();

        hideSoftKeyboard();

        // Runs on each resume, so the most recently resumed window is the registered back-button
        // listener; the root view then takes focus after the keyboard is hidden.
        FPActivity activity = (FPActivity)getActivity();
        activity.setBackButtonLister(this);
        View view = getView();
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public boolean onBackButtonPress(){
        return false;
    }
}
