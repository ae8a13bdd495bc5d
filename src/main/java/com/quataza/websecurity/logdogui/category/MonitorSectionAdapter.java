/*
 * Renders one section of a monitor list inside a sectioned RecyclerView: one header row followed
 * by one row per MonitorListItem. The MonitorSectionManager.Section given at construction drives
 * the header title and colours and the status colour of every row. The category decides the
 * not-activated header's background and whether its edit button shows. The library calls
 * getContentItemsTotal, the two view-holder factories and the two bind methods, and taps on rows
 * and on the header are forwarded to listeners set after construction.
 */
package com.quataza.websecurity.logdogui.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.views.ScanningProgress;

import java.util.List;

public class MonitorSectionAdapter extends Section {
    private Context context;
    private AvailableMonitor.MonitorCategory category;
    private MonitorSectionManager.Section section;
    private List<MonitorListItem> items;
    private ItemClickListener itemClickListener;
    private SectionHeaderListener headerClickListener;

    /**
     * Both layout ids go to the library's SectionParameters; the library inflates them and hands
     * the resulting views to getItemViewHolder and getHeaderViewHolder. The items list is kept by
     * reference, so later changes to it change what the section counts and binds.
     */
    public MonitorSectionAdapter(Context context, AvailableMonitor.MonitorCategory category, MonitorSectionManager.Section section, List<MonitorListItem> items) {
        super(SectionParameters.builder()
                .itemResourceId(AppResources.Layout.main_screen_active_monitor_list_item)
                .headerResourceId(AppResources.Layout.total_protection_category_section_title_layout).build());
        this.context = context;
        this.category = category;
        this.section = section;
        this.items = items;
    }

    public MonitorSectionManager.Section getSection() {
        return section;
    }

    /**
     * Returns the same list the section binds from, not a copy.
     */
    public List<MonitorListItem> getItems() {
        return items;
    }

