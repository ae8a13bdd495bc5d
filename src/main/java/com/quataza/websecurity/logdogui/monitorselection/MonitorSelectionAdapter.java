/*
 * Shows a grid of monitor names and lets the user toggle each one by tap or long press. Selection
 * is kept as a list of monitor names, not positions. Binding, toggling and isSelected therefore
 * each look up the name at a position and test whether the list contains it. Selected rows show a
 * check badge at full opacity, while the others hide it and fade to 40%. After each toggle the
 * registered SelectionListener is called, so setSelectionListener has to run before the user can
 * click.
 */
package com.quataza.websecurity.logdogui.monitorselection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.views.CircularTextView;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

import java.util.ArrayList;

public class MonitorSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Monitor names in display order; adapter positions index into this list.
     */
    private ArrayList<String> monitors;
    /**
     * Holds each selected name once: selectMonitor checks before adding, and the click handlers
     * add only when isSelected is false.
     */
    private ArrayList<String> selectedMonitors;
    private Context context;
    private SelectionListener selectionListener;

    public MonitorSelectionAdapter(Context context, ArrayList<String> monitors) {
        this.context = context;
        this.monitors = monitors;
        this.selectedMonitors = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.multiple_selection_item_layout, parent, false);
        MonitorItemViewHolder itemViewholder = new MonitorItemViewHolder(view);
        return itemViewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String currentMonitor = monitors.get(position);
        MonitorItemViewHolder itemViewHolder = (MonitorItemViewHolder) holder;

        itemViewHolder.name.setText(UiContext.getInstance().getResources().getTitle(currentMonitor));
        UiContext.getInstance().getResources().applySummaryStyle(currentMonitor, itemViewHolder.icon);

        // Both branches set the badge and alpha explicitly, because a recycled holder keeps
        // whatever its previous bind left.
        if (isSelected(position)) {
            itemViewHolder.badge.setVisibility(View.VISIBLE);
            itemViewHolder.icon.setAlpha(1.0f);
            itemViewHolder.name.setAlpha(1.0f);
        } else {
            itemViewHolder.badge.setVisibility(View.GONE);
            itemViewHolder.icon.setAlpha(0.4f);
            itemViewHolder.name.setAlpha(0.4f);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Returns the field itself, so later toggles show up in a list the caller already holds.
     */
    public ArrayList<String> getSelectedMonitors() {
        return selectedMonitors;
    }

    @Override
    public int getItemCount() {
        return monitors.size();
    }

    private boolean isSelected(int position) {
        String monitor = monitors.get(position);
        return selectedMonitors.contains(monitor);
    }

    private void selectAt(int position) {
        String monitor = monitors.get(position);
        selectedMonitors.add(monitor);
    }

    private void deselectAt(int position) {
        String monitor = monitors.get(position);
        // remove(Object) is chosen because the argument is a String, so the name is dropped rather
        // than an index.
        selectedMonitors.remove(monitor);
    }

    /**
     * Ignores names that are already selected. A name not in monitors is still stored and counts
     * for hasSelection, but it has no row. notifyDataSetChanged redraws every row because the
     * name's position is never looked up.
     */
    public void selectMonitor(String monitor) {
        if (!selectedMonitors.contains(monitor)) {
            selectedMonitors.add(monitor);
            notifyDataSetChanged();
        }
    }

    public boolean hasSelection() {
        return selectedMonitors.size() > 0;
    }

    public class MonitorItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CustomFontTextView icon;
        TextView name;
        CircularTextView badge;

        public MonitorItemViewHolder(View view) {
            super(view);

            // Each view is found once per holder and reused on every bind.
            icon = (CustomFontTextView) view.findViewById(AppResources.Id.monitor_selection_item_icon);
            name = (TextView) view.findViewById(AppResources.Id.monitor_selection_item_name);
            badge = (CircularTextView) view.findViewById(AppResources.Id.monitor_selection_item_icon_badge);

            // The badge style is fixed per holder: a white check mark on the selection colour.
            // Binding only changes its visibility.
            badge.setSolidColor(context.getResources().getColor(AppResources.Color2.monitor_selection_screen_badge_bg_color));
            badge.setText("\u2713");
            badge.setTextColor(context.getResources().getColor(AppResources.Color2.white));

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row as currently laid out, and the toggle maps it to a
            // monitor name. Only that row is redrawn.
            if (isSelected(getLayoutPosition())) {
                deselectAt(getLayoutPosition());
                notifyItemChanged(getLayoutPosition());
            } else {
                selectAt(getLayoutPosition());
                notifyItemChanged(getLayoutPosition());
            }

            selectionListener.onSelectionChanged();
        }

        @Override
        public boolean onLongClick(View v) {
            if (isSelected(getLayoutPosition())) {
                deselectAt(getLayoutPosition());
            } else {
                selectAt(getLayoutPosition());
            }
            notifyItemChanged(getLayoutPosition());
            selectionListener.onSelectionChanged();
            return true;
        }

    }

}
