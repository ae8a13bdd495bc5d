package com.quataza.websecurity.logdogui;

import android.content.Context;

import com.quataza.websecurity.logdogcommon.CommonMarker;
import com.quataza.websecurity.logdogcommon.CommonTag;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.trainingperiod.TrainingPeriodObservable;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.localservice.SessionExpiryHandler;
import com.quataza.websecurity.logdogui.monitors.MonitorViewProvider;

/**
 * Holds the components the common UI library is initialized with. Set up
 * once through {@link #init} and read through {@link #getInstance()}.
 */
public class UiContext {

    /** Instance of the context package. */
    private static UiContext instance = null;

    /**
     * Initializes the context with all of the components required by the
     * library. Calls after the first one are ignored.
     */
    public static void
            init(Context context,
                 UiListener listener,
                 MonitorViewProvider resources,
                 Authorization storage,
                 CommonMarker commonService,
                 CommonTag commonSettings,
                 TrainingPeriodObservable preferences) {
        // Only the first init takes effect; later calls with different components are silently
        // dropped.
        if (instance == null) {
            instance =
                    new UiContext(context, listener, resources,
                            storage, commonService, commonSettings, preferences);
            // Expired sessions are reported for the whole process, not only while a screen shows.
            MonitorStateManager.getInstance().registerSessionExpiredListener(new SessionExpiryHandler());
        }
    }

    /**
     * Returns the singleton instance of the Ui Context.
     * @return instance of the context package.
     * @throws RuntimeException if {@link #init} has not been called.
     */
    public static UiContext getInstance() {
        // Any access before init fails fast instead of returning null components.
        if (instance == null) {
            throw new RuntimeException("Not initialized CommonUi");
        }
        return instance;
    }

    /**
     * This is set by init with no getter-side checks, so it may be null if init was given null.
     */
    private TrainingPeriodObservable preferences;

    /** The primary Android context. */
    private Context context;

    /** The listener for UI events. */
    private UiListener listener;

    /** The monitor view provider. */
    private MonitorViewProvider resources;

    /** The Authorization subservice. */
    private Authorization storage;

    /** The common service to reference. */
    private CommonMarker commonService;

    /** The common settings. */
    private CommonTag commonSettings;

    /**
     * Private constructor for the Ui context.
     */
    private
            UiContext(Context context,
                      UiListener listener,
                      MonitorViewProvider resources,
                      Authorization storage,
                      CommonMarker commonService,
                      CommonTag commonSettings,
                      TrainingPeriodObservable preferences) {
        // Fields are stored as passed; nothing here copies or validates them.
        this.commonSettings = commonSettings;
        this.context = context;
        this.listener = listener;
        this.resources = resources;
        this.storage = storage;
        this.commonService = commonService;
        this.preferences = preferences;
    }

    /**
     * Getter for the set primary android context.
     * @return context the context passed to {@link #init}.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Getter for the Authorization subservice.
     * @return the Authorization subservice.
     */
    public Authorization getStorage() {
        return storage;
    }

    /**
     * Getter for the set listener for UI events.
     * @return the UI listener.
     */
    public UiListener getListener() {
        return listener;
    }

    /**
     * Getter for the monitor view provider.
     * @return the monitor view provider.
     */
    public MonitorViewProvider getResources() {
        return resources;
    }

    public TrainingPeriodObservable getPreferences() {
        return preferences;
    }
}
