/*
 * Drives the app's start and home screen under Robolectric, one scenario per test: each test
 * starts the app to home, taps views found by their shown text, then checks the next started
 * activity's intent, stored preferences or the texts on screen. Several tests change the shop's
 * data through shopState before starting, so that start reads the changed data. The helpers share
 * one pattern: lay a view tree out at a fixed size so list rows exist, search it depth-first for a
 * TextView with that exact trimmed text, then click the nearest ancestor that has a click
 * listener. Results that arrive later are polled with waitFor, always given 20000.
 */
package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.visibleTexts;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Start and home: drawer, category tab, language and currency, branding, config, cache and offline, local state. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Drawer category "All" and a subcategory with children; the Category tab down to a leaf. */
    @Test
    public void categoriesFromTheDrawerAndTheCategoryTab() throws Exception {
        // The drawer taps depend on Clothes being tapped first. tapDrawer lays the list out again
        // after each tap, so rows that appear become findable by the next lookup.
        MainActivity main = ShopTestSupport.startAppToHome();
        tapDrawer(main, "Clothes");
        tapDrawer(main, "All");
        // "All" leads straight to a product list, and its category id is read back from the intent
        // extra.
        assertEquals("3", extra(followNextActivity(CategoryProductsActivity.class), AppConstants.keyCategoryId));
        tapDrawer(main, "Men");
        // Men, a category with children, opens a sublevel screen instead of a list. Only its leaf
        // T-shirts starts the product list, with id "10".
        Activity sub = followNextActivity(SublevelMenuCategoryActivity.class);
        tap(find(sub, "T-shirts"));
        assertEquals("10", extra(followNextActivity(CategoryProductsActivity.class), AppConstants.keyCategoryId));

        // Each tap on the recursive screen goes one level deeper inside the same activity instance
        // tab. Only the leaf Mugs & Bowls starts a product list.
        tap(find(main, "Categories"));
        Activity tab = followNextActivity(RecursiveCategoryActivity.class);
        tap(find(tab, "Home & Living"));
        tap(find(tab, "Kitchen"));
        tap(find(tab, "Mugs & Bowls"));
        CategoryProductsActivity list = (CategoryProductsActivity) followNextActivity(CategoryProductsActivity.class);
        // The product names are not there when the list starts, so the check polls until Ceramic
        // Mug is among the visible texts.
        waitFor(() -> visibleTexts(list.getWindow().getDecorView()).contains("Ceramic Mug"), 20000);
    }

    /** A language picked in the drawer loads its texts into SQLite and restarts; a currency restarts too. */
    @Test
    public void languageAndCurrencyFromTheDrawer() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        tapDrawer(main, "Languages");
        tapDrawer(main, "Français");
        // Picking a language starts a fresh MainActivity. The checks read the stored code and a
        // localized text through that new instance.
        MainActivity french = (MainActivity) followNextActivity(MainActivity.class);
        assertEquals("fr", AppPreferences.getLanguageCode(french));
        assertEquals("Panier", CommonMethods.getLocalizedString(french, R.string.app_text_cart));
        waitFor(() -> drawerTexts(french).contains("Accueil"), 20000);

        // After the switch, rows are matched by their French labels, because find compares the
        // exact shown text.
        tapDrawer(french, "Devise");
        tapDrawer(french, "US Dollar");
        MainActivity dollars = (MainActivity) followNextActivity(MainActivity.class);
        // The currency id is stored as a string, so it is compared with "2" rather than a number.
        assertEquals("2", AppPreferences.getCurrencyId(dollars));
        // The visible texts are joined with toString so that "$" can be found inside any price
        // string.
        waitFor(() -> visibleTexts(dollars.getWindow().getDecorView()).toString().contains("$"), 20000);
    }

    /** The shop's sections show; banners open their targets; Back twice leaves. */
    @Test
    public void homeSectionsAndBannersOpenTheirTargets() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        List<String> shown = visibleTexts(main.getWindow().getDecorView());
        // The shown list is the failure message, so a failed check prints every visible text.
        assertTrue(shown.toString(), shown.containsAll(List.of("NEW ARRIVALS", "BEST SELLERS", "SHOP BY MOOD", "FLASH SALE", "PICK OF THE DAY")));
        tap(find(main, "Cosy home"));
        assertEquals("6", extra(followNextActivity(CategoryProductsActivity.class), AppConstants.keyCategoryId));
        tap(find(main, "Join us"));
        // Join us and Our sellers are checked only on the started intent via nextStarted, without
        // building their activities.
        assertEquals(LoginSignupActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(find(main, "Our sellers"));
        assertEquals("https://maison-demo.example/sellers", nextStarted().getDataString());

        // The first Back only shows the toast and keeps home open. Only the second Back finishes
        // it.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A shop without sections shows "no data"; home opened after an order congratulates. */
    @Test
    public void emptyHomeAndOrderPlacedHome() throws Exception {
        ((JsonObject) shopState("seed")).add("home", new JsonArray());
        // The seed's home array was emptied before this start, so the empty-page layout must be
        // visible.
        MainActivity main = ShopTestSupport.startAppToHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutEmptyHomePage).getVisibility());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("No data found"));
        // A second MainActivity is built directly with orderPlaced set to "success". The wait
        // scans every shown dialog for a showing MaterialDialog whose title equals the
        // congratulations text.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("orderPlaced", "success")).setup().get();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof MaterialDialog
                && AccountTest.text(R.string.app_text_congratulations).equals(((MaterialDialog) d).getTitleView().getText().toString())), 20000);
    }

    /** A right-to-left language turns the screens' layout. */
    @Test
    public void rightToLeftLanguageTurnsTheLayout() throws Exception {
        // An Arabic entry with a single text is added to the seed's languages before the start, so
        // the drawer can show it.
        JsonArray languages = ((JsonObject) shopState("seed")).getAsJsonArray("languages");
        JsonObject arabic = new JsonObject();
        arabic.addProperty("iso_code", "ar");
        arabic.addProperty("name", "العربية");
        arabic.addProperty("timestamp", 1700000000);
        arabic.add("texts", new JsonObject());
        arabic.getAsJsonObject("texts").addProperty("app_text_home", "الرئيسية");
        languages.add(arabic);
        MainActivity main = ShopTestSupport.startAppToHome();
        // The layout is checked as left-to-right first, so the later right-to-left result can only
        // come from the language choice.
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        tapDrawer(main, "Languages");
        tapDrawer(main, "العربية");
        MainActivity rtl = (MainActivity) followNextActivity(MainActivity.class);
        // The tree is idled and laid out before its direction is read.
        layout(rtl.getWindow().getDecorView());
        assertEquals(View.LAYOUT_DIRECTION_RTL, rtl.getWindow().getDecorView().getLayoutDirection());
        waitFor(() -> drawerTexts(rtl).contains("الرئيسية"), 20000);
    }

    /** Colours, logo, tabs, flags and feature config come from the shop; a new font restarts home once. */
    @Test
    public void homeWearsTheShopsBrandingAndConfig() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        // The toolbar background is cast to ColorDrawable and compared as an ARGB int. Any other
        // drawable type makes the cast throw.
        assertEquals(0xff3949ab, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbarLogoImageView).getVisibility());
        assertTrue(visibleTexts(main.findViewById(R.id.bottom_navigation_view_main_activity)).containsAll(List.of("Home", "Categories", "Cart", "Wishlist", "Log in")));
        assertTrue(drawerTexts(main).contains("Sellers"));
        assertEquals("1", AppPreferences.getWishlistActiveStatus(main));
        // These two flags are polled together, unlike the single reads around them.
        waitFor(() -> AppPreferences.isFingerprintEnabledStatus(main) && !AppPreferences.isLoggingEnabled(main), 20000);
        assertEquals("1", AppPreferences.getPhoneNumberRegistrationEnabled(main));
        assertTrue(((GlobalClass) main.getApplication()).getImageSearchEnabled());

        ((JsonObject) shopState("settings")).addProperty("font", "DIN-Regular.otf");
        // With a font set in the shop settings, this start's home is expected to finish itself,
        // store the font under a "fonts/" prefix and start one new MainActivity.
        MainActivity restarted = ShopTestSupport.startAppToHome();
        waitFor(restarted::isFinishing, 20000);
        assertEquals("fonts/DIN-Regular.otf", AppPreferences.getFontType(restarted));
        MainActivity again = (MainActivity) followNextActivity(MainActivity.class);
        waitFor(() -> visibleTexts(again.getWindow().getDecorView()).contains("NEW ARRIVALS"), 20000);
        // The new home stays open, which shows the restart happens once and does not loop.
        assertFalse(again.isFinishing());
    }

    /** Texts changed at the shop (newer timestamp) replace the stored ones on the next start. */
    @Test
    public void newerTextsAtTheShopReplaceTheStoredOnesOnTheNextStart() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        // The stored English login text is checked first, so the later change is visible.
        assertEquals("Log in", CommonMethods.getLocalizedString(main, R.string.app_text_login));
        JsonObject english = ((JsonArray) ((JsonObject) shopState("seed")).get("languages")).get(0).getAsJsonObject();
        english.getAsJsonObject("texts").addProperty("app_text_login", "Sign in");
        // Only the text and a timestamp one higher are changed. The next start is expected to
        // replace the stored text because of the newer timestamp.
        english.addProperty("timestamp", english.get("timestamp").getAsInt() + 1);
        MainActivity reloaded = ShopTestSupport.startAppToHome();
        // This reads through main, the earlier activity, so it proves the stored text itself
        // changed, not just what the new screen shows.
        assertEquals("Sign in", CommonMethods.getLocalizedString(main, R.string.app_text_login));
        waitFor(() -> drawerTexts(reloaded).contains("Sign in"), 20000);
    }

    /** Offline, the start is answered from the cached replies; with nothing cached the offline screen shows. */
    @Test
    public void offlineStartFromTheCacheElseTheOfflineScreen() throws Exception {
        // replies are cached under the language and currency in use: the first start has none yet.
        // The cart the shop gave on the first start is kept and sent again, so no new one comes.
        MainActivity first = ShopTestSupport.startAppToHome();
        // The cart session string from the first start is kept to compare after the second start.
        String cart = AppPreferences.getCartSessionData(first);
        ShopTestSupport.startAppToHome();
        assertEquals(cart, AppPreferences.getCartSessionData(first));
        // With the network off and the shop stopped and cleared, whatever the next start shows
        // must come from the cached replies.
        network(false);
        ShopTestSupport.shop.stop();
        ShopTestSupport.shop = null;
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        MainActivity cached = (MainActivity) followNextActivity(MainActivity.class);
        waitFor(() -> visibleTexts(cached.getWindow().getDecorView()).containsAll(List.of("Clothes", "Ceramic Mug")), 20000);

        // a store never reached before: nothing cached, so the offline screen; Refresh closes it only once online
        AppConstants.serverUrl = "http://127.0.0.1:9/offline/";
        // A store address never reached before has nothing cached, so the splash screen leads to
        // NoInternetActivity.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        NoInternetActivity offline = (NoInternetActivity) followNextActivity(NoInternetActivity.class);
        // While offline, Try again shows the no-internet toast and keeps the screen. After
        // network(true), the same click finishes it.
        offline.findViewById(R.id.buttonTryAgain).performClick();
        assertEquals(AccountTest.text(R.string.app_text_msg_no_internet_found), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
        network(true);
        offline.findViewById(R.id.buttonTryAgain).performClick();
        assertTrue(offline.isFinishing());
    }

    /** A product looked at shows under "Recently viewed" when coming back home. */
    @Test
    public void recentlyViewedProductsShowOnHome() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        assertFalse(visibleTexts(main.getWindow().getDecorView()).contains("RECENTLY VIEWED"));
        tap(find(main, "Leather Card Wallet"));
        // Pause and resume are driven by hand, so home passes through the lifecycle it would have
        // while the product screen covers it. The resume is what brings the recently viewed
        // section in.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ProductActivity product = (ProductActivity) followNextActivity(ProductActivity.class);
        waitFor(() -> visibleTexts(product.getWindow().getDecorView()).contains("Leather Card Wallet"), 20000);
        product.onBackPressed();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("RECENTLY VIEWED"), 20000);
    }

    /** A countdown banner section hides itself once its time has run out. */
    @Test
    public void expiredCountdownHidesItsSection() throws Exception {
        // Index 2 of the seed's home array is the section under test. Its first banner gets a
        // one-hour countdown.
        JsonObject flashSale = ((JsonArray) ((JsonObject) shopState("seed")).get("home")).get(2).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject();
        flashSale.addProperty("hours", 1);
        MainActivity main = ShopTestSupport.startAppToHome();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("FLASH SALE"));
        // Idling the main looper 61 minutes moves its clock just past that hour, so the countdown
        // can end and hide the section.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertFalse(visibleTexts(main.getWindow().getDecorView()).contains("FLASH SALE"));
    }

    /** Banners that run out one after another each leave the section; the one still counting stays shown. */
    @Test
    public void countdownBannersExpireOneByOne() throws Exception {
        JsonArray banners = ((JsonArray) ((JsonObject) shopState("seed")).get("home")).get(2).getAsJsonObject().getAsJsonArray("data");
        // The first banner gets one hour. The loop adds two deep copies with 2 and 3 hours, so
        // editing a copy never changes the original.
        banners.get(0).getAsJsonObject().addProperty("hours", 1);
        for (int hours = 2; hours <= 3; hours++) {
            JsonObject next = banners.get(0).getAsJsonObject().deepCopy();
            next.addProperty("hours", hours);
            banners.add(next);
        }
        MainActivity main = ShopTestSupport.startAppToHome();
        // 121 minutes is past the first two countdowns but short of the third, so the section must
        // stay shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(121));
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("FLASH SALE"));
        ViewGroup list = main.findViewById(R.id.countdown_banner_recycler_view);
        layout(list);
        // Texts starting with "00 " are counted in the laid-out list, expecting exactly one banner
        // still counting.
        assertEquals(1, visibleTexts(list).stream().filter(t -> t.startsWith("00 ")).count());
    }

    // ----------------------------------------------------------------- helpers

    static Intent nextStarted() throws InterruptedException {
        // The shadow application's queue of started intents is polled until one appears.
        // getNextStartedActivity removes it from the queue, so each call returns a later intent.
        // The one-element array carries the value out of the lambda.
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    /** The state of this test's shop stand-in (settings, seed, pushTokens...), read or changed as the shop's owner would. */
    @SuppressWarnings("unchecked")
    static <T> T shopState(String field) throws Exception {
        // startShop runs first so a shop exists. Its "store" field and then the named field are
        // read by reflection, and the returned object is the one the shop holds. The unchecked
        // cast means a wrong T fails only where the caller uses it.
        ShopTestSupport.startShop();
        return (T) ReflectionHelpers.getField(ReflectionHelpers.getField(ShopTestSupport.shop, "store"), field);
    }

    /** Takes the device off or back on the network (wifi), as the app's connectivity checks see it. */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            // The same connected wifi info is set both as the active network and under its type,
            // so a check through either lookup sees it.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setActiveNetworkInfo(wifi);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        } else {
            // Going offline clears every network and also nulls the active one.
            shadowOf(cm).clearAllNetworks();
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    static String extra(Activity a, String key) {
        // getExtras gives null for an intent started without extras, and then this call throws.
        return a.getIntent().getExtras().getString(key);
    }

    static void layout(View v) {
        // Pending main-looper work runs first. The exact 1080 by 20000 size then makes lists lay
        // out and create far more rows than a real screen would.
        shadowOf(Looper.getMainLooper()).idle();
        v.requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    static List<String> drawerTexts(MainActivity main) {
        View nav = main.findViewById(R.id.recycler_view_navigation);
        layout(nav);
        return visibleTexts(nav);
    }

    /** Taps the drawer row (or open child row) showing this text. */
    static void tapDrawer(MainActivity main, String text) {
        View nav = main.findViewById(R.id.recycler_view_navigation);
        layout(nav);
        tap(find(nav, text));
        // The drawer is laid out again after the tap, so rows opened by it exist for the next
        // search.
        layout(nav);
    }

    static TextView find(Activity a, String text) {
        View decor = a.getWindow().getDecorView();
        // The decor view is laid out before searching, so rows of lists on the screen exist.
        layout(decor);
        return find(decor, text);
    }

    static TextView find(View v, String text) {
        // Subtrees not VISIBLE are skipped. Children are searched depth-first in order, so the
        // first exact trimmed match wins, and null means none was found.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                TextView t = find(((ViewGroup) v).getChildAt(k), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the nearest view around this one that reacts to a tap, as a finger on it would. */
    static void tap(View v) {
        // A null from find becomes an assertion failure. The loop then climbs parents until one
        // has a click listener, and relies on such an ancestor existing.
        if (v == null) throw new AssertionError("nothing to tap");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
