/*
 * Builds a pull-to-refresh list: the constructor puts a white ListView inside a FrameLayout added
 * to this layout, and setDataModel attaches an FPListViewAdapter that reads rows from an
 * FPDataModel. Pull gestures and row taps become onRefresh and onItemClick events on rootObject,
 * whose listeners come from addEventListener. The model calls back through the Delegate methods,
 * and an adapter observer shows an optional empty view only while there are no rows. Empty-view,
 * end-refresh and visibility changes are queued on FPActionHub rather than run at once.
 */
package com.galnovan;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.Map;

public class FPListView extends FPEmptyViewRefreshLayout implements FPDataModel.Delegate, FPAbsListView {
    private static final String TAG = FPListView.class.getSimpleName();

    private static final String EVENT_ON_REFRESH = "onRefresh";
    private static final String EVENT_ON_ITEM_CLICK = "onItemClick";
    /**
     * Holds the registered event listeners; the adapter reaches it through getRootObject to fire
     * its own row events.
     */
    private FPObject rootObject = new FPObject(this);

    private View emptyView;
    private ListView listView;
    private FPListViewAdapter adapter;
    private String rowTemplate;
    private FPView manipulator;

    public FPView getManipulator() { return manipulator; }

    public FPListView(final Context context) {
        super(context);

        listView = new ListView(context);
        manipulator = new FPView(this);
        listView.setBackgroundColor(Color.WHITE);
        setListView(listView);

        ViewGroup.LayoutParams parentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // This FrameLayout becomes the list's parent, so setEmptyView later adds the empty view
        // into it, stacked over the list.
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(parentParams);

        addView(fl);

        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        listView.setLayoutParams(listParams);

        fl.addView(listView);

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FPEngine.fireEvent(EVENT_ON_REFRESH, rootObject.getEvents(), null);
            }
        });

        // Pull-to-refresh starts disabled and is turned on only through enablePullToRefresh.
        setEnabled(false);
    }

    public void setBackgroundColor(String color) {
        // readColor adds a missing leading '#', so "ff0000" and "#ff0000" give the same colour.
        // An unparseable colour only logs and keeps the previous background.
        try {
            listView.setBackgroundColor(FPUtil.readColor(color));
        } catch (IllegalArgumentException exception) {
            String message = exception.getLocalizedMessage();
            if (message == null) {
                message = exception.toString();
            }
            Log.e(TAG, message);
        }
    }

    public void setBackgroundColor(Map<?, ?> args){
        String sColor = (String)args.get("color");
        setBackgroundColor(sColor);
    }

    /**
     * The model is looked up by id and this list set as its delegate first, so the model's change
     * callbacks reach dataSetDidChange and filterDidChange.
     */
    public void setDataModel(Map<String, Object> args) {
        String modelId = FPUtil.stringFromMap("dataModel",args);
        FPDataModel model = (FPDataModel)FPActionHub.Instance().objectForId(modelId);
        model.delegate = this;
        setDataModel(model);
    }
    public void setDataModel(FPDataModel dataModel) {

        // Each call replaces the adapter; the click handler reads the current adapter, so position
        // i maps to the filtered row when a filter is active.
        adapter = new FPListViewAdapter(getContext(), dataModel, this);
        adapter.registerDataSetObserver(new AdapterDataSetObserver());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter != null) {
                    Object item = adapter.getItem(i);

                    FPEngine.fireEvent(EVENT_ON_ITEM_CLICK, rootObject.getEvents(), item);
                }
            }
        });

        // If the model already has a filter, a filter pass runs now so the list starts with
        // matching rows instead of all items.
        if (dataModel.getFilter() != null) {
            filterDidChange();
        }

        updateEmptyView();
    }

    public void setEmptyView(final Map<String, Object> args) {
        FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {

            @Override
            public void run() {
                String viewId = args.get("view").toString();
                Object obj = FPActionHub.Instance().objectForId(viewId);
                emptyView = (View) obj;

                // A View can have only one parent, so it is detached from any earlier parent
                // before being added.
                ViewGroup parent = (ViewGroup) emptyView.getParent();
                if (parent != null) {
                    parent.removeView(emptyView);
                }

                // If the list has no parent yet, nothing is added and only an error is logged.
                parent = (ViewGroup) listView.getParent();
                if (parent != null) {
                    parent.addView(emptyView);
                } else {
                    Log.e(TAG, "setEmptyView must be called after list view has been added to a layout");
                }
            }
        });

        FPActionHub.Instance().queueAction(action);
    }

    public void setRowTemplate(String rowTemplate) {
        this.rowTemplate = rowTemplate;
    }

    public void setRowTemplate(Map<String, Object> args){
        rowTemplate = (String)args.get("fileName");
    }

    public void enablePullToRefresh(Map<String, Object> args) {
        boolean enabled = FPUtil.boolFromMap("enabled", args);
        setEnabled(enabled);
    }

    public void endRefreshing(Map<String, Object> args) {
        FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {

            @Override
            public void run() {
                setRefreshing(false);
            }
        });

        FPActionHub.Instance().queueAction(action);
    }

    public void updateEmptyView() {
        FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
            @Override
            public void run() {
                if (emptyView != null) {

                    // The empty view shows when no adapter is set or the adapter reports zero
                    // rows; a filter matching none of 5 items gives count 0 and shows it.
                    boolean isVisible = adapter == null || adapter.getCount() == 0;

                    if (!isVisible) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        FPActionHub.Instance().queueAction(action);
    }

    @Override
    public void dataSetDidChange() {
        // Before setDataModel there is no adapter, so a model change is ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void filterDidChange() {

        // The constraint text is unused; the criteria come from the model's filter map, so the
        // empty string just starts a new background pass.
        Filter filter = adapter.getFilter();

        filter.filter("");
    }

    public void addEventListener(Map<String, ?> args) {
        rootObject.addEventListener(args);
    }

    @Override
    public FPObject getRootObject() {
        return rootObject;
    }

    @Override
    public String getRowTemplate() {
        return rowTemplate;
    }

    /**
     * Both a normal change and an invalidation, which the filter sends when nothing matches,
     * refresh the empty view's visibility.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    }
}
