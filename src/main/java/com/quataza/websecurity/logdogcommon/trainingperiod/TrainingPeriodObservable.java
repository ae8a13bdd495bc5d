package com.quataza.websecurity.logdogcommon.trainingperiod;

/**
 * Training period manager interface
 */
public interface TrainingPeriodObservable {

    /**
     * Add a new listener, unless it was already added.
     * @param listener the listener
     */
    void addListener(TrainingPeriodListener listener);

    /**
     * Remove a listener.
     * @param listener the listener
     */
    void removeListener(TrainingPeriodListener listener);
}
