/*
 * Stacks a sliding tab strip above a pages layout in a vertical LinearLayout and keeps the strip
 * bound to the pages' ViewPager. Children added through addViewInternal become pages, and a
 * data-set observer rebinds the strip whenever the pages adapter changes. Page selection is
 * reported as an onTabChange event carrying the pager's current item. Title and indicator colours
 * are forwarded to the strip, and tab selection from script is queued through the action hub.
 */
package com.galnovan;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.Map;

public class FPTabsLayout extends LinearLayout
{
    private static final String EVENT_ON_TAB_CHANGE = "onTabChange";

    private FPView manipulator;
    private FPObject rootObject;
    private FPSlidingTabLayout tabs;
    private FPPagesLayout pages;

    public FPView getManipulator() {
        return manipulator;
    }

    // add event support here
    public void addEventListener(Map<String, ?> args) {
        rootObject.addEventListener(args);
    }

    public FPTabsLayout(Context context)
    {
        super(context);
        manipulator = new FPView(this);
        rootObject = new FPObject(this);
        setOrientation(VERTICAL);

        tabs = new FPSlidingTabLayout(context);
        pages = new FPPagesLayout(context);

        tabs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Weight 1 lets the pages take all the height left below the wrap-content tab strip.
        pages.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));

        addView(tabs);
        addView(pages);

        pages.setDisplayDots(false);
        tabs.setViewPager(pages.getViewPager());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation takes pixels and exists only from API 21, hence the version check.
            this.setElevation(2);
        }

        // Rebind the tabs whenever the pages adapter changes.
        FPPagesLayout.PagesAdapter adapter = (FPPagesLayout.PagesAdapter) pages.getViewPager().getAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                tabs.setViewPager(pages.getViewPager());
            }
        });

        // Of the three callbacks only onPageSelected does any work.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is re-read from the pager instead of taken from the position argument,
                // so the event carries whatever item the pager holds at that moment.
                int index = pages.getViewPager().getCurrentItem();
                FPEngine.fireEvent(EVENT_ON_TAB_CHANGE, rootObject.getEvents(), index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void addViewInternal(Object child) {
        pages.addViewInternal(child);
    }

    public void setTitleColor(String color) {
        tabs.setTitleColor(color);
    }

    public void setTitleColor(Map<?, ?> args) {
        String color = FPUtil.stringFromMap("color", args);
        setTitleColor(color);
    }

    public void setSelectedTitleColor(String color) {
        tabs.setSelectedTitleColor(color);
    }

    public void setSelectedTitleColor(Map<?, ?> args) {
        String color = FPUtil.stringFromMap("color", args);
        setSelectedTitleColor(color);
    }

    public void setSelectedIndicatorColor(String color) {
        // Unlike the title colours, which pass the raw string on, this parses it with
        // Color.parseColor, which throws IllegalArgumentException for unrecognised text.
        tabs.setSelectedIndicatorColors(Color.parseColor(color));
    }

    public void setSelectedIndicatorColor(Map<?, ?> args) {
        String color = FPUtil.stringFromMap("color", args);
        setSelectedIndicatorColor(color);
    }

    public void setOrientation(Map<?, ?> args) {
        // Orientation is fixed: the tabs always stay stacked above the pages.
    }

    public void selectTabAtIndex(Map<?, ?> args) {
        final int index = FPUtil.intFromMap("index", args);
        // animated defaults to true, so a map holding only index scrolls smoothly.
        final boolean smooth = FPUtil.boolFromMap("animated", args, true);

        FPUIActionRunnable a = new FPUIActionRunnable(new Runnable() {
            @Override
            public void run() {
                pages.getViewPager().setCurrentItem(index, smooth);
            }});

        FPActionHub.Instance().queueAction(a);
    }

    public int getSelectedTabIndex(Map<?, ?> args) {
        // The index is read directly rather than queued, so a selectTabAtIndex still waiting in
        // the action hub is not yet reflected.
        return pages.getViewPager().getCurrentItem();
    }
}
