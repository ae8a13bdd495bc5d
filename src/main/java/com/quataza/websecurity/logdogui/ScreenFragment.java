package com.quataza.websecurity.logdogui;

import com.quataza.websecurity.logdogcommon.util.DestroyController;

/**
 * Base fragment that enables the shared {@link DestroyController} while it is
 * resumed and disables it again when paused.
 */
public abstract class ScreenFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        // The controller is enabled before sendDestroy, which lets the send act while this screen
        // is in front.
        DestroyController.getInstance().setEnabled(true);
        DestroyController.getInstance().sendDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller is turned off on pause so no screen leaves it enabled while in the
        // background.
        DestroyController.getInstance().setEnabled(false);
    }
}
