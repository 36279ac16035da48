/*
 * Exercises the seller screens under Robolectric against the local test shop: the drawer's seller
 * list, a seller's shop page with its category filter, menu and policy dialogs, seller reviews
 * from three entry points, paging of a seller's products, and the seller dashboard in a WebView.
 * Tests reach each screen through drawer entries and taps, then wait on RecyclerView child counts
 * or toasts with ShopTestSupport.waitFor. A WebView shadow registered on the class keeps the
 * dashboard's POST in static fields, and postedPage sends that same POST over HTTP to read what
 * the shop would render. The paging test runs its own server, seeded from an enlarged copy of the
 * shop data file, and stops it when done.
 */
package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shop.ShopServer;

/**
 * The Config shadows entry applies PostRecordingWebView to every WebView created in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SellerTest.PostRecordingWebView.class)
public class SellerTest {

    /** Drawer Sellers -> the list -> a seller's shop: header, products, category filter, policies. */
    @Test
    public void browseSellersAndASellersShop() throws Exception {
        // Row 0 of the seller list is opened; the header and both of its products have to be
        // shown.
        SellerDetailActivity shop = openSeller(ShopTestSupport.startAppToHome(), 0);
        RecyclerView grid = shop.findViewById(R.id.list);
        assertTrue(texts(shop).containsAll(List.of("Atelier Lyon", "4 Quai Saint-Vincent, 69001 Lyon", "Handmade Wool Scarf", "Olive Wood Bowl")));

        // On this screen the button with id buttonAddNewAddress opens the filter controls; it is
        // tapped again before clearing.
        shop.findViewById(R.id.buttonAddNewAddress).performClick();
        Spinner category = shop.findViewById(R.id.sellerProductCategory);
        assertEquals("Scarves", category.getAdapter().getItem(1));
        category.setSelection(1);
        shop.findViewById(R.id.buttonApplyFilter).performClick();
        // Filtering on the first category leaves one product in the grid, and clearing brings back
        // both.
        ShopTestSupport.waitFor(() -> grid.getChildCount() == 1, 20000);
        assertFalse(texts(shop).contains("Olive Wood Bowl"));
        shop.findViewById(R.id.buttonAddNewAddress).performClick();
        shop.findViewById(R.id.buttonClearFilter).performClick();
        ShopTestSupport.waitFor(() -> grid.getChildCount() == 2, 20000);

        // logged out: no review writing
        PopupMenu menu = popup(shop);
        // Logged out, the write-review entry of the seller's menu is present but disabled.
        assertFalse(menu.getMenu().findItem(R.id.writeReview).isEnabled());
        menu.dismiss();
        // Each policy opens in a dialog whose WebView content is read from the loadDataWithBaseURL
        // call the shadow recorded.
        pick(shop, R.id.viewRetrunPolicy);
        WebView policy = ShadowDialog.getLatestDialog().findViewById(R.id.webview_layout_dialog_webview);
        assertTrue(shadowOf(policy).getLastLoadDataWithBaseURL().data.contains("Returns accepted within 14 days"));
        pick(shop, R.id.viewShippingPolicy);
        policy = ShadowDialog.getLatestDialog().findViewById(R.id.webview_layout_dialog_webview);
        assertTrue(shadowOf(policy).getLastLoadDataWithBaseURL().data.contains("Ships within 2 days from Lyon"));
    }

    /** A logged-in customer writes a review from the seller's menu and finds it under "View reviews". */
    @Test
    public void writeAndReadSellerReviews() throws Exception {
        MainActivity main = WishlistTest.logIn(ShopTestSupport.startAppToHome(), "demo@maison-demo.example", "demo123");
        // A logged-in customer opens row 1, the second seller.
        SellerDetailActivity shop = openSeller(main, 1);
        pick(shop, R.id.writeReview);
        fillReview(shop, "Fine leather", "Stitching is perfect.", 4);
        shop.findViewById(R.id.buttonSaveUserDetails).performClick();
        // Success hides the inline review form; the toast has to name the seller.
        ShopTestSupport.waitFor(() -> shop.findViewById(R.id.relativeLayoutWriteReview).getVisibility() == View.GONE, 20000);
        assertEquals("Thank you, your review of Cuir & Co has been published.", ShadowToast.getTextOfLatestToast());

        pick(shop, R.id.viewReview);
        SellerCommentsActivity reviews = (SellerCommentsActivity) ShopTestSupport.followNextActivity(SellerCommentsActivity.class);
        RecyclerView rows = reviews.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 20000);
        // The new review has to be listed beside one the shop already held for this seller.
        assertTrue(texts(reviews).containsAll(List.of("Fine leather", "Stitching is perfect.", "Jane D.", "Great wallet")));
    }

    /** Review checks: the product page's seller panel wants title, comment and a rating; the reviews screen sends rating 0 and the shop refuses it. */
    @Test
    public void reviewFormsRefuseMissingTitleCommentOrRating() throws Exception {
        MainActivity main = WishlistTest.logIn(ShopTestSupport.startAppToHome(), "demo@maison-demo.example", "demo123");
        ProductTest.tapTile(main.getWindow().getDecorView(), "Handmade Wool Scarf");
        ProductActivity product = (ProductActivity) ShopTestSupport.followNextActivity(ProductActivity.class);
        // Waits for the seller panel fragment and for its view, which is created later than the
        // fragment is added.
        ShopTestSupport.waitFor(() -> product.getSupportFragmentManager().findFragmentByTag("sellerDetailFragment") != null
                && product.getSupportFragmentManager().findFragmentByTag("sellerDetailFragment").getView() != null, 20000);
        View panel = product.getSupportFragmentManager().findFragmentByTag("sellerDetailFragment").getView();
        assertTrue(ShopTestSupport.visibleTexts(panel).containsAll(List.of("Atelier Lyon", "4 Quai Saint-Vincent, 69001 Lyon")));

        panel.findViewById(R.id.buttonSellerDetailsWriteReview).performClick();
        View save = product.findViewById(R.id.buttonSaveUserDetails);
        // Saving an empty form flags the title first; the fields are checked one at a time in the
        // order title, comment, rating.
        save.performClick();
        assertEquals("Required", ((EditText) product.findViewById(R.id.editTextTitle)).getError().toString());
        fillReview(product, "Warm", "", 0);
        save.performClick();
        assertEquals("Required", ((EditText) product.findViewById(R.id.editTextComment)).getError().toString());
        fillReview(product, "Warm", "Soft and warm.", 0);
        save.performClick();
        // On the product page a rating of 0 is refused locally with a toast, and the form stays
        // open.
        assertEquals(CommonMethods.getLocalizedString(product, R.string.app_text_msg_rating), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, product.findViewById(R.id.relativeLayoutWriteReview).getVisibility());

        panel.findViewById(R.id.buttonSellerDetailsViewReviews).performClick();
        SellerCommentsActivity reviews = (SellerCommentsActivity) ShopTestSupport.followNextActivity(SellerCommentsActivity.class);
        ShopTestSupport.waitFor(() -> texts(reviews).contains("Beautiful work"), 20000);
        // For a logged-in customer the reviews screen offers its write button.
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.buttonAddNewAddress).getVisibility());
        reviews.findViewById(R.id.buttonAddNewAddress).performClick();
        fillReview(reviews, "Warm", "Soft and warm.", 0);
        reviews.findViewById(R.id.buttonSaveUserDetails).performClick();
        // Here the form is submitted with rating 0 and the refusal is the shop's reply, so the
        // message is awaited like any network answer.
        ShopTestSupport.waitFor(() -> "Please give a rating from 1 to 5.".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
    }

    /** A seller with more than a page of products: scrolling the grid appends the next page. */
    @Test
    public void scrollingTheShopLoadsTheNextPage() throws Exception {
        // The seed file is read relative to the working directory; the copy is changed in memory
        // and written to a temporary file.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/shop/shop-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray products = seed.getAsJsonArray("products");
        // Eleven copies of product 11, with ids 101 to 111 and names ending 1 to 11, give the
        // second seller twelve products: one more than a page of ten plus the two checked below.
        for (int k = 1; k <= 11; k++) {
            JsonObject belt = products.get(11).getAsJsonObject().deepCopy(); // Cuir & Co's wallet
            belt.addProperty("id", 100 + k);
            belt.addProperty("name", "Leather Belt " + k);
            products.add(belt);
        }
        Path file = Files.createTempFile("shop-data", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, so this server runs beside the shared one.
        ShopServer bigShop = ShopServer.start(0, file.toString());
        try {
            SellerDetailActivity shop = openSeller(ShopTestSupport.startAppToHome(bigShop), 1);
            RecyclerView grid = shop.findViewById(R.id.list);
            assertEquals(10, grid.getAdapter().getItemCount());
            // Each poll scrolls 300 px further until the grid appends the second page: 10 + 2 = 12
            // items.
            ShopTestSupport.waitFor(() -> {
                grid.scrollBy(0, 300);
                return grid.getAdapter().getItemCount() == 12;
            }, 20000);
            // the whole grid laid out at once: the second page continues the first, no repeats
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 20000);
            List<String> shown = ShopTestSupport.visibleTexts(grid);
            assertTrue(shown.toString(), shown.containsAll(List.of("Leather Belt 10", "Leather Belt 11")));
            // The wallet sits on the first page; seeing it once shows that the second page did not
            // repeat it.
            assertEquals(shown.toString(), 1, Collections.frequency(shown, "Leather Card Wallet"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving this server running.
            bigShop.stop();
        }
    }

    /** A seller customer's dashboard from the drawer; the seller redirect path is refused and the dashboard posted again; Up leaves for home. */
    @Test
    public void sellerDashboard() throws Exception {
        // Logs in with a seller account, for which the drawer offers the dashboard.
        MainActivity main = WishlistTest.logIn(ShopTestSupport.startAppToHome(), "atelier@maison-demo.example", "seller123");
        WishlistTest.drawer(main, "Seller dashboard");
        SellerAdminActivity admin = (SellerAdminActivity) ShopTestSupport.followNextActivity(SellerAdminActivity.class);
        // The dashboard is loaded with a POST to the AppSeller controller, which the shadow
        // recorded.
        assertTrue(PostRecordingWebView.url.contains("controller=AppSeller"));
        String page = postedPage();
        assertTrue(page, page.contains("Atelier Lyon") && page.contains("Olive Wood Bowl") && page.contains("Slow shipping"));

        WebView web = admin.findViewById(R.id.webview_seller_admin);
        // The post count is saved so the check below proves that exactly one more POST follows the
        // confirmation.
        int posts = PostRecordingWebView.posts;
        // The client returns true for a URL marked with the seller redirect parameter, blocking it
        // and showing a warning dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(PostRecordingWebView.url + "&kbmobileappsellerredirect=1")));
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(warning).contains(CommonMethods.getLocalizedString(admin, R.string.app_text_seller_restricted_navigation)));
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(posts + 1, PostRecordingWebView.posts);

        // Up asks for confirmation first; confirming starts MainActivity and finishes the
        // dashboard.
        admin.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShopTestSupport.followNextActivity(MainActivity.class);
        assertTrue(admin.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Keeps what the dashboard's WebView was asked to POST (the stock shadow drops postUrl). */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Last URL, last body and number of calls made through postUrl; they are static, so tests
         * compare counts before and after instead of expecting a fixed number.
         */
        static String url;
        static String body;
        static int posts;

        /**
         * Records the arguments and counts the call; nothing is loaded into the view.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostRecordingWebView.url = url;
            body = new String(data, StandardCharsets.UTF_8);
            posts++;
        }
    }

    /** What the shop answers to the dashboard's POST, as the WebView would show it. */
    private static String postedPage() throws Exception {
        // Sends the recorded URL and body as a POST, as the WebView would have, and returns the
        // reply as UTF-8 text.
        HttpURLConnection c = (HttpURLConnection) new URL(PostRecordingWebView.url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(PostRecordingWebView.body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A minimal main-frame GET request with a user gesture and no headers, enough to hand a URL to
     * shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** Drawer "Sellers" -> the seller in the given row, once its products are shown. */
    private static SellerDetailActivity openSeller(MainActivity main, int row) throws Exception {
        // Waits until the seller list shows exactly two rows, opens the one at the given index,
        // then waits until that seller's product grid has its adapter and at least one child.
        WishlistTest.drawer(main, "Sellers");
        SellersListActivity list = (SellersListActivity) ShopTestSupport.followNextActivity(SellersListActivity.class);
        RecyclerView rows = list.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 2, 20000);
        assertTrue(texts(list).containsAll(List.of("Atelier Lyon", "Cuir & Co")));
        rows.getChildAt(row).performClick();
        SellerDetailActivity shop = (SellerDetailActivity) ShopTestSupport.followNextActivity(SellerDetailActivity.class);
        RecyclerView grid = shop.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 20000);
        return shop;
    }

    /**
     * Taps the menu icon and returns the popup menu most recently shown, as tracked by
     * ShadowPopupMenu.
     */
    private static PopupMenu popup(SellerDetailActivity shop) {
        shop.findViewById(R.id.iconMenu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Taps an enabled entry of the seller's popup menu. */
    private static void pick(SellerDetailActivity shop, int item) {
        PopupMenu popup = popup(shop);
        assertTrue(popup.getMenu().findItem(item).isEnabled());
        popup.dismiss(); // a tap on an item closes the popup before its listener runs
        // Calls the listener the popup was given directly, with the chosen menu item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * Looks the fields up by id in the activity, so it serves whichever screen shows the inline
     * review form; the nickname is not touched.
     */
    private static void fillReview(Activity screen, String title, String comment, int stars) {
        ((EditText) screen.findViewById(R.id.editTextTitle)).setText(title);
        ((EditText) screen.findViewById(R.id.editTextComment)).setText(comment);
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(stars);
    }

    /**
     * Visible texts of an activity's whole window.
     */
    private static List<String> texts(Activity a) {
        return ShopTestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    /**
     * Visible texts of a dialog's own window, which is separate from the activity's.
     */
    private static List<String> texts(Dialog d) {
        return ShopTestSupport.visibleTexts(d.getWindow().getDecorView());
    }
}
