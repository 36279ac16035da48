/*
 * Checks the app's side features with Robolectric: CMS pages in a WebView, the chat button, the
 * spin-the-wheel popup, log sharing and request logging, push tokens and notifications, deep
 * links, and the one-time guided tours. Tests edit the settings object from shopState, then make
 * the app ask again by pausing and resuming a screen with comeBack. Results are read from started
 * intents, shown dialogs, WebView URLs, preferences and files, and pages the app loads are also
 * fetched with get to check their content.
 */
package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.HomeTest.find;
import static com.jaldeza.prestashopgenericapp.HomeTest.network;
import static com.jaldeza.prestashopgenericapp.HomeTest.nextStarted;
import static com.jaldeza.prestashopgenericapp.HomeTest.shopState;
import static com.jaldeza.prestashopgenericapp.HomeTest.tap;
import static com.jaldeza.prestashopgenericapp.HomeTest.tapDrawer;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.visibleTexts;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.PushMessagingService;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** CMS pages, chat, spin the wheel, share, push, deep links, logging and tours. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /** A CMS entry and Contact us of the drawer open the shop's page; mail links leave it, shop links stay. */
    @Test
    public void cmsPagesAndContactUsFromTheDrawer() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        tapDrawer(main, "About us");
        // followNextActivity is given the class of the screen the drawer entry should open.
        Activity about = followNextActivity(AboutUsActivity.class);
        assertEquals("About us", ((android.widget.TextView) about.findViewById(android.R.id.text1)).getText().toString());
        // The URL the screen loaded is fetched directly to check the page it shows.
        assertTrue(get(loadedUrl(about)).contains("Maison Demo sells everyday objects"));

        tapDrawer(main, "Contact");
        Activity contact = followNextActivity(AboutUsActivity.class);
        String page = loadedUrl(contact);
        assertTrue(get(page).contains("contact@maison-demo.example"));
        WebView web = contact.findViewById(R.id.webViewAboutUs);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page's own URL stays in the WebView (false). A mailto link is taken over (true) and
        // started as an intent carrying that same link.
        assertFalse(client.shouldOverrideUrlLoading(web, page));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:contact@maison-demo.example"));
        assertEquals("mailto:contact@maison-demo.example", nextStarted().getDataString());

        // offline, the page waits behind the offline screen and loads once the user is back online
        network(false);
        tapDrawer(main, "Delivery");
        Activity delivery = followNextActivity(AboutUsActivity.class);
        // Offline, the CMS screen starts the no-internet screen and loads no URL. After the
        // network returns and the screen resumes, it loads the page.
        assertEquals(NoInternetActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(shadowOf((WebView) delivery.findViewById(R.id.webViewAboutUs)).getLastLoadedUrl());
        network(true);
        comeBack(delivery);
        assertTrue(get(loadedUrl(delivery)).contains("Standard post 3-5 days"));
    }

    /** The chat button opens WhatsApp, or its Play Store page; with WhatsApp off the live chat. */
    @Test
    public void chatOpensWhatsAppElseTheLiveChat() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        View fab = main.findViewById(R.id.chat_support_fab);
        waitFor(fab::isShown, 20000);
        fab.performClick();
        // Without WhatsApp installed, the button opens the store page of com.whatsapp.
        assertEquals("market://details?id=com.whatsapp", nextStarted().getDataString());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once a package named com.whatsapp is installed, the next tap opens its Conversation
        // screen with the shop's number as jid.
        shadowOf(main.getPackageManager()).installPackage(whatsApp);
        fab.performClick();
        Intent chat = nextStarted();
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("33123456789@s.whatsapp.net", chat.getStringExtra("jid"));

        // Turns WhatsApp off in the settings the shop answers with.
        settings().getAsJsonObject("whatsapp").addProperty("is_enabled", false);
        // Clears ZopimChat's static account key, so the wait below passes only once the app sets
        // it again from the shop's new answer.
        ReflectionHelpers.setStaticField(ZopimChat.class, "accountKey", null);
        // back on the home screen, the app asks the shop for its features again
        comeBack(main);
        waitFor(() -> "demo-chat-key".equals(ZopimChat.getAccountKey()), 20000);
        fab.performClick();
        assertEquals(ZopimChatActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The wheel pops up on the first home visit; its use and its closing are recorded and keep it away. */
    @Test
    public void spinTheWheelRecordsItsUseAndItsDisplay() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        Dialog wheel = wheelDialog();
        WebView web = wheel.findViewById(R.id.spin_win_webview);
        // The URL the wheel's WebView loaded is fetched directly to check its page.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, get(page).contains("Spin the wheel"));

        // the shopper enters an e-mail and spins; the prize page's button carries is_wheel_used=1
        String prize = get(page + "&action=spin&email=spinner%40example.com");
        // (?s) lets .* cross line breaks, so the whole page is replaced by the one href holding
        // is_wheel_used=1. If nothing matches, replaceAll returns the page unchanged and the next
        // assert fails.
        String used = prize.replaceAll("(?s).*href=\"([^\"]*is_wheel_used=1[^\"]*)\".*", "$1").replace("&amp;", "&");
        // The app takes over that link (true) and stores the time of use.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, used));
        // The stored use time is a millisecond count kept as a string, and it must fall within the
        // last 60000 ms.
        assertTrue(System.currentTimeMillis() - Long.parseLong(AppPreferences.getSpinWinUsedTime(main)) < 60000);

        wheel.findViewById(R.id.spin_win_webview_popup_close_btn).performClick();
        assertFalse(wheel.isShowing());
        // Closing the popup stores its display time, checked the same way.
        assertTrue(System.currentTimeMillis() - Long.parseLong(AppPreferences.getSpinWinDisplayTime(main)) < 60000);

        // within a day of its display the wheel stays away; two days later it is due again, but
        // not while the wheel_display_interval after its use is running
        ShadowDialog.reset();
        // With the recorded dialogs cleared just before, a new start within a day of the display
        // must show no wheel.
        ShopTestSupport.startAppToHome();
        assertNull(wheelDialog());
        // One day is 24 × 3600 × 1000 = 86,400,000 ms.
        long day = 24L * 3600 * 1000;
        AppPreferences.setSpinWinDisplayTime(main, String.valueOf(System.currentTimeMillis() - 2 * day));
        // The display was two days ago but the use only half a day ago (43,200,000 ms), so still
        // no wheel.
        AppPreferences.setSpinWinUsedTime(main, String.valueOf(System.currentTimeMillis() - day / 2));
        ShopTestSupport.startAppToHome();
        assertNull(wheelDialog());
        // Once the use is also two days back, the wheel must appear again.
        AppPreferences.setSpinWinUsedTime(main, String.valueOf(System.currentTimeMillis() - 2 * day));
        ShopTestSupport.startAppToHome();
        waitFor(() -> wheelDialog() != null, 20000);
    }

    /** With logging on at the shop, the drawer's "Share log" entry sends log.txt to the support address. */
    @Test
    public void shareTheLogFromTheDrawer() throws Exception {
        // A log_status of "1" turns logging on, which offers the "Share log" entry.
        settings().addProperty("log_status", "1");
        MainActivity main = ShopTestSupport.startAppToHome();
        tapDrawer(main, "Share log");
        Intent chooser = nextStarted();
        // The log is shared through a chooser wrapping a SEND intent whose stream is log.txt.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("log.txt", log.getLastPathSegment());
    }

    /** A new push token is registered with the cart; a message opens its product, and Back there goes home. */
    @Test
    public void pushTokenIsRegisteredWithTheCartAndAMessageOpensItsProduct() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        // The token is stored under the cart's session data, so the cart is read first to look it
        // up.
        String cart = AppPreferences.getCartSessionData(main);
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onNewToken("token-42");
        Map<String, JsonObject> tokens = shopState("pushTokens");
        // The registration is checked on the shop's side first, then through the app's flag that
        // the token reached the server.
        waitFor(() -> tokens.containsKey(cart) && tokens.get(cart).get("fcm_id").getAsString().equals("token-42"), 20000);
        waitFor(() -> AppPreferences.isFcmLoggedOnServer(main), 20000);

        Bundle data = new Bundle();
        // A click_target of "product" with target_id 5 makes the notification open product 5.
        data.putString("click_target", "product");
        data.putString("target_id", "5");
        data.putString("title", "Back in stock");
        data.putString("message", "The Wireless Headphones are back.");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification; its content intent's saved intent builds the product
        // screen.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Back in stock", shadowOf(shown).getContentTitle().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, open).setup().get();
        waitFor(() -> visibleTexts(product.getWindow().getDecorView()).contains("Wireless Headphones"), 20000);
        product.onBackPressed();
        // Back from a screen opened by a notification starts the home screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A shop link delivered to the launcher opens its product, category or CMS page; another link offers a browser. */
    @Test
    public void deepLinksOpenTheirPageElseABrowser() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        String base = ShopTestSupport.shop.getBaseUrl();
        ProductActivity product = (ProductActivity) openLink(base + "index.php?id_product=5&controller=product", ProductActivity.class);
        // The product and category ids reach the opened screens as extras.
        assertEquals("5", HomeTest.extra(product, AppConstants.keyProductId));
        assertEquals("12", HomeTest.extra(openLink(base + "index.php?id_category=12&controller=category", CategoryProductsActivity.class), AppConstants.keyCategoryId));
        Activity cms = openLink(base + "index.php?id_cms=2&controller=cms", AboutUsActivity.class);
        assertEquals("Delivery", HomeTest.extra(cms, AppConstants.keyWebViewPageName));
        // The bare base URL opens the home screen.
        openLink(base, MainActivity.class);

        // a link the shop does not know: the app offers the browsers of the device
        PackageInfo app = new PackageInfo();
        // A browser package with a label and an icon, so a list of browsers can show it.
        app.packageName = "org.example.browser";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "Example Browser";
        shadowOf(main.getPackageManager()).installPackage(app);
        shadowOf(main.getPackageManager()).setApplicationIcon(app.packageName, new ColorDrawable(Color.BLUE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = app.packageName;
        browser.activityInfo.name = "org.example.browser.Main";
        browser.activityInfo.applicationInfo = app.applicationInfo;
        // The browser is registered for a VIEW intent of a web address, so it can be found when
        // the app offers browsers.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/")), browser);
        String elsewhere = "https://elsewhere.example/page";
        deliverLink(elsewhere);
        // Waits for a showing dialog that lists the browser by its label. Tapping it must start a
        // VIEW intent for the link with that browser's component.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Example Browser") != null, 20000);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Example Browser"));
        Intent view = nextStarted();
        assertEquals(elsewhere, view.getDataString());
        assertEquals("org.example.browser.Main", view.getComponent().getClassName());
    }

    /** Requests and replies go to log.txt while the shop wants it (cut back above 5 MB); a bad reply is reported as a crash. */
    @Test
    public void requestLogAndCrashReports() throws Exception {
        settings().addProperty("log_status", "1");
        MainActivity main = ShopTestSupport.startAppToHome();
        // log.txt lives in the app's external files directory.
        File log = new File(main.getExternalFilesDir(null), "log.txt");
        String lines = read(log);
        assertTrue(lines.contains("REQUEST PARAM") && lines.contains("route=appGetHome") && lines.contains("RESPONSE PARAM"));

        // 6 × 1024 × 1024 = 6,291,456 zero bytes puts the file above the 5 MB limit.
        Files.write(log.toPath(), new byte[6 * 1024 * 1024]);
        comeBack(main);
        // On resume the app cuts the log back, so the file must be under 100000 bytes and hold the
        // deletion marker.
        waitFor(() -> log.length() < 100000 && read(log).contains("Previous Log Deleted!"), 20000);
        ShopTestSupport.settle();

        // the shop turns logging off: once its answer is in, nothing more is written
        settings().addProperty("log_status", "0");
        comeBack(main);
        waitFor(() -> !AppPreferences.isLoggingEnabled(main), 20000);
        ShopTestSupport.settle();
        // Once logging is off, another resume must leave this size unchanged.
        long size = log.length();
        comeBack(main);
        ShopTestSupport.settle();
        assertEquals(size, log.length());

        // a feature reply the app cannot read: "went wrong", and the exception goes to the crash reports
        settings().remove("whatsapp");
        comeBack(main);
        waitFor(() -> AccountTest.text(R.string.app_text_msg_went_wrong).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    /** The cart's guided tour shows its steps once; the next visit has none. */
    @Test
    public void cartTourShowsOnce() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        View tile = find(main, "Ceramic Mug");
        while (tile.findViewById(R.id.addToCartButtonHorizontalGridItem) == null) tile = (View) tile.getParent();
        tile.findViewById(R.id.addToCartButtonHorizontalGridItem).performClick();
        // Waits for exactly one item in the cart and for the options menu to exist before using
        // its cart item.
        waitFor(() -> ((GlobalClass) main.getApplication()).getCartCount() == 1 && MainActivity.optionsMenu != null, 20000);
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_cart));
        Activity cart = followNextActivity(ShoppingBagActivity.class);
        waitFor(() -> tourStep(cart) != null, 20000);
        // The tour's first step must carry the update-quantity text.
        assertEquals(AccountTest.text(R.string.app_text_msg_update_quantity), tourStep(cart).getContentText().toString());
        int steps = 0;
        // Taps each step's dismiss text until no step is left, counting the steps.
        for (MaterialShowcaseView step; (step = tourStep(cart)) != null; steps++) {
            tap(find(step, step.getDismissText().toString()));
        }
        assertTrue(steps > 1);

        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_cart));
        ShoppingBagActivity again = (ShoppingBagActivity) followNextActivity(ShoppingBagActivity.class);
        // On the second visit, the total fragment found by its tag shows the screen has loaded
        // before checking that no tour step appears.
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("cartTotalAmountFragment") != null, 20000);
        assertNull(tourStep(again));
    }

    /** The Login screen's guided tour walks through its controls once; the next visit has none. */
    @Test
    public void loginTourShowsOnce() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        LoginSignupActivity login = AccountTest.openLogin(main);
        waitFor(() -> tourStep(login) != null, 20000);
        assertEquals(AccountTest.text(R.string.app_text_msg_reset_password_click), tourStep(login).getContentText().toString());
        int steps = 0;
        for (MaterialShowcaseView step; (step = tourStep(login)) != null; steps++) {
            tap(find(step, step.getDismissText().toString()));
        }
        // The login tour must have exactly four steps.
        assertEquals(4, steps);

        LoginSignupActivity again = AccountTest.openLogin(main);
        assertNull(tourStep(again));
    }

    // ----------------------------------------------------------------- helpers

    /** The tour step shown over the screen, once its delay has passed. */
    static MaterialShowcaseView tourStep(Activity a) {
        // Idles the main looper 500 ms so a delayed step can appear, then scans the decor view's
        // children from last to first. It returns the topmost showcase, or null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int k = decor.getChildCount() - 1; k >= 0; k--)
            if (decor.getChildAt(k) instanceof MaterialShowcaseView) return (MaterialShowcaseView) decor.getChildAt(k);
        return null;
    }

    /** The user leaves the screen for a moment and comes back to it. */
    static void comeBack(Activity a) {
        // Pausing then resuming through instrumentation runs the activity's onPause and onResume
        // as if the user came back.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
    }

    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The wrap as unchecked lets read be called inside the lambdas given to waitFor.
            throw new UncheckedIOException(e);
        }
    }

    private static ActivityController<SplashScreenActivity> deliverLink(String link) {
        // Builds and resumes the splash, then passes the VIEW intent to it through onNewIntent.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return splash;
    }

    private static Activity openLink(String link, Class<? extends Activity> expected) throws Exception {
        deliverLink(link);
        // screens the app opened before the link (a late second home from the first start) are passed over
        Intent[] next = new Intent[1];
        // Each pulled intent that is not for the expected class is dropped, so earlier starts,
        // such as a late second home, are passed over.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(expected.getName()), 20000);
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    static Dialog wheelDialog() {
        // Returns the first recorded dialog that is still showing and holds the wheel WebView, or
        // null.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.spin_win_webview) != null) return d;
        return null;
    }

    static String loadedUrl(Activity a) throws InterruptedException {
        WebView web = a.findViewById(R.id.webViewAboutUs);
        // Waits until the CMS screen's WebView has loaded a URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 20000);
        return shadowOf(web).getLastLoadedUrl();
    }

    static JsonObject settings() throws Exception {
        return shopState("settings");
    }

    static String get(String url) throws Exception {
        // The \A delimiter makes the whole reply one token; an empty reply makes next throw
        // NoSuchElementException.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
