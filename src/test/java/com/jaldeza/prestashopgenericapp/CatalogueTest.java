package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.visibleTexts;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** Job 5: a home category opens its list, sort turns the order, the toggle switches grid and list. */
    @Test
    public void categoryFromHomeListsItsProductsSortedAndTogglesGrid() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        tapRow(find(main.getWindow().getDecorView(), "Clothes"));
        CategoryProductsActivity list = (CategoryProductsActivity) followNextActivity(CategoryProductsActivity.class);
        waitFor(() -> productNames(list).size() == 3, 20000);
        assertEquals(List.of("Hummingbird T-shirt", "Leather Card Wallet", "Handmade Wool Scarf"), productNames(list));

        list.findViewById(R.id.linearLayoutSort).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        layout(dialog.getRecyclerView());
        dialog.getRecyclerView().getChildAt(1).performClick();
        waitFor(() -> productNames(list).size() == 3 && productNames(list).get(0).equals("Handmade Wool Scarf"), 20000);

        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) list.findViewById(R.id.list)).getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        list.findViewById(R.id.buttonGridListView).performClick();
        assertEquals(1, grid.getSpanCount());
    }

    // ---------------------------------------------------------------- helpers

    private static List<String> productNames(Activity a) {
        RecyclerView rv = a.findViewById(R.id.list);
        layout(rv);
        List<String> names = new ArrayList<>();
        for (int k = 0; k < rv.getChildCount(); k++) {
            TextView name = rv.getChildAt(k).findViewById(R.id.textViewProductNameExpandableGridItem);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView t = find(((ViewGroup) root).getChildAt(k), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the list row holding the view, as a finger on the row would. */
    private static void tapRow(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
