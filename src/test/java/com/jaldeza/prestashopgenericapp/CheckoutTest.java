/*
 * Drives the shop app's checkout with Robolectric, from adding a product on the home screen
 * through sign-in or guest entry, address choice, review, payment method and the payment page. It
 * then checks both the screens and the shop's own answers. Each step taps views and then calls
 * next(), which takes the next intent the app started and builds that activity. Because of this,
 * steps must run in the order the app opens its screens. homeToCheckout, demoToReview and
 * toPaymentMethods chain these steps, while post, api and pageLeadsTo call the server over HTTP to
 * read orders and to replay what the payment WebView would submit.
 */
package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.GuestFragment;
import com.jaldeza.prestashopgenericapp.fragments.LoginFragment;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    // ------------------------------------------------------------------ helpers

    /**
     * Builds the next activity the app started, whichever it is. The splash may open the home a second
     * time with SINGLE_TOP once its translations are stored; the system hands that to the home on top.
     */
    @SuppressWarnings("unchecked")
    static Activity next() throws Exception {
        // A one-element array lets the lambda keep the intent it pulled, since locals captured by
        // a lambda must be effectively final.
        final Intent[] started = new Intent[1];
        // Each call to getNextStartedActivity removes that intent from the queue, so intents that
        // fail the test are dropped for good. Only an intent whose flags equal exactly
        // FLAG_ACTIVITY_SINGLE_TOP and that targets MainActivity is skipped, so a MainActivity
        // start with any other flags still ends the wait.
        ShopTestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !(started[0].getFlags() == Intent.FLAG_ACTIVITY_SINGLE_TOP && started[0].getComponent().getClassName().equals(MainActivity.class.getName())), 20000);
        // The class is loaded from the intent's component name, so the result is whatever screen
        // the app chose, and callers cast it to the type they expect.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        // setup() runs create, start and resume with the app's own intent, so extras put in by the
        // previous screen reach the new one.
        return settle(Robolectric.buildActivity(type, started[0]).setup().get());
    }

    /** Runs the pending frames so lists and pagers lay out their rows. */
    static <A extends Activity> A settle(A activity) {
        // Advances the main looper by 100 ms, running the tasks due within it, and returns the
        // same activity so calls can be chained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * isShown also needs every ancestor to be visible. Once the view shows, settle lets rows laid
     * out after it become ready.
     */
    static void waitShown(Activity a, int id) throws Exception {
        ShopTestSupport.waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown(), 20000);
        settle(a);
    }

    /**
     * Searches depth-first, parent before children, and returns the first match, or null when
     * nothing in the tree matches. A view that is not a ViewGroup skips the loop because the
     * instanceof check fails.
     */
    static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View findText(View v, String text) {
        // The whole text must be equal, so a title only containing the text given does not match.
        return find(v, x -> x instanceof TextView && ((TextView) x).getText().toString().equals(text));
    }

    /** The text field whose hint is the label given (the address form builds its inputs at run time). */
    static EditText field(View v, String hint) {
        // String.valueOf turns a missing hint into "null", so fields without a hint are compared
        // without a NullPointerException.
        return (EditText) find(v, x -> x instanceof EditText && hint.equals(String.valueOf(((EditText) x).getHint())));
    }

    static List<String> texts(Activity a) {
        return ShopTestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    static String s(int id) {
        return CommonMethods.getLocalizedString(RuntimeEnvironment.getApplication(), id);
    }

    static boolean shows(Activity a, String text) {
        // The check runs against the joined list's toString, so the text matches as a substring of
        // any visible text, for example a street inside a longer address line.
        return texts(a).toString().contains(text);
    }

    /**
     * Clicks only when the box is visible and unchecked, so calling this twice still leaves
     * consent given. The box must exist in the tree passed in.
     */
    static void tickGdpr(View root) {
        CheckBox box = root.findViewById(R.id.gdprViewCheckbox);
        if (box.isShown() && !box.isChecked()) {
            box.performClick();
        }
    }

    /** Home -> "Add to cart" on the Ceramic Mug tile -> cart icon -> "Continue to checkout"; the screen it opens. */
    static Activity homeToCheckout() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        View tile = findText(main.getWindow().getDecorView(), "Ceramic Mug");
        // Climbs from the title text until an ancestor holds the add-to-cart button, so the button
        // tapped belongs to that product's tile.
        while (tile.findViewById(R.id.addToCartButtonHorizontalGridItem) == null) {
            tile = (View) tile.getParent();
        }
        tile.findViewById(R.id.addToCartButtonHorizontalGridItem).performClick();
        GlobalClass g = (GlobalClass) main.getApplicationContext();
        // The cart menu item is used only after the cart count in the application object has risen
        // above zero.
        ShopTestSupport.waitFor(() -> g.getCartCount() > 0, 20000);
        settle(main);
        // Calling onOptionsItemSelected with the static options menu's cart item has the effect of
        // tapping the cart icon.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_cart));
        ShoppingBagActivity bag = (ShoppingBagActivity) next();
        waitShown(bag, R.id.buttonContinueToCheckOut);
        bag.findViewById(R.id.buttonContinueToCheckOut).performClick();
        // For a visitor who is not signed in, this is the checkout sign-in screen, and callers
        // cast it.
        return next();
    }

    static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
        // Takes the first fragment of that type in the support fragment manager. If none is
        // attached, the test fails with the type's name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Login tab (checkout sign-in or Login/Signup screen) with the seed account; the screen the app goes on to. */
    static Activity loginAsDemo(FragmentActivity login) throws Exception {
        View form = fragmentView(login, LoginFragment.class);
        ((EditText) form.findViewById(R.id.editTextEmailAddress)).setText("demo@maison-demo.example");
        ((EditText) form.findViewById(R.id.editTextPassword)).setText("demo123");
        tickGdpr(form);
        form.findViewById(R.id.buttonLogin).performClick();
        return next();
    }

    /** Fills the address form (names come pre-filled for the customer) and saves it; the screen it opens. */
    static Activity addAddress(AddNewShippingAddress form, String street) throws Exception {
        waitShown(form, R.id.scrollViewAddressForm);
        View root = form.getWindow().getDecorView();
        field(root, "Address").setText(street);
        field(root, "Zip/Postal code").setText("69001");
        field(root, "City").setText("Lyon");
        tickGdpr(root);
        form.findViewById(R.id.buttonSaveAddress).performClick();
        return next();
    }

    /** The seed customer, logged in on the checkout sign-in screen, up to the review of a saved address. */
    static ReviewCheckoutActivity demoToReview() throws Exception {
        // After login the app opens either the address list or the review directly; both paths end
        // on the review.
        Activity a = loginAsDemo((LoginActivity) homeToCheckout());
        // On the address list, buttonSelectAddress confirms the selected address and opens the
        // review.
        if (a instanceof ShippingAddressActivity) {
            waitShown(a, R.id.buttonSelectAddress);
            a.findViewById(R.id.buttonSelectAddress).performClick();
            a = next();
        }
        waitShown(a, R.id.buttonProceedToPayment);
        return (ReviewCheckoutActivity) a;
    }

    /** Review -> consent -> "Proceed to payment"; the payment methods once listed. */
    static PaymentMethodsActivity toPaymentMethods(ReviewCheckoutActivity review) throws Exception {
        // Consent comes first; without it, the tap only shows a toast, as
        // paymentChecksCancelAndPageError checks.
        tickGdpr(review.getWindow().getDecorView());
        review.findViewById(R.id.buttonProceedToPayment).performClick();
        PaymentMethodsActivity pay = (PaymentMethodsActivity) next();
        // The list of methods fills after the screen is built, so it is settled and checked again
        // until the ListView has a row.
        ShopTestSupport.waitFor(() -> settle(pay).listView.getChildCount() > 0, 20000);
        return pay;
    }

    /** Picks the payment method row by its name, gives consent and taps "Make payment". */
    static void pay(PaymentMethodsActivity pay, String method) {
        // A null method taps no row, which lets a test press "Make payment" with nothing chosen. A
        // named method is tapped on the row two parents above its name text.
        if (method != null) {
            ((View) findText(pay.listView, method).getParent().getParent()).performClick();
        }
        tickGdpr(pay.getWindow().getDecorView());
        pay.findViewById(R.id.buttonMakePayment).performClick();
    }

    static String post(String url, String body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST. The body is written as UTF-8, and
        // no content type is set here.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream completes the request and the whole reply is read as UTF-8. An
        // HTTP error status makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A route of the shop stand-in, asked directly (what the shop now holds). */
    static JSONObject api(String route, String body) throws Exception {
        // Calls the route on the app's server URL with its API prefix and parses the reply as one
        // JSON object.
        return new JSONObject(post(AppConstants.serverUrl + AppConstants.apiRoutePrefix + route, body));
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String attr(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        // If the pattern does not match, the test fails with the whole page as its message,
        // showing what came back.
        assertTrue(html, m.find());
        // Returns the first capture group with &amp;, &quot; and &#39; turned back into
        // characters, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        return m.group(1).replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'");
    }

    /**
     * What the payment WebView would do: posts the app's form to the shop's payment page, submits the form of
     * the method named (none: the page as it is), and returns the URL the resulting page navigates to.
     */
    static String pageLeadsTo(MakePaymentActivity page, String method) throws Exception {
        Context c = page.getApplicationContext();
        // Builds the same fields the app sends to its payment URL: address id, session data,
        // e-mail, order message, language, currency and shipping params. The e-mail, the order
        // message and the shipping params are URL-encoded.
        String html = post(AppPreferences.getViewStoreUrl(c) + AppConstants.paymentUrl + CommonMethods.getStaticConfigValue(c),
                "id_shipping_address=" + page.shippingAddressId + "&session_data=" + ((GlobalClass) c).getSessionData()
                        + "&email=" + enc(CommonMethods.getUserEmail(c)) + "&order_message=" + enc(page.orderMessage)
                        + "&iso_code=" + AppPreferences.getLanguageCode(c) + "&id_currency=" + AppPreferences.getCurrencyId(c)
                        + "&pp_shippings=" + enc(page.shippingParams));
        if (method != null) {
            // Finds the method's bold label, then the last "<form" before it, so the form cut out
            // is the one enclosing that label.
            String form = html.substring(html.lastIndexOf("<form", html.indexOf("<b>" + method + "</b>")));
            form = form.substring(0, form.indexOf("</form>"));
            StringBuilder fields = new StringBuilder();
            // Reads a pair only when name comes before value with one space between them. Each
            // value has &amp; undone and is then URL-encoded.
            Matcher in = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(form);
            while (in.find()) {
                // Every pair gets a leading '&', and substring(1) below drops the first one.
                fields.append('&').append(in.group(1)).append('=').append(enc(in.group(2).replace("&amp;", "&")));
            }
            // Submits the chosen form to its action URL, and that reply becomes the page searched
            // next.
            html = post(attr(form, "action=\"([^\"]*)\""), fields.substring(1));
        }
        // The link with id "continue" gives the address the WebView would load next.
        return attr(html, "id=\"continue\" href=\"([^\"]*)\"");
    }

    /** Hands the app the navigation of its payment WebView. */
    static void follow(MakePaymentActivity page, String url) {
        // Calls the WebView client's shouldOverrideUrlLoading as if the page had navigated, so the
        // app reacts to that URL.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
    }

    /** Guest tab of the checkout sign-in screen; the screen the checkout goes on to. */
    static Activity guestTab(LoginActivity login, String email) throws Exception {
        // The tab layout's first child holds the tab views. Index 2 is the third tab, which the
        // login check lists after login and signup as continue-as-guest.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) login.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        settle(login);
        View form = fragmentView(login, GuestFragment.class);
        ((EditText) form.findViewById(R.id.editTextGuestEmail)).setText(email);
        ((EditText) form.findViewById(R.id.editTextGuestFirstName)).setText("Gaston");
        ((EditText) form.findViewById(R.id.editTextGuestLastName)).setText("Guest");
        tickGdpr(form);
        form.findViewById(R.id.buttonContinueAsGuest).performClick();
        return next();
    }

    static void tapBottomTab(Activity a, String title) throws InterruptedException {
        // Waits until the bottom bar shows the title, then taps its parent, the clickable tab.
        ShopTestSupport.waitFor(() -> findText(a.findViewById(R.id.bottom_navigation_view_container_ll), title) != null, 20000);
        ((View) findText(a.findViewById(R.id.bottom_navigation_view_container_ll), title).getParent()).performClick();
    }

    /** Chooses an item of the popup menu now shown. */
    static void menuItem(int id) {
        // The most recent popup menu that Robolectric recorded.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.dismiss(); // a tap on an item closes the popup before its listener runs
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    static String latestDialogTitle() {
        // Assumes the latest dialog is a MaterialDialog; any other dialog type fails with a
        // ClassCastException.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
    }

    /** The positive button of the last MaterialDialog (the app's confirm dialogs). */
    static void confirmLatestDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void loggedInCheckoutAddsAnAddressAndPicksTheShipping() throws Exception {
        Activity signIn = homeToCheckout();
        assertTrue(signIn instanceof LoginActivity);
        List<String> tabs = texts(signIn);
        // The three tab labels come from localized strings, so the check holds in the language the
        // app is using.
        assertTrue(tabs.toString(), tabs.containsAll(List.of(s(R.string.app_text_login), s(R.string.app_text_signup), s(R.string.app_text_continue_guest))));

        // one saved address goes straight to the review; from there "Change address" leads to the list
        Activity after = loginAsDemo((LoginActivity) signIn);
        // With a single saved address the app goes straight to the review, so the test returns to
        // the list through its select-address button.
        if (after instanceof ReviewCheckoutActivity) {
            waitShown(after, R.id.buttonSelectAddress);
            after.findViewById(R.id.buttonSelectAddress).performClick();
            after = next();
        }
        ShippingAddressActivity list = (ShippingAddressActivity) after;
        waitShown(list, R.id.buttonSelectAddress);
        assertTrue(shows(list, "3 Rue Lepic"));
        list.findViewById(R.id.buttonAddNewAddress).performClick();
        // Saving a new address opens the review with that address selected.
        ReviewCheckoutActivity review = (ReviewCheckoutActivity) addAddress((AddNewShippingAddress) next(), "8 Quai Saint-Vincent");
        waitShown(review, R.id.buttonProceedToPayment);
        assertTrue(shows(review, "8 Quai Saint-Vincent"));
        // Until a carrier is chosen, the review does not show the €9.90 shipping line.
        assertFalse(shows(review, "Shipping, €9.90"));

        ((View) findText(review.getWindow().getDecorView(), "Express courier").getParent().getParent()).performClick();
        // Tapping the Express courier row, two parents above its name, must make the review show
        // that carrier's €9.90 shipping.
        ShopTestSupport.waitFor(() -> shows(review, "Shipping, €9.90"), 20000);
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderAndMyAccountListsIt() throws Exception {
        PaymentMethodsActivity methods = toPaymentMethods(demoToReview());
        assertTrue(texts(methods).containsAll(List.of("Cash on delivery", "Bank wire", "Pay by cheque")));
        // The cart's session data is read before paying, so the status query below asks about the
        // cart this order came from.
        String cart = ((GlobalClass) methods.getApplicationContext()).getSessionData();

        pay(methods, "Cash on delivery");
        OrderHistoryActivity account = (OrderHistoryActivity) next();
        // Asks the server for the order of that cart. Its reference, and then its id, are looked
        // for on the account screen.
        JSONObject order = api("appCheckOrderStatus", "session_data=" + cart);
        assertEquals("success", order.getString("status"));
        ShopTestSupport.waitFor(() -> shows(account, order.optString("order_reference")), 20000);
        assertTrue(shows(account, "Awaiting cash on delivery validation"));
        // The congratulations dialog's title is compared with the localized string.
        assertEquals(s(R.string.app_text_congratulations), latestDialogTitle());

        // reorder from the order fills the cart again
        View row = findText(account.getWindow().getDecorView(), s(R.string.app_text_order) + " #" + order.getString("order_id")
                + " - " + order.getString("order_reference"));
        ((View) row.getParent()).findViewById(R.id.buttonReorder).performClick();
        // Reorder opens the shopping bag, which must list the ordered product again.
        ShoppingBagActivity bag = (ShoppingBagActivity) next();
        waitShown(bag, R.id.buttonContinueToCheckOut);
        assertTrue(shows(bag, "Ceramic Mug"));
    }

    @Test
    public void paymentPagePlacesTheOrder() throws Exception {
        PaymentMethodsActivity methods = toPaymentMethods(demoToReview());
        String cart = ((GlobalClass) methods.getApplicationContext()).getSessionData();
        pay(methods, "Bank wire");
        MakePaymentActivity page = (MakePaymentActivity) next();
        // The payment page must carry the address id chosen on the methods screen.
        assertEquals(methods.addressId, page.shippingAddressId);

        // Replays the page outside the WebView, submits the bank wire form, and hands the
        // resulting continue URL to the app.
        follow(page, pageLeadsTo(page, "Bank wire"));
        OrderHistoryActivity account = (OrderHistoryActivity) next();
        // The app opens the account screen with an orderPlaced extra of "success".
        assertEquals("success", account.getIntent().getStringExtra("orderPlaced"));
        JSONObject order = api("appCheckOrderStatus", "session_data=" + cart);
        ShopTestSupport.waitFor(() -> shows(account, order.optString("order_reference")), 20000);
        assertTrue(shows(account, "Awaiting bank wire payment"));
        assertEquals(s(R.string.app_text_congratulations), latestDialogTitle());
    }

    @Test
    public void guestChecksOutThroughContinueAsGuest() throws Exception {
        // nanoTime gives a new address on each run, so the shop holds exactly one order for it.
        String email = "guest" + System.nanoTime() + "@example.com";
        AddNewShippingAddress form = (AddNewShippingAddress) guestTab((LoginActivity) homeToCheckout(), email);
        ReviewCheckoutActivity review = (ReviewCheckoutActivity) addAddress(form, "1 Place Bellecour");
        waitShown(review, R.id.buttonProceedToPayment);
        pay(toPaymentMethods(review), "Cash on delivery");

        // For a guest, the finished order leads to the home screen instead of the account screen.
        MainActivity home = (MainActivity) next();
        assertEquals("success", home.getIntent().getStringExtra("orderPlaced"));
        // The guest's orders are looked up by e-mail with user_type=registered, and exactly one
        // must come back.
        JSONArray orders = api("appGetOrders", "user_type=registered&email=" + enc(email)).getJSONArray("order_history");
        assertEquals(1, orders.length());
    }

    @Test
    public void myAccountProfileAndAddresses() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        tapBottomTab(main, s(R.string.app_text_login));
        tapBottomTab((MainActivity) loginAsDemo((LoginSignupActivity) next()), "Account");
        OrderHistoryActivity account = (OrderHistoryActivity) next();
        // The account screen's progress bar turning GONE marks the profile as loaded.
        ShopTestSupport.waitFor(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE, 20000);
        assertTrue(shows(account, "Jane"));
        assertTrue(shows(account, "demo@maison-demo.example"));

        // personal details: new passwords must match; a valid edit is saved in the shop
        account.findViewById(R.id.iconMenu).performClick();
        // This item id opens the personal details form on this screen.
        menuItem(R.id.updateProductQuantityFromCart);
        account.firstNameEdit.setText("Janet");
        account.currentPasswordEdit.setText("demo123");
        account.newPasswordEdit.setText("secret1");
        // A new password and a confirmation that differ must be refused with the not-matched
        // toast.
        account.confirmPasswordEdit.setText("secret2");
        tickGdpr(account.findViewById(R.id.relativeLayoutUpdateUserDetail));
        account.saveButton.performClick();
        assertEquals(s(R.string.app_text_msg_pass_not_matched), ShadowToast.getTextOfLatestToast());
        // Clearing both password fields leaves a name-only edit, which must save.
        account.newPasswordEdit.setText("");
        account.confirmPasswordEdit.setText("");
        account.saveButton.performClick();
        // The details layout hides once the save is done, and the first name is then read back
        // from the server.
        ShopTestSupport.waitFor(() -> account.updateUserDetailLayout.getVisibility() == View.GONE, 20000);
        assertEquals("Janet", api("appGetOrders", "user_type=registered&email=demo%40maison-demo.example")
                .getJSONObject("personal_info").getString("firstname"));

        // shipping addresses, and "+" adds one, back to the list
        account.findViewById(R.id.iconMenu).performClick();
        menuItem(R.id.shippingDetail);
        ShopTestSupport.waitFor(() -> shows(account, "3 Rue Lepic"), 20000);
        account.addAddressButton.performClick();
        // An address added from the account screen returns to the account screen, not to the
        // review.
        OrderHistoryActivity back = (OrderHistoryActivity) addAddress((AddNewShippingAddress) next(), "5 Rue du Bac");
        ShopTestSupport.waitFor(() -> shows(back, "5 Rue du Bac"), 20000);
    }

    // ------------------------------------------------------------------ checks

    @Test
    public void addressFormNeedsConsentAndRequiredFields() throws Exception {
        AddNewShippingAddress form = (AddNewShippingAddress) guestTab((LoginActivity) homeToCheckout(), "guest" + System.nanoTime() + "@example.com");
        waitShown(form, R.id.scrollViewAddressForm);
        // Saving with consent unticked shows the terms toast before any field is checked.
        form.findViewById(R.id.buttonSaveAddress).performClick();
        assertEquals(s(R.string.app_text_gdpr_please_select_terms_and_conditions), ShadowToast.getTextOfLatestToast());
        tickGdpr(form.getWindow().getDecorView());
        form.findViewById(R.id.buttonSaveAddress).performClick();
        // With consent given, the empty Address field gets the localized "required" error.
        assertEquals(s(R.string.app_text_required), String.valueOf(field(form.getWindow().getDecorView(), "Address").getError()));
        assertTrue(form.findViewById(R.id.buttonSaveAddress).isEnabled());   // disabled while a save is sent
    }

    @Test
    public void paymentChecksCancelAndPageError() throws Exception {
        ReviewCheckoutActivity review = demoToReview();
        // This first tap has no consent yet, so only the toast appears and no screen opens.
        review.findViewById(R.id.buttonProceedToPayment).performClick();
        assertEquals(s(R.string.app_text_gdpr_please_select_terms_and_conditions), ShadowToast.getTextOfLatestToast());
        PaymentMethodsActivity methods = toPaymentMethods(review);
        methods.findViewById(R.id.buttonMakePayment).performClick();
        assertEquals(s(R.string.app_text_gdpr_please_select_terms_and_conditions), ShadowToast.getTextOfLatestToast());
        pay(methods, null);
        // Consent is given but no method is chosen, so the choose-payment-method toast appears.
        assertEquals(s(R.string.app_text_choose_payment_method), ShadowToast.getTextOfLatestToast());

        // cancelling before paying: the shop has no order for the cart, the page closes
        pay(methods, "Pay by cheque");
        MakePaymentActivity page = (MakePaymentActivity) next();
        // Back, then the confirm dialog's positive button. With no order for the cart, the page
        // only has to finish.
        page.onBackPressed();
        confirmLatestDialog();
        ShopTestSupport.waitFor(page::isFinishing, 20000);

        // paid on the page, but left with Back before it said so: the shop's answer leads to the order
        methods.findViewById(R.id.buttonMakePayment).performClick();
        MakePaymentActivity second = (MakePaymentActivity) next();
        String cart = ((GlobalClass) methods.getApplicationContext()).getSessionData();
        // Places the cheque order on the server without the app seeing it. Back then leads the
        // app, after asking the shop, to the account screen listing that order.
        pageLeadsTo(second, "Pay by cheque");
        second.onBackPressed();
        confirmLatestDialog();
        OrderHistoryActivity account = (OrderHistoryActivity) next();
        JSONObject order = api("appCheckOrderStatus", "session_data=" + cart);
        ShopTestSupport.waitFor(() -> shows(account, order.optString("order_reference")), 20000);

        // the page of a cart already ordered leads to the error address: the screen closes with a message
        methods.findViewById(R.id.buttonMakePayment).performClick();
        MakePaymentActivity third = (MakePaymentActivity) next();
        // With null, the app's form is posted again for a cart already ordered. The continue link
        // that comes back must close the screen with the payment-problem toast.
        follow(third, pageLeadsTo(third, null));
        assertTrue(third.isFinishing());
        assertEquals(s(R.string.app_text_process_payment_problem), ShadowToast.getTextOfLatestToast());
    }

    /** PayPal is asked for the order total, whether the store writes its decimals after a comma or a point. */
    @Test
    public void paypalIsAskedForTheOrderTotal() {
        // The same amount is written with comma decimals and with point decimals, and both must
        // give 1027.50.
        for (String total : List.of("€1.027,50", "€1,027.50")) {
            Bundle extras = new Bundle();
            extras.putString(AppConstants.ORDER_TOTAL, total);
            extras.putString(AppConstants.CURRENCY_SYMBOL, "€");
            // Setting up the activity makes it start the PayPal payment activity, whose intent is
            // then taken from the started-activities queue.
            Robolectric.buildActivity(PaypalPaymentActivity.class, new Intent().putExtras(extras)).setup();
            Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            PayPalPayment payment = pay.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
            // compareTo ignores scale, so 1027.5 and 1027.50 compare equal. The total string is
            // the failure message, naming which format failed.
            assertEquals(total, 0, new BigDecimal("1027.50").compareTo(payment.getAmount()));
        }
    }
}
