package com.quataza.websecurity.logdogui.databreach;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.DataBreachData;
import com.quataza.websecurity.logdogmonitorstate.DataBreachMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorActivationData;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.PermissionHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This fragment lets the user add new data breach monitors by email address
 * and remove already activated ones.
 */
public class AddDataBreachMonitorFragment extends BaseFragment {

    private View mainContentView;
    private RelativeLayout progressBarLayout;
    private View rootView;
    private LayoutInflater layoutInflater;
    private LinearLayout activatedMonitorsLayout;
    private ArrayList<MonitorKey> removedMonitors;
    private TextView activatedMonitorsTitle;
    private TextView submitButton;
    private LinearLayout newMonitorLayout;
    private View.OnFocusChangeListener focusChangeListener;

    public static AddDataBreachMonitorFragment newInstance() {
        AddDataBreachMonitorFragment fragment = new AddDataBreachMonitorFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called when the view is created. This method will inflate the Data Breach
     * Add Monitor layout.
     * @return A reference to the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.data_breach_add_monitor_layout, container, false);

        // Save references to UI objects to be removed and viewed upon interaction.
        mainContentView = rootView.findViewById(AppResources.Id.data_breach_add_monitor_main_content);
        activatedMonitorsLayout = (LinearLayout) rootView.findViewById(AppResources.Id.data_breach_add_monitor_activated_monitors_layout);
        newMonitorLayout = (LinearLayout) rootView.findViewById(AppResources.Id.data_breach_add_monitor_new_monitor_layout);
        activatedMonitorsTitle = (TextView) rootView.findViewById(AppResources.Id.data_breach_add_monitor_activated_monitors_title);
        submitButton = (TextView) rootView.findViewById(AppResources.Id.data_breach_add_monitor_submit_button);
        // Setup the progress bar for while the user's monitors are activating.
        progressBarLayout = (RelativeLayout) rootView.findViewById(AppResources.Id.progress_bar_layout);
        TextView progressBarText = (TextView) progressBarLayout.findViewById(AppResources.Id.progress_bar_text);
        progressBarText.setText(getResources().getString(AppResources.StringIds.loading));
        hideProgress();

        // Initialize the removed monitors ArrayList.
        removedMonitors = new ArrayList<>();
        layoutInflater = LayoutInflater.from(getContext());

        // Setup the focus change listener for the email entry layouts.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppCompatEditText editText = (AppCompatEditText) v;

