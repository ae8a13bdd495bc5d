package com.quataza.websecurity.logdogcommon.gcm;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.iid.InstanceID;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.gcm.request.UpdatePushIdRequest;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;

import java.io.IOException;

/**
 * Holds the device's push registration id, which the push id update sends to the server.
 */
public class GcmManager {

    private static GcmManager instance = null;
    private String registrationId;

    public static GcmManager getInstance() {
        if (instance == null) {
            instance = new GcmManager();
        }
        return instance;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Asks the instance-id service for the push token of the app's server sender, off the main
     * thread; the callback runs on the main thread, with the id set unless an error came.
     */
    public void register(CallbackTask.Callback<Void> callback) {
        new CallbackTask<Void>(callback) {
            @Override
            protected Pair<Void, Exception> doInBackground(Void... params) {
                Context context = QuataZaCommon.getInstance().getConfig().getContext();
                try {
                    registrationId = InstanceID.getInstance(context).getToken(context.getString(R.string.config_app_sender_id), "GCM");
                    return null;
                } catch (IOException e) {
                    return new Pair<Void, Exception>(null, e);
                }
            }
        }.execute();
    }

    /**
     * The token changed: the new one goes to the server.
     */
    public void refreshToken() {
        register(new CallbackTask.Callback<Void>() {
            @Override
            public void run(Void result, Exception ex) {
                if (ex == null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new UpdatePushIdRequest().call();
                        }
                    }).start();
                }
            }
        });
    }
}
