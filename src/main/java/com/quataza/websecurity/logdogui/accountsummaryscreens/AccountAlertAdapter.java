/*
 * Acts as one section of a sectioned RecyclerView: a header with a data-breach monitor's email and
 * alert status, followed by one row for each of that monitor's alerts. The constructor builds a
 * single row-click listener. It forwards the holder's adapter position to the ItemClickListener
 * given through setListener. That position counts rows across all sections, not within this one.
 * The header is rebuilt from the monitor's account summary on every bind, so it reflects the
 * counts current at bind time.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.quataza.websecurity.logdogmonitorstate.DataBreachMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.AlertItemViewHolder;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.SummaryItemLayout;

import java.util.List;

public class AccountAlertAdapter extends Section
{

    /**
     * Held by reference, and getAlerts2 hands back the same list, so rows and click handling index
     * into one list.
     */
    private List<IMonitorAlertData> alerts;
    /**
     * Public so a click handler can find which monitor account a clicked row belongs to.
     */
    public IMonitorState monitorState;
    private Context context;
    private ItemClickListener listener;
    /**
     * Read on every row bind, so changing it affects only rows bound afterwards.
     */
    private boolean iconsVisible;
    private AlertItemViewHolder.AlertItemClickListener itemListener;

    public List<IMonitorAlertData> getAlerts2() { return alerts; }

    public AccountAlertAdapter(Context context, IMonitorState monitorState, List<IMonitorAlertData> alerts)
    {
        // Supplying a header layout makes the section library create a header through
        // getHeaderViewHolder, in addition to the item rows.
        super(SectionParameters.builder().itemResourceId(AppResources.Layout.osp_account_summary_alert_list_item)
                .headerResourceId(AppResources.Layout.data_breach_summary_account_section_title_layout)
                .build());
        this.context = context;
        this.monitorState = monitorState;
        this.alerts = alerts;

        // One listener instance is shared by every row holder of this section.
        itemListener = new AlertItemViewHolder.AlertItemClickListener() {
            @Override
            public void onItemClick(List<IMonitorAlertData> alerts, int alert, RecyclerView.ViewHolder holder) {

                // if user clicks alert, propagate click to parent with the holder's adapter position
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // NO_POSITION means the holder is not currently placed in the adapter, for
                    // example during removal, so the click is dropped.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // setListener must have been called before the first click, otherwise this
                        // dereferences a null listener.
                        listener.onItemClick(AccountAlertAdapter.this, holder.getAdapterPosition());
                    }
                }
            }
        };
    }


    /**
     * Set this before the section is shown; clicks arriving earlier have no listener to receive
     * them.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setIconsVisible(boolean iconsVisible) {
        this.iconsVisible = iconsVisible;
    }


    @Override
    public int getContentItemsTotal() {
        // An empty alert list gives zero item rows for this section.
        return alerts.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view)
    {
        Resources r = context.getResources();
        // Converts 45 dp to pixels, and the int cast truncates: density 2.0 gives 90 px, while
        // density 1.5 gives 67.5, which becomes 67 px.
        float px = 45 * (r.getDisplayMetrics().density);
        view.setPadding((int)px, 0, 0, 0);

        // The holder receives the same list reference together with the shared click listener.
        return new AlertItemViewHolder(view, alerts, itemListener);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The library passes a position relative to this section here, so it indexes the alert
        // list directly.
        final IMonitorAlertData item = alerts.get(position);
        AlertItemViewHolder alertHolder = ((AlertItemViewHolder)holder);

        AlertItemViewHolder.bind(context, alertHolder, item, iconsVisible);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new TitleViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder)
    {
        TitleViewHolder titleViewHolder = (TitleViewHolder)holder;

        // style and text depend on whether the monitor has active alerts
        int titleColor;
        String n;
        int iconSrc;

        // monitorState must be a DataBreachMonitorState, or this cast throws when the header is
        // bound.
        String name = ((DataBreachMonitorState)monitorState).getMonitorEmail();


        // Colour, icon and second title depend on the active-alert count, while the status line
        // below depends on the size of the alert list. For example, a monitor with 3 alerts but 0
        // active gets the black "ok" title and an empty status text.
        if (monitorState.getAccountSummary().getMonitorActiveAlerts() == 0) {
            // get color from resources
            titleColor = context.getResources().getColor(AppResources.Color2.black);
            iconSrc = AppResources.Drawable.ic_summary_no_alerts;
            n = context.getResources().getString(AppResources.StringIds.data_breach_summary_alerts_second_title_ok);

        }
        else {
            // get color from resources
            titleColor = context.getResources().getColor(AppResources.Color2.osp_monitor_summary_status_color_alert);
            iconSrc = AppResources.Drawable.ic_summary_alerts;
            n = context.getResources().getString(AppResources.StringIds.data_breach_summary_alerts_second_title_alert);
        }

        titleViewHolder.titleView.setFirstTitleText(name);
        titleViewHolder.titleView.setSecondTitleText(n);
        titleViewHolder.titleView.setFirstTitleColor(titleColor);
        titleViewHolder.titleView.setIconSrc(iconSrc);

        if (monitorState.getAccountSummary().getAlerts().size() > 0 ) {
            // Any alerts in the list suppress the status text; only an empty list shows the
            // no-alerts status.
            titleViewHolder.titleView.setStatusText("");
        }
        else {
            String noAlerts = context.getResources().getString(AppResources.StringIds.osp_monitor_summary_no_alerts_status_value);
            titleViewHolder.titleView.setStatusText(noAlerts);
        }

    }

    /**
     * Listener interface for click events on alert cells.
     */
    public  interface ItemClickListener
    {
        /**
         * Handles click events on alert cells.
         *
         * @param adapter {@link AccountAlertAdapter} reference.
         * @param position Position of the alert cell clicked.
         */
        void onItemClick(AccountAlertAdapter adapter, int position);
    }


    /**
     * Account title cell {@link RecyclerView.ViewHolder} implementation.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        /**
         * {@link SummaryItemLayout} reference.
         */
        private final SummaryItemLayout titleView;

        /**
         * Create an instance of {@link AccountAlertAdapter.TitleViewHolder}.
         *
         * @param itemView Parent view.
         */
        TitleViewHolder(View itemView) {
            super(itemView);

            // The title view is looked up once per holder and reused on every header bind.
            titleView = (SummaryItemLayout) itemView.findViewById(AppResources.Id.data_breach_account_title_summary_item);
        }
    }
}
