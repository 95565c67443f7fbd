package com.fenvetia.signalfinder;

import android.net.http.SslCertificate;
import android.os.Bundle;

import java.security.MessageDigest;

public class SSLCertUtil {

    /**
     * True when the SHA-256 digest of the certificate's DER encoding, written as hex, equals
     * sha256Hex, case aside. A certificate that can't be read gives false.
     */
    public static boolean isSSLCertOk(SslCertificate certificate, String sha256Hex) {
        try {
            // saveState keeps the DER encoding under "x509-certificate" on every API level.
            Bundle state = SslCertificate.saveState(certificate);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(state.getByteArray("x509-certificate"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(sha256Hex);
        } catch (Exception e) {
            return false;
        }
    }
}
