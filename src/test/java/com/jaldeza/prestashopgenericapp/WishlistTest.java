package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WishlistTest {
    // Each test keeps the wishlist of its own seed customer (the stand-in is shared by the tests).

    /** A logged-in customer hearts a home tile and a product page, sees both, removes one, moves one to the cart. */
    @Test
    public void keepAWishlist() throws Exception {
        MainActivity main = logIn(ShopTestSupport.startAppToHome(), "demo@maison-demo.example", "demo123");
        GlobalClass app = (GlobalClass) main.getApplicationContext();
        tileHeart(main.getWindow().getDecorView(), "Olive Wood Bowl").performClick();
        ShopTestSupport.waitFor(() -> app.getWishlistCount() == 1, 20000);
        // badge() reads the text of the action view on the wishlist menu item, so the count shows
        // as "1" after one heart.
        assertEquals("1", badge(MainActivity.optionsMenu.findItem(R.id.action_wishlist)));

        ProductTest.tapTile(main.getWindow().getDecorView(), "Ceramic Mug");
        // The product page loads its data asynchronously, so the test waits for the product name
        // before pressing its button.
        ProductActivity product = (ProductActivity) ShopTestSupport.followNextActivity(ProductActivity.class);
        ShopTestSupport.waitFor(() -> ShopTestSupport.visibleTexts(product.getWindow().getDecorView()).contains("Ceramic Mug"), 20000);
        product.findViewById(R.id.buttonAddToWishlist).performClick();
        ShopTestSupport.waitFor(() -> app.getWishlistCount() == 2, 20000);
        assertEquals(AccountTest.text(R.string.app_text_wishlist_item_added), ShadowToast.getTextOfLatestToast());

        // The menu handler is called directly with the wishlist item instead of a toolbar click.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_wishlist));
        WishlistActivity wishlist = (WishlistActivity) ShopTestSupport.followNextActivity(WishlistActivity.class);
        LinearLayout rows = wishlist.findViewById(R.id.linearLayoutAddFragmentCartItems);
        // Each wishlist entry is one child of this layout, so the child count follows adds and
        // removals.
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 2, 20000);
        // The prices are the seed products' prices as the screen formats them: a euro sign and two
        // decimals.
        assertTrue(texts(wishlist).containsAll(List.of("Olive Wood Bowl", "€42.00", "Ceramic Mug", "€12.00")));
        // Row 0 is the Olive Wood Bowl, hearted first; the check that follows relies on that
        // order.
        rows.getChildAt(0).findViewById(R.id.imageButtonRemoveWishlistProduct).performClick();
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 1, 20000);
        assertFalse(texts(wishlist).contains("Olive Wood Bowl"));
        assertEquals(1, app.getWishlistCount());
        // The remaining row is the Ceramic Mug: moving it takes the wishlist from 1 to 0 and the
        // cart from 0 to 1.
        rows.getChildAt(0).findViewById(R.id.buttonWishlistMoveToCart).performClick();
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 0, 20000);
        assertEquals(0, app.getWishlistCount());
        assertEquals(1, app.getCartCount());
        assertTrue(texts(wishlist).contains("Your wishlist is empty"));
    }

    /** Logged out: the wishlist asks to log in; a tile heart goes through login, which adds the product; remove empties it. */
    @Test
    public void loggedOutHeartAddsAfterLoginThenRemoveEmptiesTheList() throws Exception {
        // No login here, so opening the wishlist gives a toast and the empty state.
        MainActivity main = ShopTestSupport.startAppToHome();
        GlobalClass app = (GlobalClass) main.getApplicationContext();
        bottomNav(main, "Wishlist");
        WishlistActivity empty = (WishlistActivity) ShopTestSupport.followNextActivity(WishlistActivity.class);
        assertEquals(AccountTest.text(R.string.app_text_please_login), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(empty).contains("Your wishlist is empty"));
        bottomNav(empty, "Home");
        // Going to Home starts a new MainActivity, which has to be followed and waited for like
        // the first.
        MainActivity home = (MainActivity) ShopTestSupport.followNextActivity(MainActivity.class);
        ShopTestSupport.waitFor(() -> ShopTestSupport.visibleTexts(home.getWindow().getDecorView()).size() > 5, 20000);

        tileHeart(home.getWindow().getDecorView(), "Handmade Wool Scarf").performClick();
        // A heart tapped while logged out opens the login screen instead of adding.
        LoginSignupActivity login = (LoginSignupActivity) ShopTestSupport.followNextActivity(LoginSignupActivity.class);
        submitLogin(login, "cuir@maison-demo.example", "seller123");
        // The wishlist count reaching 1 after the login shows that the product hearted before it
        // was added.
        ShopTestSupport.waitFor(() -> app.getWishlistCount() == 1, 20000);
        // This login closes its screen instead of starting home as in logIn(), which is why
        // submitLogin() is called here directly.
        assertTrue(login.isFinishing());

        bottomNav(home, "Wishlist");
        WishlistActivity wishlist = (WishlistActivity) ShopTestSupport.followNextActivity(WishlistActivity.class);
        LinearLayout rows = wishlist.findViewById(R.id.linearLayoutAddFragmentCartItems);
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 1, 20000);
        assertTrue(texts(wishlist).contains("Handmade Wool Scarf"));
        rows.getChildAt(0).findViewById(R.id.imageButtonRemoveWishlistProduct).performClick();
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 0, 20000);
        assertEquals(0, app.getWishlistCount());
        assertTrue(texts(wishlist).contains("Your wishlist is empty"));
    }

    /** A product opened from the wishlist leaves it once added to the cart on its page. */
    @Test
    public void addingToCartFromAWishlistedProductPageDropsItFromTheWishlist() throws Exception {
        MainActivity main = logIn(ShopTestSupport.startAppToHome(), "atelier@maison-demo.example", "seller123");
        GlobalClass app = (GlobalClass) main.getApplicationContext();
        tileHeart(main.getWindow().getDecorView(), "Olive Wood Bowl").performClick();
        ShopTestSupport.waitFor(() -> app.getWishlistCount() == 1, 20000);
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_wishlist));
        WishlistActivity wishlist = (WishlistActivity) ShopTestSupport.followNextActivity(WishlistActivity.class);
        LinearLayout rows = wishlist.findViewById(R.id.linearLayoutAddFragmentCartItems);
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 1, 20000);
        // Tapping the details area of a row, not a button, opens the product page.
        rows.getChildAt(0).findViewById(R.id.linearLayoutWishlistProductDetails).performClick();
        ProductActivity product = (ProductActivity) ShopTestSupport.followNextActivity(ProductActivity.class);
        ShopTestSupport.waitFor(() -> ShopTestSupport.visibleTexts(product.getWindow().getDecorView()).contains("Olive Wood Bowl"), 20000);
        product.findViewById(R.id.buttonAddToCart).performClick();
        // The cart is checked before the wishlist, each with its own wait.
        ShopTestSupport.waitFor(() -> app.getCartCount() == 1, 20000);
        ShopTestSupport.waitFor(() -> app.getWishlistCount() == 0, 20000);
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the bottom navigation tab with the given title. */
    static void bottomNav(Activity screen, String title) {
        // all() lists views in tree order and the loop keeps the last visible match; when nothing
        // matches, label stays null and the loop below fails with a NullPointerException.
        View label = null;
        for (View v : all(screen.getWindow().getDecorView())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(title) && v.getVisibility() == View.VISIBLE) label = v;
        }
        while (!label.hasOnClickListeners()) label = (View) label.getParent();
        label.performClick();
    }

    /**
     * Lists the root and every descendant depth-first, parents before children, whatever their
     * visibility, unlike visibleTexts().
     */
    static List<View> all(View v) {
        List<View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static List<String> texts(Activity a) {
        return ShopTestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    /**
     * Returns null when the item has no action view; otherwise the text of its badge.
     */
    static String badge(android.view.MenuItem item) {
        View v = MenuItemCompat.getActionView(item);
        return v == null ? null : ((TextView) v.findViewById(R.id.menu_badge)).getText().toString();
    }

    /** Drawer "Log in" -> LoginFragment with email and password -> the home screen the login opens. */
    static MainActivity logIn(MainActivity main, String email, String password) throws Exception {
        drawer(main, "Log in");
        submitLogin((LoginSignupActivity) ShopTestSupport.followNextActivity(LoginSignupActivity.class), email, password);
        // A successful login here starts a new home screen, which is waited for until more than
        // five texts show, as in startAppToHome.
        MainActivity home = (MainActivity) ShopTestSupport.followNextActivity(MainActivity.class);
        ShopTestSupport.waitFor(() -> ShopTestSupport.visibleTexts(home.getWindow().getDecorView()).size() > 5, 20000);
        return home;
    }

    static void submitLogin(LoginSignupActivity screen, String email, String password) throws Exception {
        View form = null;
        // If several LoginFragments are attached the last one's view is used; with none, form
        // stays null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) form = f.getView();
        }
        ((EditText) form.findViewById(R.id.editTextEmailAddress)).setText(email);
        ((EditText) form.findViewById(R.id.editTextPassword)).setText(password);
        ((CheckBox) form.findViewById(R.id.gdprViewCheckbox)).setChecked(true);
        form.findViewById(R.id.buttonLogin).performClick();
        GlobalClass app = (GlobalClass) screen.getApplicationContext();
        // It waits only for the logged-in state and leaves following the next screen to the
        // caller.
        ShopTestSupport.waitFor(app::isLoggedIn, 20000);
    }

    /** Taps the drawer entry with the given title. */
    static void drawer(Activity main, String title) {
        RecyclerView nav = main.findViewById(R.id.recycler_view_navigation);
        // A RecyclerView creates its rows only during layout, so it is measured and laid out at
        // 800 by 4000 pixels, tall enough to create a row for each drawer entry before one is
        // searched for by text.
        nav.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        nav.layout(0, 0, 800, 4000);
        View label = ProductTest.findText(nav, title);
        while (!label.hasOnClickListeners()) label = (View) label.getParent();
        label.performClick();
    }

    /** The heart of the home tile showing the product name: a clickable box holding just an image. */
    static View tileHeart(View root, String name) {
        // Climbs from the product name through its ancestors and searches each one's subtree, so
        // the heart found is the one closest to the name; if the name is not found, the loop does
        // not run and the AssertionError is thrown.
        for (View v = ProductTest.findText(root, name); v != null; v = (View) v.getParent()) {
            View heart = heartIn(v);
            if (heart != null) return heart;
        }
        throw new AssertionError("no heart for " + name);
    }

    private static View heartIn(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // A heart is a clickable group with exactly one child, an ImageView; the group is
            // tested before its children so the clickable box is returned, not the image inside
            // it.
            if (g.hasOnClickListeners() && g.getChildCount() == 1 && g.getChildAt(0) instanceof ImageView) return g;
            for (int i = 0; i < g.getChildCount(); i++) {
                View h = heartIn(g.getChildAt(i));
                if (h != null) return h;
            }
        }
        return null;
    }
}
