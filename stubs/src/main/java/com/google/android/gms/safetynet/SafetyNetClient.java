/*
 * A stand-in for Google Play services, which the device lacks (see README.md, "Stand-ins").
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answers as the service would on a device that passes its checks, with no harmful app known; Verify
 * Apps is the device's own setting. The attestation is an unsigned JWS ("alg": "none") of the service's payload.
 */
public class SafetyNetClient {

    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        try {
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName())
                    .put("ctsProfileMatch", true)
                    .put("basicIntegrity", true);
            String jws = encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
            return new Task<>(new SafetyNetApi.AttestationResponse(jws), null);
        } catch (JSONException e) {
            return new Task<>(null, e);
        }
    }

    /** On unless the device's package_verifier_enable setting is 0. */
    public Task<SafetyNetApi.VerifyAppsUserResponse> isVerifyAppsEnabled() {
        boolean enabled = Settings.Global.getInt(context.getContentResolver(), "package_verifier_enable", 1) != 0;
        return new Task<>(new SafetyNetApi.VerifyAppsUserResponse(enabled), null);
    }

    /** The user consents: Verify Apps is on afterwards. */
    public Task<SafetyNetApi.VerifyAppsUserResponse> enableVerifyApps() {
        Settings.Global.putInt(context.getContentResolver(), "package_verifier_enable", 1);
        return isVerifyAppsEnabled();
    }

    public Task<SafetyNetApi.HarmfulAppsResponse> listHarmfulApps() {
        return new Task<>(new SafetyNetApi.HarmfulAppsResponse(new ArrayList<HarmfulAppsData>()), null);
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