    /**
     * Rows report taps to this listener with this section and the tapped row's adapter position.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A header tap does nothing while this is null, and onBindHeaderViewHolder leaves only the
     * ONLINE_ACCOUNTS not-activated header clickable.
     */
    public void setHeaderClickListener(SectionHeaderListener listener) {
        this.headerClickListener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // Read from the live list each time the library asks, so the row count follows whatever
        // the list holds then.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new MonitorViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The sectioned adapter passes a position relative to this section, so it indexes items
        // directly.
        MonitorListItem listItem = items.get(position);
        MonitorViewHolder viewHolder = (MonitorViewHolder) holder;

        // The logo is styled from the monitor key name, not from the display name.
        UiContext.getInstance().getResources().applyAddableStyle(listItem.getMonitorName(), viewHolder.logoView);

        viewHolder.nameView.setText(listItem.getDisplayName());
        // Typefaces are set on every bind because holders are reused across rows.
        viewHolder.nameView.setTypeface(TypefaceManager.getTypeface(context, TypefaceManager.FontWeight.REGULAR));

        viewHolder.statusView.setTypeface(TypefaceManager.getTypeface(context, TypefaceManager.FontWeight.MEDIUM));
        viewHolder.alertCountView.setTypeface(TypefaceManager.getTypeface(context, TypefaceManager.FontWeight.REGULAR));

        // Only the status text colour varies by section: not authorized and not protected share
        // the at-risk-with-alerts colour, and protected rows use green.
        switch (section) {
            case NOT_AUTHORIZED_SECTION: {
                int alertCount = listItem.getAlertCount();
                int statusColor = context.getResources().getColor(AppResources.Color2.main_screen_monitor_at_risk_status_with_alerts_color);
                viewHolder.statusView.setTextColor(statusColor);
                break;
            }

            case NOT_PROTECTED_SECTION: {
                int statusColor = context.getResources().getColor(AppResources.Color2.main_screen_monitor_at_risk_status_with_alerts_color);
                viewHolder.statusView.setTextColor(statusColor);
                break;
            }
            case PROTECTED_SECTION: {
                int statusColor = context.getResources().getColor(AppResources.Color2.text_green);
                viewHolder.statusView.setTextColor(statusColor);
                break;
            }

            case NOT_ACTIVATED_SECTION: {
                // This is the case createInactiveItem marks with its special status text: the user
                // picked the monitor for onboarding but no instance exists yet. Such a row gets
                // the alert colour; every other not-activated row gets the plain at-risk colour.
                if (listItem.isSelected() && listItem.getInstanceCount() == 0) {
                    int statusColor = context.getResources().getColor(AppResources.Color2.main_screen_monitor_at_risk_status_with_alerts_color);
                    viewHolder.statusView.setTextColor(statusColor);
                } else {
                    int statusColor = context.getResources().getColor(AppResources.Color2.main_screen_monitor_at_risk_status_color);
                    viewHolder.statusView.setTextColor(statusColor);
                }
                break;
            }
        }

        String statusText = listItem.getStatusText();

        // set alert count/status text
        viewHolder.statusView.setText(statusText);

        // With no alerts the text is empty, which also clears text left on a reused holder. For 3
        // alerts the plural form for quantity 3 is chosen and 3 is passed as its format argument.
        String alertText = listItem.getAlertCount() > 0 ? context.getResources().getQuantityString(AppResources.Plurals.number_of_alerts,
                listItem.getAlertCount(), listItem.getAlertCount()) : "";

        viewHolder.alertCountView.setText(alertText);

        viewHolder.detailsView.setTypeface(TypefaceManager.getTypeface(context, TypefaceManager.FontWeight.LIGHT));
        viewHolder.detailsView.setText(listItem.getDetails());
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        SectionHeaderViewHolder viewHolder = (SectionHeaderViewHolder) holder;

        // Reset before the switch because header holders are reused: a holder last bound as the
        // ONLINE_ACCOUNTS not-activated header would otherwise keep its edit button and
        // clickability in another section. It also undoes the clickable state that
        // setOnClickListener turned on in the holder constructor.
        viewHolder.editButton.setVisibility(View.GONE);
        viewHolder.itemView.setClickable(false);

        switch (section) {
            case NOT_AUTHORIZED_SECTION: {
                // Trial and promo-code programs get the trial-ended wording and every other
                // program type the subscription-ended wording; both plurals take the row count as
                // quantity and as argument, so 2 rows give the plural form for 2.
                String headerTitle =
                        UiContext.getInstance().getStorage().getProgramType() == Authorization.ProgramType.TRIAL_PROGRAM ||
                                UiContext.getInstance().getStorage().getProgramType() == Authorization.ProgramType.PROMO_CODE_PROGRAM ?
                                context.getResources().getQuantityString(AppResources.Plurals.x_trial_auth_ended_accounts_at_risk,
                                        items.size(), items.size()) :
                                context.getResources().getQuantityString(AppResources.Plurals.x_subscription_auth_ended_accounts_at_risk,
                                        items.size(), items.size());

                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(AppResources.Color2.main_screen_activate_monitors_alerts_red));
                viewHolder.firstTitle.setTextColor(context.getResources().getColor(AppResources.Color2.white));
                viewHolder.firstTitle.setText(headerTitle);
                // Each case sets the background, title colour and second-title visibility itself,
                // since the holder may have been bound for a different section before.
                viewHolder.secondTitle.setVisibility(View.GONE);
                break;
            }

            case NOT_PROTECTED_SECTION: {

                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(AppResources.Color2.main_screen_activate_monitors_alerts_red));
                viewHolder.firstTitle.setTextColor(context.getResources().getColor(AppResources.Color2.white));
                viewHolder.firstTitle.setText(context.getResources().getQuantityString(AppResources.Plurals.x_alerts_detected, items.size(), items.size()));
                viewHolder.secondTitle.setVisibility(View.GONE);
                break;
            }

