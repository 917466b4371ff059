/*
 * Loads a layout holding a pages view and a tabs view through the UI loader. It then checks page
 * dots, tab titles and colours, the selected-tab indicator and the onTabChange callback as pages
 * are swiped and tabs selected. load takes the root id from the loader's success script, and every
 * view is then found by name under that root. Helpers turn widget state into short strings, either
 * index plus hex colour or indicator span plus colour, so each assertion compares one value.
 */
package com.galnovan;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

public class FPPagesTest extends FPTestCase {
    private String root;
    private FPPagesLayout pages;
    private FPTabsLayout tabs;
    private ViewGroup strip;

    @Before
    public void load() throws Exception {
        action("FPUILoader#__initialize", "40");
        action("FPUILoader#loadXML", "40", "fileName", "pages.xml", "success", 3);
        // The success script carries the loaded root's JSON, and its first id is the root that
        // getViewByName searches.
        root = id(lastScript());
        pages = (FPPagesLayout) named("pages");
        tabs = (FPTabsLayout) named("tabs");
        strip = (ViewGroup) tabs.getChildAt(0);
    }

    private Object named(String name) throws Exception {
        return object(id(sync("FPLayout#getViewByName", root, "name", name)));
    }

    private static String id(String json) {
        // Returns the digits of the first "id":"..." field. find's result is not checked, so with
        // no match group throws IllegalStateException.
        Matcher m = Pattern.compile("\"id\":\"(\\d+)\"").matcher(json);
        m.find();
        return m.group(1);
    }

    private static void swipe(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // A horizontal drag at y 10: the down is at x from, and the move and up are at x to.
            // 200 to 50 turns to the next page, 50 to 200 to the previous one.
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], i == 0 ? from : to, 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    private int[] dots() {
        ViewGroup dots = pages.findViewById(R.id.viewPagerCountDots);
        int[] colors = new int[dots.getChildCount()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ((TextView) dots.getChildAt(i)).getCurrentTextColor();
        }
        return colors;
    }

    private String tab(int i) {
        TextView tab = (TextView) strip.getChildAt(i);
        return tab.getText() + " " + Integer.toHexString(tab.getCurrentTextColor());
    }

