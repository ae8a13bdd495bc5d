/*
 * Manages the app's chosen language. A single instance, built by init from a default and the
 * supported locale keys, stores the choice as a "lang_COUNTRY" string in AppLocalePrefs. It
 * applies that choice as the JVM default, as activity override configurations and as wrapped
 * contexts. Each save also posts the choice to the backend in the background when a user is signed
 * in, and a 200 reply clears the "is_locale_changed" flag. getInstance throws until init has run.
 */
package com.quataza.websecurity.logdogcommon.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.request.locale.LocaleRequest;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppLocale {

    /**
     * Display names for known keys; a supported key that is not listed here maps to a null name.
     */
    private static Map<String, String> LOCALE_NAMES = new HashMap<String, String>() {{
        put("en_us", "English (United States)");
        put("pt_BR", "Portugu\u00eas (Brasil)");
        put("de_DE", "Deutsch (Germany)");
        put("ru_RU", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439 (Russian)");
        put("es_ES", "Espa\u00f1ol (Spanish)");
        put("iw_IL", "\u05e2\u05d1\u05e8\u05d9\u05ea (Hebrew)");
    }};

    private static AppLocale instance = null;
    private AppLocalePrefs prefs = new AppLocalePrefs();
    /**
     * Supported keys mapped to names. Being a HashMap, it yields keys and names in hash order
     * rather than init order, but both arrays walk the same unmodified map, so index i in each
     * refers to the same entry.
     */
    private Map<String, String> localeKeys = new HashMap<>();

    public static AppLocale init(String defaultLocale, String... supportedLocales) {
        if (instance == null) {
            instance = new AppLocale(defaultLocale, supportedLocales);
        }
        return instance;
    }

    public static AppLocale getInstance() {
        if (instance == null) {
            throw new RuntimeException("Not initialized AppLocale");
        }
        return instance;
    }

    /**
     * The saved choice is not checked against the supported keys.
     */
    private AppLocale(String defaultLocale, String... supportedLocales) {
        for (String key : supportedLocales) {
            localeKeys.put(key, LOCALE_NAMES.get(key));
        }
        loadLocalePreference(defaultLocale);
    }

    /**
     * Only an empty or missing choice is replaced by the default, which also starts a server sync;
     * the configuration update runs in every case.
     */
    private void loadLocalePreference(String defaultLocale) {
        String localePref = prefs.getPrefString("user_locale");
        if (localePref == null || localePref.isEmpty()) {
            saveLocale(defaultLocale);
        }
        updateConfiguration(QuataZaCommon.getInstance().getConfig().getContext().getResources().getConfiguration());
    }

    public void syncLocaleWithServer() {
        // Skipped when no user is signed in, so nothing is sent before login.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {

            CallbackTask.Callback<Integer> callback = new CallbackTask.Callback<Integer>() {
                public void run(Integer result, Exception e) {
                    onResult(result, e);
                }

                public void onResult(Integer result, Exception e) {
                    if (result == 200) {
                        setLocaleChanged(false);
                    }
                }
            };

            CallbackTask<Integer> task = new CallbackTask<Integer>(callback) {

                @Override
                protected Pair<Integer, Exception> doInBackground(Void... params) {
                    getSavedLocale();
                    // The stored choice is read on the worker thread, so the request carries
                    // whatever was saved last.
                    LocaleRequest localeRequest = new LocaleRequest(getSavedLocale());
                    localeRequest.call();
                    return new Pair<Integer, Exception>(localeRequest.getResultCode(), null);
                }
            };
            task.execute();
        }
    }

    public String getSavedLocale() {
        return prefs.getPrefString("user_locale");
    }

    public void saveLocale(String locale) {
        // save to prefs
        prefs.setPrefString("user_locale", locale);
        // notify server about changed language
        syncLocaleWithServer();
    }

    /**
     * The index counts into getLocaleKeys, the same order that getSelectedIndex uses; an index
     * outside that array throws ArrayIndexOutOfBoundsException.
     */
    public void setLocaleByIndex(int index) {
        prefs.setPrefString("user_locale", getLocaleKeys()[index]);
        // notify server about changed language
        syncLocaleWithServer();
    }

    /**
     * Overrides the activity's configuration on API 17 and up; below that, this method only
     * changes the JVM default and updateConfiguration handles resources.
     * applyOverrideConfiguration must run before the wrapper's resources are first used.
     */
    public void applyLocale(ContextThemeWrapper contextThemeWrapper) {
        Locale currentLocale = getCurrentLocale();
        setDefaultLocale(currentLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && currentLocale != null) {
            Configuration configuration = new Configuration();
            // API 24 and up take a LocaleList; earlier levels take a single Locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(currentLocale));
            } else {
                configuration.setLocale(currentLocale);
            }
            contextThemeWrapper.applyOverrideConfiguration(configuration);
        }
    }

    private void setDefaultLocale(Locale currentLocale) {
        if (currentLocale != null) {
            Locale.setDefault(currentLocale);
        }
    }

    /**
     * Copies the existing configuration so that only the locale differs, then returns a new
     * context whose resources use it.
     */
    public Context wrapContext(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Configuration configuration = new Configuration(config);

        Locale currentLocale = getCurrentLocale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(currentLocale));
        } else {
            configuration.setLocale(currentLocale);
        }
        configuration.setLocale(getCurrentLocale());
        return context.createConfigurationContext(configuration);
    }

    public void updateConfiguration(Configuration config) {
        Locale currentLocale = getCurrentLocale();
        setDefaultLocale(currentLocale);

        // The legacy Resources.updateConfiguration path is taken only below API 17, where override
        // configurations are unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && currentLocale != null) {
            Configuration conf = new Configuration(config);
            conf.locale = currentLocale;
            Context context = QuataZaCommon.getInstance().getConfig().getContext();
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            resources.updateConfiguration(conf, dm);
        }
    }

    /**
     * Splits on underscore, so "pt_BR" gives Locale("pt","BR"). A value without exactly two parts,
     * such as "en", falls back to the JVM default.
     */
    public Locale getCurrentLocale() {
        String[] parts = prefs.getPrefString("user_locale").split("_");
        Locale currentLocale;
        if (parts.length == 2) {
            currentLocale = new Locale(parts[0], parts[1]);
        } else {
            currentLocale = Locale.getDefault();
        }
        return currentLocale;
    }

    public String[] getLocaleKeys() {
        return localeKeys.keySet().toArray(new String[localeKeys.size()]);
    }

    public String[] getLocaleNames() {
        return localeKeys.values().toArray(new String[localeKeys.size()]);
    }

    public int getSelectedIndex() {
        // Falls back to the first key when the saved choice is not a supported key.
        int selectedIndex = Arrays.asList(getLocaleKeys()).indexOf(getSavedLocale());
        if (selectedIndex == -1) selectedIndex = 0;

        return selectedIndex;
    }

    /**
     * Within this class only the sync callback calls this, passing false after a 200 reply.
     */
    public void setLocaleChanged(boolean state) {
        prefs.setPrefBoolean("is_locale_changed", state);
    }

    public boolean isLocaleChanged() {
        return prefs.getPrefBoolean("is_locale_changed");
    }
}
