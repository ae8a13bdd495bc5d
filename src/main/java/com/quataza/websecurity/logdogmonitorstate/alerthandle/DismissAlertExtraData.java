/*
 * Extra data for handling an alert, carrying one flag that tells whether similar alerts should be
 * dismissed too.
 */
package com.quataza.websecurity.logdogmonitorstate.alerthandle;

public class DismissAlertExtraData implements IHandleAlertExtraData {

    private boolean dismissSimilarAlerts;

    public DismissAlertExtraData(boolean dismissSimilarAlerts) {
        this.dismissSimilarAlerts = dismissSimilarAlerts;
    }

    public boolean shouldDismissSimilarAlerts() {
        return dismissSimilarAlerts;
    }

}
