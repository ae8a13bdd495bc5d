/*
 * Requests an access token for one monitor off the main thread and hands the token or an error to
 * the caller's callback. fetchToken wraps the callback, then runs a CallbackTask whose background
 * step issues a TokenRequest. It pairs the parsed token with an exception built from any non-200
 * result code and delivers the pair through the wrapper.
 */
package com.quataza.websecurity.logdogcommon.auth;

import android.os.AsyncTask;
import android.util.Pair;

import com.quataza.websecurity.logdogcommon.auth.request.TokenRequest;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;

import java.net.HttpURLConnection;

public class TokenFetcher {

    public static void fetchToken(final MonitorKey monitor, final CallbackTask.Callback<String> callback) {

        CallbackTask.Callback<String> callbackWrapper = new CallbackTask.Callback<String>() {
            @Override
            public void run(String result, Exception exception) {
                callback.run(result, exception);
            }
        };

        // Not on the serial executor: a monitor's acquire, itself a task there, waits for this token.
        (new CallbackTask<String>(callbackWrapper) {

            @Override
            protected Pair<String, Exception> doInBackground(Void... params) {
                TokenRequest request = new TokenRequest(monitor);
                request.call();

                String token = request.getToken();
                // Any status other than 200 yields an error such as "error code : 401", while the
                // token, possibly still null, is passed along too.
                Exception err = (request.getResultCode() == HttpURLConnection.HTTP_OK) ? null : new Exception("error code : " + Integer.toString(request.getResultCode()));

                return new Pair<String, Exception>(token, err);
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
