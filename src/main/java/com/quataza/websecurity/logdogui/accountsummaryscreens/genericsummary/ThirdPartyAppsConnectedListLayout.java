/*
 * Custom view that lists third-party apps with their permissions, or shows a no-apps placeholder
 * when the list is empty. Every constructor ignores XML attributes and runs init, which inflates
 * the layout, finds the child views and draws the empty state. setAppsData swaps in new data and
 * rebuilds every row; each row's second line joins the app's permissions with commas inside a
 * formatted string resource. The blur flag is read only during a rebuild.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorThirdPartyAppsData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyAppsConnectedListLayout extends LinearLayout
{
    /**
     * Held by reference from setAppsData, not copied; its size and contents are read on each
     * rebuild, so it must not be null.
     */
    private List<OspMonitorThirdPartyAppsData> appsData;

    private LinearLayout appsListLayout;
    private View noAppsLayout;
    private View manageAppsButton;
    private boolean shouldBlur;

    public ThirdPartyAppsConnectedListLayout(Context context)
    {
        super(context);
        init();
    }

    public ThirdPartyAppsConnectedListLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ThirdPartyAppsConnectedListLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void init()
    {
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.third_party_apps_list_layout,
                this);

        appsData = new ArrayList<OspMonitorThirdPartyAppsData>();
        noAppsLayout = findViewById(AppResources.Id.third_party_apps_list_no_apps_layout);
        manageAppsButton = findViewById(AppResources.Id.third_party_apps_list_manage_apps_button);
        appsListLayout = (LinearLayout)findViewById(AppResources.Id.apps_list_layout);

        // Runs with an empty list, so the view starts on the no-apps placeholder with the manage
        // button hidden.
        rebuildList();
    }

    public synchronized void setAppsData(List<OspMonitorThirdPartyAppsData> data)
    {
        appsData = data;
        rebuildList();
    }

    private void rebuildList()
    {
        appsListLayout.removeAllViews();

        // The placeholder and the manage button exclude each other: an empty list shows only the
        // placeholder, and any app at all shows only the button.
        noAppsLayout.setVisibility(appsData.size() == 0 ? View.VISIBLE : View.GONE);
        manageAppsButton.setVisibility(appsData.size() == 0 ? View.GONE : View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (OspMonitorThirdPartyAppsData appData : appsData)
        {
            RelativeLayout overallScoreItemView =
                    (RelativeLayout)inflater.inflate(AppResources.Layout.summary_third_party_list_item_layout,
                            null, false);

            TextView appTitle = (TextView)overallScoreItemView.findViewById(AppResources.Id.third_party_apps_list_item_title);

            TextView appSecondTitle = (TextView)overallScoreItemView.findViewById(AppResources.Id.third_party_apps_list_item_second_title);

            appTitle.setText(appData.mApp);

            // For example, permissions ["contacts", "email"] become "contacts, email" and are
            // inserted into the string resource; null or empty permissions leave the line blank
            // instead of formatting an empty value.
            String permissionsString = joinPermissions(appData.mPermissions);

            if (TextUtils.isEmpty(permissionsString))
            {
                appSecondTitle.setText("");
            }
            else
            {
                appSecondTitle.setText(String.format(
                        getContext().getResources().getString(
                        AppResources.StringIds.osp_monitor_summary_third_party_apps_item_second_title),
                        permissionsString));
            }

            appsListLayout.addView(overallScoreItemView);
        }

        if (shouldBlur)
        {
            applyBlur();
        }

        invalidate();
    }

    /**
     * Only stores the flag; it affects the rows at the next setAppsData or an explicit applyBlur.
     */
    public void setShouldBlur(boolean shouldBlur)
    {
        this.shouldBlur = shouldBlur;
    }

    public void applyBlur()
    {
        ViewUtils.applyBlur(appsListLayout, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
    }

    /**
     * Joins the entries with commas in list order; a null list gives an empty string.
     */
    private String joinPermissions(ArrayList<String> perms)
    {
        StringBuilder sb = new StringBuilder();
        if (perms != null)
        {
            for (String s : perms)
            {
                if (sb.length() == 0)
                {
                    sb.append(s);
                }
                else
                {
                    sb.append(", ");
                    sb.append(s);
                }
            }
        }
        return sb.toString();
    }
}
