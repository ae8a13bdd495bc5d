/*
 * Detects whether the device has any screen lock or enrolled fingerprint and reports the answer as
 * a has_lock flag. acquireData computes the result on the calling thread and caches it in
 * isDeviceLooked for containsDeviceLock. It then resets the status flags, sends the JSON and
 * invokes the callback with null arguments. containsDeviceLock returns false until acquireData has
 * run once.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendActivityData;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.BasicDaaStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaAsyncToSync;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class DaaPasscode implements IDaaAsync, IDaaPasscode
{
    /**
     * Returned by getMonitorInterval: 600000 ms. The field is public, static and not final, so one
     * assignment changes it for every instance.
     */
    public static long DAA_INTERVAL = 10 * 60 * 1000; // 10 minutes

    private String accountId;

    private BasicDaaStatus status;

    /**
     * The last computed lock state, written by acquireData and read by containsDeviceLock.
     */
    private boolean isDeviceLooked;

    public DaaPasscode()
    {
        status = new BasicDaaStatus();
    }

    @Override
    public String getName()
    {
        return "device_lock_daa";
    }

    @Override
    public IDaa.IStatus getStatus()
    {
        return status;
    }

    @Override
    public void acquireData(final CallbackTask.Callback<Object> callback)
    {
        isDeviceLooked = isDeviceContainsPasscodeOrFingerprint();

        status.setHadErrorsAcquiringData(false);
        // setCredentials ignores its argument, so this check does not depend on a session, and the
        // expired flag is cleared on each run.
        status.setIsSessionExpired(false);

        // The payload is {"has_lock":true} or {"has_lock":false}.
        JSONObject data = new JSONObject();
        try
        {
            data.put("has_lock", isDeviceLooked);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        SendActivityData sendActivityData = new SendActivityData(
                Providers.DEVICE_LOCK,
                getName(),
                accountId,
                data.toString(),
                "",
                false,
                null
        );
        sendActivityData.call();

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

    /**
     * An enrolled fingerprint alone counts as a lock. Otherwise, on API 23 and later
     * KeyguardManager.isDeviceSecure decides, and older versions combine the pattern setting with
     * isKeyguardSecure. For example, on API 21 with only a PIN, isPatternSet is false and
     * isPassOrPinSet is true, so the result is true.
     */
    private boolean isDeviceContainsPasscodeOrFingerprint()
    {
        boolean hasLock;

        if (isFingerPrintSet())
        {
            hasLock = true;
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 23)
            {
                hasLock = isDeviceSecure();
            }
            else
            {
                hasLock = isPatternSet() || isPassOrPinSet();
            }
        }

        return hasLock;
    }

    private boolean isFingerPrintSet()
    {
        boolean enrolled;

        Context context = QuataZaCommon.getInstance().getConfig().getContext();
        // From API 23 the framework FingerprintManager is used, and it can be null on devices
        // without that service. Older versions go through the support-library compat class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            enrolled = fingerprintManager != null
                    && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
        }
        else
        {
            FingerprintManagerCompat fbCompat = FingerprintManagerCompat.from(context);
            enrolled = fbCompat.isHardwareDetected() && fbCompat.hasEnrolledFingerprints();
        }

        return enrolled;
    }

    private boolean isPatternSet()
    {
        ContentResolver cr = QuataZaCommon.getInstance().getConfig().getContext().getContentResolver();
        try
        {
            // getInt without a default throws SettingNotFoundException when the setting is absent,
            // and that case counts as no pattern.
            int lockPatternEnable = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED);
            return lockPatternEnable == 1;
        }
        catch (Settings.SettingNotFoundException e)
        {
            return false;
        }
    }

    private boolean isPassOrPinSet()
    {
        KeyguardManager km = (KeyguardManager) QuataZaCommon.getInstance().getConfig().getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure is also true when the SIM card is locked, not only for a PIN, password
        // or pattern.
        return km.isKeyguardSecure();
    }

    /**
     * isDeviceSecure exists only from API 23, which is why isDeviceContainsPasscodeOrFingerprint
     * checks SDK_INT before calling it.
     */
    @TargetApi(23)
    private boolean isDeviceSecure()
    {
        KeyguardManager km = (KeyguardManager) QuataZaCommon.getInstance().getConfig().getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km.isDeviceSecure();
    }

    @Override
    public boolean containsDeviceLock()
    {
        return isDeviceLooked;
    }
}
