// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base): Play
// services are not on this device, so the stand-in client never fails to connect.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }
}
