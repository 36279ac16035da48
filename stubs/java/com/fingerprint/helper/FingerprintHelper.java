// Stand-in for com.fingerprint.helper.FingerprintHelper (fingerprint helper with no known
// artifact; not served; the fingerprint sensor is not here): startAuth ends as fingerprint.result
// in stubs/standins.properties says (match -> onAuthSucceeded, nomatch -> onAuthFailed(456, ...),
// nohardware -> onHardwareUnavailable, noenrolled -> onNoFingerprintEnrolled), later on the main
// thread unless stopAuth came first.
package com.fingerprint.helper;

import android.content.Context;

import standins.FingerprintResult;

public class FingerprintHelper {

    private final FingerprintCallback callback;
    private final FingerprintResult fingerprint = new FingerprintResult();

    private FingerprintHelper(FingerprintCallback callback) {
        this.callback = callback;
    }

    public static FingerprintHelper create(Context context, FingerprintCallback callback) {
        return new FingerprintHelper(callback);
    }

    public void startAuth() {
        fingerprint.start(new FingerprintResult.Outcome() {
            @Override
            public void deliver(String result) {
                if (FingerprintResult.MATCH.equals(result)) {
                    callback.onAuthSucceeded(null);
                } else if (FingerprintResult.NO_HARDWARE.equals(result)) {
                    callback.onHardwareUnavailable();
                } else if (FingerprintResult.NOT_ENROLLED.equals(result)) {
                    callback.onNoFingerprintEnrolled();
                } else {
                    callback.onAuthFailed(FingerprintResult.CANNOT_RECOGNIZE_ERROR, FingerprintResult.CANNOT_RECOGNIZE_MESSAGE);
                }
            }
        });
    }

    public void stopAuth() {
        fingerprint.stop();
    }
}
