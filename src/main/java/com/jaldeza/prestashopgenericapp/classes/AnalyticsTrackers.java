/*
 * Keeps one process-wide holder that hands out Google Analytics trackers, building each on its
 * first request and reusing it afterwards. The holder stores the application context rather than
 * the Context passed to initialize. Both static entry points and getTracker are synchronized, so
 * concurrent first requests build only one tracker per target.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.content.Context;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder of analytics trackers. initialize must be called exactly once before getInstance; a
 * second call or a call out of order throws IllegalStateException.
 */
public class AnalyticsTrackers {

    private static AnalyticsTrackers instance;

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Context appContext;
    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();

    private AnalyticsTrackers(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * On a map miss, the tracker is built from the app_tracker XML configuration and stored. APP
     * is the only handled target, and a target without a case reaches the default branch, which
     * throws IllegalArgumentException.
     */
    public synchronized Tracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {

            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled Exception" + target);
            }
        }

        return trackers.get(target);
    }

    public enum Target {
        APP
    }
}
