/*
 * Custom summary row that holds an icon, a first and a second title, an optional button and an
 * optional status value, configured from XML attributes and updated through setters. Every
 * constructor runs init, which inflates the layout, finds the child views and applies the
 * attribute values. Because the setters hide content when given empty text, one layout can serve
 * rows with or without a button or status. When blur is on, it covers only the second title and
 * the button, and it is reapplied after either of their texts changes.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

public class SummaryItemLayout extends LinearLayout
{
    private ImageView iconView;
    private TextView titleView;
    private TextView secondTitleView;
    private TextView buttonView;
    private View statusLayout;
    private TextView statusValueView;
    /**
     * Starts false and is set only by setShouldBlur; setSecondTitleText and setButtonText read it
     * to reapply blur after new text.
     */
    private boolean shouldBlur;

    public SummaryItemLayout(Context context)
    {
        super(context);
        init(null);
    }

    public SummaryItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public SummaryItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs)
    {
        // Inflating into this view must happen before the lookups below, which search the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.summary_generic_data_item_layout,
                this);

        iconView = (ImageView)findViewById(AppResources.Id.summary_item_icon);
        titleView = (TextView)findViewById(AppResources.Id.summary_item_title);
        secondTitleView = (TextView)findViewById(AppResources.Id.summary_item_second_title);
        buttonView = (TextView)findViewById(AppResources.Id.summary_item_button);
        statusLayout = findViewById(AppResources.Id.summary_item_status_layout);
        statusValueView = (TextView)findViewById(AppResources.Id.summary_item_status_value);

        String titleText = "";
        String secondTitleText = "";
        String buttonTitleText = "";
        String statusValueText = "";
        int iconSrc = 0;

        if (attrs != null)
        {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, AppResources.Styleable.SummaryItemLayout);
            // A missing attribute gives null here; setStatusText and setButtonText treat null like
            // empty text, so an item declared without statusValueText or buttonText starts with
            // those parts hidden.
            titleText = a.getString(AppResources.Styleable.SummaryItemLayout_firstTitleText);
            secondTitleText = a.getString(AppResources.Styleable.SummaryItemLayout_secondTitleText);
            buttonTitleText = a.getString(AppResources.Styleable.SummaryItemLayout_buttonText);
            statusValueText = a.getString(AppResources.Styleable.SummaryItemLayout_statusValueText);
            iconSrc = a.getResourceId(AppResources.Styleable.SummaryItemLayout_iconSrc, 0);
            a.recycle();
        }

        iconView.setImageResource(iconSrc);
        titleView.setText(titleText);
        secondTitleView.setText(secondTitleText);
        setStatusText(statusValueText);
        setButtonText(buttonTitleText);

        if (shouldBlur)
        {
            applyBlur();
        }
    }

    public void setFirstTitleColor(int color)
    {
        titleView.setTextColor(color);
        invalidate();
    }

    public void setFirstTitleText(String text)
    {
        titleView.setText(text);
        invalidate();
    }

    public void setSecondTitleText(String text)
    {
        secondTitleView.setText(text);

        // Blur is reapplied after the new text is set, because this view is one of the two blurred
        // parts.
        if (shouldBlur)
        {
            applyBlur();
        }
        invalidate();
    }

    public void setStatusText(String text)
    {
        // Empty or null text hides the whole status block instead of showing a blank value; the
        // previous text stays in the view while it is hidden.
        if (TextUtils.isEmpty(text))
        {
            statusLayout.setVisibility(View.GONE);
        }
        else
        {
            statusLayout.setVisibility(View.VISIBLE);
            statusValueView.setText(text);
        }
        invalidate();
    }

    public void setButtonText(String text)
    {
        // The same rule applies as for the status block: setButtonText("") hides the button, while
        // setButtonText("Scan") sets the label and shows it.
        if (!TextUtils.isEmpty(text))
        {
            buttonView.setText(text);
            buttonView.setVisibility(View.VISIBLE);
        }
        else
        {
            buttonView.setVisibility(View.GONE);
        }

        if (shouldBlur)
        {
            applyBlur();
        }

        invalidate();
    }

    public void setIconSrc(int newIcon)
    {
        iconView.setImageResource(newIcon);
        invalidate();
    }

    /**
     * Turning blur on applies it at once; turning it off only stops later setters from reapplying
     * it.
     */
    public void setShouldBlur(boolean shouldBlur)
    {
        this.shouldBlur = shouldBlur;

        if (shouldBlur)
        {
            applyBlur();
        }
    }

    public void applyBlur()
    {
        ViewUtils.applyBlurToText(secondTitleView, BlurMaskFilter.Blur.NORMAL,
                ViewUtils.BlurLevel.HIGH);
        ViewUtils.applyBlurToText(buttonView, BlurMaskFilter.Blur.NORMAL,
                ViewUtils.BlurLevel.HIGH);

        invalidate();
    }
}
