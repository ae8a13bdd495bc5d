package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;

/**
 * Provides access to the status of a monitor.
 */
public interface IDeviceMonitorStatus extends IMonitorStatus {
    /**
     * PROTECTED and NOT_PROTECTED are extra constants on top of the data-breach set. The
     * SerializedName strings must stay stable for stored JSON.
     */
    public enum AcquireDataStatus {
        /** No error acquiring data */
        @SerializedName("${no_error}")
        NO_ERROR,
        /** Though there was an error, there was some data that was successfully acquired */
        @SerializedName("${partial_success}")
        PARTIAL_SUCCESS,
        /** There was an error acquiring data */
        @SerializedName("${fail}")
        FAIL,


        /** There are no errors and the device is protected, relevant to wifi and PHA*/
        @SerializedName("${protected}")
        PROTECTED,
        /** The device is not protected relevant to wifi and PHA*/
        @SerializedName("${not_protected}")
        NOT_PROTECTED,
    }

    /**
     * Marker type for listener change values; it has the same getters as the status.
     */
    interface IDeviceMonitorStatusValues extends IDeviceMonitorStatus {
    }



    /**
     * @return the status of the last <code>acquireData</code> execution.
     */
    AcquireDataStatus getAcquiringDataStatus();


    /**
     * @return the time (in milli seconds) that the last successful execution of the <code>acquireData</code> method
     * finished, or -1 if there was none. Calling <code>resetLastAcquireDataTime()</code>
     * will reset the time to -1 again.
     */
    long getLastAcquiringDataTime();


    /**
     * @return the number of times that <code>acquireData()</code> failed in the monitor's recent history.
     * Each time that <code>acquireData()</code> fails, the count is incremented, and on each success,
     * the count is set to 0.
     */
    int getFailedAcquireDataCount();

}