    private String indicator() {
        // Measures the strip at exactly 300 px wide and lays it out 300 by 50. With two tabs each
        // spans 150 px, so the second tab's indicator covers 150-300.
        strip.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        strip.layout(0, 0, 300, 50);
        final String[] bar = {null};
        // The Canvas override keeps only the last drawRect call, taken as the indicator, and
        // records its horizontal span and paint colour.
        strip.draw(new Canvas() {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint p) {
                bar[0] = (int) l + "-" + (int) r + " " + Integer.toHexString(p.getColor());
            }
        });
        return bar[0];
    }

    private String shown() {
        ViewPager pager = pages.getViewPager();
        int i = pager.getCurrentItem();
        // Only the current page is attached to the pager, and it must be the adapter's view for
        // the current index.
        assertEquals(1, pager.getChildCount());
        assertEquals(((FPPagesLayout.PagesAdapter) pager.getAdapter()).getViewAtIndex(i), pager.getChildAt(0));
        return i + " " + Integer.toHexString(dots()[i]);
    }

    @Test
    public void pagesShowDotsAndTabsTurnPagesAndReportThem() throws Exception {
        // 0xffeeeeee marks the dot of the current page and 0xff909090 the others; a leftward swipe
        // moves the highlight to dot 1.
        assertEquals(0xffeeeeee, dots()[0]);
        assertEquals(0xff909090, dots()[2]);
        assertEquals(3, dots().length);
        swipe(pages.getViewPager(), 200, 50);
        assertEquals(0xff909090, dots()[0]);
        assertEquals(0xffeeeeee, dots()[1]);

        String tabsId = ((FPView.ViewTag) tabs.getTag()).id;
        // The tabs layout hides its own page dots.
        assertEquals(View.GONE, tabs.findViewById(R.id.viewPagerCountDots).getVisibility());
        action("FPTabsLayout#addEventListener", tabsId, "eventName", "onTabChange", "callback", 8);
        // A colour without "#" is accepted too. The selected tab shows the selected colour and the
        // others show the title colour.
        action("FPTabsLayout#setTitleColor", tabsId, "color", "00ff00");
        action("FPTabsLayout#setSelectedTitleColor", tabsId, "color", "#ff0000");
        action("FPTabsLayout#setSelectedIndicatorColor", tabsId, "color", "#0000ff");
        assertEquals("One ffff0000", tab(0));
        assertEquals("Untitled ff00ff00", tab(1));

        strip.getChildAt(1).performClick();
        idle();
        assertEquals("javascript:Bridge.invoke('8', [1]);", lastScript());
        assertEquals("One ff00ff00", tab(0));
        assertEquals("Untitled ffff0000", tab(1));
        assertEquals("150-300 ff0000ff", indicator());
        assertEquals("1", sync("FPTabsLayout#getSelectedTabIndex", tabsId));

        action("FPTabsLayout#selectTabAtIndex", tabsId, "index", 0);
        assertEquals("javascript:Bridge.invoke('8', [0]);", lastScript());
        assertEquals("0", sync("FPTabsLayout#getSelectedTabIndex", tabsId));
    }

    @Test
    public void swipesTurnOnePageWithinTheEndsAndAddedPagesKeepTheCurrentOne() throws Exception {
        View pager = pages.getViewPager();
        assertEquals("0 ffeeeeee", shown());
        swipe(pager, 50, 200);
        assertEquals("0 ffeeeeee", shown());
        swipe(pager, 200, 50);
        // A 2 px drag does not turn the page, so the pager stays on 1.
        swipe(pager, 100, 98);
        assertEquals("1 ffeeeeee", shown());
        swipe(pager, 200, 50);
        // The second swipe past the last page leaves it on 2.
        swipe(pager, 200, 50);
        assertEquals("2 ffeeeeee", shown());
        assertEquals(0xff909090, dots()[1]);

        swipe(pager, 50, 200);
        // Adding a page keeps the current page at 1 and adds a fourth, unselected dot.
        pages.addViewInternal(new FPView(activity));
        idle();
        assertEquals("1 ffeeeeee", shown());
        assertEquals(0xff909090, dots()[3]);
    }

    @Test
    public void tabIndexesAreClampedAndReselectingFiresNothing() throws Exception {
        String tabsId = ((FPView.ViewTag) tabs.getTag()).id;
        action("FPTabsLayout#addEventListener", tabsId, "eventName", "onTabChange", "callback", 8);
        // Index 9 is clamped to the last tab, 1, and the change is reported.
        action("FPTabsLayout#selectTabAtIndex", tabsId, "index", 9, "animated", false);
        assertEquals("javascript:Bridge.invoke('8', [1]);", lastScript());
        assertEquals("1", sync("FPTabsLayout#getSelectedTabIndex", tabsId));
        // Callback 2 is a marker. It is still last after the already-selected tab is clicked, so
        // reselecting reports nothing.
        FPEngine.Instance().invokeCallback(2, null);
        strip.getChildAt(1).performClick();
        idle();
        assertEquals("javascript:Bridge.invoke('2', []);", lastScript());

        tabs.addViewInternal(new FPView(activity));
        idle();
        assertEquals(3, strip.getChildCount());
        // The added page gets its own tab. With no title colours set in this test, the selected
        // tab reads black and unselected ones read 0xff888888.
        assertEquals("Untitled ff000000", tab(1));
        assertEquals("Untitled ff888888", tab(2));
        // -4 is clamped to 0, and the change is reported.
        action("FPTabsLayout#selectTabAtIndex", tabsId, "index", -4);
        assertEquals("javascript:Bridge.invoke('8', [0]);", lastScript());
    }
}
