/*
 * Implemented by BaseMainActivity, whose showUpdatePrompt opens the install-new-version dialog.
 */
package com.quataza.websecurity.logdogui.update;

public interface UpdateRequestListener {
    void showUpdatePrompt();
}
