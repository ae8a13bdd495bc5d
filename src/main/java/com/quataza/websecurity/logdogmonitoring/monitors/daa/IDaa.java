package com.quataza.websecurity.logdogmonitoring.monitors.daa;

import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

/**
 * This interface is for acquire data monitor logic -
 * Each monitor on the data center side is (or contain) monitor to acquire data from, and this interface defines the basic action
 * that this part of the monitor should do on the client side.
 */
public interface IDaa {

    /**
     * Basic interface for acquiring details from DAAs (data acquire agents).
     * Reusable interface that can be used by all monitors that use data acquire methods
     */
    public static interface IStatus
    {
        /**
         * True when the last acquire attempt failed; monitors use it to decide success or failure.
         */
        public boolean hadErrorsAcquiringData();
        public boolean isSessionExpired();
        /**
         * Called by the monitor after an acquire without errors.
         */
        public void setLastAcquireTimeToNow();
        public void resetStatus();
        /**
         * Milliseconds since the epoch of the last successful acquire.
         */
        public long getLastAcquireTime();
    }


    /** returns the Name of the DAA**/
    public String getName();

    /**
     * The status object is read after each acquireData call to learn the outcome.
     */
    public IStatus getStatus();

    /**
     * Expected to finish before returning; the monitor reads the status right after this call.
     */
    public void acquireData();

    /**
     * Returns the DAA monitor interval in milliseconds
     * @return
     */
    public long getMonitorInterval();

    /**
     * Used to set the child monitor ID when data acquire is invoked (from parent monitor logic)
     * @param accid
     */
    public void setAccountID(String accid);

    // returns if this monitor should skip sending over 3G
    public boolean shouldSkipSendOn3G();

    /**
     * Credentials are set again before each acquire, so implementations may cast to their own
     * type.
     */
    public void setCredentials(ICredentials credentials);
    /**
     * Implementations may ignore the tracker.
     */
    public void setActivitiesTracker(QuataZaActivitiesTracker tracker);

}
