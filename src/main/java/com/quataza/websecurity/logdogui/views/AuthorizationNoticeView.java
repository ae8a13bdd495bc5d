/*
 * A notice banner whose look depends on the remaining days and the activation flag held in
 * UiContext storage. It is hidden when there is no day count, uses a gradient style with an
 * extra-details line while days remain, and switches to a header-coloured style with a divider
 * once they run out. The constructors bind once, and storage is read only during binding, so
 * refresh must be called to reflect later changes. Button clicks go to the ActionCallback given to
 * setListener.
 */
package com.quataza.websecurity.logdogui.views;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;

public class AuthorizationNoticeView extends RelativeLayout {

    private RelativeLayout layout;
    private TextView button;
    private TextView titleText;
    private TextView extraDetails;
    private View divider;

    private ActionCallback listener;

    public AuthorizationNoticeView(Context context) {
        super(context);
        init(context, null);
    }

    public AuthorizationNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AuthorizationNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setListener(ActionCallback callback) {
        listener = callback;
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(AppResources.Layout.authorization_notice, this);
        bindViews();
    }

    public void refresh() {
        bindViews();
    }

    private void bindViews(){
        layout = findViewById(AppResources.Id.authorization_notice_layout);
        titleText = findViewById(AppResources.Id.authorization_notice_title);
        button = findViewById(AppResources.Id.authorization_notice_button);
        extraDetails = findViewById(AppResources.Id.authorization_notice_extra_details);
        divider = findViewById(AppResources.Id.authorization_notice_divider);

        // Both values are read fresh on every bind, and nothing is cached between refreshes.
        boolean isRunning = UiContext.getInstance().getStorage().isActivated();
        Integer remainingDays = UiContext.getInstance().getStorage().getRemainingDays();

        Spanned title;
        // A null day count hides the whole notice and skips the styling and button wiring. Texts
        // and the handler stay as they were on the last bind.
        if ( remainingDays == null ) {
            layout.setVisibility(GONE);
        }
        else {
            layout.setVisibility(VISIBLE);

            // Zero or negative days count as ended. For example, 5 days while activated picks the
            // plural title with 5 filled in, and 5 days not activated shows the not-started title.
            // 0 days shows the ended title whatever the activation flag is.
            if (remainingDays > 0) {
                // running or not started yet
                if (isRunning) {
                    // remainingDays is passed twice: once to choose the plural form and once as
                    // the format argument that fills in the number.
                    title = HtmlHelper.fromHtml(getResources().getQuantityString(AppResources.Plurals.authorization_notice_title, remainingDays, remainingDays));
                } else {
                    title = HtmlHelper.fromHtml(getResources().getString(AppResources.StringIds.authorization_notice_title_not_started));
                }

                // Both branches set the same six properties: divider and extra-details visibility,
                // layout background, title colour, button background and button text colour.
                // Switching states on refresh therefore leaves nothing behind from the previous
                // style.
                divider.setVisibility(GONE);
                extraDetails.setVisibility(VISIBLE);
                layout.setBackground(getResources().getDrawable(AppResources.Drawable.authorization_notice_gradient));
                titleText.setTextColor(getResources().getColor(AppResources.Color2.white));
                button.setBackground(getResources().getDrawable(AppResources.Drawable.authorization_notice_button_background));
                button.setTextColor(getResources().getColor(AppResources.Color2.black));
            } else {
                // ended
                divider.setVisibility(VISIBLE);
                title = HtmlHelper.fromHtml(getResources().getString(AppResources.StringIds.authorization_notice_title_ended));
                extraDetails.setVisibility(GONE);
                layout.setBackgroundColor(getResources().getColor(AppResources.Color2.header));
                titleText.setTextColor(getResources().getColor(AppResources.Color2.white));
                button.setBackground(getResources().getDrawable(AppResources.Drawable.authorization_notice_ended_button_background));
                button.setTextColor(getResources().getColor(AppResources.Color2.white));

            }

            titleText.setText(title);

            // A new handler replaces the old one on each visible bind, and it reads the listener
            // field when clicked.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.perform();
                    }
                }
            });
        }
    }
}
