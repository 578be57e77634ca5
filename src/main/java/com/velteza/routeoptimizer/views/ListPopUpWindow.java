/*
 * A popup window whose content is always a list inflated from list_pop_up_window, whatever view is
 * handed to setContentView. The adapter and item-click listener are plain fields that are copied
 * onto the ListView during that call. They must therefore be set before setContentView, and
 * changing them afterwards does not reach the displayed list.
 */
package com.velteza.routeoptimizer.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velteza.routeoptimizer.R;

public class ListPopUpWindow extends PopupWindow {
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener OnItemClickListener;
    private LayoutInflater inflater;

    public ListPopUpWindow(Activity context) {
        super(context);
        // The inflater is stored here because setContentView needs it to build the list layout.
        setInflater(context.getLayoutInflater());
    }

    @Override
    public void setContentView(View contentView) {
        View view = getInflater().inflate(R.layout.list_pop_up_window, null);
        initViews(view);
        super.setContentView(view);
    }

    private void initViews(View v){
        ListView listView = (ListView) v.findViewById(R.id.popUpWindowList);
        // A missing adapter or listener is left unset rather than causing a failure, which gives
        // an empty or non-clickable list.
        if(getAdapter()!=null)listView.setAdapter(getAdapter());
        if(getOnItemClickListener()!=null)
            listView.setOnItemClickListener(getOnItemClickListener());
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return OnItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        OnItemClickListener = onItemClickListener;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }
}
