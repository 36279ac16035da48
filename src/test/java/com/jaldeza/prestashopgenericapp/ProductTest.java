/*
 * Drives the product page and the product tiles end to end under Robolectric against the local
 * test shop, reaching each screen through taps as a user would and checking the result both on
 * screen and in the shop's own cart over HTTP. Each test starts the app at home through
 * ShopTestSupport, finds views by their visible text, then climbs parents to the nearest clickable
 * ancestor or to the container that holds the wanted controls. Replies from the shop arrive
 * asynchronously, so after any tap that talks to it the tests poll with waitFor under a time limit
 * instead of asserting at once. Cart checks post to the shop's appGetCartDetails route with the
 * app's current session, so the app and the test read the same server-side cart.
 */
package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.visibleTexts;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.ProductAttachmentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void productOpensFromHomeWithItsDataAndSharesAndSwipes() throws Exception {
        // openFromHome returns only once the product name is on screen, so the page's data has
        // arrived before these text checks run.
        ProductActivity product = openFromHome("Wireless Headphones");
        List<String> texts = visibleTexts(product.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("€89.00", "In stock",
                "Active noise cancelling, USB-C charging, foldable.", "Bluetooth 5.2", "User manual", "Ceramic Mug")));
        assertEquals("the price once, no old price without a discount", 1, texts.stream().filter("€89.00"::equals).count());

        // The slider view itself may not hold a click listener, so clickFirstClickable descends to
        // the first descendant that does; the viewer then has to start at picture 1 of 2.
        clickFirstClickable(product.findViewById(R.id.slider));
        Activity viewer = followNextActivity(ProductImageViewerActivity.class);
        assertTrue(visibleTexts(viewer.getWindow().getDecorView()).contains("1 / 2"));

        clickFirstClickable(product.findViewById(R.id.buttonDownloadFile));
        DownloadManager dm = (DownloadManager) product.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager shadow records enqueued requests instead of downloading,
        // so a count of 1 shows that the single button tap enqueued exactly one attachment.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().contains("id_attachment=1"));

        product.findViewById(R.id.shareProductImageButton).performClick();
        // The share action starts a chooser, which wraps the real ACTION_SEND intent in
        // EXTRA_INTENT; it is unwrapped before its action and link are checked.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id_product=5"));

        // swipes go through the list the product was opened from (Best sellers: 2, 5, 3, 4)
        swipeLeftBelow(product, product.findViewById(R.id.slider));
        // A swipe starts a new ProductActivity for the neighbouring product rather than reloading
        // this one, so each page is picked up with followNextActivity.
        ProductActivity next = (ProductActivity) followNextActivity(ProductActivity.class);
        waitFor(() -> visibleTexts(next.getWindow().getDecorView()).contains("Personalised Notebook"), 20000);
        swipeLeftBelow(next, next.findViewById(R.id.slider));
        ProductActivity pack = (ProductActivity) followNextActivity(ProductActivity.class);
        // The pack page has to list its contents, and the notebook shown one swipe earlier is one
        // of them.
        waitFor(() -> visibleTexts(pack.getWindow().getDecorView()).containsAll(Arrays.asList("Mug & Notebook Gift Pack", "PACK CONTENT", "Personalised Notebook")), 20000);

        // the closed page of the headphones leaves no download receiver of its attachments behind (the others have none)
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(product);
        // The prefix test on class names also matches inner and anonymous classes of
        // ProductAttachmentAdapter, whose names start with the adapter's name followed by '$'.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getName().startsWith(ProductAttachmentAdapter.class.getName())));
    }

    @Test
    public void chosenCombinationGoesToTheCartWithItsQuantityAndPrice() throws Exception {
        ProductActivity product = openFromHome("Hummingbird T-shirt");
        // Quantity goes from 1 to 2 before the add; with no size or colour chosen yet, the add
        // opens the size picker and then the colour picker, answered in that order.
        product.findViewById(R.id.quantity_stepper_plus_btn).performClick();
        product.addToCartButton.performClick();
        choose("Select Size", "L");
        choose("Select Color", "Black");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("added to your cart"), 20000);
        // 20.80 is the unit price of the chosen combination; the cart line's total of 41.60
        // checked below is 2 × 20.80.
        assertTrue(visibleTexts(product.getWindow().getDecorView()).contains("€20.80"));
        JSONArray lines = shopCart(product).getJSONArray("products");
        assertEquals(1, lines.length());
        // Size L with colour Black has to resolve to combination 26 on the shop side.
        assertEquals("26", lines.getJSONObject(0).getString("id_product_attribute"));
        assertEquals("2", lines.getJSONObject(0).getString("quantity"));
        assertEquals("€41.60", lines.getJSONObject(0).getString("total"));
    }

    @Test
    public void unchosenOptionsOpenTheirPickersAndAnOutOfStockCombinationIsRefused() throws Exception {
        ProductActivity product = openFromHome("Hummingbird T-shirt");
        // Minus at the minimum quantity of 1 is refused with a toast and changes nothing.
        product.findViewById(R.id.quantity_stepper_minus_btn).performClick();
        assertEquals("Minimal quantity : 1", ShadowToast.getTextOfLatestToast());
        product.addToCartButton.performClick();
        choose("Select Size", "S");
        choose("Select Color", "Black");
        // Size S with colour Black has no stock, so the app refuses the add with a toast and
        // switches the stock label to the out-of-stock text.
        waitFor(() -> AccountTest.text(R.string.app_text_msg_product_no_stock).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(AccountTest.text(R.string.app_text_outstock), ((TextView) product.findViewById(R.id.textViewStockStatus)).getText().toString());
        // The toast count is saved so the next check proves that the plus tap raised exactly one
        // new toast.
        int shown = ShadowToast.shownToastCount();
        product.findViewById(R.id.quantity_stepper_plus_btn).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(AccountTest.text(R.string.app_text_msg_product_no_stock), ShadowToast.getTextOfLatestToast());
        // Plus is refused on an out-of-stock combination, so the quantity stays at 1 and the cart
        // stays empty.
        assertEquals("1", ((TextView) product.findViewById(R.id.quantity_stepper_quantity_value_tv)).getText().toString());
        assertEquals(0, shopCart(product).getJSONArray("products").length());
    }

    @Test
    public void requiredCustomizationMustBeFilledAndTravelsToTheCart() throws Exception {
        ProductActivity product = openFromHome("Personalised Notebook");
        // The required text field is found by its view tag instead of an id.
        EditText name = (EditText) product.getWindow().getDecorView().findViewWithTag("1_1");
        product.addToCartButton.performClick();
        // An empty required field gets an inline error on the add tap, and nothing may reach the
        // cart.
        assertEquals("Required", String.valueOf(name.getError()));
        waitFor(() -> true, 300);
        assertEquals(0, shopCart(product).getJSONArray("products").length());

        name.setText("Jane");
        product.addToCartButton.performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("added to your cart"), 20000);
        JSONObject line = shopCart(product).getJSONArray("products").getJSONObject(0);
        // The typed text has to travel with the cart line as its first customizable item.
        assertEquals("Jane", line.getJSONArray("customizable_items").getJSONObject(0).getString("value"));
    }

    @Test
    public void tilesAddAndChangeQuantities() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        View tile = tileControls(main.getWindow().getDecorView(), "Ceramic Mug");
        // A product without options is added straight from its home tile.
        tile.findViewById(R.id.addToCartButtonHorizontalGridItem).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("added to your cart"), 20000);
        // cartQuantity reads only the first cart line, so these steps assume the cart held nothing
        // before this test.
        assertEquals("1", cartQuantity(main));
        tapAndWait(main, tile.findViewById(R.id.addToCartPlusStepHorizontalGridItem), "2");

        EditText typed = (EditText) tile.findViewById(R.id.addToCartTextViewHorizontalGridItem);
        typed.setText("0");
        // Typing 0 and pressing Enter is refused with an inline error, and the cart keeps its 2.
        typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Quantity should be greater than 0", String.valueOf(typed.getError()));
        waitFor(() -> true, 300);
        assertEquals("2", cartQuantity(main));
        // an emptied field with minus: an inline error, no crash, the cart unchanged
        typed.setText("");
        // Clearing the error first means the next assertion proves that the minus tap set it
        // again.
        typed.setError(null);
        tile.findViewById(R.id.addToCartMinusStepHorizontalGridItem).performClick();
        assertEquals("Quantity should be greater than 0", String.valueOf(typed.getError()));
        assertEquals("2", cartQuantity(main));
        // The field is given back its real count so the following minus steps start from 2.
        typed.setText("2");

        tapAndWait(main, tile.findViewById(R.id.addToCartMinusStepHorizontalGridItem), "1");
        // Minus at 1 removes the cart line, which cartQuantity reports as null, and the tile shows
        // its add button again.
        tapAndWait(main, tile.findViewById(R.id.addToCartMinusStepHorizontalGridItem), null);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.addToCartButtonHorizontalGridItem).getVisibility());

        // a product with options is added from its page
        tileControls(main.getWindow().getDecorView(), "Hummingbird T-shirt").findViewById(R.id.addToCartButtonHorizontalGridItem).performClick();
        // A product with options opens its own page instead of being added from the tile.
        assertNotNull(followNextActivity(ProductActivity.class));
    }

    @Test
    public void categoryGridTilesAddAndStepQuantities() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        // The loop body is empty: the condition taps each ancestor of the category label in turn
        // and stops at the first whose performClick reports a handled click.
        for (View v = findText(main.getWindow().getDecorView(), "Clothes"); !v.performClick(); v = (View) v.getParent()) { }
        CategoryProductsActivity list = (CategoryProductsActivity) followNextActivity(CategoryProductsActivity.class);
        waitFor(() -> findText(list.getWindow().getDecorView(), "Handmade Wool Scarf") != null, 20000);
        View tile = findText(list.getWindow().getDecorView(), "Handmade Wool Scarf");
        while (tile.findViewById(R.id.buttonAddToCart) == null) tile = (View) tile.getParent();
        tile.findViewById(R.id.buttonAddToCart).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("added to your cart"), 20000);
        // The category grid's steppers are checked the same way as the home tiles: 1 → 2 → 1 → no
        // line.
        tapAndWait(list, tile.findViewById(R.id.addToCartPlusStepExpandableGridItem), "2");
        tapAndWait(list, tile.findViewById(R.id.addToCartMinusStepExpandableGridItem), "1");
        tapAndWait(list, tile.findViewById(R.id.addToCartMinusStepExpandableGridItem), null);
    }

    @Test
    public void postedReviewShowsInTheProductsReviews() throws Exception {
        ProductActivity product = openFromHome("Ceramic Mug");
        View form = writeReview(product, "Ana", "Nice glaze", "Holds a big tea.", 4);
        form.findViewById(R.id.btnAddReview).performClick();
        waitFor(() -> "Thank you, your review has been published.".equals(ShadowToast.getTextOfLatestToast()), 20000);
        product.findViewById(R.id.btnViewReview).performClick();
        // The list has to show the new review next to one the shop already held for this product.
        waitFor(() -> visibleTexts(product.getWindow().getDecorView()).containsAll(Arrays.asList("Nice glaze", "Holds a big tea.", "Ana", "Lovely mug")), 20000);
    }

    @Test
    public void reviewFormChecksAndAProductWithoutReviews() throws Exception {
        ProductActivity product = openFromHome("Personalised Notebook");
        // A product with no reviews answers the view tap with a toast instead of a list.
        product.findViewById(R.id.btnViewReview).performClick();
        assertEquals(AccountTest.text(R.string.app_text_no_reviews), ShadowToast.getTextOfLatestToast());
        // The title is left empty, so the form is refused by the fill-in check before any rating
        // check.
        View form = writeReview(product, "Ana", "", "Fine paper.", 5);
        form.findViewById(R.id.btnAddReview).performClick();
        assertEquals(AccountTest.text(R.string.app_text_please_fill_all_details), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editTextTitle)).setText("Good");
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(0);
        form.findViewById(R.id.btnAddReview).performClick();
        assertEquals(AccountTest.text(R.string.app_text_minimum_rating), ShadowToast.getTextOfLatestToast());
        waitFor(() -> true, 300);
        // Product 3 is the notebook opened here; the shop must hold no comments for it after both
        // refused submissions.
        assertEquals(0, post("appGetProductReviews", "product_id=3").getJSONObject("reviews").getJSONArray("comments").length());
    }

    // ---------------------------------------------------------------- helpers

    private static ProductActivity openFromHome(String name) throws Exception {
        // Starts the app at home, taps the product's tile, follows the ProductActivity it starts
        // and waits up to 20 s for the name to appear on that page.
        MainActivity main = ShopTestSupport.startAppToHome();
        tapTile(main.getWindow().getDecorView(), name);
        ProductActivity product = (ProductActivity) followNextActivity(ProductActivity.class);
        waitFor(() -> visibleTexts(product.getWindow().getDecorView()).contains(name), 20000);
        return product;
    }

    /** Taps the tile (home lists and grids) that shows the product name. */
    static void tapTile(View root, String name) {
        // The loop has no end condition: it assumes the name is shown and that some ancestor
        // either has a listener itself or contains a clickable ImageView; the ancestor's own
        // listener wins over the image's.
        for (View v = findText(root, name); ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || clickableImage(v) != null) {
                (v.hasOnClickListeners() ? v : clickableImage(v)).performClick();
                return;
            }
        }
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose trimmed text equals the
     * given text exactly, or null; the instanceof check in the loop condition skips the loop for
     * leaf views.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Same traversal as findText, returning the first ImageView that has a click listener, or
     * null.
     */
    private static View clickableImage(View v) {
        if (v instanceof ImageView && v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = clickableImage(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Clicks the first view in pre-order that has a listener, without looking inside it, and
     * returns that click's result; false only when no view in the subtree has a listener.
     */
    private static boolean clickFirstClickable(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (clickFirstClickable(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** Taps the item of the shown list dialog with that title. */
    private static void choose(String title, String item) throws Exception {
        // Gives the dialog that the previous tap opened a moment to be shown before the search.
        waitFor(() -> true, 100);
        // ShadowDialog keeps every dialog shown so far, including closed ones, so isShowing
        // narrows the search to the open dialog carrying the title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View root = d.getWindow().getDecorView();
            if (d.isShowing() && findText(root, title) != null) {
                // Climbs from the item's label to the first ancestor with a listener, which is the
                // tappable row.
                for (View v = findText(root, item); v != null; v = (View) v.getParent()) {
                    if (v.hasOnClickListeners()) {
                        v.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no open dialog " + title + " offering " + item);
    }

    private static void swipeLeftBelow(Activity a, View above) {
        int[] at = new int[2];
        above.getLocationOnScreen(at);
        // The touch row sits 20 px below the bottom edge of the given view, on the page content
        // beneath it.
        float y = at[1] + above.getHeight() + 20;
        long t = SystemClock.uptimeMillis();
        // DOWN at x 300, MOVE at 220 and 140, UP at 20, 10 ms apart: a 280 px leftward drag in 30
        // ms, sent through the activity so its own touch handling sees it.
        float[] xs = {300, 220, 140, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], y, 0));
        }
    }

    /**
     * Returns the nearest ancestor of the product's label that contains the horizontal tile's add
     * button, so the tile's steppers and text field can be found inside it.
     */
    private static View tileControls(View root, String name) {
        for (View v = findText(root, name); v != null; v = (View) v.getParent())
            if (v.findViewById(R.id.addToCartButtonHorizontalGridItem) != null) return v;
        throw new AssertionError("no cart controls for " + name);
    }

    /**
     * Taps a stepper and waits until the stand-in's cart holds that quantity (null: no line) and its reply has reached
     * the app, which the stand-in has changed its cart before.
     */
    private static void tapAndWait(Activity a, View stepper, String quantity) throws Exception {
        stepper.performClick();
        waitFor(() -> {
            try {
                // String.valueOf turns null into "null" on both sides, so an expected null matches
                // an empty cart.
                return String.valueOf(quantity).equals(String.valueOf(cartQuantity(a)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 20000);
        ShopTestSupport.settle();
    }

    private static String cartQuantity(Activity a) throws Exception {
        JSONArray lines = shopCart(a).getJSONArray("products");
        // Only the first line is read; null stands for an empty cart.
        return lines.length() == 0 ? null : lines.getJSONObject(0).getString("quantity");
    }

    /** Opens the write-review dialog and fills it; returns the dialog's form. */
    private static View writeReview(ProductActivity product, String nick, String title, String comment, int rating) {
        product.findViewById(R.id.btnWriteReview).performClick();
        // The form fields are looked up in the activity's own window, then the climb stops at the
        // first ancestor that also holds the submit button.
        View form = product.getWindow().getDecorView().findViewById(R.id.editTextNick);
        while (form.findViewById(R.id.btnAddReview) == null) form = (View) form.getParent();
        ((EditText) form.findViewById(R.id.editTextNick)).setText(nick);
        ((EditText) form.findViewById(R.id.editTextTitle)).setText(title);
        ((EditText) form.findViewById(R.id.editTextComment)).setText(comment);
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(rating);
        return form;
    }

    /** The stand-in's cart for the app's session (route appGetCartDetails). */
    private static JSONObject shopCart(Activity a) throws Exception {
        // The session string comes from the application object and is URL-encoded because it
        // travels as a form field.
        String session = ((GlobalClass) a.getApplicationContext()).getSessionData();
        return post("appGetCartDetails", "session_data=" + URLEncoder.encode(session, "UTF-8"));
    }

    private static JSONObject post(String route, String form) throws Exception {
        // Appends the route to the shop module's endpoint; setDoOutput makes the request a POST
        // carrying the form body, and the whole reply is parsed as one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(ShopTestSupport.shop.getBaseUrl()
                + "index.php?fc=module&module=kbmobileapp&controller=ApiCall&route=" + route).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
