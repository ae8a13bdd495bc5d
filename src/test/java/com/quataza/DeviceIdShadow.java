package com.quataza;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host's part: a real device has an ANDROID_ID, which the encrypted preferences take as salt;
 * the Robolectric device gets one too. The host's JVM crypto takes an 8-byte PBE salt only, so
 * the id has 8 characters.
 */
@Implements(Settings.Secure.class)
public class DeviceIdShadow extends ShadowSettings.ShadowSecure {

    static final String DEVICE_ID = "5e1c0a7d";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE_ID : value;
    }
}
