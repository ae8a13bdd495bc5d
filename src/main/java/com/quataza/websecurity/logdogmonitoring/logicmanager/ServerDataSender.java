/*
 * Callback that receives activity data strings reported by running scripts.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager;

public interface ServerDataSender {
    void send(String data);
}
