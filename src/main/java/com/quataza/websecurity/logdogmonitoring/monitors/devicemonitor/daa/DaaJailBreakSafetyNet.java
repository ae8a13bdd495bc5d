/*
 * Runs a SafetyNet attestation for the device and forwards the signed JWS result to the server as
 * jailbreak-monitor activity data. acquireData first asks TokenFetcher for a token keyed by the
 * jailbreak provider and the account id, and uses the token's bytes as the attestation nonce. It
 * then calls the SafetyNet client with the configured API key. The success and failure listeners
 * each start a new thread that either sends the data or logs the error, sets the status's error
 * flag and invokes the caller's callback once with null arguments. setAccountID should come before
 * acquireData, because the account id is used for both the token key and the report.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.auth.TokenFetcher;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendActivityData;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.BasicDaaStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaAsyncToSync;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaAsync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DaaJailBreakSafetyNet implements IDaaAsync, IDaaJailBreak
{
    /**
     * Returned by getMonitorInterval: 600000 ms. The field is public, static and not final, so one
     * assignment changes it for every instance.
     */
    public static long DAA_INTERVAL = 10 * 60 * 1000; // 10 minutes

    private String accountId;

    /**
     * A SecureRandom source, read by getRequestNonce.
     */
    private final Random mRandom;

    private BasicDaaStatus status;

    public DaaJailBreakSafetyNet()
    {
        mRandom = new SecureRandom();

        status = new BasicDaaStatus();
    }

    @Override
    public String getName()
    {
        return "jailbreak_safety_net_daa";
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

    /**
     * Turns the fetched token into nonce bytes. On an error it passes the exception on with null
     * bytes. On success it encodes the token with the platform default charset through
     * String.getBytes.
     */
    private void getNonce(final CallbackTask.Callback<byte[]> callback)
    {
        MonitorKey key = new MonitorKey(Providers.JAILBREAK_MONITOR, accountId);
        TokenFetcher.fetchToken(key, new CallbackTask.Callback<String>()
        {
            @Override
            public void run(String s, Exception e)
            {
                if (e != null)
                {
                    callback.run(null, e);
                }
                else
                {
                    callback.run(s.getBytes(), null);
                }
            }
        });
    }

    @Override
    public void acquireData(final CallbackTask.Callback<Object> callback)
    {
        // This callback runs on whatever thread TokenFetcher uses to report back, and the
        // SafetyNet request is started from there.
        getNonce(new CallbackTask.Callback<byte[]>()
        {
            @Override
            public void run(final byte[] nonce, Exception e)
            {
                Context appContext = QuataZaCommon.getInstance().getConfig().getContext();

                // A missing nonce marks the run as failed and finishes without attesting. The
                // exception e is not forwarded: the callback gets null for both arguments, and the
                // failure shows only in the status.
                if (nonce == null)
                {
                    status.setHadErrorsAcquiringData(true);
                    callback.run(null, null);
                }
                else
                {
                    // attest takes the nonce and the API key from the global configuration and
                    // returns a Task that completes asynchronously.
                    Task<SafetyNetApi.AttestationResponse> t = SafetyNet.getClient(appContext).attest(nonce, QuataZaCommon.getInstance().getConfig().getApiKey());
                    OnSuccessListener<SafetyNetApi.AttestationResponse> lsnr = new OnSuccessListener<SafetyNetApi.AttestationResponse>()
                    {
                        @Override
                        public void onSuccess(final SafetyNetApi.AttestationResponse attestationResponse)
                        {
                            // Task listeners added without an executor run on the main thread, so
                            // the JSON building and the send are moved to a new thread.
                            Thread t = new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String jwsResult = attestationResponse.getJwsResult();

                                    LogbackLogger.getRootLogger().debug(getName() + " : Success! SafetyNet result:\n" + jwsResult + "\n");

                                    // The JWS string is wrapped as {"attestation_jws": "<jws>"},
                                    // so the server receives a JSON object instead of the bare
                                    // token.
                                    JSONObject result = new JSONObject();
                                    try
                                    {
                                        result.put("attestation_jws", jwsResult);
                                    }
                                    catch (JSONException ex)
                                    {
                                        // On a JSON failure the run is marked as errored, and the
                                        // callback still runs once before returning, so the caller
                                        // always hears back.
                                        ex.printStackTrace();
                                        status.setHadErrorsAcquiringData(true);
                                        callback.run(null, null);
                                        return;
                                    }

                                    SendActivityData sendActivityData = new SendActivityData(
                                            Providers.JAILBREAK_MONITOR,
                                            getName(),
                                            accountId,
                                            result.toString(),
                                            "",
                                            false,
                                            null
                                    );
                                    sendActivityData.call();

                                    // Cleared only after the send returns. A successful run resets
                                    // an error flag left by an earlier run.
                                    status.setHadErrorsAcquiringData(false);

                                    callback.run(null, null);
                                }
                            });
                            t.start();
                        }
                    };

                    OnFailureListener lsnrFailure = new OnFailureListener() {
                        @Override
                        public void onFailure(final Exception e)
                        {
                            Thread t = new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // An ApiException carries a status code, which
                                    // CommonStatusCodes turns into a readable name for the log.
                                    // Other exceptions contribute only their message.
                                    if (e instanceof ApiException)
                                    {
                                        ApiException apiException = (ApiException) e;
                                        LogbackLogger.getRootLogger().error(getName() + " : Error: " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ": " + apiException.getStatusMessage());
                                    }
                                    else
                                    {
                                        LogbackLogger.getRootLogger().error(getName() + " : ERROR! " + e.getMessage());
                                    }

                                    // The failure path, like the success path, sets the flag and
                                    // then calls back exactly once.
                                    status.setHadErrorsAcquiringData(true);

                                    callback.run(null, null);
                                }
                            });
                            t.start();
                        }
                    };

                    // Both listeners are attached to the same Task, and only one of them fires
                    // when it completes.
                    t.addOnSuccessListener(lsnr).addOnFailureListener(lsnrFailure);
                }
            }
        });
    }

    /**
     * Builds 24 random bytes followed by the bytes of data in the default charset. For example, a
     * 10-byte string gives a 34-byte array. It returns null only if a write to the stream throws
     * IOException.
     */
    private byte[] getRequestNonce(String data)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        mRandom.nextBytes(nonce);

        try
        {
            bytes.write(nonce);
            bytes.write(data.getBytes());
        }
        catch (IOException e)
        {
            return null;
        }

        return bytes.toByteArray();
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
