/*
 * Checks plain, dialog and drawer windows and card layouts as the bridge builds and drives them.
 * Results are read from the activity's root container, its fragment back stack, the toolbars and
 * the scripts the engine runs. Most calls go through act, which lets the main looper run for one
 * second of clock time after each action, so that queued transitions and animations finish before
 * the asserts. window builds a window from an id and a list of method names with their arguments.
 * Callbacks are checked as the last Bridge.invoke script, which carries the callback id and its
 * arguments.
 */
package com.galnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FPWindowTest extends FPTestCase {

    private String act(String command, String id, Object... keysAndValues) throws Exception {
        String result = action(command, id, keysAndValues);
        // Settling after every action lets animations and fragment work queued by it finish before
        // the next call or assert.
        settle();
        return result;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Looks only at direct children and returns the first of the type, or null.
     */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static Object lastAnimation(View v) {
        // Robolectric records each animation started on the view; the last one belongs to the
        // latest command, and a view with none makes get(-1) throw.
        List<?> all = shadowOf(v).getAnimations();
        return all.get(all.size() - 1);
    }

    /**
     * The framework's PropertyValuesHolder logs under its own tag when an animator cannot reach a
     * property's setter or getter, so any such log line fails the test.
     */
    private static void animatorsFoundTheirProperties() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertNotEquals(item.msg, "PropertyValuesHolder", item.tag);
        }
    }

    private View shown() {
        return ((ViewGroup) activity.findViewById(R.id.root_container_view)).getChildAt(0);
    }

    private FPWindow window(String cls, String id, Object... keysAndValues) throws Exception {
        act(cls + "#__initialize", id);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Names sit at even indexes and their Object[] arguments follow them; the cast passes
            // each array as the varargs array itself, not as one element.
            act(cls + "#" + keysAndValues[i], id, (Object[]) keysAndValues[i + 1]);
        }
        return (FPWindow) object(id);
    }

    private FPCardLayout cards() throws Exception {
        // Layouts 41, 42 and 43 are added in that order, so 41 is child 0 and 43 is the last
        // child, the one in front.
        act("FPCardLayout#__initialize", "40");
        for (String id : new String[]{"41", "42", "43"}) {
            act("FPLayout#__initialize", id);
            act("FPCardLayout#addView", "40", "view", id);
        }
        return (FPCardLayout) object("40");
    }

    @Test
    public void windowsShowTheirPartsAndTransition() throws Exception {
        act("FPLayout#__initialize", "10");
        FPWindow home = window("FPWindow", "20", "setLayout", new Object[]{"layout", "10"},
                "setTitle", new Object[]{"title", "Home"},
                "setTheme", new Object[]{"primaryColor", "ff0000", "titleTextColor", "#00ff00"},
                "setIcon", new Object[]{"icon", "poi_red.png"},
                "addEventListener", new Object[]{"eventName", "windowWillAppear", "callback", 31},
                "addEventListener", new Object[]{"eventName", "windowWillDisappear", "callback", 32},
                "presentAsRootWindow", new Object[0]);
        // Presenting as root puts the window's view first in the root container and fires
        // windowWillAppear, callback 31, with no arguments.
        assertSame(home.getView(), shown());
        assertSame(object("10"), home.layout.getChildAt(0));
        assertEquals("javascript:Bridge.invoke('31', []);", lastScript());
        Toolbar bar = home.mToolbar;
        assertEquals("Home", bar.getTitle());
        // Colors are accepted with or without a leading # and come back opaque.
        assertEquals(0xff00ff00, child(bar, TextView.class).getCurrentTextColor());
        assertEquals(0xffff0000, color(bar));
        // The .png is dropped from the icon name to find the drawable resource; a root window gets
        // no navigation icon.
        assertEquals(R.drawable.poi_red, shadowOf(bar.getLogo()).getCreatedFromResId());
        assertNull(bar.getNavigationIcon());

        act("FPWindow#setMenu", "20", "onItemClick", 33, "menu", List.of(Map.of("title", "Go", "id", "go")));
        assertEquals("Go", bar.getMenu().getItem(0).getTitle());
        // The first menu item has id 0; clicking it calls onItemClick, callback 33, with the
        // item's id string.
        assertTrue(bar.getMenu().performIdentifierAction(0, 0));
        idle();
        assertEquals("javascript:Bridge.invoke('33', [\"go\"]);", lastScript());

        FPWindow next = window("FPWindow", "21", "setTitle", new Object[]{"title", "Next"});
        act("FPWindow#transitionToWindow", "20", "window", "21");
        assertSame(next.getView(), shown());
        // The new window goes on the back stack and gets the back arrow. Having set no theme, it
        // takes red from the window it came from, and home's windowWillDisappear, callback 32,
        // runs.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(R.drawable.ic_arrow_back, shadowOf(next.mToolbar.getNavigationIcon()).getCreatedFromResId());
        assertEquals(0xffff0000, color(next.mToolbar));
        assertEquals("javascript:Bridge.invoke('32', []);", lastScript());

        act("FPWindow#transitionBack", "21");
        assertSame(home.getView(), shown());
        assertEquals("javascript:Bridge.invoke('31', []);", lastScript());
        animatorsFoundTheirProperties();
    }

    @Test
    public void liveWindowRulesAndErrors() throws Exception {
        FPWindow w = window("FPWindow", "24", "setTheme", new Object[]{"primaryColor", "#0000ff"},
                "presentAsRootWindow", new Object[0]);
        Toolbar bar = w.mToolbar;
        // A toolbar stays GONE until its window has a title.
        assertEquals(View.GONE, bar.getVisibility());
        act("FPWindow#setTitle", "24", "title", "T");
        assertEquals(View.VISIBLE, bar.getVisibility());
        act("FPWindow#setTheme", "24", "primaryColor", "nocolour");
        // A primaryColor that cannot be parsed keeps the earlier blue; with no titleTextColor, the
        // title is white.
        assertEquals(0xff0000ff, color(bar));
        assertEquals(Color.WHITE, child(bar, TextView.class).getCurrentTextColor());
        act("FPWindow#setIcon", "24", "icon", "fpplay");
        assertEquals(R.drawable.fpplay, shadowOf(bar.getLogo()).getCreatedFromResId());

        String script = lastScript();
        act("FPWindow#setMenu", "24", "menu", List.of(Map.of("title", "A", "id", "a")));
        Menu menu = bar.getMenu();
        // Without onItemClick, a menu item does nothing and performIdentifierAction returns false.
        assertFalse(menu.performIdentifierAction(0, 0));
        act("FPLabel#__initialize", "13");
        act("FPWindow#setMenu", "24", "onItemClick", 35, "menu", List.of(Map.of("title", "B", "view", "13")));
        // setMenu replaces the earlier items instead of adding to them, and an item with a view
        // shows that view as its action view.
        assertEquals(1, menu.size());
        assertSame(object("13"), menu.getItem(0).getActionView());
        assertFalse(menu.performIdentifierAction(0, 0));

        act("FPWindow#transitionToWindow", "24", "window", "99");
        // An unknown window id leaves the current window shown.
        assertSame(w.getView(), shown());
        FPWindow next = window("FPWindow", "25", "setTheme", new Object[]{"primaryColor", "#00ff00"});
        act("FPWindow#transitionToWindow", "24", "window", "25");
        // A window with its own theme keeps its own color instead of taking the previous window's.
        assertEquals(0xff00ff00, color(next.mToolbar));
        child(next.mToolbar, ImageButton.class).performClick();
        idle();
        assertSame(w.getView(), shown());
        // No script has run since script was read: w registered no event listeners, and the menus
        // and transitions here call no callback.
        assertEquals(script, lastScript());
    }

    @Test
    public void dialogWindowIsModal() throws Exception {
        FPWindow below = window("FPWindow", "28", "presentAsRootWindow", new Object[0]);
        FPWindow w = window("FPDialogWindow", "22", "presentAsRootWindow", new Object[0]);
        FragmentManager fm = activity.getFragmentManager();
        // A dialog presented as root over a shown window is pushed on the back stack under the
        // name modal_window.
        assertEquals("modal_window", fm.getBackStackEntryAt(0).getName());
        assertSame(w.getView(), shown());
        act("FPDialogWindow#transitionBack", "22");
        // transitionBack leaves the dialog open; only dimissFromRoot pops it and shows the window
        // beneath again.
        assertEquals(1, fm.getBackStackEntryCount());
        act("FPDialogWindow#dimissFromRoot", "22");
        assertEquals(0, fm.getBackStackEntryCount());
        assertSame(below.getView(), shown());
        animatorsFoundTheirProperties();
    }

    @Test
    public void drawerOpensFromToolbarAndClosesOnBackOrLayout() throws Exception {
        act("FPLayout#__initialize", "11");
        act("FPLayout#__initialize", "12");
        FPWindow w = window("FPDrawerWindow", "23", "setLayout", new Object[]{"layout", "11"},
                "setTitle", new Object[]{"title", "D"}, "presentAsRootWindow", new Object[0],
                "setDrawerLayout", new Object[]{"layout", "12"});
        View drawer = (View) object("12");
        // The drawer starts hidden while the main layout shows; the toolbar button toggles it.
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(View.VISIBLE, w.layout.getVisibility());
        ImageButton button = child(w.mToolbar, ImageButton.class);
        button.performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        button.performClick();
        assertEquals(View.GONE, drawer.getVisibility());
        button.performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, drawer.getVisibility());
        // While the drawer is open, back closes it and the activity keeps running.
        assertFalse(activity.isFinishing());
        button.performClick();
        act("FPDrawerWindow#setLayout", "23", "layout", "11");
        // Setting the main layout again closes an open drawer.
        assertEquals(View.GONE, drawer.getVisibility());
        act("FPLayout#__initialize", "15");
        act("FPDrawerWindow#setDrawerLayout", "23", "layout", "15");
        // A new drawer layout detaches the old one and takes its place in the main layout's
        // parent.
        assertNull(drawer.getParent());
        assertSame(w.layout.getParent(), ((View) object("15")).getParent());
    }

    @Test
    public void drawerSetEarlySurvivesAnotherWindow() throws Exception {
        act("FPLayout#__initialize", "14");
        FPWindow w = window("FPDrawerWindow", "26", "setDrawerLayout", new Object[]{"layout", "14"},
                "setTitle", new Object[]{"title", "D"}, "presentAsRootWindow", new Object[0]);
        View drawer = (View) object("14");
        assertSame(w.layout.getParent(), drawer.getParent());
        window("FPWindow", "27");
        act("FPDrawerWindow#transitionToWindow", "26", "window", "27");
        // While another window is on top, the drawer window's toolbar has no navigation icon.
        assertNull(w.mToolbar.getNavigationIcon());
        act("FPDrawerWindow#transitionBack", "26");
        // transitionBack on the drawer window, which is not the top window, pops nothing.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        act("FPWindow#transitionBack", "27");
        assertSame(w.getView(), shown());
        child(w.mToolbar, ImageButton.class).performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        activity.onBackPressed();
        activity.onBackPressed();
        // The first back press closes the drawer, and only the second finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showCardBringsTheCardInFrontWithEachAnimation() throws Exception {
        FPCardLayout cards = cards();
        String[] anims = {"pushleft", "pushright", "fade", "flipleft", "flipright"};
        for (int i = 0; i < anims.length; i++) {
            // Child 2 is the front card and child 0 the rearmost. Each step moves child 0 to the
            // end, so 41 + i % 3 always names child 0: 41, 42, 43, 41, 42.
            View old = cards.getChildAt(2);
            View card = cards.getChildAt(0);
            action("FPCardLayout#showCard", "40", "view", String.valueOf(41 + i % 3), "animation", anims[i]);
            assertSame(anims[i], card, cards.getChildAt(2));
            if (i < 2) {
                // The push animations move the old front card with a TranslateAnimation; the fade
                // gives the new card an AlphaAnimation.
                assertTrue(lastAnimation(old) instanceof TranslateAnimation);
            } else if (i == 2) {
                assertTrue(lastAnimation(card) instanceof AlphaAnimation);
            } else {
                settle();
                // action does not settle, so the flips are settled first. A flip leaves the old
                // card turned 180 degrees (positive for flipleft, negative for flipright) and
                // faded out, with the new card fully opaque.
                assertEquals(i == 3 ? 180f : -180f, old.getRotationY(), 0);
                assertEquals(0f, old.getAlpha(), 0);
                assertEquals(1f, card.getAlpha(), 0);
            }
        }
    }

    @Test
    public void cardIndexCountsFromTheLastCardAndBadArgumentsAreIgnored() throws Exception {
        FPCardLayout cards = cards();
        View first = cards.getChildAt(0);
        act("FPCardLayout#showCardAtIndex", "40", "index", "2", "animation", "fade");
        act("FPCardLayout#showCard", "40", "view", "99", "animation", "fade");
        // An index given as a string and an unknown view id are both ignored, so the order is
        // unchanged.
        assertSame(first, cards.getChildAt(0));
        act("FPCardLayout#showCardAtIndex", "40", "index", 2, "animation", "fade");
        // The index counts from the last card: with three cards, index 2 is child 0, which moves
        // to the front.
        assertSame(first, cards.getChildAt(2));
        View second = cards.getChildAt(0);
        act("FPCardLayout#showCardAtIndex", "40", "index", 2);
        // Without an animation the card still comes forward; index 2 is again child 0, now layout
        // 42.
        assertSame(second, cards.getChildAt(2));
    }
}
