package com.quataza.websecurity.logdogcommon.util;

import android.content.Context;
import android.provider.Settings;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;

/**
 * Uses the application context, so no activity is kept alive.
 */
public class LocationUtils {

    /**
     * Check if location is enabled
     * @return is loaction enabled
     */
    public static boolean isLocationEnabled(){

        boolean enabled = false;
        Context mContext = QuataZaCommon.getInstance().getConfig().getContext().getApplicationContext();
        // LOCATION_MODE is read from secure settings; any mode other than off counts as enabled.
        try {
            int locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }catch(Settings.SettingNotFoundException ex){
            ex.printStackTrace();
        }

        return enabled;
    }
}
