package com.quataza.websecurity.logdogmonitoring.monitors.daa;

import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs an asynchronous acquire and blocks until its callback runs; the result is in the DAA's
 * status. Never call it on the main thread, where the WebView and SafetyNet callbacks arrive.
 */
public class DaaAsyncToSync {

    /**
     * A script that never finishes would otherwise hold the monitors' acquire lock for ever.
     */
    private static final long TIMEOUT_MS = 5 * 60 * 1000L;

    public static void acquireData(IDaaAsync daa) {
        final CountDownLatch latch = new CountDownLatch(1);
        daa.acquireData(new CallbackTask.Callback<Object>() {
            @Override
            public void run(Object result, Exception e) {
                latch.countDown();
            }
        });
        try {
            if (!latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                LogbackLogger.getRootLogger().error("DaaAsyncToSync: acquire timed out");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
