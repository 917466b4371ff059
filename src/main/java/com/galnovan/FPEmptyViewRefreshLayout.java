/*
 * A SwipeRefreshLayout whose pull-to-refresh check can look at a separately set list view instead
 * of its own child.
 */
package com.galnovan;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FPEmptyViewRefreshLayout extends SwipeRefreshLayout {
    public FPEmptyViewRefreshLayout(Context context) {
        super(context);
    }

    public FPEmptyViewRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup listView;

    public void setListView(ViewGroup view) {
        listView = view;
    }

    @Override
    public boolean canChildScrollUp() {
        boolean canScrollUp = false;
        // When a list is set, upward scrolling counts as possible only when its first child's top
        // is not zero. An empty list, or a first child at top 0, lets the pull start a refresh.
        if (listView != null) {
            View view = listView.getChildAt(0);
            if (view != null && view.getTop() != 0) {
                canScrollUp = true;
            }
        }
        else {
            canScrollUp = super.canChildScrollUp();
        }
        return canScrollUp;
    }
}
