package com.quataza.monitor.monitors.ospmonitor;

import com.google.gson.annotations.SerializedName;

/**
 * AcquireDataStatus contains enumeration of all the possible AcquireData(data acquiring) status of the monitor.
 * A status could be:
 * NO_ERROR - the monitor didn't encounter any error while it's DAA(Data Acquisition Agent) acquired data from the OSP. 
 * PARTIAL_SUCCESS - the monitor partially succeeded to receive data from the OSP.
 * FAIL - the monitor failed to acquire any data from the OSP.
 */
public enum IOspMonitorStatus$AcquireDataStatus {
    /**
     * Gson writes and reads these strings instead of the constant names, so changing a string
     * changes the stored JSON.
     */
    @SerializedName(value = "${no_error}")
    NO_ERROR,
    @SerializedName(value = "${partial_success}")
    PARTIAL_SUCCESS,
    @SerializedName(value = "${fail}")
    FAIL,
}
