package com.quataza.websecurity.logdogcommon.util;

import android.util.Base64;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that data came from the server: a Base64 SHA256withRSA signature over the data's UTF-8
 * bytes, verified with the public key of the config.
 */
public class SignatureVerifier {

    public static boolean verifySignature(String data, String signature) {
        if (data == null || signature == null) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(QuataZaCommon.getInstance().getConfig().getSignaturePublicKey(), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogHelper.logException(e);
            return false;
        }
    }
}
