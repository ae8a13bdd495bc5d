package com.quataza.websecurity.logdogui.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.Country;
import com.quataza.websecurity.logdogui.fonts.CountryList;

import java.util.ArrayList;

/**
 * Card Protector enrolment: the user enters the name on the card, its country and postal code,
 * and the card is watched from then on.
 */
public class AddMonitorFragment extends BaseFragment {

    private View mainContent;
    private View progressLayout;
    private EditText nameField;
    private EditText zipField;
    private Spinner countrySpinner;
    private ArrayList<Country> countries;

    public static AddMonitorFragment newInstance() {
        AddMonitorFragment fragment = new AddMonitorFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.Layout.card_protector_add_monitor_layout, container, false);
        mainContent = rootView.findViewById(AppResources.Id.card_protector_add_monitor_main_content);
        progressLayout = rootView.findViewById(AppResources.Id.progress_bar_layout);
        ((TextView) progressLayout.findViewById(AppResources.Id.progress_bar_text)).setText(getResources().getString(AppResources.StringIds.loading));
        showProgress(false);

        ((TextView) rootView.findViewById(AppResources.Id.header_title)).setText(UiContext.getInstance().getResources().getTitle(Providers.CARD_GUARD));
        rootView.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        nameField = (EditText) rootView.findViewById(AppResources.Id.card_protector_add_monitor_name);
        zipField = (EditText) rootView.findViewById(AppResources.Id.card_protector_add_monitor_zip);
        countrySpinner = (Spinner) rootView.findViewById(AppResources.Id.card_protector_add_monitor_country);

        // The countries are listed by name, in the order of the country list (United States first).
        countries = CountryList.getAll();
        ArrayList<String> countryNames = new ArrayList<>();
        for (Country country : countries) {
            countryNames.add(country.getName());
        }
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        rootView.findViewById(AppResources.Id.card_protector_add_monitor_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        UiContext.getInstance().getListener().onWarning("open");
        return rootView;
    }

    /**
     * The name and the postal code are both needed: they are what the card is recognised by.
     */
    private void submit() {
        String name = nameField.getText().toString().trim();
        String zip = zipField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getResources().getString(AppResources.StringIds.card_protector_add_monitor_error_required));
            return;
        }
        if (TextUtils.isEmpty(zip)) {
            zipField.setError(getResources().getString(AppResources.StringIds.card_protector_add_monitor_error_required));
            return;
        }
        UiContext.getInstance().getListener().onWarning("submit");
        String countryIso = countries.get(countrySpinner.getSelectedItemPosition()).getCode();
        final Authorization.ProgramType programType = UiContext.getInstance().getStorage().getProgramType();

        showProgress(true);
        MonitorStateManager.getInstance().activateMonitor(Providers.CARD_GUARD, new CardProtectorData(name, countryIso, zip), null,
                new CallbackTask.Callback<Pair<Integer, MonitorKey>>() {
                    @Override
                    public void run(Pair<Integer, MonitorKey> result, Exception error) {
                        if (isUnavailable()) {
                            return;
                        }
                        showProgress(false);
                        // The same result codes as any activation: 0 added, 2 already added, 4 the
                        // account limit, 5 not authorized, anything else a general error.
                        int code = result != null ? result.first : 3;
                        if (code == 0) {
                            UiContext.getInstance().getResources().showDismissed(AddMonitorFragment.this, Providers.CARD_GUARD, result.second.getAccountId(), programType);
                        } else {
                            showErrorDialog(getResources().getString(code == 2 ? AppResources.StringIds.account_already_added
                                    : code == 4 ? AppResources.StringIds.account_reached_limit
                                    : code == 5 ? AppResources.StringIds.account_plus_not_authorized
                                    : AppResources.StringIds.account_added_general_error));
                        }
                    }
                });
    }

    private void showProgress(boolean inProgress) {
        progressLayout.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        mainContent.setVisibility(inProgress ? View.GONE : View.VISIBLE);
    }

    private void showErrorDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(AppResources.StringIds.account_already_added_title))
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(AppResources.StringIds.ok, null)
                .show();
    }

    @Override
    public boolean canPop() {
        UiContext.getInstance().getListener().onWarning("back");
        popFragment();
        return true;
    }
}
