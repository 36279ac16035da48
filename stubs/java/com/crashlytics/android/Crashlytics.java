// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics, not served; the crash-report
// service is not reachable here): a logged exception goes to the Android log instead.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
