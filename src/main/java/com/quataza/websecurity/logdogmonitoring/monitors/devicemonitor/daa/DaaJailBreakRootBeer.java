/*
 * Checks whether the device is rooted using the RootBeer library and reports the boolean result to
 * the server as jailbreak-monitor activity data. acquireData runs the check on the calling thread,
 * sends the result, clears the error flag in the status object and then invokes the callback with
 * null arguments. The no-argument acquireData hands this object to DaaAsyncToSync. setAccountID
 * should be called first, because the stored account id goes into every report.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa;

import android.content.Context;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendActivityData;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.BasicDaaStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaAsyncToSync;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaAsync;
import com.scottyab.rootbeer.RootBeer;

import java.security.SecureRandom;
import java.util.Random;

public class DaaJailBreakRootBeer implements IDaaAsync, IDaaJailBreak
{
    /**
     * Returned by getMonitorInterval: 10 * 60 * 1000 = 600000 milliseconds. The field is public,
     * static and not final, so one assignment changes the interval for every instance.
     */
    public static long DAA_INTERVAL = 10 * 60 * 1000; // 10 minutes

    private String accountId;

    private final Random mRandom;

    /**
     * Returned by getStatus. acquireData always marks it as error-free, since no step here reports
     * a failure.
     */
    private BasicDaaStatus status;

    public DaaJailBreakRootBeer()
    {
        mRandom = new SecureRandom();

        status = new BasicDaaStatus();
    }

    @Override
    public String getName()
    {
        return "jailbreak_root_beer_daa";
    }

    @Override
    public IDaa.IStatus getStatus()
    {
        return status;
    }

    @Override
    public boolean isRoot()
    {
        return false;
    }

    @Override
    public void acquireData(final CallbackTask.Callback<Object> callback)
    {
        // RootBeer needs a Context, which is read from the global configuration on each run.
        Context appContext = QuataZaCommon.getInstance().getConfig().getContext();

        RootBeer rootChecker = new RootBeer(appContext);

        boolean isRooted = rootChecker.isRooted();
        if (isRooted)
        {
            LogbackLogger.getRootLogger().debug(getName() + " : RootBear result:\n" + isRooted + "\n");
        }
        else
        {
            LogbackLogger.getRootLogger().debug(getName() + " : RootBear result:\n" + isRooted + "\n");
        }

        // The payload is just "true" or "false" from String.valueOf. accountId is null if
        // setAccountID has not been called.
        SendActivityData sendActivityData = new SendActivityData(
                Providers.JAILBREAK_MONITOR,
                getName(),
                accountId,
                String.valueOf(isRooted),
                "",
                false,
                null
                );
        sendActivityData.call();

        status.setHadErrorsAcquiringData(false);

        // Both arguments are null, so the outcome reaches others only through the sent data and
        // the status object.
        callback.run(null, null);
    }

    @Override
    public void acquireData()
    {
        DaaAsyncToSync.acquireData(this);
    }

    @Override
    public long getMonitorInterval()
    {
        return DAA_INTERVAL;
    }

    @Override
    public void setCredentials(ICredentials credentials)
    {

    }

    @Override
    public void setAccountID(String accountID)
    {
        this.accountId = accountID;
    }

    @Override
    public boolean shouldSkipSendOn3G()
    {
        return false;
    }

    @Override
    public void setActivitiesTracker(QuataZaActivitiesTracker activitiesTracker)
    {

    }
}
