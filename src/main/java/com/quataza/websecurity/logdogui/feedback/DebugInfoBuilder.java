/*
 * Assembles a multi-line plain-text report of the current authorization and monitor state, which
 * FeedbackFragment attaches to each feedback it sends. The report reads the authorization held by
 * UiContext, plus the email list and active monitor counts from MonitorStateManager. The
 * authorization is used without a null check, so it must already be set when build runs.
 */
package com.quataza.websecurity.logdogui.feedback;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.UiContext;

import java.util.Date;

public class DebugInfoBuilder {

    /**
     * Timestamps are epoch milliseconds. A start of 0 prints a placeholder. For the end, 0 prints
     * a placeholder, -1 prints "Unlimited", and any other value prints Date.toString(). For
     * example, end -1 gives "End Date: Unlimited".
     */
    public static String build() {
        Authorization authorization = UiContext.getInstance().getStorage();

        String authType = authorization.getProgramType().name();
        String source = authorization.getSubscriptionSource();
        boolean isStillVerified = authorization.isSubscriptionActive();
        boolean isVerified = authorization.isActivated();
        String listEmails = MonitorStateManager.getInstance().getAllEmailsList().toString();

        long endTime = authorization.getLastUpdate();
        long startTime = authorization.getStartTimeUpdate();

        return "Auth type: " + authType + "\n"
                + "Source subscription: " + source + "\n"
                + "Is still authorize: " + isStillVerified + "\n"
                + "Is subscription activated: " + isVerified + "\n"
                + "Emails list: " + listEmails + "\n"
                + "Start Date: " + (startTime != 0 ? new Date(startTime).toString() : "Not found start date") + "\n"
                + "End Date: " + (endTime == 0 ? "Not found start date" : (endTime == -1 ? "Unlimited" : new Date(endTime).toString())) + "\n"
                + "Active monitors: " + MonitorStateManager.getInstance().getActivatedMonitorsCountSortedByName().toString();
    }
}
