/*
 * Supplies list rows from an FPDataModel, showing the filtered items when a filter and a filtered
 * list both exist and all items otherwise. New rows are inflated from the list's row template by
 * FPUILoader, then filled by walking the view tree and copying values from the row's map into the
 * properties recorded in each view's FPView.ViewTag. AdapterFilter matches items against the
 * model's filter map, stores the result back in the model and notifies observers so the list and
 * its empty view update.
 */
package com.galnovan;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FPListViewAdapter extends BaseAdapter implements Filterable {
    private static final String EVENT_ON_ERROR = "onError";
    private static final String EVENT_ON_ROW_ITEM_ACTION = "onRowItemAction";
    private static final String TAG = FPListViewAdapter.class.getSimpleName();

    private FPDataModel dataModel;
    private final Object mLock = new Object();
    private Filter mFilter;
    private FPUILoader uiLoader;
    private FPAbsListView listView;

    public FPListViewAdapter(Context context, FPDataModel model, FPAbsListView listView) {
        dataModel = model;
        this.listView = listView;
        uiLoader = new FPUILoader(context);
    }

    @Override
    public int getCount() {
        // The filtered list is used only when both filter and filtered items are non-null, so
        // before the first filter pass completes the full list is counted; getItem applies the
        // same rule so positions agree.
        return dataModel.getFilter() != null && dataModel.getFilteredItems() != null
                ? dataModel.getFilteredItems().size() : dataModel.getItems().size();
    }

    @Override
    public Object getItem(int i) {
        return dataModel.getFilter() != null && dataModel.getFilteredItems() != null
                ? dataModel.getFilteredItems().get(i) : dataModel.getItems().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public FPDataModel getDataModel() {
        return dataModel;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every filter request goes through one Filter instance.
        if (mFilter == null) {
            mFilter = new AdapterFilter();
        }

        return mFilter;
    }

    /**
     * Recurses depth-first through view groups; for each tagged view, every property key names an
     * attribute and its ViewValue.value is a path resolved against the row map. A null result
     * leaves that attribute unchanged.
     */
    public void setViewValues(View view, Map values) {
        FPView.ViewTag tag = (FPView.ViewTag)view.getTag();

        if (tag != null) {
            Map<String, FPView.ViewValue> props = tag.properties;

            Iterator<String> iter = props.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                FPView.ViewValue viewValue = props.get(key);

                Object value = FPUtil.getMapValueWithPath(viewValue.value, values);

                if (value != null) {

                    String newValue = value.toString();

                    FPUtil.setAttribute(key, newValue, viewValue.view);
                }
            }

            // Row buttons fire onRowItemAction with their own view id, so handlers can tell which
            // button was tapped; the listener is set again each time the row is rebound.
            if (view instanceof FPButton) {
                final FPButton button = (FPButton)view;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FPEngine.fireEvent(EVENT_ON_ROW_ITEM_ACTION, listView.getRootObject().getEvents(), button.getManipulator().getViewId());
                    }
                });
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;

            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = vg.getChildAt(i);

                setViewValues(v, values);
            }
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is only rebound; the template is loaded just for new rows.
        if (view == null) {
            try {

                FPObject rootObject = listView.getRootObject();
                String rowTemplate = listView.getRowTemplate();
                if (rowTemplate == null) {
                    // Fire error
                    final String errorMsg = "\"rowTemplate\" must be specified for FPListView";
                    Log.e(TAG, errorMsg);
                    FPEngine.fireEvent(EVENT_ON_ERROR, rootObject.getEvents(), errorMsg);
                    // Without a template, a blank view is returned so the list can still lay out
                    // the row.
                    return new View(((View)listView).getContext());
                }

                view = uiLoader.loadXML(rowTemplate);

                // Blocking descendant focus stops focusable children such as buttons from taking
                // focus, so taps on the row still reach the list's item click listener.
                if (view instanceof ViewGroup) {
                    ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }

                // ListView expects AbsListView.LayoutParams on its rows, so the template's width
                // and height are copied into that type.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(lp.width, lp.height);
                view.setLayoutParams(p);

            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();

                Log.e(TAG, exceptionAsString);
                return null;
            }
        }

        // Each item must be a Map, since its values feed the tag paths.
        final Map values = (Map)getItem(i);
        setViewValues(view, values);

        return view;
    }

    private final class AdapterFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            Map filter = dataModel.getFilter();

            List<Map> items = dataModel.getItems();

            // With no filter or an empty one, the full item list passes through unchanged.
            if (filter == null || filter.isEmpty()) {
                synchronized (mLock) {
                    results.values = items;
                    results.count = items.size();
                }
            } else {
                int count = items.size();

                ArrayList<Map> newItems = new ArrayList<Map>(count);

                for (int i = 0; i < count; i++) {
                    Map item = items.get(i);

                    boolean found = true;
                    Set<String> keySet = filter.keySet();
                    // Every key must match: an item is kept only if each filter value occurs as
                    // literal text, ignoring case, inside the item's value for that key. Filter
                    // {name: "an"} keeps "Ann" and "Dan" and drops "Bob".
                    for (String key : keySet) {
                        String filterValue = (String)filter.get(key);

                        Pattern pattern = Pattern.compile(Pattern.quote(filterValue), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher((String)item.get(key));

                        found = matcher.find();
                        if (!found) { break; }
                    }

                    if (found) { newItems.add(item); }
                }

                results.values = newItems;
                results.count = newItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            dataModel.setFilteredItems((List) results.values);

            // Zero matches invalidates instead of signalling a change; FPListView's observer
            // handles both by updating its empty view.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