                // If the user just clicked off this email entry layout, validate the entered email.
                if (!hasFocus) {
                    // Hide keyboard, marks we are done editing.
                    attachLayoutListener(v);
                    // The EditText is assumed to sit two levels below its TextInputLayout; a
                    // change to the email item layout breaks this cast.
                    if(validateEntry((TextInputLayout) editText.getParent().getParent())) {
                        // Add a new empty email entry for the user to click the next time they
                        // would like to add a new email.
                        addEmailEntry();
                    }
                }
            }
        };

        // Setup the header.
        setupHeader();
        // Setup the submit button.
        setupSubmitButton();
        // Populate the already active data breach monitors.
        populateActivatedMonitors();


        return rootView;
    }

    /**
     * This method will populate our layout with the currently activated breach monitors.
     */
    private void populateActivatedMonitors() {
        ArrayList<IMonitorState> dataBreachMonitors = MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.DATA_BREACHES);
        ArrayList<String> alreadyAddedEmails = new ArrayList<>();

        // Make the activated monitors title only visible if we have instances to display.
        activatedMonitorsTitle.setVisibility(dataBreachMonitors.size() == 0 ? View.GONE : View.VISIBLE);

        // Loop over all activated data breach monitors.
        for (IMonitorState monitorState : dataBreachMonitors) {
            DataBreachMonitorState dbms = (DataBreachMonitorState)monitorState;
            // Track which emails we have already added.
            alreadyAddedEmails.add(dbms.getMonitorEmail());

            // Inflate an activated monitor layout.
            RelativeLayout frameLayout = (RelativeLayout) layoutInflater.inflate(AppResources.Layout.data_breach_add_monitor_activated_item, null);

            // Set the title of the layout to the email address.
            TextView monitorTitle = (TextView) frameLayout.findViewById(AppResources.Id.data_breach_add_monitor_activated_monitors_title);
            monitorTitle.setText(dbms.getMonitorEmail());

            // Setup the remove button.
            View removeView = frameLayout.findViewById(AppResources.Id.data_breach_add_monitor_remove_item);
            // Set the removed monitor reference as the tag of the remove view.
            removeView.setTag(monitorState);
            // OnClick set remove the UI layout and add the monitor to our list of monitors to remove from the database.
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IMonitorState removedMonitorState = (IMonitorState)view.getTag();
                    // Removal is only recorded here; nothing is deleted until submit runs
                    // saveMonitors.
                    removedMonitors.add(new MonitorKey(removedMonitorState.getMonitorStateName(), removedMonitorState.getMonitorStateAccountId()));
                    activatedMonitorsLayout.removeView((View)view.getParent());

                    // The title hides once the last activated row is gone, matching the check used
                    // when the list is first built.
                    if(activatedMonitorsLayout.getChildCount() == 0) {
                        activatedMonitorsTitle.setVisibility(View.GONE);
                    }

                    // We removed a layout, there is now room for one additional email layout to be added.
                    // addEmailEntry will only add an entry if there is room for one more entry.
                    addEmailEntry();
                }
            });
            activatedMonitorsLayout.addView(frameLayout);
        }

        // Add an entry for every known email that has no data breach monitor yet.
        for(String alreadyActiveEmail : MonitorStateManager.getInstance().getAllEmailsList()) {
            // Emails already shown as activated rows are skipped, so each known address appears
            // once, either as a row or as a prefilled entry.
            if (!alreadyAddedEmails.contains(alreadyActiveEmail)) {
                // Prefilled entries go through addEmailEntry, so past the cap of five the
                // remaining known emails are silently not shown.
                TextInputLayout activeEmail = addEmailEntry();
                if(activeEmail != null) {
                    activeEmail.getEditText().setText(alreadyActiveEmail);
                }
            }
        }

        if(dataBreachMonitors.size() == 0) {
            submitButton.setText(getContext().getResources().getString(AppResources.StringIds.data_breach_add_monitor_submit_button_no_monitors));
        }else {
            submitButton.setText(getContext().getResources().getString(AppResources.StringIds.data_breach_add_monitor_submit_button_with_monitors));
        }

        // Add one empty email layout for the user to type into and click to add a new email layout.
        addEmailEntry();
    }

    /**
     * This method will setup the header layout and define its callback.
     */
    private void setupHeader() {
        TextView headerTitle = (TextView) rootView.findViewById(AppResources.Id.header_title);
        headerTitle.setText(UiContext.getInstance().getResources().getTitle(Providers.DATA_BREACHES));

        View viewBackArrow = rootView.findViewById(AppResources.Id.header_back);
        viewBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });
    }

    /**
     * This method will setup the submit button.
     */
    private void setupSubmitButton() {
        TextView submitButton = (TextView) rootView.findViewById(AppResources.Id.data_breach_add_monitor_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove any empty email entries.
                removeEmptyEntries();
                // Validate any remaining entries. If there are no email entries at this point this
                // for loop will do nothing and we'll just jump right into the saveMonitors call
                // which will present an error dialog.
                for(int i = 0; i < newMonitorLayout.getChildCount(); i++) {
                    TextInputLayout textInputLayout = (TextInputLayout) newMonitorLayout.getChildAt(i);
                    // Validation stops at the first bad entry and leaves its error shown; nothing
                    // is saved.
                    if(!validateEntry(textInputLayout)) {
                        // Validation failed (already had an error set).
                        return;
                    }
                }
                // Validation passed. Save the monitors.
                saveMonitors();
            }
        });
    }

    /**
     * This method will activate any new data breach monitors and remove the previously
     * removed monitors.
     */
    private void saveMonitors() {
        // Hide keyboard, marks we are done editing.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // ArrayList of MonitorActivationData to hold data breach monitors we will activate.
        final ArrayList<MonitorActivationData> monitorsToActivate = new ArrayList<>();

        // Add each new email entry (that isn't empty) to be activated
        // in a new MonitorActivationData holding only the email value.
        for(int i = 0; i < newMonitorLayout.getChildCount(); i++) {
            TextInputLayout textInputLayout = (TextInputLayout) newMonitorLayout.getChildAt(i);
            // Blank entries are skipped here too, as the focus path can leave an empty field in
            // place.
            if(!TextUtils.isEmpty(textInputLayout.getEditText().getText())) {
                DataBreachData data = new DataBreachData(textInputLayout.getEditText().getText().toString());
                monitorsToActivate.add(new MonitorActivationData(Providers.DATA_BREACHES, data, null));
            }
        }

        // Check if there is nothing to do.
        if(monitorsToActivate.size() == 0 && removedMonitors.size() == 0) {
            showErrorDialog(getContext().getResources().getString(AppResources.StringIds.data_breach_add_monitor_pressed_submit_nothing_changed));
        }else {
            // Make the submit button invisible and show the loading animation.
            submitButton.setVisibility(View.GONE);
            showProgress();

            // Remember the program the user is using.
            final Authorization.ProgramType programType = UiContext.getInstance().getStorage().getProgramType();

            // First remove the data breach monitors.
            MonitorStateManager.getInstance().removeMultipleMonitors(removedMonitors, new CallbackTask.Callback() {
                @Override
                public void run(Object result, Exception exception) {
                    // Removal has completed, now activate the new monitors.
                    final ArrayList<Integer> idsToRemove = (ArrayList<Integer>)result;
                    MonitorStateManager.getInstance().activateMultipleMonitors(monitorsToActivate, new CallbackTask.Callback() {
                        @Override
                        public void run(Object result, Exception exception) {
                            // Activation has now completed, we no longer need to hide the
                            // submit button and can unhide it.
                            submitButton.setVisibility(View.VISIBLE);
                            hideProgress();

                            // Request the fine location permission if needed, then report the changed monitors.
                            PermissionHelper.requestIfMissing(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                            UiContext.getInstance().getResources().showDismissed(AddDataBreachMonitorFragment.this, Providers.DATA_BREACHES, "", programType);
                        }
                    });
                }
            });
        }
    }

    /**
     * This method will hide the progress bar.
     */
    private void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
        mainContentView.setVisibility(View.VISIBLE);
    }

    /**
     * This method will make the progress bar visible.
     */
    private void showProgress() {
        progressBarLayout.setVisibility(View.VISIBLE);
        mainContentView.setVisibility(View.GONE);
    }

    /**
     * @param target
     * @return (true|false) Whether the passed in string is a valid email address.
     */
    private boolean isValidEmail(String target) {
        // The length check makes an empty string invalid before the pattern runs.
        return target.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * This method will validate the passed in TextInputLayout. If the email address field
     * is not valid then an error is set with the text "email not valid."
     * @param textInputLayout The TextInputLayout to validate.
     * @return (true|false) Whether the email address is valid.
     */
    private boolean validateEntry(TextInputLayout textInputLayout) {
        // Extract the entered email address.
        String email = textInputLayout.getEditText().getText().toString();

        // Check if it is valid.
        if(!TextUtils.isEmpty(email) && isValidEmail(email.trim())) {
            // Loop through all other entered email addresses to check if an email was entered twice.
            for(int i = 0; i < newMonitorLayout.getChildCount(); i++) {
                TextInputLayout tempTextInputLayout = (TextInputLayout) newMonitorLayout.getChildAt(i);
                // The reference check skips the entry itself, so one field never counts as its own
                // duplicate.
                if(tempTextInputLayout != textInputLayout && TextUtils.equals(tempTextInputLayout.getEditText().getText(), textInputLayout.getEditText().getText())) {
                    // Email has been entered twice, set the error accordingly.
                    textInputLayout.setError(getContext().getResources().getString(AppResources.StringIds.data_breach_add_monitor_error_email_already_entered));
                    textInputLayout.setErrorEnabled(true);
                    return false;
                }
            }

            // Loop through all active monitors to check if this email is already active.
            for(int i = 0; i < activatedMonitorsLayout.getChildCount(); i++) {
                // If this is true then we have entered a new email address that is already activated.
                RelativeLayout relativeLayout = (RelativeLayout) activatedMonitorsLayout.getChildAt(i);
                TextView title = (TextView) relativeLayout.findViewById(AppResources.Id.data_breach_add_monitor_activated_monitors_title);
                // Comparison is exact and case-sensitive, so an address differing only in case
                // passes this check.
                if(TextUtils.equals(title.getText(), email)) {
                    // Email address has already been activated, set the error accordingly.
                    textInputLayout.setError(getContext().getResources().getString(AppResources.StringIds.data_breach_add_monitor_error_email_already_entered));
                    textInputLayout.setErrorEnabled(true);
                    return false;
                }
            }

            // Passed all checks, clear any errors and return true.
            textInputLayout.setError("");
            textInputLayout.setErrorEnabled(false);
            return true;
        }

        // Email is not valid, set the error accordingly.
        textInputLayout.setError(getContext().getResources().getString(AppResources.StringIds.data_breach_add_monitor_error_email_not_valid));
        textInputLayout.setErrorEnabled(true);
        return false;
    }

    /**
     * This method will add a new email entry TextInputLayout to the UI. However, if the user
     * has no activated monitors or TextInputLayouts entered, this method will set the error
     * text of the new email entry to the text explaining that at least one email address is required.
     * @return A new editable TextInputLayout, or null if the maximum number of entries is reached.
     */
    private TextInputLayout addEmailEntry() {
        TextInputLayout userEnteredEmail = null;
        // Remove any email entries that the user has left empty.
        removeEmptyEntries();
        // Check if the user has already entered 5 email addresses.
        boolean addingIllegal = activatedMonitorsLayout.getChildCount() + newMonitorLayout.getChildCount() >= 5;

        // If the number of entered monitors isn't exceeding our max (5).
        if(!addingIllegal) {
            // Inflate a new TextInputLayout for the user to enter one email address.
            userEnteredEmail = (TextInputLayout) layoutInflater.inflate(AppResources.Layout.data_breach_add_monitor_email_item, null);
            // If no active or entered emails exist (we are on our first entered email address).
            if (activatedMonitorsLayout.getChildCount() == 0 && newMonitorLayout.getChildCount() == 0) {
                // Set the error text to tell the user they need to add at least one email address.
                userEnteredEmail.setError(getContext().getResources().getString(AppResources.StringIds.data_breach_add_monitor_error_no_active));
                userEnteredEmail.setErrorEnabled(true);
            } else {
                // Clear any errors that the TextInputLayout may already have.
                userEnteredEmail.setError("");
                userEnteredEmail.setErrorEnabled(false);
            }

            // Add our focus listener that will determine if the user has clicked out of an entered email's focus.
            userEnteredEmail.getEditText().setOnFocusChangeListener(focusChangeListener);
            // Add the entered email address to the new entries layout.
            newMonitorLayout.addView(userEnteredEmail);
        }

        // Null means the cap was reached; callers that prefill text must check for it.
        return userEnteredEmail;
    }

    /**
     * This method will loop through all the email entries in the newMonitorLayout and remove
     * any that are null or empty.
     */
    private void removeEmptyEntries() {
        // Views are collected first and removed afterward, since removing during the index loop
        // would shift the children and skip some.
        Set<View> setToRemove = new HashSet();

        // Loop through the children of the newMonitorLayout.
        for(int i = 0; i < newMonitorLayout.getChildCount(); i++) {
            // If the email is empty or null then mark it for removal (the layout must not be modified while iterating over it).
            TextInputLayout textInputLayout = (TextInputLayout)newMonitorLayout.getChildAt(i);
            if(TextUtils.isEmpty(textInputLayout.getEditText().getText())) {
                setToRemove.add(textInputLayout);
            }
        }

        // Go through the marked items and remove them.
        for(View view : setToRemove) {
            newMonitorLayout.removeView(view);
        }
    }

    /**
     * This method hides the soft keyboard shown for the passed in view.
     * @param view The view whose window token is used to hide the keyboard.
     */
    public void attachLayoutListener(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * This method will display a dialog with the passed in message
     * @param message The message to display to the user.
     */
    private void showErrorDialog(String message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getActivity().getResources().getString(AppResources.StringIds.account_already_added_title));
        alert.setMessage(message);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        // Dismissing adds a new entry because the submit path removed every blank field before
        // reaching this dialog.
        alert.setPositiveButton(AppResources.StringIds.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                addEmailEntry();
            }
        });
        alert.show();
    }

    /**
     * Pops this fragment from the stack.
     * @return Whether we can pop the current fragment.
     */
    @Override
    public boolean canPop() {
        // Pop the fragment from the stack.
        popFragment();
        return true;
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
