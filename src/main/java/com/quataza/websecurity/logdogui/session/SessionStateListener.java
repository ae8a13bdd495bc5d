/*
 * Callbacks for a session state being selected with a navigator, or dismissed.
 */
package com.quataza.websecurity.logdogui.session;

import com.quataza.websecurity.logdogui.FragmentNavigator;

public interface SessionStateListener {

    void onSelected(FragmentNavigator navigator);

    void onDismissed();

}
