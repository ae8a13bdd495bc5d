/*
 * Supplies one section of a sectioned RecyclerView that lists monitored apps, either the harmful
 * group or the safe group, as chosen by the AppSection passed to the constructor. The section
 * value picks both the header layout and the header view holder type. Each row is bound from an
 * IPHAMonitorAppData item: its name, a formatted install date and its launcher icon, plus a
 * description and a visible button for harmful items only. Row clicks go to the OnAppClickListener
 * set through setListener, together with this section and the row's list-wide position, which the
 * receiver maps to an index in getItems.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.phamonitor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.bumptech.glide.Glide;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha.IPHAMonitorAppData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha.PHAMonitorHarmfulAppData;
import com.quataza.websecurity.logdogui.AppResources;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class AppSummaryAdapter extends Section
{
    /**
     * Backing list, kept as passed in; its size is the section's row count, and its indexes match
     * the in-section positions given to onBindItemViewHolder.
     */
    private List<? extends IPHAMonitorAppData> items;
    private Context context;
    /**
     * Set once at construction; it decides both the header layout and the header holder type.
     */
    private AppSection section;
    /**
     * Receives row clicks; it stays null until setListener is called.
     */
    private OnAppClickListener listener;

    public List<? extends IPHAMonitorAppData> getItems() {
        return items;
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public AppSummaryAdapter(Context context, AppSection section, List<? extends IPHAMonitorAppData> items)
    {
        // SAFE gets the safe title layout and any other value gets the harmful-apps title layout.
        // getHeaderViewHolder makes the same test, so each holder finds the ids its layout
        // contains.
        super(SectionParameters.builder()
                .itemResourceId(AppResources.Layout.pha_monitor_summary_list_item)
                .headerResourceId(section == AppSection.SAFE ?
                        AppResources.Layout.pha_monitor_summary_safe_section_title_layout :
                        AppResources.Layout.pha_monitor_summary_harmful_apps_section_title_layout)
                .build());

        this.context = context;
        this.section = section;
        this.items = items;
    }

    @Override
    public int getContentItemsTotal()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView)
    {
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        IPHAMonitorAppData data = items.get(position);
        AppViewHolder viewHolder = (AppViewHolder)holder;
        viewHolder.appName.setText(data.getAppName());
        // An install time of zero or below leaves the date text empty, so the epoch start is never
        // shown.
        String appSafeDate = "";
        if (data.getAppInstallDate() > 0)
        {
            Date date = new Date(data.getAppInstallDate());
            // Uses a long date and a short time in the app's current locale; the formatter is
            // built anew on each bind.
            appSafeDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale()).format(date);
        }
        viewHolder.installDateText.setText(appSafeDate);
        loadAppIcon(viewHolder, data.getAppPackageName());

        // Only harmful apps get the details text and the visible button. For safe apps the details
        // and the button are hidden.
        if (data instanceof PHAMonitorHarmfulAppData)
        {
            PHAMonitorHarmfulAppData phaAppData = (PHAMonitorHarmfulAppData) data;
            viewHolder.detailsText.setText(phaAppData.message.description);
            viewHolder.detailsText.setVisibility(View.VISIBLE);
            viewHolder.installButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // Both branches set visibility because holders are recycled; a holder last bound to a
            // harmful row would otherwise keep its details and button shown.
            viewHolder.detailsText.setVisibility(View.GONE);
            viewHolder.installButton.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is taken from the app's launcher activity. Apps with no launcher activity, or apps
     * already uninstalled, get no icon, and the view's image is cleared.
     */
    private void loadAppIcon(AppViewHolder holder, String packageName)
    {
        // The package manager comes from the shared config context, while Glide loads through this
        // adapter's own context.
        PackageManager pm = QuataZaCommon.getInstance().getConfig().getContext().getPackageManager();
        Intent appLauncherIntent = new Intent(Intent.ACTION_MAIN, null);
        appLauncherIntent.setPackage(packageName);
        appLauncherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Looks up the package's MAIN/LAUNCHER activity with no flags; a null result sends control
        // to the clear branch, which removes any icon left over from a recycled row.
        ResolveInfo installedInfo = pm.resolveActivity(appLauncherIntent, 0);
        if (installedInfo != null)
        {
            Glide.with(context).load(installedInfo.loadIcon(pm)).into(holder.appIcon);
        }
        else
        {
            Glide.with(context).clear(holder.appIcon);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view)
    {
        if (section == AppSection.SAFE)
            return new SectionTitleViewHolder(view);
        else
            return new SectionHeaderViewHolder(view);
    }

    /**
     * Header views need no per-bind data; the holders only look up their views.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder)
    {
    }

    /**
     * Header holder for the SAFE section, holding a single title view.
     */
    private class SectionTitleViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView titleText;

        SectionTitleViewHolder(View view)
        {
            super(view);
            titleText = (TextView)view.findViewById(AppResources.Id.section_first_title);
        }
    }

    /**
     * Header holder for the HARMFUL section, holding an icon and a title view.
     */
    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView sectionIcon;
        private final TextView sectionTitle;


        SectionHeaderViewHolder(View view)
        {
            super(view);
            sectionIcon = (ImageView)view.findViewById(AppResources.Id.pha_monitor_summary_section_header_icon);
            sectionTitle = (TextView)view.findViewById(AppResources.Id.section_second_title);
        }
    }

    /**
     * Row holder; the whole row view is the click target, not only the button.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView appIcon;
        public TextView appName;
        public TextView detailsText;
        public TextView installButton;
        public TextView installDateText;

        AppViewHolder(View itemView)
        {
            super(itemView);
            appIcon = (ImageView)itemView.findViewById(AppResources.Id.pha_monitor_summary_item_app_image);
            appName = (TextView)itemView.findViewById(AppResources.Id.pha_monitor_summary_item_app_name);
            installButton = (TextView)itemView.findViewById(AppResources.Id.pha_monitor_summary_item_app_button);
            detailsText = (TextView)itemView.findViewById(AppResources.Id.pha_monitor_summary_item_app_details);
            installDateText = (TextView)itemView.findViewById(AppResources.Id.pha_monitor_summary_item_app_install_date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // getAdapterPosition counts across the whole RecyclerView, including headers and other
            // sections, so the receiver must convert it to an index within getItems.
            listener.onItemClick(AppSummaryAdapter.this, getAdapterPosition());
        }
    }

    public interface OnAppClickListener
    {
        void onItemClick(AppSummaryAdapter adapter, int position);
    }

    public enum AppSection
    {
        HARMFUL, SAFE
    }
}
