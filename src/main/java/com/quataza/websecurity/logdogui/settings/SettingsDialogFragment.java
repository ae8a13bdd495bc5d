/*
 * Builds a borderless settings dialog with three controls, and each control writes its new value
 * to its own store the moment it changes, so closing the dialog needs no save step. The feedback
 * checkbox keeps a boolean in AppSettingsPreferences, the secure-icon checkbox goes through
 * StatusBarNotifications, and the language spinner drives AppLocale through onItemSelected. Each
 * control is set from its store before its listener is attached, so filling in the starting state
 * writes nothing back. The UiContext listener is told when the dialog's view is created and when
 * the locale changes.
 */
package com.quataza.websecurity.logdogui.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.notifications.StatusBarNotifications;

/**
 * This class represents our app settings that the user can control. Currently the following
 * are supported:
 *  * Enable the program to contact the user to provide feedback.
 *  * Hide the secure icon.
 *  * Language.
 *
 */
public class SettingsDialogFragment extends BaseDialogFragment implements AdapterView.OnItemSelectedListener {
    public static SettingsDialogFragment newInstance() {
        return new SettingsDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs on every view creation, so a dialog whose view is rebuilt reports the opening
        // again.
        UiContext.getInstance().getListener().onSettingsOpened();

        // This call comes before the inflated view is returned to the dialog, because window
        // features must be requested before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the layout's own drawing shows around the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The same regular-weight typeface is applied to the five text views below.
        Typeface regTypeface = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR);

        View view = inflater.inflate(AppResources.Layout.app_settings_layout, container, false);

        CheckBox contactForFeedbackCheckBox = (CheckBox) view.findViewById(AppResources.Id.contact_for_feedback_checkbox);
        CheckBox secureIconCheckbox = (CheckBox) view.findViewById(AppResources.Id.settings_secure_icon_checkbox);
        TextView closeButton = (TextView) view.findViewById(AppResources.Id.settings_close_button);

        TextView title = (TextView) view.findViewById(AppResources.Id.app_settings_title);
        TextView content1 = (TextView) view.findViewById(AppResources.Id.settings_improve_app_text);
        TextView content2 = (TextView) view.findViewById(AppResources.Id.settings_secure_icon_text);
        TextView languageField = (TextView) view.findViewById(AppResources.Id.app_settings_language_field);

        closeButton.setTypeface(regTypeface);
        title.setTypeface(regTypeface);
        content1.setTypeface(regTypeface);
        content2.setTypeface(regTypeface);
        languageField.setTypeface(regTypeface);

        AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences();
        // The box is checked from the stored value before its listener exists, so this line does
        // not trigger a write.
        contactForFeedbackCheckBox.setChecked(appSettingsPreferences.getPrefBoolean("contact_for_feedback"));
        // Setup Settings checkbox
        contactForFeedbackCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A fresh instance is built for every change, and it is given the same fixed store
                // name as the one used above.
                AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences();
                appSettingsPreferences.setPrefBoolean("contact_for_feedback", isChecked);
            }
        });

        // A config flag decides whether the read-more link is shown, and a click handler is only
        // set when the link is visible.
        if (QuataZaCommon.getInstance().getConfig().isReadMoreHidden()) {
            view.findViewById(AppResources.Id.read_more_settings).setVisibility(View.GONE);
        } else {
            view.findViewById(AppResources.Id.read_more_settings).setVisibility(View.VISIBLE);
            TextView readMore = (TextView) view.findViewById(AppResources.Id.read_more_settings);
            readMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.openUrl("https://vendor.example/blog/help-us-improve/", SettingsDialogFragment.this.getActivity());
                }
            });
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // If the status bar icon is hidden set the checkbox accordingly.
        secureIconCheckbox.setChecked(StatusBarNotifications.isStatusBarNotificationHidden());

        // The new checked state is passed with the context to StatusBarNotifications as soon as it
        // changes.
        secureIconCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enable or disable status bar notifications accordingly.
                StatusBarNotifications.setStatusBarNotificationEnabled(getContext(), isChecked);
            }
        });

        // With zero or one locale name there is nothing to choose, so the whole language row is
        // hidden; for example, a length of 1 hides it.
        if (AppLocale.getInstance().getLocaleNames().length <= 1) {
            View linear = view.findViewById(AppResources.Id.app_settings_language_linear);
            linear.setVisibility(View.GONE);
        } else {
            View linear = view.findViewById(AppResources.Id.app_settings_language_linear);
            linear.setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner) view.findViewById(AppResources.Id.locale_spinner);

            // The adapter lists getLocaleNames in order, so a spinner position is the same index
            // that getSelectedIndex and setLocaleByIndex use.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                    AppResources.Layout.language_spinner_item,
                    AppLocale.getInstance().getLocaleNames());
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

            // The selection is set without animation before the listener is attached, and any
            // later report of this same item is ignored by the index check in onItemSelected.
            spinner.setSelection(AppLocale.getInstance().getSelectedIndex(), false);
            spinner.setOnItemSelectedListener(this);
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a real change does anything; for example, with index 0 saved and position 2 picked,
        // the locale becomes index 2, is flagged as changed, and the saved locale is sent to the
        // listener.
        if (AppLocale.getInstance().getSelectedIndex() != position) {
            AppLocale.getInstance().setLocaleByIndex(position);
            AppLocale.getInstance().setLocaleChanged(true);
            UiContext.getInstance().getListener().onLocaleChanged(AppLocale.getInstance().getSavedLocale());

            // Nothing in this class redraws the screen, so the toast asks the user to restart the
            // app for the new language to show.
            Toast.makeText(getActivity(), AppResources.StringIds.toast_restart_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the selection is cleared, the current locale is left as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
