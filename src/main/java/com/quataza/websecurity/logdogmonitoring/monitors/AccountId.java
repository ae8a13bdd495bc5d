/*
 * Builds an opaque per-account identifier by hashing a monitor-specific string together with a
 * random UUID that is persisted in MonitoringPrefs under "account_uid" and shared by every
 * instance. The constructor loads or creates that UUID, generateId picks the string to hash from
 * the monitor name or the credentials, and getId returns the stored result. getId returns null
 * until a generateId call has assigned mId.
 */
package com.quataza.websecurity.logdogmonitoring.monitors;

import android.text.TextUtils;
import android.util.Base64;

import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.DataBreachData;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.SlackCredentials;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AccountId {

    private static final String ACCOUNT_UID = "account_uid";

    private String mId;

    private String mUid;

    /**
     * The UUID is read once per instance; it is created and saved only when the stored value is
     * empty, so later instances reuse it and the same input always hashes to the same id.
     */
    public AccountId() {
        mUid = MonitoringPrefs.getInstance().getPrefString(ACCOUNT_UID);
        if (TextUtils.isEmpty(mUid)) {
            mUid = generateUID();
        }
    }

    public String getId() {
        return mId;
    }

    public void generateId(String monitorName, ICredentials credentials) {
        // These four device-level monitors (the same four that MonitoringFactory builds from the
        // key alone) hash their own name and ignore credentials, which may then be null; every
        // other name dereferences credentials.
        if (TextUtils.equals(monitorName, Providers.WIFI) || TextUtils.equals(monitorName, Providers.JAILBREAK_MONITOR)
                || TextUtils.equals(monitorName, Providers.DEVICE_LOCK) || TextUtils.equals(monitorName, Providers.PHA)) {
            generateId(monitorName);
        } else {
            // Exact class comparison rather than instanceof, so a subclass matches no branch and
            // mId keeps its previous value.
            if (credentials.getClass() == OspCredentials.class)
                generateId((OspCredentials) credentials);
            else if (credentials.getClass() == CardProtectorData.class) {
                generateId((CardProtectorData) credentials);
            } else if (credentials.getClass() == SlackCredentials.class) {
                generateId((SlackCredentials) credentials);
            } else if (credentials.getClass() == DataBreachData.class) {
                generateId((DataBreachData) credentials);
            }
        }
    }

    private void generateId(String monitorName) {
        mId = genereateShaId(monitorName);
    }

    public void generateId(OspCredentials credentials) {
        mId = genereateShaId(credentials.getUsername());
    }

    public void generateId(CardProtectorData credentials) {
        // The two fields are joined with no separator before hashing.
        mId = genereateShaId(credentials.getmNameOnCard() + credentials.getmZip());
    }

    public void generateId(SlackCredentials credentials) {
        mId = genereateShaId(credentials.getTeamName() + credentials.getUsername());
    }

    public void generateId(DataBreachData credentials) {
        mId = genereateShaId(credentials.getEmail());
    }

    private String generateUID() {
        String uID = UUID.randomUUID().toString();
        MonitoringPrefs.getInstance().setPrefString(ACCOUNT_UID, uID);
        return uID;
    }

    /**
     * Hashes the UTF-8 input followed by the UTF-8 UID with SHA-256 and Base64-encodes the 32-byte
     * digest with DEFAULT flags, giving 44 characters plus a trailing line break. If either
     * exception is caught, it returns "".
     */
    private String genereateShaId(String username) {

        String id = "";
        // Null and empty input both hash as "", so the id then depends only on the UID.
        if (TextUtils.isEmpty(username)) {
            username = "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(username.getBytes("UTF-8"));
            messageDigest.update(mUid.getBytes("UTF-8"));
            id = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return id;
    }
}