            case PROTECTED_SECTION: {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(AppResources.Color2.main_screen_activate_monitors_protected_background));
                viewHolder.firstTitle.setTextColor(context.getResources().getColor(AppResources.Color2.white));
                viewHolder.firstTitle.setText(context.getResources().getQuantityString(AppResources.Plurals.x_protected_accounts, items.size(), items.size()));
                viewHolder.secondTitle.setVisibility(View.GONE);
                break;
            }

            case NOT_ACTIVATED_SECTION: {
                // One or more active monitors in the category picks the normal title background;
                // none picks the no-monitors variant.
                int titleColor = MonitorStateManager.getInstance().getActiveMonitorsForCategory(category).size() > 0 ? context.getResources().getColor(AppResources.Color2.main_screen_activate_monitors_list_title_background) :
                        context.getResources().getColor(AppResources.Color2.main_screen_activate_monitors_list_title_background_no_monitors);

                viewHolder.itemView.setBackgroundColor(titleColor);
                viewHolder.firstTitle.setTextColor(context.getResources().getColor(AppResources.Color2.white));
                viewHolder.firstTitle.setText(context.getResources().getString((AppResources.StringIds.monitor_category_need_activate_header_first_title)));
                viewHolder.secondTitle.setVisibility(View.VISIBLE);

                viewHolder.secondTitle.setText(context.getResources().getString((AppResources.StringIds.monitor_category_need_activate_header_second_title)));
                viewHolder.secondTitle.setTextColor(context.getResources().getColor(AppResources.Color2.white));

                // 10 dp is converted to pixels for the screen density and applied as top and right
                // padding only; left and bottom padding become 0.
                int paddingInPixel = ViewUtils.dpToPx(context, 10);
                viewHolder.itemView.setPadding(0, paddingInPixel, paddingInPixel, 0);

                // Only the ONLINE_ACCOUNTS category gets a visible edit button and a clickable
                // header, which is what lets SectionHeaderViewHolder.onClick reach the header
                // listener.
                viewHolder.editButton.setVisibility(category == AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS ? View.VISIBLE : View.GONE);
                viewHolder.itemView.setClickable(category == AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS);
                break;
            }
        }
    }

    /**
     * Holds a row's views, looked up once per inflated row so binding does not search the view
     * tree again, and forwards taps on the row.
     */
    private class MonitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView logoView;
        public TextView nameView;
        public TextView statusView;
        public ScanningProgress scanningProgress;
        public TextView alertCountView;
        public TextView detailsView;

        MonitorViewHolder(View view) {
            super(view);

            logoView = (TextView) view.findViewById(AppResources.Id.active_monitor_logo);
            nameView = (TextView) view.findViewById(AppResources.Id.name);
            statusView = (TextView) view.findViewById(AppResources.Id.monitor_status);
            scanningProgress = (ScanningProgress) view.findViewById(AppResources.Id.active_monitor_scanning_progress_bar);
            alertCountView = (TextView) view.findViewById(AppResources.Id.alert_count);
            detailsView = (TextView) view.findViewById(AppResources.Id.active_monitor_details);

            // The whole row is the tap target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps arriving while the row has no adapter position, such as during a removal or
            // before layout, are dropped. The position passed on comes from getAdapterPosition, so
            // it counts across the whole RecyclerView, headers of every section included, not
            // within this section.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(MonitorSectionAdapter.this, getAdapterPosition());
            }
        }
    }

    /**
     * Holds the header's two title views and its edit button; the whole header view is the tap
     * target.
     */
    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView firstTitle;
        private final TextView secondTitle;
        private ImageView editButton;

        SectionHeaderViewHolder(View view) {
            super(view);
            firstTitle = (TextView) view.findViewById(AppResources.Id.section_first_title);
            secondTitle = (TextView) view.findViewById(AppResources.Id.section_second_title);
            editButton = (ImageView) view.findViewById(AppResources.Id.list_item_section_header_edit);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (headerClickListener != null) {
                headerClickListener.onSectionHeaderClick(MonitorSectionAdapter.this);
            }
        }
    }

    /**
     * Receives the section whose header was tapped.
     */
    public interface SectionHeaderListener {
        void onSectionHeaderClick(MonitorSectionAdapter listAdapter);
    }

    /**
     * Receives the section and the RecyclerView-wide position of the tapped row.
     */
    public interface ItemClickListener {
        void onItemClick(MonitorSectionAdapter listAdapter, int position);
    }
}
