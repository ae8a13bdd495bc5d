/*
 * Credential holders that serialize themselves to JSON, decrypted or not.
 */
package com.quataza.websecurity.logdogmonitoring.monitors;

import org.json.JSONObject;

public interface ICredentials {

    JSONObject toJsonObject();

    JSONObject toJsonObjectWithoutDecryption();

}
