package com.jaldeza.prestashopgenericapp.classes;

import com.jaldeza.prestashopgenericapp.network.ResponseCache;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric loads "Test" + the manifest's application class in its place when it is on the
 * test classpath. One JVM runs many tests, each with a new application object, while the app's
 * process-wide singletons expect one application per process (analytics allows one initialization,
 * Volley and the response cache keep the first context and its preferences): they are cleared
 * before each application starts, as a new process would have them.
 */
public class TestGlobalClass extends GlobalClass {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(AnalyticsTrackers.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyClient.class, "instance", null);
        ReflectionHelpers.setStaticField(ResponseCache.class, "instance", null);
        super.onCreate();
    }
}
