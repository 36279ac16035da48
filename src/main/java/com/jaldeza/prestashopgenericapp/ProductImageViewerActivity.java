/*
 * Shows the image URLs passed by the launching intent as swipeable full-screen pages, with an "n /
 * total" counter. onCreate reads the list, attaches ImagePagerAdapter to the pager and registers a
 * page listener that calls showImageCount, so the counter and the adapter read the same imageUrls
 * list. The adapter creates each page's ImageView on demand and loads it with Picasso, and removes
 * the view from the container when the pager drops it.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.HackyViewPager;

import java.util.ArrayList;

/**
 * Full-screen viewer of a product's (or hotel room's) images: one page per image URL passed under
 * AppConstants.keyProductImageViewerArray, with "n / total" below. Back closes it.
 */
public class ProductImageViewerActivity extends Activity {

    private HackyViewPager imagePager;
    private TextView imageCountText;
    /**
     * Starts empty, so an intent without the key gives zero pages and a blank counter instead of a
     * null list.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_product_image_viewer);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(AppConstants.keyProductImageViewerArray)) {
            // Replaces the empty default with the list the caller stored under the key.
            imageUrls = extras.getStringArrayList(AppConstants.keyProductImageViewerArray);
        }

        imagePager = (HackyViewPager) findViewById(R.id.viewPagerProductImages);
        imageCountText = (TextView) findViewById(R.id.textViewImageCount);
        imagePager.setAdapter(new ImagePagerAdapter());
        imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showImageCount(position);
            }
        });
        // The page listener does not fire for the initial page, so the counter is set here for
        // position 0; with three URLs it reads "1 / 3".
        showImageCount(0);
    }

    /**
     * position is zero-based and is shown one-based, so the last of 5 pages reads "5 / 5"; an
     * empty list blanks the text instead of showing "1 / 0".
     */
    private void showImageCount(int position) {
        if (imageUrls.isEmpty()) {
            imageCountText.setText("");
        } else {
            imageCountText.setText((position + 1) + " / " + imageUrls.size());
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ProductImageViewerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The view is added to the container here because the pager only displays what
            // instantiateItem adds.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A null URL (the slider's error slide) shows the error drawable.
            if (imageUrls.get(position) != null && !imageUrls.get(position).isEmpty()) {
                // Picasso shows the placeholder while the image loads and the error drawable if
                // the load fails.
                Picasso.with(ProductImageViewerActivity.this).load(imageUrls.get(position))
                        .placeholder(R.drawable.placeholder).error(R.drawable.error).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.error);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView of instantiateItem; object is the ImageView returned there.
            container.removeView((View) object);
        }
    }
}
