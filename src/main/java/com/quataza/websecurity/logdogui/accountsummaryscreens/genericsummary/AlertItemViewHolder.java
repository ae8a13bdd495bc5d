/*
 * Shows one monitor alert as a list row: a title, a formatted date line and a state label with its
 * color, with optional blur over the title and date. The adapter builds each holder with its alert
 * list and click listener, then fills the holder through the static bind for each position. A tap
 * on the row is passed to the listener along with that list and the row's layout position, so the
 * listener can look the alert up itself.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;
import com.quataza.websecurity.logdogmonitorstate.accountdata.CardProtectorAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.DataBreachAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

import java.text.DateFormat;
import java.util.List;

public class AlertItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * Row views are found once in the constructor and reused on every bind.
     */
    TextView titleView;
    TextView secondTitleView;
    TextView buttonView;

    /**
     * This is the adapter's own list instance, not a copy, so it reflects the adapter's later
     * setAlerts refills; it is only passed on to the listener.
     */
    List<IMonitorAlertData> alerts;

    /**
     * Fixed at construction; when null, taps are ignored.
     */
    AlertItemClickListener listener;

    public AlertItemViewHolder(View view, List<IMonitorAlertData> alerts,
            AlertItemClickListener listener)
    {
        super(view);
        titleView = (TextView)view.findViewById(AppResources.Id.summary_alert_item_title);
        secondTitleView =
                (TextView)view.findViewById(AppResources.Id.summary_alert_item_second_title);
        buttonView = (TextView)view.findViewById(AppResources.Id.summary_alert_item_button);
        
        this.alerts = alerts;
        this.listener = listener;
        
        // The whole row is the tap target; the state label has no listener of its own.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            // getLayoutPosition gives the row index as drawn, which the listener uses as an index
            // into alerts.
            listener.onItemClick(alerts, getLayoutPosition(), this);
        }
    }

    /**
     * Interface for listener.
     */
    public static interface AlertItemClickListener
    {
        /**
         * Receives the full alert list, the tapped row's position and the holder, so the listener
         * can read alerts.get(position) and reach the row's views.
         */
        public void onItemClick(List<IMonitorAlertData> alerts, int position,
                RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Binds the values of alertData to the given AlertItemViewHolder.
     */
    public static void bind(Context context, AlertItemViewHolder holder, IMonitorAlertData alertData,
            boolean shouldBlur)
    {
        // These defaults stay in place for an alert type that no branch matches: such a row shows
        // an empty title and date but still gets a state label.
        String title = "";
        String secondTitle = "";
        String buttonTitle = "";
        int buttonColor = 0;
        
        if (alertData instanceof OspMonitorAlertData)
        {
            OspMonitorAlertData convertedAlert = (OspMonitorAlertData)alertData;
            title = convertedAlert.getSummaryAlertType();
            
            // An empty or null time string gives an empty date line; otherwise the string is
            // parsed and shown with a medium date and a short time in the app's locale rather than
            // the device default.
            secondTitle = (TextUtils.isEmpty(convertedAlert.mTimeString)) ? ""
                    : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                    AppLocale.getInstance().getCurrentLocale()).format(
                    TimeConverter.parseTime(convertedAlert.mTimeString));
        }
        else if (alertData instanceof CardProtectorAlertData)
        {
            CardProtectorAlertData convertedAlert = (CardProtectorAlertData)alertData;
            title = convertedAlert.mAlertType;
            
            // Here the time is already in epoch milliseconds; zero or a negative value means no
            // time and leaves the line empty.
            secondTitle = (convertedAlert.mTimeMilliseconds > 0)
                    ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                            AppLocale.getInstance().getCurrentLocale())
                            .format(convertedAlert.mTimeMilliseconds)
                    : "";
        }
        else if (alertData instanceof DataBreachAlertData)
        {
            DataBreachAlertData convertedAlert = (DataBreachAlertData)alertData;
            
            // Breach alerts take their title from the message's summary description rather than
            // from an alert type.
            title = convertedAlert.alertDataMessage.summaryDescription;
            secondTitle = (TextUtils.isEmpty(convertedAlert.alertDataMessage.timeCreated)) ? ""
                    : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                    AppLocale.getInstance().getCurrentLocale()).format(
                    TimeConverter.parseTime(convertedAlert.alertDataMessage.timeCreated));
        }
        
        // The four settled states share the dismissed color and differ only in label; any other
        // state falls through to the fix-now label in the alert color.
        if (alertData.getAlertState() == IMonitorAlertData.IAlertState.CLEARED)
        {
            buttonTitle = context.getResources().getString(AppResources.StringIds.dismissed);
            buttonColor = context.getResources().getColor(
                    AppResources.Color2.osp_sum_list_item_dismissed);
        }
        else if (alertData.getAlertState() == IMonitorAlertData.IAlertState.HANDLED)
        {
            buttonTitle = context.getResources().getString(AppResources.StringIds.handled);
            buttonColor = context.getResources().getColor(
                    AppResources.Color2.osp_sum_list_item_dismissed);
        }
        else if (alertData.getAlertState() == IMonitorAlertData.IAlertState.REVIEWED)
        {
            buttonTitle = context.getResources().getString(AppResources.StringIds.reviewed);
            buttonColor = context.getResources().getColor(
                    AppResources.Color2.osp_sum_list_item_dismissed);
        }
        else if (alertData.getAlertState() == IMonitorAlertData.IAlertState.IGNORED)
        {
            buttonTitle = context.getResources().getString(AppResources.StringIds.ignored);
            buttonColor = context.getResources().getColor(
                    AppResources.Color2.osp_sum_list_item_dismissed);
        }
        else
        {
            buttonTitle = context.getResources().getString(
                    AppResources.StringIds.fix_now_main_screen);
            buttonColor = context.getResources().getColor(
                    AppResources.Color2.osp_sum_list_item_alert);
        }
        
        // Every field is set on every bind, so a recycled holder never shows text or color left
        // over from its previous alert.
        holder.titleView.setText(title);
        holder.secondTitleView.setText(secondTitle);
        holder.buttonView.setText(buttonTitle);
        holder.buttonView.setTextColor(buttonColor);
        
        // Blur only hides title and date; the state button stays readable. Blur is removed
        // here when shouldBlur is false, so a reused holder does not keep an earlier blur.
        if (shouldBlur)
        {
            ViewUtils.applyBlurToText(holder.titleView, BlurMaskFilter.Blur.NORMAL,
                    ViewUtils.BlurLevel.HIGH);
            ViewUtils.applyBlurToText(holder.secondTitleView, BlurMaskFilter.Blur.NORMAL,
                    ViewUtils.BlurLevel.HIGH);
        }
        else
        {
            holder.titleView.getPaint().setMaskFilter(null);
            holder.secondTitleView.getPaint().setMaskFilter(null);
            // invalidate forces a redraw, because clearing the paint's mask filter does not
            // request one by itself.
            holder.titleView.invalidate();
            holder.secondTitleView.invalidate();
        }
    }
}
