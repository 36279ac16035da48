package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** Home -> "Add to cart" on the tile of the product named -> toolbar cart icon -> the cart once shown. */
    private static ShoppingBagActivity addFromHomeAndOpenCart(String... names) throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        for (String name : names) {
            View tile = findText(main.getWindow().getDecorView(), name);
            while (tile.findViewById(R.id.addToCartButtonHorizontalGridItem) == null) {
                tile = (View) tile.getParent();
            }
            tile.findViewById(R.id.addToCartButtonHorizontalGridItem).performClick();
            int before = countOf(main);
            ShopTestSupport.waitFor(() -> countOf(main) > before, 20000);
        }
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_cart));
        return waitForCart((ShoppingBagActivity) ShopTestSupport.followNextActivity(ShoppingBagActivity.class));
    }

    private static int countOf(Activity a) {
        return ((com.jaldeza.prestashopgenericapp.classes.GlobalClass) a.getApplicationContext()).getCartCount();
    }

    private static ShoppingBagActivity waitForCart(ShoppingBagActivity bag) throws InterruptedException {
        ShopTestSupport.waitFor(() -> bag.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && bag.getSupportFragmentManager().findFragmentByTag("cartTotalAmountFragment") != null
                || bag.findViewById(R.id.linearLayoutEmptyShoppingCart).getVisibility() == View.VISIBLE, 20000);
        return bag;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity a) {
        return ShopTestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    @Test
    public void viewAndEditTheCart() throws Exception {
        ShoppingBagActivity bag = addFromHomeAndOpenCart("Ceramic Mug");
        List<String> shown = texts(bag);
        System.out.println(shown);
        assertTrue(shown.toString(), shown.contains("Ceramic Mug"));
    }
}
