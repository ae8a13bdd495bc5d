/*
 * Shows the feedback form: a category picker filled from FeedbackHelper's categories, name, email
 * and message fields, and a submit button. On submit, the email is checked first, then the
 * category, then the message, and only the first failure shows its hint. When all pass, it
 * notifies the UiContext listener, picks a free or premium user type, shows a blocking spinner and
 * sends the form with a DebugInfoBuilder report. The send callback hides the spinner, then opens
 * FeedbackThankYouDialog or shows an error toast.
 */
package com.quataza.websecurity.logdogui.feedback;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataza.websecurity.logdogcommon.authorization.Authorization.ProgramType;
import com.quataza.websecurity.logdogcommon.feedback.FeedbackHelper;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class FeedbackFragment extends BaseFragment {

    private View rootView;
    /**
     * Built anew in each onCreateView. Only showProgressDialog and hideProgressDialog touch it. It
     * is non-cancelable, so the user cannot dismiss it while a send is in flight.
     */
    private ProgressDialog progressDialog;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getActivity().getResources().getString(AppResources.StringIds.progress_dialog_sending));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        rootView = inflater.inflate(AppResources.Layout.frag_feedback_screen, container, false);
        final LinearLayout subjectList = (LinearLayout) rootView.findViewById(AppResources.Id.subject_list);
        LinearLayout subjectLayout = (LinearLayout) rootView.findViewById(AppResources.Id.subject_layout);
        final TextView subject = (TextView) rootView.findViewById(AppResources.Id.subject);
        final EditText fullName = (EditText) rootView.findViewById(AppResources.Id.full_name);
        final EditText email = (EditText) rootView.findViewById(AppResources.Id.email);
        final EditText message = (EditText) rootView.findViewById(AppResources.Id.message);
        final TextView messageMustText = (TextView) rootView.findViewById(AppResources.Id.message_must_text);
        final TextView categoryMustText = (TextView) rootView.findViewById(AppResources.Id.category_must_text);
        final TextView emailMustText = (TextView) rootView.findViewById(AppResources.Id.email_must_text);
        Button submitButton = (Button) rootView.findViewById(AppResources.Id.submit_button);

        rootView.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        ((TextView) rootView.findViewById(AppResources.Id.header_title)).setText(getContext().getResources().getString(AppResources.StringIds.feedback_screen_header));

        // Prefills the email from the monitor state when one is known; otherwise the field keeps
        // its layout default. Turning the text black here matches what the email text watcher does
        // for non-empty input.
        String dynamicEmail = MonitorStateManager.getInstance().getUserEmail();
        if (!TextUtils.isEmpty(dynamicEmail)) {
            email.setTextColor(getResources().getColor(AppResources.Color2.text_black));
            email.setText(dynamicEmail);
        }

        // Tapping the category row only reveals the list. The item handlers in populateCategories
        // hide it again once a category is picked.
        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectList.setVisibility(View.VISIBLE);
            }
        });

        // The name field turns black on tap, so the layout's initial colour lasts only until the
        // first click.
        fullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullName.setTextColor(getResources().getColor(AppResources.Color2.text_black));
            }
        });

        // Keeps the email colour tied to its content: the hint colour while empty and black
        // otherwise, including after the prefill above.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){
                    email.setTextColor(getResources().getColor(AppResources.Color2.edit_hint));
                }else{
                    email.setTextColor(getResources().getColor(AppResources.Color2.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullNameString = fullName.getText().toString();
                String emailString = email.getText().toString();
                String messageString = message.getText().toString();
                String subjectString = subject.getText().toString();

                // All three hints are reset on every tap. Otherwise a hint from an earlier failure
                // would stay visible after the user corrects that field.
                categoryMustText.setVisibility(View.GONE);
                messageMustText.setVisibility(View.GONE);
                emailMustText.setVisibility(View.GONE);

                // Only one hint appears per tap. For example, an invalid email together with no
                // category shows just the email hint. A subject equal to the category hint string
                // counts as unchosen, the same as an empty one.
                if (!FeedbackHelper.isValidEmail(emailString)) {
                    emailMustText.setVisibility(View.VISIBLE);
                    emailMustText.setText(getResources().getString(AppResources.StringIds.illegal_address));
                } else if (TextUtils.isEmpty(subjectString) ||
                        TextUtils.equals(subjectString, getResources().getString(AppResources.StringIds.feedback_screen_category_hint))) {
                    categoryMustText.setVisibility(View.VISIBLE);
                    categoryMustText.setText(getResources().getString(AppResources.StringIds.forgot_category));
                } else if (TextUtils.isEmpty(messageString.trim())) {
                    messageMustText.setVisibility(View.VISIBLE);
                    messageMustText.setText(getResources().getString(AppResources.StringIds.forgot_review));
                } else {
                    // The listener is told before the send starts, so it fires even if the send
                    // later fails.
                    UiContext.getInstance().getListener().onFeedbackSent(subjectString);

                    // Only PAID_PROGRAM and PREMIUM_PROGRAM map to "premium". A null storage, a
                    // null program type or any other type stays "free".
                    String userType = "free";
                    ProgramType programType = UiContext.getInstance().getStorage() != null ?
                            UiContext.getInstance().getStorage().getProgramType() : null;

                    if (programType != null &&
                            (programType == ProgramType.PAID_PROGRAM || programType == ProgramType.PREMIUM_PROGRAM)) {
                        userType = "premium";
                    }

                    // The spinner is shown before the send begins, and both callback branches hide
                    // it.
                    showProgressDialog();
                    // DebugInfoBuilder.build() runs synchronously in this click handler, before
                    // the request is issued. "feedback" is a fixed value passed alongside the
                    // user's fields.
                    FeedbackHelper.sendFeedback(fullNameString, emailString, subjectString, messageString, "feedback", userType,
                            DebugInfoBuilder.build(), new CallbackTask.Callback<Boolean>() {

                                @Override
                                public void run(Boolean success, Exception exception) {
                                    handleResult(success, exception);
                                }

                                // Both branches dismiss the spinner first. Success shows the
                                // thank-you dialog through this fragment's fragment manager under
                                // a fixed tag. Failure shows a short toast using the application
                                // context.
                                public void handleResult(final Boolean success, final Exception exception) {
                                    if (success) {
                                        hideProgressDialog();
                                        FeedbackThankYouDialog.newInstance().show(FeedbackFragment.this.getFragmentManager(), "feedback_thank_you_dialog");
                                    } else {
                                        hideProgressDialog();
                                        Toast.makeText(getContext().getApplicationContext(), getResources().getString(AppResources.StringIds.feedback_screen_send_error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });

        // Categories are added on each view creation, after all listeners are wired. They fill the
        // list that the subject row reveals.
        populateCategories(subject, subjectList);

        return rootView;
    }

    /**
     * Called by the header back button as well as the fragment machinery. It notifies the listener
     * that feedback was closed, then pops, and returns true so the back is treated as handled.
     */
    @Override
    public boolean canPop() {
        UiContext.getInstance().getListener().onFeedbackClosed();
        popFragment();
        return true;
    }

    /**
     * Adds one bordered, two-line, vertically centred TextView per category, in the order
     * FeedbackHelper returns them. Picking one copies its text into the title, turns the title
     * black and collapses the list.
     */
    private void populateCategories(final TextView title, final LinearLayout container) {
        for (String category : FeedbackHelper.getFeedbackCategories()) {
            TextView categoryView = new TextView(getContext());
            categoryView.setText(category);
            categoryView.setPadding(30, 0, 0, 0);
            categoryView.setLines(2);
            categoryView.setTextSize(14);
            categoryView.setGravity(Gravity.CENTER_VERTICAL);
            categoryView.setTextColor(getResources().getColor(AppResources.Color2.text_black));
            categoryView.setBackgroundResource(AppResources.Drawable.textview_black_rectangle_border);

            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    title.setText(((TextView)v).getText());
                    title.setTextColor(getResources().getColor(AppResources.Color2.text_black));
                    container.setVisibility(View.GONE);
                }
            });

            container.addView(categoryView);

            // Layout params only exist after addView, so the margin is set afterwards. The cast
            // holds because the container is a LinearLayout. The -3 top margin pulls each item 3
            // pixels up over the previous item's border.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) categoryView.getLayoutParams();
            lp.setMargins(0, -3, 0, 0);
            categoryView.setLayoutParams(lp);
        }
    }

    /**
     * The isShowing guard makes a repeated show a no-op.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Guarded the same way, so hiding an already hidden dialog does nothing.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
