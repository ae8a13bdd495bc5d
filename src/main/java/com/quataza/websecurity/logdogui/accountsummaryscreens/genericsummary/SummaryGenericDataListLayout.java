/*
 * Custom view that shows a SummaryItemLayout header above a vertical list of title and subtitle
 * rows. Every constructor runs setup, which inflates the layout into this view, fills the header
 * from XML attributes and draws the list while it is still empty. setDataList swaps in new items
 * and rebuilds all rows. The blur flag is read only during a rebuild, so setShouldBlur should come
 * before setDataList or be followed by applyBlur.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SummaryGenericDataListLayout extends LinearLayout
{
    private SummaryItemLayout summaryItem;
    private LinearLayout dataListLayout;
    /**
     * Held by reference from setDataList, not copied; rebuildList iterates over it, so it must not
     * be null.
     */
    private List<DataListItem> dataItems;
    private boolean shouldBlur;

    public SummaryGenericDataListLayout(Context context)
    {
        super(context);
        setup(null);
    }

    public SummaryGenericDataListLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(attrs);
    }

    public SummaryGenericDataListLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    public void setup(AttributeSet attrs)
    {
        // Inflating with this view as root must come first, because the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.summary_generic_data_list_layout,
                this);

        dataItems = new ArrayList<DataListItem>();
        summaryItem = (SummaryItemLayout)findViewById(AppResources.Id.osp_monitor_summary_item);
        dataListLayout = (LinearLayout)findViewById(AppResources.Id.data_list_layout);

        String summaryTitle = "";
        String summarySecondTitle = "";
        int summaryIconSrc = 0;

        if (attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    AppResources.Styleable.SummaryGenericDataListLayout);
            // getString returns null for an attribute left out of the XML, so the header can
            // receive null titles; the icon id falls back to 0.
            summaryTitle = a.getString(AppResources.Styleable.SummaryGenericDataListLayout_listFirstTitleText);
            summarySecondTitle =
                    a.getString(AppResources.Styleable.SummaryGenericDataListLayout_listSecondTitleText);
            summaryIconSrc = a.getResourceId(AppResources.Styleable.SummaryGenericDataListLayout_listIconSrc,
                    0);
            a.recycle();
        }

        summaryItem.setFirstTitleText(summaryTitle);
        summaryItem.setIconSrc(summaryIconSrc);
        summaryItem.setSecondTitleText(summarySecondTitle);

        // dataItems is still empty here, so this call only clears the list container.
        rebuildList();
    }

    public synchronized void setDataList(List<DataListItem> data)
    {
        dataItems = data;
        rebuildList();
    }

    private void rebuildList()
    {
        // Rows are rebuilt from scratch on each call, so calling it twice with the same items
        // gives the same views, not duplicates.
        dataListLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (DataListItem item : dataItems)
        {
            RelativeLayout overallScoreItemView =
                    (RelativeLayout)inflater.inflate(AppResources.Layout.summary_generic_list_item_layout,
                            null, false);
            TextView itemTitle = (TextView) overallScoreItemView
                    .findViewById(AppResources.Id.summary_generic_list_item_title);
            TextView itemSecondTitle = (TextView) overallScoreItemView
                    .findViewById(AppResources.Id.summary_generic_list_item_second_title);
            itemTitle.setText(item.title);
            itemSecondTitle.setText(item.subtitle);
            dataListLayout.addView(overallScoreItemView);
        }

        // Blur is applied after the rows exist, because the freshly inflated row views carry no
        // blur of their own.
        if (shouldBlur)
        {
            applyBlur();
        }
        invalidate();
    }

    /**
     * Only stores the flag; the current rows change at the next rebuild or an explicit applyBlur.
     */
    public void setShouldBlur(boolean shouldBlur)
    {
        this.shouldBlur = shouldBlur;
    }

    /**
     * Blurs the whole row container but not the header item.
     */
    public void applyBlur()
    {
        ViewUtils.applyBlur(dataListLayout, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
    }
}
