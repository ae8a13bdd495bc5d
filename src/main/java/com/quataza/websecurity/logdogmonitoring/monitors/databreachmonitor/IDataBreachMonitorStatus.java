package com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;

/**
 * Provides access to the status of a data-breach monitor.
 */
public interface IDataBreachMonitorStatus extends IMonitorStatus {

    /**
     * Gson writes and reads each constant by its SerializedName text, so renaming a constant
     * leaves stored JSON readable, while changing a SerializedName string breaks it.
     */
    enum AcquireDataStatus {
        /** No error acquiring data */
        @SerializedName("${no_error}")
        NO_ERROR,
        /** Though there was an error, there was some data that was successfully acquired */
        @SerializedName("${partial_success}")
        PARTIAL_SUCCESS,
        /** There was an error acquiring data */
        @SerializedName("${fail}")
        FAIL
    }

    /**
     * Marker type for the values passed to listeners. It declares nothing of its own, so it
     * carries the same getters as the status.
     */
    interface IDataBreachStatusValues extends IDataBreachMonitorStatus {
    }


    /**
     * @return the status of the last <code>acquireData</code> execution.
     */
    AcquireDataStatus getAcquiringDataStatus();


    /**
     * @return the time (in milli seconds) that the last execution of the <code>acquireData</code> method
     * finished.
     */
    long getLastAcquiringDataTime();


    /**
     * @return the number of times that <code>acquireData()</code> failed in the monitor's recent history.
     */
    int getFailedAcquireDataCount();

}
