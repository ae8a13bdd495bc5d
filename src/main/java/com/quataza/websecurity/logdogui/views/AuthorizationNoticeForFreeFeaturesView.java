/*
 * A notice banner inflated from its own layout, showing an HTML-formatted title and a button that
 * forwards clicks to the ActionCallback given to setListener. Each constructor inflates the layout
 * and binds it, and refresh binds again, re-reading the title string and replacing the click
 * handler. The handler reads the listener field at click time, so setListener can be called before
 * or after binding.
 */
package com.quataza.websecurity.logdogui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogui.AppResources;

public class AuthorizationNoticeForFreeFeaturesView extends RelativeLayout {

    private RelativeLayout layout;
    private TextView titleText;
    private TextView actionButton;

    private ActionCallback listener;

    public AuthorizationNoticeForFreeFeaturesView(Context context) {
        super(context);
        init(context, null);
    }

    public AuthorizationNoticeForFreeFeaturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AuthorizationNoticeForFreeFeaturesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setListener(ActionCallback callback) {
        listener = callback;
    }

    /**
     * Inflates with this view as the parent and attaches the result, so the layout's contents
     * become children of this RelativeLayout before bindViews looks up their ids.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(AppResources.Layout.authorization_notice_free_features, this);
        bindViews();
    }

    /**
     * Reapplies the title from resources and attaches a fresh click handler. The listener already
     * set is kept.
     */
    public void refresh() {
        bindViews();
    }

    private void bindViews(){
        layout = findViewById(AppResources.Id.authorization_notice_free_features_layout);
        titleText = findViewById(AppResources.Id.authorization_notice_free_features_title);
        actionButton = findViewById(AppResources.Id.authorization_notice_free_features_button);


        titleText.setText(HtmlHelper.fromHtml(getResources().getString(AppResources.StringIds.authorization_notice_free_device_features_title)));

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a click does nothing.
                if (listener != null) {
                    listener.perform();
                }
            }
        });

    }
}
