/*
 * Feeds a RecyclerView of alert rows from an internal list and leaves all drawing to
 * AlertItemViewHolder.bind. Callers replace the data with setAlerts and toggle blur with
 * setShouldBlur, and each of these redraws every row. setItemClickListener has to be called before
 * rows are created, because each holder copies the listener when it is built.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;

import java.util.ArrayList;
import java.util.List;

public class AlertListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private boolean shouldBlur;

    /**
     * Created once and then only cleared and refilled, because every holder keeps a reference to
     * this exact list.
     */
    private ArrayList<IMonitorAlertData> alerts;
    private AlertItemViewHolder.AlertItemClickListener itemClickListener;

    public AlertListAdapter(Context context)
    {
        this.context = context;
        alerts = new ArrayList<IMonitorAlertData>();
        shouldBlur = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                AppResources.Layout.osp_account_summary_alert_list_item, parent, false);

        return new AlertItemViewHolder(view, alerts, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        IMonitorAlertData itemData = alerts.get(position);
        AlertItemViewHolder alertHolder = (AlertItemViewHolder)holder;
        AlertItemViewHolder.bind(context, alertHolder, itemData, shouldBlur);
    }

    @Override
    public int getItemCount()
    {
        return alerts.size();
    }

    public void setItemClickListener(AlertItemViewHolder.AlertItemClickListener listener)
    {
        itemClickListener = listener;
    }

    /**
     * Copies the given entries, so later changes to data are not seen here; data must not be null.
     */
    public void setAlerts(List<IMonitorAlertData> data)
    {
        alerts.clear();
        alerts.addAll(data);
        notifyDataSetChanged();
    }

    public void setShouldBlur(boolean shouldBlur)
    {
        this.shouldBlur = shouldBlur;
        notifyDataSetChanged();
    }
}
