package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.visibleTexts;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and home: drawer, category tab, language and currency, branding, config, cache and offline, local state. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Job 3: drawer category "All" and a subcategory with children; the Category tab down to a leaf. */
    @Test
    public void categoriesFromTheDrawerAndTheCategoryTab() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        tapDrawer(main, "Clothes");
        tapDrawer(main, "All");
        assertEquals("3", extra(followNextActivity(CategoryProductsActivity.class), AppConstants.keyCategoryId));
        tapDrawer(main, "Men");
        Activity sub = followNextActivity(SublevelMenuCategoryActivity.class);
        tap(find(sub, "T-shirts"));
        assertEquals("10", extra(followNextActivity(CategoryProductsActivity.class), AppConstants.keyCategoryId));

        tap(find(main, "Categories"));
        Activity tab = followNextActivity(RecursiveCategoryActivity.class);
        tap(find(tab, "Home & Living"));
        tap(find(tab, "Kitchen"));
        tap(find(tab, "Mugs & Bowls"));
        CategoryProductsActivity list = (CategoryProductsActivity) followNextActivity(CategoryProductsActivity.class);
        waitFor(() -> visibleTexts(list.getWindow().getDecorView()).contains("Ceramic Mug"), 20000);
    }

    /** Jobs 31, 38: a language picked in the drawer loads its texts into SQLite and restarts; a currency restarts too. */
    @Test
    public void languageAndCurrencyFromTheDrawer() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        tapDrawer(main, "Languages");
        tapDrawer(main, "Français");
        MainActivity french = (MainActivity) followNextActivity(MainActivity.class);
        assertEquals("fr", AppPreferences.getLanguageCode(french));
        assertEquals("Panier", CommonMethods.getLocalizedString(french, R.string.app_text_cart));
        waitFor(() -> drawerTexts(french).contains("Accueil"), 20000);

        tapDrawer(french, "Devise");
        tapDrawer(french, "US Dollar");
        MainActivity dollars = (MainActivity) followNextActivity(MainActivity.class);
        assertEquals("2", AppPreferences.getCurrencyId(dollars));
        waitFor(() -> visibleTexts(dollars.getWindow().getDecorView()).toString().contains("$"), 20000);
    }

    // ----------------------------------------------------------------- helpers

    static String extra(Activity a, String key) {
        return a.getIntent().getExtras().getString(key);
    }

    static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    static java.util.List<String> drawerTexts(MainActivity main) {
        View nav = main.findViewById(R.id.recycler_view_navigation);
        layout(nav);
        return visibleTexts(nav);
    }

    /** Taps the drawer row (or open child row) showing this text. */
    static void tapDrawer(MainActivity main, String text) {
        View nav = main.findViewById(R.id.recycler_view_navigation);
        layout(nav);
        tap(find(nav, text));
        layout(nav);
    }

    static TextView find(Activity a, String text) {
        View decor = a.getWindow().getDecorView();
        layout(decor);
        return find(decor, text);
    }

    static TextView find(View v, String text) {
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
        if (v == null) throw new AssertionError("nothing to tap");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
