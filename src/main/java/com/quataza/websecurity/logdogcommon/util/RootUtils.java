package com.quataza.websecurity.logdogcommon.util;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.scottyab.rootbeer.RootBeer;

/**
 * Whether the device is rooted, as RootBeer's checks find it.
 */
public class RootUtils {

    public static boolean isDeviceRooted() {
        return new RootBeer(QuataZaCommon.getInstance().getConfig().getContext()).isRooted();
    }
}
