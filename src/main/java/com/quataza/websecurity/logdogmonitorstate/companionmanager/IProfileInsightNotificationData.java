/*
 * Shared contract for the stored notification kinds: an id assigned after parsing, a locally kept
 * opened flag, and the display and monitor values the manager reads.
 */
package com.quataza.websecurity.logdogmonitorstate.companionmanager;

import com.quataza.websecurity.logdogcommon.json.Payload;

import java.io.Serializable;

public interface IProfileInsightNotificationData extends Payload, Serializable {
    void updateId(String notificationId);

    String getId();

    void setOpened(boolean opened);

    boolean isOpened();

    String getNotificationType();

    String getNotificationBarText();

    String getMoreInfoText();

    boolean isSuspicious();

    String getNotificationMonitorName();
}
