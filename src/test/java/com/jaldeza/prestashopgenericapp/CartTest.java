/*
 * Exercises the shopping-bag screen end to end under Robolectric against ShopServer: adding from
 * home, quantity edits, refresh, removal, coupons, vouchers, gift wrap, reorder and checkout
 * blocks. Tests reach the cart through addFromHome and openCart, then read the amount to pay from
 * the totals fragment and the line texts from the items panel, polling with waitFor while the shop
 * replies. Two tests swap the shared ShopTestSupport.shop for a server seeded from the same JSON
 * with a changed minimum purchase. The replaced server is kept in an instance field so the @After
 * method can stop the test's own server and restore it. Orders and cart reads are also sent
 * straight to the shop's API over HTTP.
 */
package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.visibleTexts;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.LoginFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * The seed customer's login, used both in the app's login form and in direct API calls.
     */
    private static final String DEMO = "demo@maison-demo.example";
    /**
     * Holds the shared server while a test runs its own, and is null otherwise. JUnit makes a new
     * instance for each test, so a value never carries over to the next test.
     */
    private ShopServer shared;

    @After
    public void backToTheSharedShop() {
        // Only tests that called ownShop have a server of their own to stop.
        if (shared != null) {
            ShopTestSupport.shop.stop();
            ShopTestSupport.shop = shared;
        }
    }

    /** A product added from home shows in the cart with the shop's totals; quantity, refresh, removal, empty cart. */
    @Test
    public void viewEditRefreshAndEmptyTheCart() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        addFromHome(main, "Ceramic Mug");
        ShoppingBagActivity bag = openCart(main);
        // The €12.00 unit price plus €4.90 shipping gives the €16.90 total.
        assertEquals(List.of("Ceramic Mug", "€12.00", "Quantity: 1"), lines(bag));
        assertEquals("€16.90", total(bag));

        bag.findViewById(R.id.linearLayoutCartProductQuantity).performClick();
        EditText quantity = bag.findViewById(R.id.editTextUpdateQuantity);
        // An empty quantity is refused inside the app: the toast is read at once, with no wait for
        // the shop.
        quantity.setText("");
        bag.findViewById(R.id.buttonUpdateQuantity).performClick();
        assertEquals(text(R.string.app_text_msg_enter_quantity), ShadowToast.getTextOfLatestToast());
        quantity.setText("3");
        bag.findViewById(R.id.buttonUpdateQuantity).performClick();
        // Three mugs: 3 × 12.00 + 4.90 = 40.90.
        waitFor(() -> total(bag).equals("€40.90"), 20000);
        assertTrue(lines(bag).contains("Quantity: 3"));

        // another product added from home while the cart is open shows after a pull to refresh
        addFromHome(main, "Handmade Wool Scarf");
        // The refresh handler is called directly, and the main looper's clock is advanced 600 ms
        // before polling for the new line.
        bag.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> lines(bag).contains("Handmade Wool Scarf"), 20000);
        // 36.00 for the mugs plus the scarf's 35.00 (its €39.90 cart below, less €4.90 shipping)
        // is exactly €71.00, so no shipping is added at this amount.
        assertEquals("€71.00", total(bag));

        removeLine(bag, "Ceramic Mug");
        waitFor(() -> !lines(bag).contains("Ceramic Mug"), 20000);
        // With only the scarf left: 35.00 + 4.90 = 39.90.
        assertEquals("€39.90", total(bag));
        removeLine(bag, "Handmade Wool Scarf");
        waitFor(() -> bag.findViewById(R.id.linearLayoutEmptyShoppingCart).isShown(), 20000);
        // Once the cart is empty, the empty-cart layout replaces the checkout button.
        assertFalse(bag.findViewById(R.id.buttonContinueToCheckOut).isShown());
        bag.findViewById(R.id.buttonGoToHomePage).performClick();
        followNextActivity(MainActivity.class);
    }

    /** A valid coupon lowers the total and is removed by tapping its label; a voucher is applied too. */
    @Test
    public void couponAndVoucherLowerTheTotal() throws Exception {
        ShoppingBagActivity bag = cartWith("Handmade Wool Scarf");
        // 10% of the scarf's 35.00 is 3.50, so 39.90 becomes 36.40.
        applyCoupon(bag, "welcome10");
        waitFor(() -> total(bag).equals("€36.40"), 20000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The code WELCOME10 has been applied."));
        // The label keeps the code as it was typed, in lower case, while the shop's message gives
        // it in upper case.
        assertEquals("welcome10", ((TextView) bag.findViewById(R.id.txtViewAppliedCoupons)).getText().toString());
        List<String> totals = visibleTexts(bag.findViewById(R.id.linearLayoutAddFragmentSubTotal));
        // Only the last six texts of the totals panel are compared: the shipping, discount and
        // total rows.
        assertEquals(List.of("Shipping", "€4.90", "Welcome 10%", "-€3.50", "Total", "€36.40"), totals.subList(totals.size() - 6, totals.size()));

        // Tapping the applied-coupon label removes the coupon and brings the total back to €39.90.
        bag.findViewById(R.id.linearLayoutCouponLabel).performClick();
        waitFor(() -> total(bag).equals("€39.90"), 20000);
        assertTrue(dialogTexts().contains(text(R.string.app_text_coupon_code_removed)));
        assertFalse(bag.findViewById(R.id.linearLayoutCouponLabel).isShown());

        bag.findViewById(R.id.linearLayoutVoucherHeadingPanel).performClick();
        ((EditText) bag.findViewById(R.id.editTextVoucherCode)).setText("SAVE5");
        bag.findViewById(R.id.buttonApplyVoucher).performClick();
        // SAVE5 takes 5.00 off 39.90, giving 34.90.
        waitFor(() -> total(bag).equals("€34.90"), 20000);
        // Only the start is checked, because the label may show more after the code.
        assertTrue(((TextView) bag.findViewById(R.id.txtViewAppliedVouchers)).getText().toString().startsWith("SAVE5"));
    }

    /** Empty and short coupons stay in the app, an unknown one is refused by the shop, an empty voucher is required. */
    @Test
    public void couponAndVoucherChecks() throws Exception {
        ShoppingBagActivity bag = cartWith("Ceramic Mug");
        // An empty code and a three-character code are refused inside the app, with toasts read
        // straight after the tap.
        applyCoupon(bag, "");
        assertEquals(text(R.string.app_text_enter_coupon_code), ShadowToast.getTextOfLatestToast());
        applyCoupon(bag, "AB1");
        assertEquals(text(R.string.app_text_coupon_length_validation), ShadowToast.getTextOfLatestToast());
        applyCoupon(bag, "NOPE2024");
        // An unknown code reaches the shop and is refused there, so the total and the coupon label
        // stay unchanged.
        waitFor(() -> dialogTexts().contains("The voucher code \"NOPE2024\" is invalid."), 20000);
        assertEquals("€16.90", total(bag));
        assertFalse(bag.findViewById(R.id.linearLayoutCouponLabel).isShown());

        bag.findViewById(R.id.linearLayoutVoucherHeadingPanel).performClick();
        // An empty voucher is marked as an error on the input field instead of with a toast.
        bag.findViewById(R.id.buttonApplyVoucher).performClick();
        assertEquals(text(R.string.app_text_required), ((EditText) bag.findViewById(R.id.editTextVoucherCode)).getError().toString());
    }

    /** Gift wrap adds and removes its cost; the message and delayed shipping reach the shop on checkout. */
    @Test
    public void giftWrapWithMessageAndDelayedShipping() throws Exception {
        ShoppingBagActivity bag = cartWith("Ceramic Mug");
        CheckBox gift = bag.findViewById(R.id.checkBoxGiftWrap);
        gift.setChecked(true);
        // Gift wrap adds 2.50, taking 16.90 to 19.40, and unticking takes it off again.
        waitFor(() -> total(bag).equals("€19.40"), 20000);
        gift.setChecked(false);
        waitFor(() -> total(bag).equals("€16.90"), 20000);
        gift.setChecked(true);
        waitFor(() -> total(bag).equals("€19.40"), 20000);
        ((CheckBox) bag.findViewById(R.id.checkBoxDelayShipping)).setChecked(true);
        ((EditText) bag.findViewById(R.id.editTextGiftWrap)).setText("Happy birthday!");
        // Ticking delayed shipping brings up a dialog with the shop's message.
        waitFor(() -> dialogTexts().contains("Available items will ship first."), 20000);

        // Checkout without a login leads to LoginActivity. The shop's cart is then read to prove
        // the wrap, its message and the delay flag were sent.
        bag.findViewById(R.id.buttonContinueToCheckOut).performClick();
        followNextActivity(LoginActivity.class);
        JSONObject wrap = shopCart(bag).getJSONObject("gift_wrapping");
        assertEquals("1", shopCart(bag).getJSONObject("delay_shipping").getString("applied"));
        assertEquals("1", wrap.getString("applied"));
        assertEquals("Happy birthday!", wrap.getString("message"));
    }

    /** A logged-in customer reorders a past order from My Account; its lines come back in the cart. */
    @Test
    public void reorderFromMyAccountBringsTheOrdersLinesBack() throws Exception {
        // This test runs on its own server, so the order placed below does not touch the shared
        // shop.
        ownShop(5);
        placeOrderAsDemo("5", 2);
        MainActivity main = ShopTestSupport.startAppToHome();
        tap(main.findViewById(R.id.bottom_navigation_view_main_activity), text(R.string.app_text_login));
        LoginSignupActivity login = (LoginSignupActivity) followNextActivity(LoginSignupActivity.class);
        // The view of the last LoginFragment found among the screen's fragments is used as the
        // form.
        View form = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            form = f instanceof LoginFragment ? f.getView() : form;
        }
        ((EditText) form.findViewById(R.id.editTextEmailAddress)).setText(DEMO);
        ((EditText) form.findViewById(R.id.editTextPassword)).setText("demo123");
        ((CheckBox) form.findViewById(R.id.gdprViewCheckbox)).setChecked(true);
        form.findViewById(R.id.buttonLogin).performClick();
        MainActivity home = (MainActivity) followNextActivity(MainActivity.class);
        // More than five visible texts on the new home screen is the sign that it has loaded.
        waitFor(() -> visibleTexts(home.getWindow().getDecorView()).size() > 5, 20000);
        tap(home.findViewById(R.id.bottom_navigation_view_main_activity), "Account");
        Activity account = followNextActivity(OrderHistoryActivity.class);
        waitFor(() -> account.findViewById(R.id.buttonReorder) != null && account.findViewById(R.id.buttonReorder).isShown(), 20000);
        account.findViewById(R.id.buttonReorder).performClick();

        ShoppingBagActivity bag = waitForCart((ShoppingBagActivity) followNextActivity(ShoppingBagActivity.class));
        // The reordered lines come back as two headphones: 2 × 89.00 = 178.00.
        assertEquals(List.of("Wireless Headphones", "€89.00", "Quantity: 2"), lines(bag));
        assertEquals("€178.00", total(bag));
    }

    /** Checks: a minimum-purchase message disables checkout; a line the stock no longer covers blocks it. */
    @Test
    public void checkoutBlockedByMinimumPurchaseOrOutOfStockLine() throws Exception {
        ownShop(50);
        ShoppingBagActivity bag = cartWith("Ceramic Mug");
        TextView checkout = bag.findViewById(R.id.buttonContinueToCheckOut);
        // The checkout button itself shows the minimum-purchase message and stays disabled while
        // the €12.00 cart is below €50.00.
        assertTrue(checkout.getText().toString(), checkout.getText().toString().startsWith("A minimum purchase total of €50.00"));
        assertFalse(checkout.isEnabled());

        bag.findViewById(R.id.linearLayoutCartProductQuantity).performClick();
        ((EditText) bag.findViewById(R.id.editTextUpdateQuantity)).setText("40");
        bag.findViewById(R.id.buttonUpdateQuantity).performClick();
        waitFor(checkout::isEnabled, 20000);
        assertEquals(text(R.string.app_text_continue_checkout), checkout.getText().toString());

        // An order placed straight with the shop lowers its stock. After the refresh the cart's 40
        // are shown as out of stock, and checkout shows a dialog instead of starting an activity.
        placeOrderAsDemo("1", 5);
        bag.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> lines(bag).contains(text(R.string.app_text_outstock)), 20000);
        checkout.performClick();
        assertTrue(dialogTexts().contains(text(R.string.app_text_product_not_desired_quantity)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Home -> "Add to cart" on the first tile showing the product's name; waits for the cart badge count to grow. */
    private static void addFromHome(MainActivity main, String name) throws Exception {
        // Matches the first TextView with the exact name anywhere in the window, then climbs until
        // an ancestor contains the tile's add button.
        View tile = findText(main.getWindow().getDecorView(), name);
        while (tile.findViewById(R.id.addToCartButtonHorizontalGridItem) == null) {
            tile = (View) tile.getParent();
        }
        GlobalClass g = (GlobalClass) main.getApplicationContext();
        // The count is read before the tap, so the wait only ends when the add has raised it.
        int before = g.getCartCount();
        tile.findViewById(R.id.addToCartButtonHorizontalGridItem).performClick();
        waitFor(() -> g.getCartCount() > before, 20000);
    }

    /** The toolbar's cart icon; the cart screen once its first reply is shown. */
    private static ShoppingBagActivity openCart(MainActivity main) throws Exception {
        // Uses the static MainActivity.optionsMenu, so the home screen's menu must already have
        // been created.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_cart));
        return waitForCart((ShoppingBagActivity) followNextActivity(ShoppingBagActivity.class));
    }

    private static ShoppingBagActivity cartWith(String name) throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        addFromHome(main, name);
        return openCart(main);
    }

    private static ShoppingBagActivity waitForCart(ShoppingBagActivity bag) throws Exception {
        // Ready once a total is shown or the empty-cart layout is visible.
        waitFor(() -> !total(bag).isEmpty() || bag.findViewById(R.id.linearLayoutEmptyShoppingCart).isShown(), 20000);
        return bag;
    }

    /** The last row of the totals panel (the amount to pay), "" before it is shown. */
    private static String total(ShoppingBagActivity bag) {
        // Returns "" when the totals fragment is missing, has no view yet or is hidden, which lets
        // waitFor keep polling.
        Fragment totals = bag.getSupportFragmentManager().findFragmentByTag("cartTotalAmountFragment");
        if (totals == null || totals.getView() == null || !totals.getView().isShown()) {
            return "";
        }
        ViewGroup rows = totals.getView().findViewById(R.id.linearLayoutCartTotalRows);
        // The last row of linearLayoutCartTotalRows holds the amount to pay, so its value is read.
        return ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.textViewTotalValue)).getText().toString();
    }

    private static List<String> lines(ShoppingBagActivity bag) {
        return visibleTexts(bag.findViewById(R.id.linearLayoutAddFragmentCartItems));
    }

    /**
     * Climbs from the line's name until an ancestor holds a remove button, then taps it.
     */
    private static void removeLine(ShoppingBagActivity bag, String name) {
        View line = findText(bag.findViewById(R.id.linearLayoutAddFragmentCartItems), name);
        while (line.findViewById(R.id.imageButtonRemoveCartProduct) == null) {
            line = (View) line.getParent();
        }
        line.findViewById(R.id.imageButtonRemoveCartProduct).performClick();
    }

    /** Opens the coupon panel if closed, types the code and taps Apply. */
    private static void applyCoupon(ShoppingBagActivity bag, String code) {
        // The coupon panel is opened only if it is not already shown, so calling this again does
        // not close it.
        if (!bag.findViewById(R.id.linearLayoutEnterCouponPanel).isShown()) {
            bag.findViewById(R.id.linearLayoutCouponHeadingPanel).performClick();
        }
        ((EditText) bag.findViewById(R.id.editTextCouponCode)).setText(code);
        bag.findViewById(R.id.buttonApplyCoupon).performClick();
    }

    /** Taps the nearest clickable parent of the text shown. */
    private static void tap(View root, String label) {
        // Climbs from the label to the nearest ancestor with a click listener, since the label
        // text itself may not be clickable.
        View v = findText(root, label);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Needs a dialog to have been shown already, because it reads the latest dialog's window.
     */
    private static List<String> dialogTexts() {
        return visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String text(int id) {
        // The string is resolved through the app's own localization helper, so it matches what the
        // screens show.
        return CommonMethods.getLocalizedString(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * Exact, untrimmed text match. Unlike the search in the booking tests, it does not skip hidden
     * views.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A stand-in of its own, from the seed with the minimum purchase given (it gets orders and loses stock). */
    private void ownShop(double minimumPurchase) throws Exception {
        // The seed is the same JSON the shared server uses, with only the store's minimum_purchase
        // changed.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/shop/shop-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("store").addProperty("minimum_purchase", minimumPurchase);
        File file = File.createTempFile("shop-cart", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The shared server is saved before ShopTestSupport.shop is replaced, and the @After
        // method puts it back.
        shared = ShopTestSupport.shop;
        ShopTestSupport.shop = ShopServer.start(0, file.getPath());
    }

    /** A past order of the seed customer, placed straight with the shop (cash on delivery, seed address). */
    private static void placeOrderAsDemo(String productId, int quantity) throws Exception {
        // Logs in with an empty session_data and keeps the session the shop returns for the next
        // two calls.
        String session = call("appLogin", "email", DEMO, "password", "demo123", "session_data", "").getString("session_data");
        // The count goes in minimal_quantity while quantity stays "1". The reorder test later
        // shows Quantity: 2 for a count of 2.
        call("appAddToCart", "email", DEMO, "session_data", session, "cart_products", "{\"cart_products\":[{\"product_id\":\""
                + productId + "\",\"quantity\":\"1\",\"minimal_quantity\":\"" + quantity + "\"}]}");
        // Pays cash on delivery, and any status other than "success" fails the test with the whole
        // reply as the message.
        JSONObject order = call("appCreateOrder", "email", DEMO, "session_data", session, "payment_info", "{\"payment_method_code\":\"COD\"}");
        assertEquals(order.toString(), "success", order.getString("status"));
    }

    /** The stand-in's cart the app holds now. */
    private static JSONObject shopCart(Activity a) throws Exception {
        return call("appGetCartDetails", "session_data", ((GlobalClass) a.getApplicationContext()).getSessionData());
    }

    /**
     * params are name and value pairs in order. The values are URL-encoded, the names are used as
     * given, and the pairs are joined with '&'.
     */
    private static JSONObject call(String route, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Goes to whichever server ShopTestSupport.shop holds at the time of the call, so after
        // ownShop it reaches the test's own shop.
        HttpURLConnection c = (HttpURLConnection) new URL(ShopTestSupport.shop.getBaseUrl()
                + "index.php?fc=module&module=kbmobileapp&controller=ApiCall&route=" + route).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
