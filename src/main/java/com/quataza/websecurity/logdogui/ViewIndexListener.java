package com.quataza.websecurity.logdogui;

import android.view.View;

/**
 * Receives a view together with its index.
 */
public interface ViewIndexListener {
    /**
     * The index is given as it stands; its range is set by whoever calls this.
     */
    public void onViewIndexed(View v, int index);
}
