package com.jaldeza.prestashopgenericapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.prestashopgenericapp.classes.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** Starts the shop stand-in, points the app at it and drives the main looper while replies arrive. */
final class ShopTestSupport {
    static ShopServer shop;

    private ShopTestSupport() {}

    private static ShopServer started;
    private static Object startedFor;

    /** Each test (a new application) gets a fresh store, so tests don't see each other's customers, carts or texts. */
    static synchronized ShopServer startShop() throws Exception {
        Object app = RuntimeEnvironment.getApplication();
        if (shop == null || (shop == started && startedFor != app)) {
            if (shop != null) {
                shop.stop();
            }
            shop = started = ShopServer.start(0);
            startedFor = app;
        }
        AppConstants.serverUrl = shop.getBaseUrl();
        return shop;
    }

    /** Runs the main looper until the condition holds (Volley and AsyncTask answer from their own threads). */
    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            Thread.sleep(25);
        }
    }

    /**
     * Runs the main looper until the stand-in has answered every request it received and no new one came in for a
     * second, so that a figure taken next no longer changes with replies still on their way.
     */
    static void settle() throws InterruptedException {
        for (int[] before = null, now = shop.requestCounts(); before == null || now[0] != before[0] || now[0] != now[1]; now = shop.requestCounts()) {
            before = now;
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(25)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Waits for the next activity the app starts and builds it the way the host would. */
    static Activity followNextActivity(Class<? extends Activity> expected) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Starts the launcher and follows it to the home screen, waiting until its sections are shown. */
    static MainActivity startAppToHome() throws Exception {
        return startAppToHome(startShop());
    }

    /** The same against the given stand-in (e.g. one started with another seed file). */
    static MainActivity startAppToHome(ShopServer server) throws Exception {
        AppConstants.serverUrl = server.getBaseUrl();
        // A real device always has an ANDROID_ID (the DeviceId header the stand-in keys guest carts by); a fresh one per start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // On a first run the launcher starts home once the fetched translations are stored.
        final Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home[0]).setup().get();
        waitFor(() -> visibleTexts(main.getWindow().getDecorView()).size() > 5, 20000);
        return main;
    }

    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                texts.add(t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
