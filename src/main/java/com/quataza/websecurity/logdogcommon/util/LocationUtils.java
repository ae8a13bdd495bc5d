/*
 * Reads location state for the app: whether location services are on, the newest last-known fix
 * across all providers, and the country, city and street for that fix by reverse geocoding. Every
 * public getter queries the providers again instead of caching. A missing fix, denied permission
 * or a geocoder failure gives 0 or "" rather than an exception.
 */
package com.quataza.websecurity.logdogcommon.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;

import java.util.List;

public class LocationUtils {

    /**
     * Check if location is enabled
     * @return is loaction enabled
     */
    public static boolean isLocationEnabled(){

        boolean enabled = false;
        Context mContext = QuataZaCommon.getInstance().getConfig().getContext().getApplicationContext();
        try {
            // If LOCATION_MODE cannot be found, SettingNotFoundException is logged and the method
            // reports false.
            int locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }catch(Settings.SettingNotFoundException ex){
            ex.printStackTrace();
        }

        return enabled;
    }

    /**
     * The newest location any provider last knew, or null without one or without permission.
     */
    private static Location getLastLocation() {
        Context context = QuataZaCommon.getInstance().getConfig().getContext().getApplicationContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager == null) {
            return null;
        }
        try {
            // Every provider is asked, enabled or not, and the fix with the latest time wins. For
            // example, gps at t=1000 and network at t=2000 gives the network fix.
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException ex) {
            // Without location permission the lookup throws SecurityException, which is treated
            // like having no fix.
            return null;
        }
        return newest;
    }

    private static Address getLastAddress() {
        Location location = getLastLocation();
        // Geocoder.isPresent is false when the device has no geocoding backend, so reverse lookup
        // is not attempted.
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            Context context = QuataZaCommon.getInstance().getConfig().getContext().getApplicationContext();
            // Asks for at most one address. Any network or service error becomes null.
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Time of the last known location in ms, or 0 when there is none.
     */
    public static long getLastLocationTime() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getTime();
    }

    /**
     * Latitude and longitude each fetch their own fix, so two calls in a row may read different
     * fixes. A value of 0 means there was no fix.
     */
    public static double getLatitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    public static String getCountry() {
        Address address = getLastAddress();
        // "" only means there was no address. Address fields themselves can still be null when the
        // geocoder lacks that detail.
        return address == null ? "" : address.getCountryName();
    }

    public static String getCity() {
        Address address = getLastAddress();
        return address == null ? "" : address.getLocality();
    }

    public static String getStreet() {
        Address address = getLastAddress();
        return address == null ? "" : address.getThoroughfare();
    }
}
