package com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession;

import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;

public interface KillSessionsCallback {

    public void onWebViewKillSessionsDone(ExtraParams result);
    public void onWebViewKillSessionsDoneWithError(ExtraParams result);
}
