/*
 * A pull-to-refresh container around a white GridView whose cells come from an FPListViewAdapter
 * over an FPDataModel. Script-facing methods take parameter maps, look up models and views by id
 * through the action hub, and queue UI work there. The view registers itself as the model's
 * delegate so that data and filter changes reach the adapter. Item clicks and refresh gestures
 * fire "onItemClick" and "onRefresh" to listeners on rootObject. Pull-to-refresh starts disabled
 * until enablePullToRefresh turns it on.
 */
package com.galnovan;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.Map;

public class FPGridView extends SwipeRefreshLayout implements FPDataModel.Delegate, FPAbsListView {
    private static final String TAG = FPGridView.class.getSimpleName();

    private static final String EVENT_ON_ITEM_CLICK = "onItemClick";
    private static final String EVENT_ON_REFRESH = "onRefresh";

    private GridView gridView;

    private FPObject rootObject = new FPObject(this);
    private FPView manipulator = new FPView(this);
    private FPListViewAdapter adapter;
    private String rowTemplate;

    public FPView getManipulator() {
        return manipulator;
    }

    public FPGridView(Context ctx) {
        super(ctx);
        gridView = new GridView(ctx);
        gridView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams params
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        this.addView(gridView);
        // The refresh gesture only fires the event; the spinner keeps running until endRefreshing
        // is called.
        this.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                FPEngine.fireEvent(EVENT_ON_REFRESH, rootObject.getEvents(), null);
            }
        });

        // Disable pull-to-refresh by default
        this.setEnabled(false);
    }

    public void setDataModel(Map<String, Object> params) {
        String modelId = FPUtil.stringFromMap("dataModel", params);
        // Only this overload sets the delegate. setDataModel(FPDataModel) on its own builds an
        // adapter without linking model changes back to this view.
        FPDataModel model = (FPDataModel) FPActionHub.Instance().objectForId(modelId);
        model.delegate = this;
        setDataModel(model);
    }

    public void setDataModel(FPDataModel dataModel) {
        // Passing this lets the adapter ask for the row template and the root object. The adapter
        // field set here must exist before any delegate callback runs.
        adapter = new FPListViewAdapter(this.getContext(), dataModel, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapter != null) {
                    Object obj = adapter.getItem(position);
                    // The listener receives the adapter's item at the clicked position.
                    FPEngine.fireEvent(EVENT_ON_ITEM_CLICK, rootObject.getEvents(), obj);
                }
            }
        });
    }

    public void setEmptyView(final Map<String, Object> args) {
        FPUIActionRunnable act = new FPUIActionRunnable(new Runnable() {
            public void run() {
                String viewId = args.get("view").toString();
                Object obj = FPActionHub.Instance().objectForId(viewId);
                View view = (View) (obj);
                // The view starts hidden, and GridView shows it only while the adapter is empty.
                view.setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }

                // Place the empty view in the same parent as the grid view
                parent = (ViewGroup) getParent();
                // The view goes into the grid container's own parent, because SwipeRefreshLayout
                // expects a single child. If this container is not yet in a layout, nothing is
                // added and only an error is logged.
                if (parent != null) {
                    parent.addView(view);
                    gridView.setEmptyView(view);
                } else {
                    Log.e(TAG, "setEmptyView must be called after grid view has been added to a layout");
                }
            }
        });

        FPActionHub.Instance().queueAction(act);
    }

    public void setRowTemplate(String name) {
        rowTemplate = name;
    }

    public void setRowTemplate(Map<String, Object> params) {
        rowTemplate = (String) params.get("fileName");
    }

    public void enablePullToRefresh(Map<String, Object> params) {
        boolean enabled = FPUtil.boolFromMap("enabled", params);
        this.setEnabled(enabled);
    }

    public void endRefreshing(Map<String, Object> params) {
        FPUIActionRunnable act = new FPUIActionRunnable(new Runnable() {
            public void run() {
                // Queued on the action hub so that the spinner stops on the UI thread.
                setRefreshing(false);
            }
        });

        FPActionHub.Instance().queueAction(act);
    }

    @Override
    public FPObject getRootObject() {
        return rootObject;
    }

    @Override
    public void dataSetDidChange() {
        // Both delegate callbacks rely on the adapter made by setDataModel.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void filterDidChange() {
        // Passes an empty constraint to the adapter's filter, which filters asynchronously and
        // then updates the grid.
        adapter.getFilter().filter("");
    }

    public void addEventListener(Map<String, ?> params) {
        rootObject.addEventListener(params);
    }

    @Override
    public String getRowTemplate() {
        return rowTemplate;
    }

    public void setColumns(String columns) {
        // Parsing as a float first accepts numbers sent as "3.0". The cast drops any fraction, so
        // "2.7" gives 2 columns.
        int numCols = (int)Float.parseFloat(columns);
        gridView.setNumColumns(numCols);
    }

    public void setColumns(Map<String, ?> params) {
        String columns = FPUtil.stringFromMap("columns", params);
        setColumns(columns);
    }
}
