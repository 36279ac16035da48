// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK, facebook-core): the Facebook app
// and login service are not reachable here, so the login stand-ins answer from
// stubs/standins.properties instead.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
