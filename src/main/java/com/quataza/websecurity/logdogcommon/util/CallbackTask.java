package com.quataza.websecurity.logdogcommon.util;

import android.os.AsyncTask;
import android.util.Pair;

/**
 * The CallbackTask is a specialized AsyncTask instance that accepts a callback instance,
 * a special type of Callback that is called on the UI thread. This simplifies error handling.
 *
 * @param <Result> The result type.
 */
public abstract class CallbackTask<Result> extends AsyncTask<Void, Void, Pair<Result, Exception>> {

    private Callback<Result> callback;

    public CallbackTask(Callback<Result> callback) {
        this.callback = callback;
    }

    public interface Callback<Result> {
        void run(Result result, Exception ex);
    }

    /**
     * Called when {@link #doInBackground(Object[])} returns.
     * @param result The result.
     */
    @Override
    protected void onPostExecute(Pair<Result, Exception> result) {
        // A null result is passed on as a null value with no error.
        Result data = null;
        Exception exception = null;

        if (result != null) {
            data      = result.first;
            exception = result.second;
        }

        // Runs on the UI thread, as onPostExecute always does.
        callback.run(data, exception);
    }
}
