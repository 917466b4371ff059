/*
 * Drives list, grid and search widgets through the same string-addressed actions a script would
 * send, then checks both the resulting Android views and the last bridge script the engine
 * emitted. A data model is created and filled, a widget is initialized, attached to the activity's
 * root container and bound to a row template and that model, and row counts and texts are then
 * read from the inner adapter view. Filtering and suggestion filtering are awaited by polling
 * before each assertion. Touch helpers build raw MotionEvents to exercise pull-to-refresh.
 */
package com.galnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FPListTest extends FPTestCase {
    /**
     * The first item carries a nested object and an array, so the row template's first three texts
     * can read name, a.b and t[0]. The other two items differ in name and city in ways the filter
     * test counts on: "an" matches two names and "rom" matches the last two cities.
     */
    private static final String ITEMS = "[{name:'Dana',city:'Oslo',a:{b:'deep'},t:['x','y']},{name:'Bob',city:'Rome'},{name:'Ann',city:'Roma'}]";

    /**
     * The object only exists under id after the __initialize action, and it is attached to the
     * root container so it takes part in the activity's layout. The cast to T is unchecked, so a
     * wrong type surfaces as a ClassCastException at the caller.
     */
    private <T extends View> T shown(String type, String id) throws Exception {
        action(type + "#__initialize", id);
        ((ViewGroup) activity.findViewById(R.id.root_container_view)).addView((View) object(id));
        return (T) object(id);
    }

    /**
     * Replaces the model's data with the parsed array, so passing "[]" leaves an empty but
     * existing model.
     */
    private void model(String id, String items) throws Exception {
        action("FPDataModel#__initialize", id);
        action("FPDataModel#setData", id, "items", new JSONArray(items));
    }

    /**
     * The template is set before the model; aListWithoutRowTemplateReportsAnError shows that
     * binding a model with no template reports an error instead of showing rows.
     */
    private void bind(String type, String id, String model) throws Exception {
        action(type + "#setRowTemplate", id, "fileName", "row.xml");
        action(type + "#setDataModel", id, "dataModel", model);
    }

    /**
     * The ListView is not the widget itself but the first child of its first child. getChildCount
     * on it counts the attached row views, which the tests treat as the number of shown items.
     */
    private static ListView rows(FPListView list) {
        return (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    /**
     * Polls at most 300 times, sleeping 10 ms and running idle() between checks, so it gives up
     * after about 3 seconds without failing. Callers assert the same condition afterwards, so a
     * timeout shows up as an assertion error.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * A null filter is passed through as null instead of parsed, which the filter test uses to
     * clear filtering and get every item back.
     */
    private void filter(FPListView list, String filter, int count) throws Exception {
        action("FPDataModel#setFilter", "m", "filter", filter == null ? null : new JSONObject(filter));
        await(() -> rows(list).getChildCount() == count);
        assertEquals(count, rows(list).getChildCount());
    }

    /**
     * Sends a down at y 10, a small move to y 20, a move to 10 + dy and an up there, all at x 50
     * with one timestamp. With dy 300 the finger travels 300 px downward in total.
     */
    private static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 20, 10 + dy, 10 + dy};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
        }
        idle();
    }

    /**
     * The i-th child of the row must be a TextView, or the cast throws.
     */
    private static String text(ViewGroup row, int i) {
        return ((TextView) row.getChildAt(i)).getText().toString();
    }

    @Test
    public void listShowsBoundRowsAndReportsClicks() throws Exception {
        FPListView list = shown("FPListView", "l");
        // Both listeners are registered before binding, so callbacks 5 and 6 identify item clicks
        // and row actions in the scripts checked below.
        action("FPListView#addEventListener", "l", "eventName", "onItemClick", "callback", 5);
        action("FPListView#addEventListener", "l", "eventName", "onRowItemAction", "callback", 6);
        model("m", ITEMS);
        bind("FPListView", "l", "m");
        assertEquals(3, rows(list).getChildCount());
        ViewGroup row = (ViewGroup) rows(list).getChildAt(0);
        // The three texts are the first item's name, its nested a.b value and the first element of
        // its t array.
        assertEquals("Dana deep x", text(row, 0) + " " + text(row, 1) + " " + text(row, 2));
        assertEquals("Bob", text((ViewGroup) rows(list).getChildAt(1), 0));

        // Clicking position 1 reports the whole second item as a JSON object, so the script starts
        // with an object literal and contains that item's name field.
        rows(list).performItemClick(rows(list).getChildAt(1), 1, 1);
        idle();
        assertTrue(lastScript().startsWith("javascript:Bridge.invoke('5', [{"));
        assertTrue(lastScript().contains("\"name\":\"Bob\""));
        // The fourth child of the first row is an action view from row.xml; clicking it reports
        // the string "go" through callback 6, not the item.
        row.getChildAt(3).performClick();
        idle();
        assertEquals("javascript:Bridge.invoke('6', [\"go\"]);", lastScript());
    }

    @Test
    public void dataModelTellsListenersAndReturnsItsItems() throws Exception {
        model("m", "[]");
        action("FPDataModel#addEventListener", "m", "eventName", "onDataSetChanged", "callback", 1);
        // Invoking callback 9 plants a marker script. The assertion below still seeing it proves
        // that appending, and setting a key other than items, fired no onDataSetChanged while no
        // list was bound.
        FPEngine.Instance().invokeCallback(9, null);
        action("FPDataModel#appendData", "m", "items", new JSONArray("[{name:'Eve'}]"));
        action("FPDataModel#setData", "m", "other", 1);
        assertEquals("javascript:Bridge.invoke('9', []);", lastScript());
        // Replacing items does fire callback 1, and drops the item appended earlier, leaving only
        // the three ITEMS entries.
        action("FPDataModel#setData", "m", "items", new JSONArray(ITEMS));
        assertEquals("javascript:Bridge.invoke('1', []);", lastScript());

        FPListView list = shown("FPListView", "l");
        bind("FPListView", "l", "m");
        // With a list bound, appending one item fires the listener again and gives 3 + 1 = 4 rows.
        // getData returns all four, with nested arrays such as t kept.
        FPEngine.Instance().invokeCallback(9, null);
        action("FPDataModel#appendData", "m", "items", new JSONArray("[{name:'Eve'}]"));
        assertEquals("javascript:Bridge.invoke('1', []);", lastScript());
        assertEquals(4, rows(list).getChildCount());
        JSONArray data = new JSONArray(sync("FPDataModel#getData", "m"));
        assertEquals(4, data.length());
        assertEquals("Eve", data.getJSONObject(3).getString("name"));
        assertEquals("y", data.getJSONObject(0).getJSONArray("t").getString(1));
    }

    @Test
    public void filterKeepsCaseInsensitiveLiteralMatchesOfEveryKeyAndTogglesTheEmptyView() throws Exception {
        FPListView list = shown("FPListView", "l");
        action("FPLabel#__initialize", "e");
        action("FPListView#setEmptyView", "l", "view", "e");
        model("m", "[]");
        bind("FPListView", "l", "m");
        View empty = (View) object("e");
        // With an empty model the empty view is shown; setting items hides it.
        assertEquals(View.VISIBLE, empty.getVisibility());
        action("FPDataModel#setData", "m", "items", new JSONArray(ITEMS));
        assertEquals(View.GONE, empty.getVisibility());

        // "AN" matches two names as case-insensitive substrings, and rows keep model order, so the
        // second row is the later match.
        filter(list, "{name:'AN'}", 2);
        assertEquals("Ann", text((ViewGroup) rows(list).getChildAt(1), 0));
        // Keys combine with AND: only one item has both a name containing "an" and a city
        // containing "rom".
        filter(list, "{name:'an',city:'rom'}", 1);
        // Appended items pass through the active filter. One new name contains "an" and one does
        // not, so two rows remain and the new match is second.
        action("FPDataModel#appendData", "m", "items", new JSONArray("[{name:'Jan',city:'Roma'},{name:'Zed',city:'Roma'}]"));
        await(() -> rows(list).getChildCount() == 2);
        assertEquals("Jan", text((ViewGroup) rows(list).getChildAt(1), 0));
        // A dot is compared literally, not as a regular expression, so nothing matches and the
        // empty view returns.
        filter(list, "{name:'.'}", 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Clearing the filter shows all five items: the three originals plus the two appended.
        filter(list, null, 5);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aModelFilteredBeforeItIsShownIsShownFiltered() throws Exception {
        model("m", ITEMS);
        // The filter is set while no list exists; binding later must still apply it, and "OSLO"
        // matches exactly one city when case is ignored.
        action("FPDataModel#setFilter", "m", "filter", new JSONObject("{city:'OSLO'}"));
        FPListView list = shown("FPListView", "l");
        bind("FPListView", "l", "m");
        await(() -> rows(list).getChildCount() == 1);
        assertEquals(1, rows(list).getChildCount());
    }

    @Test
    public void pullRefreshesOnlyWhenEnabledAndAtTheTop() throws Exception {
        FPListView list = shown("FPListView", "l");
        action("FPListView#addEventListener", "l", "eventName", "onRefresh", "callback", 3);
        model("m", ITEMS);
        bind("FPListView", "l", "m");
        // Pulling before enablePullToRefresh must not start a refresh.
        pull(list, 300);
        assertFalse(list.isRefreshing());
        action("FPListView#enablePullToRefresh", "l", "enabled", true);
        // Shifting the first row up by 5 px means the list is not at its top, so even an enabled
        // pull is ignored.
        rows(list).getChildAt(0).offsetTopAndBottom(-5);
        pull(list, 300);
        assertFalse(list.isRefreshing());
        // Offsetting by minus its current top puts the first row back at 0. From that top position
        // a pull does refresh and fires callback 3.
        rows(list).getChildAt(0).offsetTopAndBottom(-rows(list).getChildAt(0).getTop());
        pull(list, 300);
        assertTrue(list.isRefreshing());
        assertEquals("javascript:Bridge.invoke('3', []);", lastScript());
        action("FPListView#endRefreshing", "l");
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aListWithoutRowTemplateReportsAnError() throws Exception {
        shown("FPListView", "l");
        action("FPListView#addEventListener", "l", "eventName", "onError", "callback", 4);
        model("m", ITEMS);
        action("FPListView#setDataModel", "l", "dataModel", "m");
        // The error text is JSON-encoded inside the script, so the quotes around rowTemplate
        // appear backslash-escaped.
        assertTrue(lastScript().startsWith("javascript:Bridge.invoke('4', [\"\\\"rowTemplate\\\" must be specified"));
    }

    @Test
    public void gridShowsColumnsEmptyViewClicksAndRefresh() throws Exception {
        FPGridView grid = shown("FPGridView", "g");
        // The GridView is the grid widget's first child, and its child count is the number of
        // laid-out cells.
        GridView cells = (GridView) grid.getChildAt(0);
        action("FPGridView#addEventListener", "g", "eventName", "onItemClick", "callback", 5);
        action("FPGridView#addEventListener", "g", "eventName", "onRefresh", "callback", 3);
        // Columns arrive as the string "2". The equal tops of cells 0 and 1 checked below show
        // they share a row.
        action("FPGridView#setColumns", "g", "columns", "2");
        action("FPLabel#__initialize", "e");
        action("FPGridView#setEmptyView", "g", "view", "e");
        model("m", "[]");
        bind("FPGridView", "g", "m");
        assertEquals(View.VISIBLE, ((View) object("e")).getVisibility());
        action("FPDataModel#setData", "m", "items", new JSONArray(ITEMS));
        assertEquals(View.GONE, ((View) object("e")).getVisibility());
        assertEquals(3, cells.getChildCount());
        assertEquals(2, cells.getNumColumns());
        assertEquals(cells.getChildAt(0).getTop(), cells.getChildAt(1).getTop());

        // Clicking position 2 reports the third item, whose name field appears in the script.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        idle();
        assertTrue(lastScript().contains("\"name\":\"Ann\""));
        action("FPGridView#enablePullToRefresh", "g", "enabled", true);
        // The pull is dispatched on the grid widget itself and, once enabled, refreshes with
        // callback 3 just as the list does.
        pull(grid, 300);
        assertTrue(grid.isRefreshing());
        assertEquals("javascript:Bridge.invoke('3', []);", lastScript());
        action("FPGridView#endRefreshing", "g");
        assertFalse(grid.isRefreshing());
    }

    private static AutoCompleteTextView field(FPSearchView search) {
        // Takes the first AutoCompleteTextView inside the search view; next() throws
        // NoSuchElementException if there is none.
        return FPSearchView.findChildrenByClass(search, AutoCompleteTextView.class).iterator().next();
    }

    @Test
    public void searchSetsQueryHintColourAndReportsTypingAndSubmit() throws Exception {
        FPSearchView search = shown("FPSearchView", "s");
        action("FPSearchView#addEventListener", "s", "eventName", "onQueryChange", "callback", 1);
        action("FPSearchView#addEventListener", "s", "eventName", "onQueryExecute", "callback", 2);
        action("FPSearchView#setQuery", "s", "query", "apple");
        assertEquals("apple", sync("FPSearchView#getQuery", "s"));
        action("FPSearchView#setHint", "s", "hint", "Find");
        assertEquals("Find", search.getQueryHint().toString());
        // The colour string is parsed, so "#ff0000" becomes opaque red on the inner text field.
        action("FPSearchView#setTextColor", "s", "color", "#ff0000");
        assertEquals(Color.RED, field(search).getCurrentTextColor());

        // Typing into the field fires onQueryChange with the new text, and the IME search action
        // then fires onQueryExecute with that same text.
        field(search).setText("pear");
        idle();
        assertEquals("javascript:Bridge.invoke('1', [\"pear\"]);", lastScript());
        field(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("javascript:Bridge.invoke('2', [\"pear\"]);", lastScript());
    }

    @Test
    public void suggestionsFollowAutoFilterAndAClickSetsTheQuery() throws Exception {
        FPSearchView search = shown("FPSearchView", "s");
        action("FPSearchView#addEventListener", "s", "eventName", "onQueryExecute", "callback", 2);
        action("FPSearchView#setSuggestions", "s", "suggestions", new JSONArray("['Apple','Maple','Pear']"));
        AutoCompleteTextView field = field(search);
        // Auto-filtering matches case-insensitive substrings: "AP" keeps Apple and Maple but not
        // Pear, in list order, so index 1 is Maple.
        field.setText("AP");
        await(() -> search.getSuggestionsAdapter().getCount() == 2);
        assertEquals(2, search.getSuggestionsAdapter().getCount());
        View cell = search.getSuggestionsAdapter().getView(1, null, search);
        assertEquals("Maple", ((TextView) cell.findViewById(R.id.tv)).getText().toString());

        // Calling the field's item click listener directly sets the query to the clicked
        // suggestion and fires onQueryExecute with it.
        field.getOnItemClickListener().onItemClick(null, cell, 1, 1);
        idle();
        assertEquals("Maple", search.getQuery().toString());
        assertEquals("javascript:Bridge.invoke('2', [\"Maple\"]);", lastScript());

        // With autoFilter false, text that matches nothing still leaves all three suggestions.
        action("FPSearchView#setSuggestions", "s", "suggestions", new JSONArray("['Apple','Maple','Pear']"), "autoFilter", false);
        field.setText("zz");
        await(() -> search.getSuggestionsAdapter().getCount() == 3);
        assertEquals(3, search.getSuggestionsAdapter().getCount());
    }
}
