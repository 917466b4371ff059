/*
 * Holds a list of map items for list-style views, together with an optional filter map and a
 * filtered list that is set from outside. A view registers itself as the Delegate. appendData and
 * setData(Map) extend or replace the list, then call the delegate's filterDidChange when a filter
 * is set and dataSetDidChange otherwise. They also fire "onDataSetChanged" to listeners added
 * through addEventListener. getData turns the current items into JSON text.
 */
package com.galnovan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FPDataModel {
    private static final String TAG = FPDataModel.class.getSimpleName();

    private static final String EVENT_ON_DATA_SET_CHANGED = "onDataSetChanged";

    public interface Delegate {
        void dataSetDidChange();
        void filterDidChange();
    }

    private FPObject rootObject = new FPObject(this);
    public Delegate delegate;
    protected List<Map> items = new ArrayList<>();
    private Map filter;
    private List<Map> filteredItems;

    public List<Map> getItems() {
        return this.items;
    }

    public void appendData(Map<String, Object> params) {
        // The "items" value must be an ArrayList. Here the delegate call and the event are both
        // skipped when no delegate is set.
        ArrayList items = (ArrayList) params.get("items");
        this.items.addAll(items);
        if (delegate != null) {
            if (this.filter != null) {
                delegate.filterDidChange();
            }
            else {
                delegate.dataSetDidChange();
            }
            FPEngine.fireEvent(EVENT_ON_DATA_SET_CHANGED, rootObject.getEvents(), null);
        }
    }

    public List<Map> getFilteredItems() {
        return filteredItems;
    }

    public void setFilteredItems(List<Map> filteredItems) {
        this.filteredItems = filteredItems;
    }

    public Map getFilter() {
        return filter;
    }

    public void addEventListener(Map<String, ?> params) {
        rootObject.addEventListener(params);
    }

    public void setData(List<Map> data) {
        // Keeps the caller's list itself, so later setData(Map) and appendData calls clear or add
        // to that same list.
        this.items = data;
    }

    public void setData(Map<String, Object> params) {
        List items = (ArrayList) params.get("items");
        // A missing "items" key leaves the list, the delegate and the listeners untouched. Unlike
        // appendData, the event fires here even when no delegate is set.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            if (delegate != null) {
                if (this.filter != null) {
                    delegate.filterDidChange();
                }
                else {
                    delegate.dataSetDidChange();
                }
            }
            FPEngine.fireEvent(EVENT_ON_DATA_SET_CHANGED, rootObject.getEvents(), null);
        }
    }

    public void setFilter(Map<String, Object> params) {
        // Only a present "filter" key changes the filter. A present key with a null value clears
        // it, so later data changes report dataSetDidChange instead.
        if (params.containsKey("filter")) {
            this.filter = (Map) params.get("filter");
            if (delegate != null) {
                delegate.filterDidChange();
            }
        }
    }

    public String getData(Map<String, Object> args) {
        String jsonStr = "";
        try {
            jsonStr = FPJSON.toJSON(this.getItems()).toString();
        }
        catch (JSONException e) {}
        // If serialization fails, the empty string is returned.
        return jsonStr;
    }
}
