package com.quataza.websecurity.logdogcommon.scan;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the user may start a detective scan now, with the scan's token, or when the next scans
 * become available.
 */
public class ScanEligibility {
    @SerializedName("allowed")
    private boolean allowed;
    @SerializedName("jwt")
    private String jwt;
    @SerializedName("future_scans_available_after")
    private long futureScansAvailableAfter;

    public boolean isAllowed() {
        return allowed;
    }

    public String getJwt() {
        return jwt;
    }

    public long getFutureScansAvailableAfter() {
        return futureScansAvailableAfter;
    }
}
