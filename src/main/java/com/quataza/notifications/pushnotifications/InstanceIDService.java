/*
 * Reacts to an instance ID token refresh by asking the application's GCM client to refresh its
 * push token.
 */
package com.quataza.notifications.pushnotifications;

import com.quataza.App;

public class InstanceIDService extends com.google.android.gms.iid.InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        updatePushToken();
    }

    private void updatePushToken() {
        App app = (App) getApplicationContext();
        app.getGcmClient().refreshToken();
    }
}
