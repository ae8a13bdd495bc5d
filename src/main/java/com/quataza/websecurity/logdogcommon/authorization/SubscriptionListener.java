/*
 * Callbacks that AuthorizationManager.dataChanged fires as subscription fields arrive; the
 * trailing string it passes is always "subscription", and onTrialUpdate receives a start of 0 when
 * none was sent.
 */
package com.quataza.websecurity.logdogcommon.authorization;

public interface SubscriptionListener {

    void onStartDateChanged(long newSubscriptionDate, String label);
    void onSourceChanged(String s, String subscription);
    void onLastUpdateChanged(long subscriptionDate, String subscription);
    void onFreeSourceChanged(String newFreeSubscriptionSource, String subscription);
    void onStateChanged(String newSubscriptionState,String s);
    void onProgramChanged(String newProgramString, String subscription);
    void onTrialUpdate(long startDate, long endDate);
    void onPaidProgramStart();
}
