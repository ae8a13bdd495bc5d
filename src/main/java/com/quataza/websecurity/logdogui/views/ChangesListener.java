/*
 * Callback pair for a rating UI: a chosen action and each rating change.
 */
package com.quataza.websecurity.logdogui.views;

public interface ChangesListener {
    public static enum Action {
        CLOSE, REVIEW, OPEN_PLAY_STORE;
    }

    public void  onAction(Action action);

    void onRatingChanged(float value);
}
