// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics: the
// served 16.0.1 is an empty shell and play-services-analytics-impl is not served; the Analytics
// service is not reachable here). Trackers keep the hits sent to them.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
