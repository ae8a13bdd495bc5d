package com.quataza.websecurity.logdogcommon.util;

import android.os.Handler;
import android.os.Message;

/**
 * Lets the UI stop a background web acquisition: while enabled, sendDestroy posts
 * {@link HandlerEvent#DESTROY} to the handler that the running acquisition registered.
 */
public class DestroyController {

    public enum HandlerEvent {
        DESTROY
    }

    private static DestroyController instance = null;
    private boolean enabled;
    private Handler handler;

    public static synchronized DestroyController getInstance() {
        if (instance == null) {
            instance = new DestroyController();
        }
        return instance;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Registers the handler of the running acquisition; null unregisters it.
     */
    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void sendDestroy() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = HandlerEvent.DESTROY;
            handler.sendMessage(message);
        }
    }
}
