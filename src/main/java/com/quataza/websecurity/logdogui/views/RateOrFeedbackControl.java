/*
 * A rate-then-feedback panel. Picking a star rating reveals the buttons and switches the panel
 * into one of two modes. A rating above 4 offers to continue to the Play Store listing. A lower
 * rating shows email and feedback boxes and sends feedback after checking both. Each outcome is
 * reported both to UiContext's global listener and to the ChangesListener set through
 * setChangesListener. The last rating and the feedback box's focus state are kept in fields for
 * callers to read.
 */
package com.quataza.websecurity.logdogui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.feedback.FeedbackHelper;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.R;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.feedback.DebugInfoBuilder;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

public class RateOrFeedbackControl extends LinearLayout {

    /**
     * The click handlers call this without a null check, so it must be set before the user taps a
     * button. Only the rating callback tolerates null.
     */
    private ChangesListener changesListener;
    /**
     * Updated by the feedback box's focus listener and read through getIsEditTextInFocus.
     */
    private boolean editTextFocused = false;

    public RateOrFeedbackControl(Context context) {
        super(context);
        initViews();
    }

    public RateOrFeedbackControl(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews();
    }

    public RateOrFeedbackControl(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Passing this as root attaches the inflated layout directly to the control.
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.rate_or_feedback_control, this);

        final Typeface regularFont = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR);
        final Typeface boldFont = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD);

        final ImageView tapHand = (ImageView) v.findViewById(R.id.rate_tap_hand);

        final TextView headTitle = (TextView) v.findViewById(R.id.rate_head_question_title);
        final TextView subTitle = (TextView) v.findViewById(R.id.rate_sub_title);
        final EditText feedbackBox = (EditText) v.findViewById(R.id.rate_feedback_box);
        final EditText emailBox = (EditText) v.findViewById(R.id.rate_email_box);
        final LinearLayout buttonsLayout = (LinearLayout) v.findViewById(R.id.rate_buttons_linear_layout);
        final TextView sendOrRate = (TextView) v.findViewById(R.id.rate_send_feedback_or_continue);
        final TextView maybeLater = (TextView) v.findViewById(R.id.rate_maybe_later);
        final LinearLayout rateLinearEmail = (LinearLayout) v.findViewById(R.id.rate_linear_email);


        headTitle.setTypeface(boldFont);
        subTitle.setTypeface(regularFont);
        sendOrRate.setTypeface(regularFont);
        maybeLater.setTypeface(regularFont);
        // Maybe-later first notifies the global listener, then asks the ChangesListener to close.
        maybeLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getListener().onMaybeLater();
                changesListener.onAction(ChangesListener.Action.CLOSE);

            }
        });

        feedbackBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                // Losing focus hides the soft keyboard for that view's window.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    editTextFocused = false;
                }
                if (hasFocus) {
                    UiContext.getInstance().getListener().onFeedbackFocused();
                    editTextFocused = true;

                }
            }
        });

        final RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rating_bar_stars);
        // By RatingBar convention the layers are background (0), secondary progress (1) and
        // progress (2). Filled stars get the rate color and the background gets gray.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.rate_stars), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.text_gray), PorterDuff.Mode.SRC_ATOP);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float v, boolean b) {
                if (changesListener != null) {
                    changesListener.onRatingChanged(v);
                }
                // Stored so getRatingToMixPanel can return the latest value.
                rating = v;
                tapHand.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                // The cast truncates, so a rating of 3.5 is reported as 3.
                UiContext.getInstance().getListener().onRatingSelected((int) v);
                // Only ratings strictly above 4 take the rate path. A rating of 4.0 goes to the
                // feedback form.
                if(v > 4){
                    rateLinearEmail.setVisibility(View.GONE);
                    feedbackBox.setVisibility(View.GONE);
                    emailBox.setVisibility(View.GONE);
                    headTitle.setText(R.string.you_made_our_day);
                    subTitle.setText(R.string.please_share_text);
                    sendOrRate.setText(R.string.rate_continue);
                    // Each rating change replaces this click listener, so the most recent rating
                    // decides what the button does.
                    sendOrRate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UiContext.getInstance().getListener().onRateContinue();
                            String url = "market://details?id=" + QuataZaCommon.getInstance().getConfig().getAppId();
                            ViewUtils.openUrl(url, getContext());
                            changesListener.onAction(ChangesListener.Action.OPEN_PLAY_STORE);
                        }
                    });
                } else{
                    rateLinearEmail.setVisibility(View.VISIBLE);
                    // The email box is prefilled with the stored user email.
                    String email = MonitorStateManager.getInstance().getUserEmail();
                    emailBox.setText(email);
                    emailBox.setVisibility(View.VISIBLE);
                    headTitle.setText(R.string.sorry_to_hear_that);
                    subTitle.setText(R.string.please_tell_us_why_text);
                    feedbackBox.setVisibility(View.VISIBLE);
                    // Taking focus fires the focus listener above, which reports onFeedbackFocused
                    // and sets editTextFocused.
                    feedbackBox.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(feedbackBox, InputMethodManager.SHOW_IMPLICIT);
                    sendOrRate.setText(R.string.rate_send_feedback);
                    sendOrRate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The checks run in order: email first, then feedback that is not
                            // blank after trimming. At most one toast is shown per tap.
                            if(!FeedbackHelper.isValidEmail(emailBox.getText().toString())){
                                Toast.makeText(getContext(). getApplicationContext(),
                                        getResources().getString(R.string.illegal_address),
                                        Toast.LENGTH_SHORT).show();
                            }else if(TextUtils.isEmpty(feedbackBox.getText().toString().trim())) {
                                Toast.makeText(getContext(). getApplicationContext(),
                                        getResources().getString(R.string.forgot_review),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String planPrice;
                                // The program type is null when UiContext has no storage, which
                                // falls through to "free".
                                Authorization.ProgramType programType = UiContext.getInstance().getStorage() != null  ? UiContext.getInstance().getStorage().getProgramType() : null;
                                // Paid and premium programs are both labelled "premium". Every
                                // other type, or null, is labelled "free".
                                if((programType != null) && (programType == Authorization.ProgramType.PAID_PROGRAM ||programType == Authorization.ProgramType.PREMIUM_PROGRAM )) {
                                    planPrice = "premium" ;
                                }else {
                                    planPrice = "free";
                                }
                                UiContext.getInstance().getListener().onSendFeedback();
                                FeedbackHelper.sendFeedback("", emailBox.getText().toString(), "QuataZa Rate Feedback",
                                        feedbackBox.getText().toString(), "rate-feedback", planPrice, DebugInfoBuilder.build(), new CallbackTask.Callback() {
                                    @Override
                                    public void run(Object param, Exception error) {
                                        handleResult((Boolean) param, error);
                                    }

                                    public void handleResult(Boolean result, Exception exception) { }
                                });
                                // REVIEW is reported right after sendFeedback is called and does
                                // not depend on the callback's result.
                                changesListener.onAction(ChangesListener.Action.REVIEW);
                            }

                        }
                    });
                }

            }
        });
    }

    /**
     * Stays 0 until the user picks a rating.
     */
    private float rating = 0;

    public void setChangesListener(ChangesListener listener) {
        changesListener = listener;

    }

    /**
     * Returns the last rating chosen, or 0 if none was chosen.
     */
    public float getRatingToMixPanel() {
        return rating;
    }

    public boolean getIsEditTextInFocus() {
        return editTextFocused;
    }


}
