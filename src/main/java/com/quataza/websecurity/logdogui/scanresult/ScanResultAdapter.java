/*
 * Shows MonitorResult entries as RecyclerView rows, sizing and coloring each row by its priority
 * and risk level. updateItems diffs a snapshot of the current list against the new list with
 * ScanResultDiffCallback, so only changed positions are notified. Taps go from the view holder to
 * the listener set through setOnItemClickListener, which receives the tapped view and its
 * position. Each bind also stores a fixed title and a details string on the holder.
 */
package com.quataza.websecurity.logdogui.scanresult;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.ViewIndexListener;
import com.quataza.websecurity.logdogui.scanresults.model.MonitorResult;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

public class ScanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference. getItems hands out this same list, and changes made through that list are
     * not reported to the adapter.
     */
    private ArrayList<MonitorResult> items;

    private Context context;

    /**
     * May be null. onClick checks it before use.
     */
    private ViewIndexListener listener;

    public ScanResultAdapter(Context context, ArrayList<MonitorResult> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The current list must be non-null, because the ArrayList copy constructor fails on null. The
     * diff is computed first, then the field is swapped, then the updates are dispatched.
     */
    public void updateItems(ArrayList<MonitorResult> newItems) {
        // Snapshot of the outgoing list, so the diff compares against stable contents.
        ArrayList<MonitorResult> oldItems = new ArrayList<>(this.items);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ScanResultDiffCallback(oldItems, newItems));
        this.items = newItems;
        // Must run after the assignment, because the notify calls make RecyclerView rebind rows
        // from items at their new positions.
        diffResult.dispatchUpdatesTo(this);
    }

    public ArrayList<MonitorResult> getItems() {
        return this.items;
    }

    public void setOnItemClickListener(ViewIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so its layout params apply. attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(AppResources.Layout.total_protection_scan_result_item_layout, parent, false);
        return new ScanResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ScanResultViewHolder.
        bindItem((ScanResultViewHolder) holder, items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Both branches rebind the whole row, so a payload update is handled the same way as a
        // full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindItem((ScanResultViewHolder) holder, items.get(position));
        }
    }

    private void bindItem(ScanResultViewHolder viewHolder, MonitorResult item) {
        // FIRST rows are 130dp tall and all others 110dp, converted to pixels for this context.
        int containerHeight = (item.getPriority() == MonitorResult.Priority.FIRST)
                ? ViewUtils.dpToPx(context, 130) : ViewUtils.dpToPx(context, 110);

        // Chosen by priority. It is reused below as the action button's text color.
        int logoBackgroundColor = (item.getPriority() == MonitorResult.Priority.FIRST)
                ? context.getResources().getColor(AppResources.Color.scan_result_screen_item_background_color_first_priority)
                : context.getResources().getColor(AppResources.Color.scan_result_screen_item_background_color_second_priority);

        // The risk color needs both ALERT and FIRST. An ALERT row with SECOND priority keeps the
        // normal title color.
        int titleColor = (item.getRiskLevel() == MonitorResult.RiskLevel.ALERT
                && item.getPriority() == MonitorResult.Priority.FIRST)
                ? context.getResources().getColor(AppResources.Color.scan_result_screen_item_title_color_risk)
                : context.getResources().getColor(AppResources.Color.scan_result_screen_item_title_color);

        viewHolder.titleView.setText(item.getTitle());
        viewHolder.titleView.setTextColor(titleColor);

        viewHolder.logoView.setText(UiContext.getInstance().getResources().getMonitorGlyph(item.getMonitorName()));

        viewHolder.logoBackgroundView.setBackgroundColor(logoBackgroundColor);

        // Recycled rows keep their old visibility, so both outcomes are set on every bind. GONE
        // leaves no space.
        viewHolder.bellView.setVisibility(
                (item.getRiskLevel() == MonitorResult.RiskLevel.ALERT)
                        ? View.VISIBLE : View.GONE);

        viewHolder.actionButtonView.setTextColor(logoBackgroundColor);

        viewHolder.detailsView.setText(item.getDetails());

        // Set on every bind because a recycled row may still carry the height of the other
        // priority.
        viewHolder.itemView.getLayoutParams().height = containerHeight;

        String fixedName = UiContext.getInstance().getResources().getTitle(item.getMonitorName());
        viewHolder.fixedTitle = context.getResources().getString(AppResources.StringIds.scan_results_item_fixed_title);
        // Inserts the monitor's display title from the line above into the format string, which is
        // read through UiContext's context.
        viewHolder.fixedDetails =
                String.format(UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_results_item_fixed_details),
                        fixedName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner, non-static class, so onClick can read the adapter's listener field.
     */
    public class ScanResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView detailsView;
        CustomFontTextView logoView;
        View logoBackgroundView;
        CustomFontTextView bellView;
        TextView actionButtonView;
        String fixedTitle;
        String fixedDetails;

        public ScanResultViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(AppResources.Id.scan_result_item_title);
            detailsView = (TextView) itemView.findViewById(AppResources.Id.scan_result_item_details);
            logoView = (CustomFontTextView) itemView.findViewById(AppResources.Id.scan_result_item_logo);
            logoBackgroundView = itemView.findViewById(AppResources.Id.scan_result_item_logo_background);
            bellView = (CustomFontTextView) itemView.findViewById(AppResources.Id.scan_result_item_bell);
            // Draws the bell above its sibling views.
            bellView.bringToFront();
            actionButtonView = (TextView) itemView.findViewById(AppResources.Id.scan_result_item_button);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION when the row is being removed or is not laid out yet,
            // and the click is dropped then.
            if (listener != null && getLayoutPosition() != RecyclerView.NO_POSITION) {
                listener.onViewIndexed(v, getLayoutPosition());
            }
        }
    }
}
