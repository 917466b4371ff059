/*
 * A row of equal-width text tabs, one per pager page, kept in step with a ViewPager. setViewPager
 * builds the tabs and makes this layout the pager's page-change listener. Each page event is
 * passed on to an optional listener set with setOnPageChangeListener. Selecting a page recolours
 * the titles, and dispatchDraw paints a coloured bar under the current tab. setViewPager needs a
 * pager that already has an adapter, since the tabs are read from it once.
 */
package com.galnovan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter. A tap on a tab turns the
 * pager to it, and the selected tab, with a bar under it, follows the pager.
 */
public class FPSlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener
{
    /**
     * Height of the selection bar, converted to pixels on each draw.
     */
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    /**
     * Null until setViewPager runs. Until then no tab counts as selected and no bar is drawn.
     */
    private ViewPager viewPager;
    /**
     * The pager now reports to this layout. This is how callers still get page events.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int titleColor = Color.GRAY;
    private int selectedTitleColor = Color.BLACK;
    private int[] indicatorColors = {Color.DKGRAY};
    /**
     * One Paint is reused by every draw; only its colour changes.
     */
    private final Paint indicatorPaint = new Paint();

    public FPSlidingTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter and listens to the pager.
     */
    public void setViewPager(ViewPager pager) {
        // Clears old tabs, so calling this again with another pager does not add duplicates.
        removeAllViews();
        viewPager = pager;
        // Replaces any listener the pager already had with this layout.
        pager.setOnPageChangeListener(this);

        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The click handler needs a final copy of the loop index to know which page to open.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 12 dp of padding on all four sides of each tab.
            int padding = FPUtil.convertDipToPixels(12);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row. For example, 4
            // tabs each take a quarter.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        }
        // Colours the new tabs at once instead of waiting for the first page change.
        updateTabs();
    }

    public void setTitleColor(String color) {
        titleColor = FPUtil.readColor(color);
        updateTabs();
    }

    public void setSelectedTitleColor(String color) {
        selectedTitleColor = FPUtil.readColor(color);
        updateTabs();
    }

    /**
     * The selected tab's bar takes the colour at its position, the colours repeating.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is stored as given and the bar is redrawn with it.
        indicatorColors = colors;
        invalidate();
    }

    private void updateTabs() {
        // -1 matches no index, so before a pager is set every tab gets the plain title colour.
        int selected = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectedTitleColor : titleColor);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the bar is painted over them.
        super.dispatchDraw(canvas);
        if (viewPager != null) {
            int selected = viewPager.getCurrentItem();
            // Null when the pager's current index has no tab, as with an empty adapter; then no
            // bar is drawn.
            View tab = getChildAt(selected);
            if (tab != null) {
                // Colours repeat by position. With two colours, page 3 uses 3 % 2 = 1, the second
                // colour.
                indicatorPaint.setColor(indicatorColors[selected % indicatorColors.length]);
                // The bar runs from the tab's left edge to its right edge along the bottom of the
                // strip.
                canvas.drawRect(tab.getLeft(), getHeight() - FPUtil.convertDipToPixels(INDICATOR_HEIGHT_DIPS),
                        tab.getRight(), getHeight(), indicatorPaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Titles are recoloured before the outside listener hears of the change.
        updateTabs();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
