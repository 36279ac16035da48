/*
 * Builds the category list below one subcategory passed in the intent and hands it to
 * RecursiveCategoryActivity.addCategoryViews for display. onCreate reads the Second_children
 * extra, titles the action bar with its name and renders the items that buildItems creates from
 * its third-level and fourth-level children. The Up button closes the screen.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.home.Fourth_children;
import com.jaldeza.prestashopgenericapp.models.home.RecursiveCategoryItem;
import com.jaldeza.prestashopgenericapp.models.home.Second_children;
import com.jaldeza.prestashopgenericapp.models.home.Third_children;

import java.util.ArrayList;

/**
 * The levels below a drawer subcategory that has third-level children (extra "mainSubLevel", a
 * Second_children): "All" of that subcategory first, then its children, each of which opens its
 * own children the same way as the Category tab.
 */
public class SublevelMenuCategoryActivity extends Activity {

    private Context context;
    private Second_children subLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_sublevel_menu_category);

        context = getApplicationContext();
        // The extra must be present; a missing one leaves subLevel null, and the getName call
        // below then throws.
        subLevel = (Second_children) getIntent().getSerializableExtra("mainSubLevel");

        ActionBar actionBar = getActionBar();
        // Names can arrive HTML-escaped, so "&amp;" is turned back into "&"; for example, "Home
        // &amp; Garden" becomes "Home & Garden".
        CommonMethods.setupActionBarWithTitle(actionBar, this, subLevel.getName().replace("&amp;", "&"));
        CommonMethods.applyActionBarColor(context, actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        LinearLayout categoryList = (LinearLayout) findViewById(R.id.linearLayoutSublevelCategoryList);
        RecursiveCategoryActivity.addCategoryViews(this, categoryList, buildItems());
    }

    /**
     * The same tree shape as CommonMethods.buildCategoryTree: a node with children gets an "All"
     * entry carrying its own id ahead of them.
     */
    private ArrayList<RecursiveCategoryItem> buildItems() {
        String allText = CommonMethods.getLocalizedString(context, R.string.app_text_all);
        ArrayList<RecursiveCategoryItem> items = new ArrayList<>();

        // The first entry always carries the subcategory's own id, with the localized "All" label
        // and no image.
        RecursiveCategoryItem allItem = new RecursiveCategoryItem();
        allItem.setId(subLevel.getId());
        allItem.setName(allText);
        allItem.setImageUrl(null);
        items.add(allItem);

        for (Third_children third_children : subLevel.getThird_children()) {
            RecursiveCategoryItem tCategoryItem = new RecursiveCategoryItem();
            tCategoryItem.setId(third_children.getId());
            tCategoryItem.setName(third_children.getName());
            tCategoryItem.setImageUrl(third_children.getImageUrl());
            // Only a third-level child that has children of its own gets an "All" entry first; a
            // leaf keeps an empty child list.
            if (third_children.getFourth_children().length > 0) {
                RecursiveCategoryItem firstForAll = new RecursiveCategoryItem();
                firstForAll.setId(third_children.getId());
                firstForAll.setName(allText);
                firstForAll.setImageUrl(null);
                tCategoryItem.getCategoryItemList().add(firstForAll);
            }
            for (Fourth_children fourth_children : third_children.getFourth_children()) {
                RecursiveCategoryItem fCategoryItem = new RecursiveCategoryItem();
                fCategoryItem.setId(fourth_children.getId());
                fCategoryItem.setName(fourth_children.getName());
                fCategoryItem.setImageUrl(fourth_children.getImageUrl());
                tCategoryItem.getCategoryItemList().add(fCategoryItem);
            }
            // Example: subcategory 12 with children 20 (itself with children 30 and 31) and 21 (no
            // children) gives [All(12), 20{All(20), 30, 31}, 21{}].
            items.add(tCategoryItem);
        }
        return items;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is applied again on resume so that a change made elsewhere shows on return.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
