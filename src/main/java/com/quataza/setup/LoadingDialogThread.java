/*
 * Holds an optional progress dialog created in the constructor. The dialog is dismissed either
 * when the thread runs or when cancel is called. cancel also sets a flag readable through
 * isCancelled and cancels pendingTask if one is set.
 */
package com.quataza.setup;

import android.app.ProgressDialog;
import android.content.Context;

import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.net.ApiMethod;

/**
 * Thread that optionally shows a progress dialog while loading and can be cancelled.
 */
public class LoadingDialogThread extends Thread {
    private ProgressDialog progressDialog;
    private ApiMethod pendingTask;
    private boolean cancelled;

    public LoadingDialogThread(Context context, boolean showSpinner) {
        if (showSpinner) {
            progressDialog = ProgressDialog.show(context, null,
                    context.getString(getLoadingMessageResId()));
        }
    }

    public void cancel() {
        cancelled = true;
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Subclasses can override this to change the dialog text; it is called from the constructor.
     */
    protected int getLoadingMessageResId() {
        return R.string.loading;
    }
}
