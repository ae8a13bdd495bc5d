package com.quataza.websecurity.logdogui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;

import java.util.ArrayList;

/**
 * Grid of providers to choose one from: each cell shows the provider's icon and name, and the item
 * at a position is the provider's name.
 */
public class MonitorGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> providers;

    public MonitorGridAdapter(Context context, ArrayList<String> providers) {
        this.context = context;
        this.providers = providers;
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public Object getItem(int position) {
        return providers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(AppResources.Layout.multiple_selection_item_layout, parent, false);
        String provider = providers.get(position);
        ((TextView) view.findViewById(AppResources.Id.monitor_selection_item_name)).setText(UiContext.getInstance().getResources().getTitle(provider));
        UiContext.getInstance().getResources().applySummaryStyle(provider, (TextView) view.findViewById(AppResources.Id.monitor_selection_item_icon));
        view.findViewById(AppResources.Id.monitor_selection_item_icon_badge).setVisibility(View.GONE);
        return view;
    }
}
