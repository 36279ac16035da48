/*
 * Builds the category screen from the tree held in GlobalClass. onCreate sets the locale, action
 * bar and bottom navigation, then either shows the "no data" text or passes the top level to
 * addCategoryViews. addCategoryViews inflates one RecursiveCategoryItemView per category and
 * attaches a click listener: a leaf calls openCategoryProducts, and a parent toggles its child
 * container. On the first open, that container is filled by calling addCategoryViews again. Child
 * rows are therefore built lazily, one level per expand, and are kept once built.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.RecursiveCategoryItemView;
import com.jaldeza.prestashopgenericapp.models.home.RecursiveCategoryItem;

import java.util.ArrayList;

/**
 * The "Category" tab of the bottom navigation: the whole category tree of the last home response
 * (GlobalClass.getCategories, built by CommonMethods.buildCategoryTree), up to four levels. A row
 * with children opens or closes them in place ("All" comes first); a row without children opens
 * the products of that category.
 */
public class RecursiveCategoryActivity extends Activity {

    private Context context;
    private GlobalClass globalClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_recursive_category);

        context = getApplicationContext();
        // The application context is cast to GlobalClass, so the app's Application class must be
        // GlobalClass or this throws ClassCastException.
        globalClass = (GlobalClass) context;

        ActionBar actionBar = getActionBar();
        CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(context, R.string.app_text_category));
        CommonMethods.applyActionBarColor(context, actionBar);

        // Bottom Navigation Bar
        CommonMethods.inflateBottomNavigation(RecursiveCategoryActivity.this, (ViewGroup) findViewById(R.id.bottom_navigation_view_recursive_category_activity), "Category");
        CommonMethods.applyBottomPadding(RecursiveCategoryActivity.this, R.id.bottom_navigation_view_recursive_category_activity, new int[]{R.id.linearLayoutRecursiveCategoryContainer});

        LinearLayout categoryList = (LinearLayout) findViewById(R.id.linearLayoutCategoryList);
        TextView noCategoryText = (TextView) findViewById(R.id.textViewNoCategory);
        noCategoryText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_no_data_found));

        ArrayList<RecursiveCategoryItem> categories = globalClass.getCategories();
        // A null or empty tree shows only the localized "no data" text, and no rows are added.
        if (categories == null || categories.isEmpty()) {
            noCategoryText.setVisibility(View.VISIBLE);
        } else {
            noCategoryText.setVisibility(View.GONE);
            addCategoryViews(this, categoryList, categories);
        }
    }

    /**
     * Adds one row per category to the container. The rows of a category's children are built
     * the first time it is opened, one level deeper (indented by the child container's padding).
     */
    public static void addCategoryViews(final Activity activity, LinearLayout container, ArrayList<RecursiveCategoryItem> categories) {
        for (final RecursiveCategoryItem category : categories) {
            final RecursiveCategoryItemView itemView = (RecursiveCategoryItemView) LayoutInflater.from(activity)
                    .inflate(R.layout.recursive_category_item_layout, container, false);
            itemView.setCategoryId(category.getId());
            // Only "&amp;" is turned back into "&"; any other HTML entity in the name is shown as
            // it is.
            itemView.setCategoryName(activity, category.getName().replace("&amp;", "&"));
            itemView.loadCategoryImage(activity, category.getImageUrl());

            // children must not be null, because isEmpty is called on it both here and inside the
            // click listener.
            final ArrayList<RecursiveCategoryItem> children = category.getCategoryItemList();
            final ImageView indicator = (ImageView) itemView.findViewById(R.id.imageViewExpandIndicator);
            // Leaves get no chevron; parents start with the down chevron, matching a child
            // container that is not yet shown.
            if (children.isEmpty()) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                indicator.setImageResource(R.drawable.ic_chevron_down_grey600_24dp);
            }

            itemView.findViewById(R.id.linearLayoutCategoryRow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (children.isEmpty()) {
                        // A leaf opens its product list using the id and name stored on the row
                        // view, and stops before any expand logic.
                        openCategoryProducts(activity, itemView.getCategoryId(), itemView.getCategoryName());
                        return;
                    }
                    LinearLayout childContainer = itemView.getLinearLayoutRecursiveItems();
                    // Closing only hides the container; its rows stay, so reopening shows the same
                    // views without rebuilding them.
                    if (childContainer.getVisibility() == View.VISIBLE) {
                        childContainer.setVisibility(View.GONE);
                        indicator.setImageResource(R.drawable.ic_chevron_down_grey600_24dp);
                    } else {
                        // A child count of zero marks the first open, so the rows are built now;
                        // the recursion goes one level deeper only when a row at that level is
                        // opened.
                        if (childContainer.getChildCount() == 0) {
                            addCategoryViews(activity, childContainer, children);
                        }
                        childContainer.setVisibility(View.VISIBLE);
                        indicator.setImageResource(R.drawable.ic_chevron_up_grey600_24dp);
                    }
                }
            });
            container.addView(itemView);
        }
    }

    /**
     * Starts CategoryProductsActivity with the category id and the displayed name as heading,
     * under the AppConstants bundle keys.
     */
    public static void openCategoryProducts(Activity activity, String categoryId, String heading) {
        Intent intent = new Intent(activity, CategoryProductsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.keyCategoryId, categoryId);
        bundle.putString(AppConstants.extraCategoryHeading, heading);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on every resume, so later lookups of localized strings use
        // the current language; text already set on views is not reloaded.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
