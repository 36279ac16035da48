// Stand-in for com.fingerprint.helper.FingerprintCallback (fingerprint helper with no known
// artifact; not served).
package com.fingerprint.helper;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintCallback {

    void onAuthSucceeded(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);

    void onNoFingerprintEnrolled();

    void onUnsupported();

    void onHardwareUnavailable();
}
