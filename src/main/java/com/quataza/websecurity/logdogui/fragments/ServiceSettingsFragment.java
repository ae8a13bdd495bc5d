/*
 * Shows the settings screen for one monitored account, whose key arrives in the fragment
 * arguments. onCreateView resolves that key to its monitor state and display title, reports the
 * screen to the UI listener, and wires three actions: back, re-enter password (which opens the web
 * login) and remove. Removal first asks for confirmation in a yes/no popup. It then asks
 * MonitorStateManager to remove the monitor while a progress dialog is up, and the asynchronous
 * callback either unwinds the stack or shows a reusable error dialog. accountId and accountName
 * are set in onCreateView and read by every later handler, so those handlers depend on the view
 * having been created.
 */
package com.quataza.websecurity.logdogui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class ServiceSettingsFragment extends BaseFragment {
    private IMonitorState monitorState;
    private MonitorKey accountId;
    private String accountName;
    /**
     * Kept in a field so the removal callback can dismiss it. It is set only when a removal
     * starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first removal failure and shown again with show() on any later failure.
     */
    private AlertDialog errorDialog;

    public ServiceSettingsFragment() {
    }

    /**
     * Passes the inputs through setArguments so they survive re-creation by the framework. The
     * account and re-enter password keys are read back in onCreateView.
     */
    static public ServiceSettingsFragment newInstance(MonitorKey accountId, boolean showReenterPasswordButton, boolean goToMainScreen) {
        ServiceSettingsFragment f = new ServiceSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("account_id", accountId);
        args.putBoolean("show_reenter_password", showReenterPasswordButton);
        args.putBoolean("go_to_main_screen", goToMainScreen);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.frag_service_settings, container, false);

        // The state lookup and title come first because the listener call and the header text both
        // use accountName.
        accountId = (MonitorKey)getArguments().getSerializable("account_id");
        monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);
        accountName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());

        UiContext.getInstance().getListener().onAccountSettingsShown(accountName);

        final TextView title = (TextView)view.findViewById(AppResources.Id.header_title);
        title.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
        // x_account_settings is used as a format pattern whose placeholder is filled with the
        // account's display title.
        title.setText(String.format(getString(AppResources.StringIds.x_account_settings), accountName));

        view.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to canPop, which pops this fragment unconditionally.
                canPop();
            }
        });

        TextView reenterPasswordName = (TextView)view.findViewById(AppResources.Id.name_re_enter_password);
        reenterPasswordName.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));

        view.findViewById(AppResources.Id.re_enter_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().onReenterPasswordClicked(accountName);
                // Opens the login screen without its settings button, so the user cannot loop from
                // there into another settings screen.
                openLogin();
            }
        });

        TextView removeName = (TextView)view.findViewById(AppResources.Id.settings_remove_name);
        removeName.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));

        view.findViewById(AppResources.Id.remove_from_quataza).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveConfirmation();
            }
        });

        // When the caller hides re-enter password, the row is detached from its parent rather than
        // hidden, so it takes no layout space. The click listener set above goes with it.
        if (!getArguments().getBoolean("show_reenter_password")) {
            View reenterPasswordView = view.findViewById(AppResources.Id.re_enter_password);
            ViewGroup parent = (ViewGroup)reenterPasswordView.getParent();
            parent.removeView(reenterPasswordView);
        }

        return view;
    }

    private void showRemoveConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Inflated with no parent because the dialog hosts it. Its child views are looked up after
        // show(), since the dialog uses this same instance.
        View view = getLayoutInflater().inflate(AppResources.Layout.quataza_system_popup_layout, null);
        builder.setView(view);
        // The popup is not cancelable, so only Yes or No closes it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();

        TextView title = (TextView)view.findViewById(AppResources.Id.system_popup_title);
        TextView text = (TextView)view.findViewById(AppResources.Id.system_popup_text);
        TextView positiveButton = (TextView)view.findViewById(AppResources.Id.system_popup_positive_button);
        TextView negativeButton = (TextView)view.findViewById(AppResources.Id.system_popup_negative_button);

        positiveButton.setText(getContext().getResources().getString(AppResources.StringIds.yes));
        negativeButton.setText(getContext().getResources().getString(AppResources.StringIds.no));

        title.setText(String.format(getResources().getString(AppResources.StringIds.remove_account_title), accountName));
        text.setText(getContext().getResources().getString(AppResources.StringIds.are_you_sure));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is dismissed before removal starts, so it does not stay up
                // behind the progress dialog.
                dialog.dismiss();
                removeAccount();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracked on every resume rather than only on creation, so coming back from the login
        // screen is counted again.
        UiContext.getInstance().getListener().trackScreen("account_settings", accountName);
    }

    @Override
    public boolean canPop() {
        popFragment();
        return true;
    }

    private void openLogin() {
        switchToFragment(WebLoginFragment.newInstance(accountId, false), false);
    }

    private void removeAccount() {
        // Shown with no title. The callback below dismisses it whatever the result.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(AppResources.StringIds.removing_account));

        MonitorStateManager.getInstance().removeMonitor(accountId, new CallbackTask.Callback() {
            @Override
            public void run(Object arg0, Exception exception) {
                // The callback's first argument carries the result code as an Integer. The outcome
                // is decided by that code alone, and the exception is only passed along.
                Integer code = (Integer)arg0;
                handleResult(code, exception);
            }

            public void handleResult(Integer code, Exception exception) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Code 0 means success and unwinds the stack with popToIndex(2). Any other code
                // shows the failure dialog.
                switch (code) {
                    case 0:
                        popToIndex(2, null);
                        break;

                    default:
                        showRemoveFailure();
                        break;
                }
            }
        });
    }

    private void showRemoveFailure() {
        // This runs from the removal callback, and dialogs have to be built and shown on the UI
        // thread, so the work is posted with runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDialog != null) {
                    errorDialog.show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    // setMessage and setPositiveButton get string resource ids here, which the
                    // builder resolves.
                    dialog.setMessage(AppResources.StringIds.removing_account_failed);

                    dialog.setPositiveButton(AppResources.StringIds.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Refers to the field, which show() assigns below before any click can
                            // arrive.
                            errorDialog.dismiss();
                        }
                    });
                    errorDialog = dialog.show();
                }
            }
        });
    }
}
