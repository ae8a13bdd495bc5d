package com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession;

public enum KillSessionsStatus {
    SUCCESS,
    FAILURE_GENERAL,
    NOT_STARTED
}
