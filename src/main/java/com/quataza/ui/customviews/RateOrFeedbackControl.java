/*
 * Inflates a rating prompt with a star bar, feedback and email boxes, and buttons, then hands its
 * child views to separate listener objects that receive this control. rating and editTextInFocus
 * are package-visible and never written inside this class, so their getters return whatever
 * same-package code stores. getUserEmails derives a contact address from the monitored accounts,
 * and sendFeedbackAsync runs FeedbackSendTask on a new thread.
 */
package com.quataza.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quataza.App;
import com.quataza.AppLog;
import com.quataza.feedback.FeedbackListener;
import com.quataza.monitorstate.IMonitorState;
import com.quataza.monitorstate.MonitorId;
import com.quataza.monitorstate.MonitorsNames;
import com.quataza.monitorstate.OspMonitorState;
import com.quataza.websecurity.R;

import java.util.HashMap;
import java.util.Map;

public class RateOrFeedbackControl extends LinearLayout
{
    public FeedbackListener feedbackListener;
    boolean editTextInFocus = false;

    /**
     * Star rating, 0 until stored; returned by getRatingToMixPanel.
     */
    float rating = 0;

    public RateOrFeedbackControl(Context context) {
        super(context);
        initViews();
    }


    public RateOrFeedbackControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RateOrFeedbackControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        // Inflating with this as root attaches the layout to the control, so view is the control
        // itself and the lookups search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rate_or_feedback_control, this);
        final ImageView tapHand = (ImageView)view.findViewById(R.id.rate_tap_hand);
        final TextView headQuestionTitle = (TextView)view.findViewById(R.id.rate_head_question_title);
        final TextView subTitle = (TextView)view.findViewById(R.id.rate_sub_title);
        final EditText feedbackBox = (EditText)view.findViewById(R.id.rate_feedback_box);
        final EditText emailBox = (EditText) view.findViewById(R.id.rate_email_box);
        final LinearLayout rateButtonsLayout = (LinearLayout)view.findViewById(R.id.rate_buttons_linear_layout);
        final TextView RateSendFeedbackOrContinue = (TextView)view.findViewById(R.id.rate_send_feedback_or_continue);
        final TextView rateMaybeLater = (TextView)view.findViewById(R.id.rate_maybe_later);
        final LinearLayout linearEmail = (LinearLayout)view.findViewById(R.id.rate_linear_email);

        rateMaybeLater.setOnClickListener(new MaybeLaterClickListener(this));

        feedbackBox.setOnFocusChangeListener(new FeedbackFocusListener(this));


        RatingBar starBar = (RatingBar)view.findViewById(R.id.rating_bar_stars);

        // Layers 0, 1 and 2 are the rating bar's background, secondary progress and progress, so
        // empty stars are tinted text_gray, partial ones black and filled ones rate_stars.
        final LayerDrawable stars = (LayerDrawable) starBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.rate_stars), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.text_gray), PorterDuff.Mode.SRC_ATOP);

        // The rating listener gets every view it switches between, because they exist only as
        // locals here.
        starBar.setOnRatingBarChangeListener(new RatingChangeListener( this,tapHand,rateButtonsLayout,linearEmail,feedbackBox,emailBox,headQuestionTitle,subTitle,RateSendFeedbackOrContinue));
    }


    public float getRatingToMixPanel() {
        return rating;

    }

    public boolean getIsEditTextInFocus(){
        return editTextInFocus;

    }

    /**
     * Failures, such as no activity able to open the URL, are logged and swallowed.
     */
    private void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            getContext().startActivity(browserIntent);
        } catch (Exception ex) {
            AppLog.logError(ex);
        }
    }

    final String getUserEmails()
    {
        HashMap<String, String> accountsMap = new HashMap<String, String>();
        // Keeps the user name of the first OspMonitorState found per monitor name, so the map's
        // iteration order decides between same-named monitors.
        for(Map.Entry<MonitorId, IMonitorState> entry : App.getMonitorManager().getMonitors().entrySet())
        {
            IMonitorState monitor = entry.getValue();
            if(monitor instanceof OspMonitorState && !accountsMap.containsKey(monitor.getMonitorStateName()))
            {
                OspMonitorState ospMonitor = (OspMonitorState)monitor;
                String userName = ospMonitor.getMonitorUserName();
                accountsMap.put(monitor.getMonitorStateName(), userName);
            }
        }

        // Prefer a Google account, then a Facebook email, then a Yahoo account.
        String userMail = null;
        if (accountsMap.get(MonitorsNames.GOOGLE) != null) {
            if (accountsMap.get(MonitorsNames.GOOGLE).contains("@"))
                userMail = accountsMap.get(MonitorsNames.GOOGLE);
            else
                userMail = accountsMap.get(MonitorsNames.GOOGLE) + "@gmail.com";
        } else if (accountsMap.get(MonitorsNames.FACEBOOK) != null && accountsMap.get(MonitorsNames.FACEBOOK).contains("@"))
            userMail = accountsMap.get(MonitorsNames.FACEBOOK);
        else if (accountsMap.get(MonitorsNames.YAHOO) != null) {
            if (accountsMap.get(MonitorsNames.YAHOO).contains("@"))
                userMail = accountsMap.get(MonitorsNames.YAHOO);
            else
                userMail = accountsMap.get(MonitorsNames.YAHOO) + "@yahoo.com";
        }
        return userMail;
    }




    final void sendFeedbackAsync(String message, String email)
    {
        // Returns at once; the new thread runs FeedbackSendTask with this control, the message and
        // the email, and a failure to start it is ignored.
        Thread asyncSend = new Thread(new FeedbackSendTask(this, message, email));
        try
        {
            asyncSend.start();
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Null or empty input is rejected before matching; otherwise the whole text must match
     * Patterns.EMAIL_ADDRESS.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
