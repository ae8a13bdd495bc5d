/*
 * A stand-in for Google Play services, which the device lacks (see README.md, "Stand-ins").
 */
package com.google.android.gms.safetynet;

import java.util.List;

public interface SafetyNetApi {

    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }

    class VerifyAppsUserResponse {
        private final boolean enabled;

        public VerifyAppsUserResponse(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isVerifyAppsEnabled() {
            return enabled;
        }
    }

    class HarmfulAppsResponse {
        private final List<HarmfulAppsData> harmfulApps;

        public HarmfulAppsResponse(List<HarmfulAppsData> harmfulApps) {
            this.harmfulApps = harmfulApps;
        }

        public List<HarmfulAppsData> getHarmfulAppsList() {
            return harmfulApps;
        }
    }
}
