package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Test
    public void launcherOpensHomeBuiltFromTheShopsData() throws Exception {
        // startAppToHome already took the launcher's first started activity off the queue and
        // waited for the home sections to show.
        MainActivity main = ShopTestSupport.startAppToHome();
        List<String> texts = ShopTestSupport.visibleTexts(main.getWindow().getDecorView());
        // a top-level category of the seed and a product of its home lists
        assertTrue(texts.toString(), texts.contains("Clothes"));
        assertTrue(texts.toString(), texts.contains("Ceramic Mug"));
        // the launcher opens home once, not a second time over it
        ShopTestSupport.settle();
        // settle() lets every pending reply arrive first, so a second start of home caused by a
        // late reply would already be queued here; null means nothing else was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Another store's URL typed on the splash logs out and empties the cart kept for the store in use. */
    @Test
    public void anotherStoreTypedOnTheSplashClearsTheLogin() throws Exception {
        // Logging in first gives the splash screen a session for the current store to drop.
        AccountTest.logInWithGoogle(AccountTest.openLogin(AccountTest.home()));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppPreferences.isLoggedIn(app));
        // A non-zero count makes the 0 checked at the end show that it was cleared, not that it
        // was never set.
        AppPreferences.setCartItemCount(app, 2);
        ShopServer other = ShopServer.start(0, "stubs/shop/shop-data.json");
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            splash.findViewById(R.id.buttonViewYourStore).performClick();
            ((EditText) splash.findViewById(R.id.editTextStoreURL)).setText(other.getBaseUrl());
            splash.findViewById(R.id.buttonViewStoreByURL).performClick();
            // The logout follows the server's reply on another thread, so the test drives the
            // looper until it shows.
            ShopTestSupport.waitFor(() -> !AppPreferences.isLoggedIn(app), 20000);
            assertEquals(0, AppPreferences.getCartItemCount(app));
        } finally {
            other.stop();
        }
    }
}
