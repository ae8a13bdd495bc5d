package com.quataza.websecurity.logdogcommon.trainingperiod;

/**
 * TrainingPeriod listener interface
 */
public interface TrainingPeriodListener {

    /**
     * This will be called whenever the manager's backing data has changed, and all clients listening need
     * to re-evaluate their assist state.
     */
    void onTrainingPeriodChanged();
}
