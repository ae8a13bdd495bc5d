/*
 * Specializes Daa so that the data it acquires is sent to the server as data-breach data under
 * this DAA's account ID.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.daa;

import com.quataza.websecurity.logdogmonitoring.logicmanager.ServerDataSender;
import com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic.AcquireLogicConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic.Daa;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendDataBreachData;

public class DaaDataBreach extends Daa {
    @Override
    protected ServerDataSender serverDataSender() {
        return new ServerDataSender() {
            @Override
            public void send(String data) {
                // The account ID is read at each send, not when the sender is built, so a later
                // account change applies to later sends.
                new SendDataBreachData(data, DaaDataBreach.this.getAccountId()).call();
            }
        };
    }

    public DaaDataBreach(AcquireLogicConfig config) {
        super(config);
    }
}
