package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /** Taps the image of the tile showing the product name (home lists, grids). */
    static void tapTile(View root, String name) {
        TextView label = findText(root, name);
        for (View v = label; v != null; v = (View) v.getParent()) {
            View image = findClickableImage(v);
            if (image != null) {
                image.performClick();
                return;
            }
        }
        throw new AssertionError("no tile for " + name);
    }

    static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static View findClickableImage(View v) {
        if (v instanceof ImageView && v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View t = findClickableImage(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    static ProductActivity openFromHome(String name) throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        tapTile(main.getWindow().getDecorView(), name);
        ProductActivity product = (ProductActivity) ShopTestSupport.followNextActivity(ProductActivity.class);
        try {
        ShopTestSupport.waitFor(() -> ShopTestSupport.visibleTexts(product.getWindow().getDecorView()).contains(name), 20000);
        } catch (AssertionError e) {
            System.out.println("TEXTS " + ShopTestSupport.visibleTexts(product.getWindow().getDecorView()));
            System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null) System.out.println("DIALOG " + ShopTestSupport.visibleTexts(d.getWindow().getDecorView()));
            throw e;
        }
        return product;
    }

    @Test
    public void productPageShowsTheProductsData() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ProductActivity product = openFromHome("Wireless Headphones");
        List<String> texts = ShopTestSupport.visibleTexts(product.getWindow().getDecorView());
        System.out.println(texts);
    }
}
