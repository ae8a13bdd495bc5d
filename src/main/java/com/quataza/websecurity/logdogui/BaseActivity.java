package com.quataza.websecurity.logdogui;

import android.support.v4.app.FragmentActivity;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;

/**
 * Base activity that hands itself to the shared {@link AppLocale} when it is
 * constructed.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * AppLocale is handed the activity from the constructor, before onCreate, so it runs ahead of
     * any layout inflation in subclasses.
     */
    public BaseActivity() {
        super();
        AppLocale.getInstance().applyLocale(this);
    }
}
