package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SellerTest.PostRecordingWebView.class)
public class SellerTest {

    /** Keeps what the dashboard's WebView was asked to POST (the stock shadow drops postUrl). */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        static String url;
        static String body;
        static int posts;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostRecordingWebView.url = url;
            body = new String(data, StandardCharsets.UTF_8);
            posts++;
        }
    }

    /** What the shop answers to the dashboard's POST, as the WebView would show it. */
    static String postedPage() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PostRecordingWebView.url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(PostRecordingWebView.body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Job 37: a seller customer opens the dashboard from the drawer; the redirect path is refused and the dashboard reloads. */
    @Test
    public void sellerDashboard() throws Exception {
        MainActivity main = WishlistTest.logIn(ShopTestSupport.startAppToHome(), "atelier@maison-demo.example", "seller123");
        WishlistTest.drawer(main, "Seller dashboard");
        SellerAdminActivity admin = (SellerAdminActivity) ShopTestSupport.followNextActivity(SellerAdminActivity.class);
        p("posted " + PostRecordingWebView.url + " | " + PostRecordingWebView.body + " | " + PostRecordingWebView.posts);
        String page = postedPage();
        p("page " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
        WebView web = admin.findViewById(R.id.webview_seller_admin);
        int before = PostRecordingWebView.posts;
        boolean consumed = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(PostRecordingWebView.url + "&kbmobileappsellerredirect=1"));
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        p("blocked consumed " + consumed + " " + texts(d));
        d.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        p("posts " + before + " -> " + PostRecordingWebView.posts);
        admin.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        d = (MaterialDialog) ShadowDialog.getLatestDialog();
        p("exit " + texts(d));
        d.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        ShopTestSupport.followNextActivity(MainActivity.class);
        p("finishing " + admin.isFinishing());
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
    static void p(Object s) { System.out.println("### " + s); }

    /** Job 35: drawer Sellers -> the list -> a seller's shop with its products, filter and policies. */
    @Test
    public void browseSellersAndASellersShop() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        WishlistTest.drawer(main, "Sellers");
        SellersListActivity list = (SellersListActivity) ShopTestSupport.followNextActivity(SellersListActivity.class);
        RecyclerView rows = list.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 2, 20000);
        p("list " + texts(list));
        rows.getChildAt(0).performClick();
        SellerDetailActivity shop = (SellerDetailActivity) ShopTestSupport.followNextActivity(SellerDetailActivity.class);
        RecyclerView grid = shop.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2, 20000);
        p("shop " + texts(shop));
        shop.findViewById(R.id.buttonAddNewAddress).performClick();
        Spinner sort = shop.findViewById(R.id.sellerProductSort), cat = shop.findViewById(R.id.sellerProductCategory);
        p("sort " + sort.getAdapter().getCount() + " " + sort.getSelectedItem() + " cat " + cat.getAdapter().getCount() + " " + cat.getSelectedItem());
        for (int i = 0; i < sort.getAdapter().getCount(); i++) p(" sort " + i + " " + sort.getAdapter().getItem(i));
        for (int i = 0; i < cat.getAdapter().getCount(); i++) p(" cat " + i + " " + cat.getAdapter().getItem(i));
        cat.setSelection(1);
        shop.findViewById(R.id.buttonApplyFilter).performClick();
        ShopTestSupport.waitFor(() -> grid.getChildCount() == 1, 20000);
        p("filtered " + texts(shop));
        shop.findViewById(R.id.buttonAddNewAddress).performClick();
        shop.findViewById(R.id.buttonClearFilter).performClick();
        ShopTestSupport.waitFor(() -> grid.getChildCount() == 2, 20000);
        p("cleared " + texts(shop));
        shop.findViewById(R.id.iconMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        p("popup write enabled " + popup.getMenu().findItem(R.id.writeReview).isEnabled());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.viewRetrunPolicy));
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        WebView web = d.getCustomView().findViewById(R.id.webview_layout_dialog_webview);
        p("policy " + texts(d) + " " + shadowOf(web).getLastLoadData().data);
        d.dismiss();
        shop.findViewById(R.id.iconMenu).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.viewShippingPolicy));
        d = (MaterialDialog) ShadowDialog.getLatestDialog();
        web = d.getCustomView().findViewById(R.id.webview_layout_dialog_webview);
        p("policy " + texts(d) + " " + shadowOf(web).getLastLoadData().data);
    }

    /** Job 36: a logged-in customer writes a review from the seller's menu and finds it under "View reviews". */
    @Test
    public void writeAndReadSellerReviews() throws Exception {
        MainActivity main = WishlistTest.logIn(ShopTestSupport.startAppToHome(), "demo@maison-demo.example", "demo123");
        SellerDetailActivity shop = openSeller(main, 1);
        popupItem(shop, R.id.writeReview);
        p("panel " + shop.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        ((android.widget.EditText) shop.findViewById(R.id.editTextTitle)).setText("Fine leather");
        ((android.widget.EditText) shop.findViewById(R.id.editTextComment)).setText("Stitching is perfect.");
        ((android.widget.RatingBar) shop.findViewById(R.id.ratingBar)).setRating(4);
        shop.findViewById(R.id.buttonSaveUserDetails).performClick();
        ShopTestSupport.waitFor(() -> shop.findViewById(R.id.relativeLayoutWriteReview).getVisibility() == View.GONE, 20000);
        p("toast " + ShadowToast.getTextOfLatestToast());
        popupItem(shop, R.id.viewReview);
        SellerCommentsActivity reviews = (SellerCommentsActivity) ShopTestSupport.followNextActivity(SellerCommentsActivity.class);
        RecyclerView rows = reviews.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 20000);
        p("reviews " + texts(reviews));
    }

    /** The product page's seller panel: shop, reviews and write review. */
    @Test
    public void productPageSellerPanel() throws Exception {
        MainActivity main = WishlistTest.logIn(ShopTestSupport.startAppToHome(), "demo@maison-demo.example", "demo123");
        ProductTest.tapTile(main.getWindow().getDecorView(), "Handmade Wool Scarf");
        ProductActivity product = (ProductActivity) ShopTestSupport.followNextActivity(ProductActivity.class);
        ShopTestSupport.waitFor(() -> product.getSupportFragmentManager().findFragmentByTag("sellerDetailFragment") != null
                && product.getSupportFragmentManager().findFragmentByTag("sellerDetailFragment").getView() != null, 20000);
        View panel = product.getSupportFragmentManager().findFragmentByTag("sellerDetailFragment").getView();
        p("panel " + ShopTestSupport.visibleTexts(panel));
        panel.findViewById(R.id.buttonSellerDetailsWriteReview).performClick();
        p("review panel " + product.findViewById(R.id.relativeLayoutWriteReview).getVisibility() + " " + ShopTestSupport.visibleTexts(product.findViewById(R.id.relativeLayoutWriteReview)));
        product.findViewById(R.id.buttonSaveUserDetails).performClick();
        p("empty save: title err " + ((android.widget.EditText) product.findViewById(R.id.editTextTitle)).getError() + " toast " + ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.buttonSellerDetailsViewReviews).performClick();
        SellerCommentsActivity reviews = (SellerCommentsActivity) ShopTestSupport.followNextActivity(SellerCommentsActivity.class);
        RecyclerView rows = reviews.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 20000);
        p("reviews " + texts(reviews) + " write btn " + reviews.findViewById(R.id.buttonAddNewAddress).getVisibility());
    }

    static SellerDetailActivity openSeller(MainActivity main, int row) throws Exception {
        WishlistTest.drawer(main, "Sellers");
        SellersListActivity list = (SellersListActivity) ShopTestSupport.followNextActivity(SellersListActivity.class);
        RecyclerView rows = list.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 2, 20000);
        rows.getChildAt(row).performClick();
        SellerDetailActivity shop = (SellerDetailActivity) ShopTestSupport.followNextActivity(SellerDetailActivity.class);
        RecyclerView grid = shop.findViewById(R.id.list);
        ShopTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 20000);
        return shop;
    }

    static void popupItem(SellerDetailActivity shop, int item) {
        shop.findViewById(R.id.iconMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isEnabled());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static List<String> texts(Activity a) {
        return ShopTestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    static List<String> texts(android.app.Dialog d) {
        return ShopTestSupport.visibleTexts(d.getWindow().getDecorView());
    }
}
