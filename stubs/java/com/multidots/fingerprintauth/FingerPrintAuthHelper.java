// Stand-in for com.multidots.fingerprintauth.FingerPrintAuthHelper (Multidots fingerprint-auth,
// not served; the fingerprint sensor is not here): startAuth ends as fingerprint.result in
// stubs/standins.properties says (match -> onAuthSuccess, nomatch -> onAuthFailed(456, ...),
// nohardware -> onNoFingerPrintHardwareFound, noenrolled -> onNoFingerPrintRegistered), later on
// the main thread unless stopAuth came first.
package com.multidots.fingerprintauth;

import android.content.Context;

import standins.FingerprintResult;

public class FingerPrintAuthHelper {

    private final FingerPrintAuthCallback callback;
    private final FingerprintResult fingerprint = new FingerprintResult();

    private FingerPrintAuthHelper(FingerPrintAuthCallback callback) {
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(callback);
    }

    public void startAuth() {
        fingerprint.start(new FingerprintResult.Outcome() {
            @Override
            public void deliver(String result) {
                if (FingerprintResult.MATCH.equals(result)) {
                    callback.onAuthSuccess(null);
                } else if (FingerprintResult.NO_HARDWARE.equals(result)) {
                    callback.onNoFingerPrintHardwareFound();
                } else if (FingerprintResult.NOT_ENROLLED.equals(result)) {
                    callback.onNoFingerPrintRegistered();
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
