/*
 * Builds, entirely in code, a horizontal row of product tiles from the fragment arguments: a
 * heading, a serialized product list, the class name to open when an image is tapped, and a device
 * width that sizes each image. onAttach keeps the host activity, and when that host is
 * MainActivity it also keeps it as the cart listener. onCreateView then creates one nested cell
 * per product, with image, name, price or discount, rating, a wishlist toggle and badges. The
 * add-to-cart block is built only for a MainActivity host, which is the same condition under which
 * the cart listener is set. Every product id goes into one de-duplicated list, which is passed
 * along whenever a tile opens another screen.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.LoginSignupActivity;
import com.jaldeza.prestashopgenericapp.MainActivity;
import com.jaldeza.prestashopgenericapp.ProductActivity;
import com.jaldeza.prestashopgenericapp.callbacks.BeginEndListener;
import com.jaldeza.prestashopgenericapp.callbacks.OpenCloseListener;
import com.jaldeza.prestashopgenericapp.callbacks.StringPairChecker;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.home.Products;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class HorizontalScrollFragment extends Fragment {


    /**
     * Set in onAttach and used as the Context for every view, string, color and dimension lookup
     * below. onCreateView runs after onAttach in the fragment lifecycle, so it is set there.
     */
    private FragmentActivity hostActivity;
    LinearLayout noProductLayout;
    TextView noProductTitle;
    TextView noProductSubTitle;


    /**
     * Comes from the "headingFragment" argument. It must be non-null because onCreateView trims
     * it, and a blank value hides the heading view.
     */
    String headingText;
    /**
     * Fully qualified class name from "activityNameForClickEvent". It is resolved with
     * Class.forName only when a product image is tapped.
     */
    String clickActivityName;
    /**
     * Replaced in onCreateView by the "sproductDetails" argument, so this empty list is only the
     * value before views exist. The wishlist handlers also change its items by flipping each
     * product's in-wishlist flag.
     */
    ArrayList<Products> products = new ArrayList<>();

    /**
     * Width in pixels from the "deviceWidth" argument. Each product image is two fifths of it
     * wide.
     */
    int deviceWidth;
    /**
     * Product ids in first-seen order without repeats, filled by addProductId during the tile
     * loop. The same list goes into every bundle as "productIdsList". Taps can only happen after
     * onCreateView returns, so by then it holds the id of every product in the row.
     */
    ArrayList<String> productIds = new ArrayList<>();

    /**
     * Set only when the host is MainActivity and stays null otherwise. The minus, plus and Enter
     * handlers call it, and they are attached only inside the MainActivity branch of onCreateView.
     */
    StringPairChecker cartListener;

    // Adds the "new" and "sale" strips on top of a product cell
    private void addBadges(FrameLayout frameLayout, Products product) {

        // The two badges are independent. A product flagged both new and on sale gets both strips,
        // "new" at the top-left and "sale" at the top-right. A null flag, or any value other than
        // "1" ignoring case, adds nothing.
        if (product.getNew_products() != null) {

            if (product.getNew_products().equalsIgnoreCase("1")) {
                TextView textStripNew = new TextView(hostActivity);
                textStripNew.setGravity(Gravity.TOP);
                textStripNew.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.new_strip_color));
                textStripNew.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_new));
                textStripNew.setTextColor(ContextCompat.getColor(hostActivity, R.color.white));
                textStripNew.setGravity(Gravity.CENTER);
                textStripNew.setTextSize(8);
                int stripSize = CommonMethods.toPx(15, hostActivity);
                // 35 dp converted to pixels by CommonMethods.toPx; the strip's height wraps its 8
                // sp text.
                int stripWidth = CommonMethods.toPx(35, hostActivity);
                FrameLayout.LayoutParams lpStripNew = new FrameLayout.LayoutParams(stripWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpStripNew.setMarginEnd(1);
                lpStripNew.gravity = Gravity.TOP | Gravity.LEFT;
                // Added to the cell's outer frame after the tile, so the FrameLayout draws it over
                // the top corner of the image.
                frameLayout.addView(textStripNew, lpStripNew);

            }
        }

        if (product.getOn_sale_products() != null) {
            if (product.getOn_sale_products().equalsIgnoreCase("1")) {
                TextView textStripSale = new TextView(hostActivity);
                textStripSale.setGravity(Gravity.TOP);
                textStripSale.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.sale_strip_color));
                textStripSale.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_sale));

                textStripSale.setTextColor(ContextCompat.getColor(hostActivity, R.color.white));
                textStripSale.setGravity(Gravity.CENTER);
                textStripSale.setTextSize(8);

                int stripSize = CommonMethods.toPx(15, hostActivity);
                int stripWidth = CommonMethods.toPx(35, hostActivity);

                FrameLayout.LayoutParams lpStripSale = new FrameLayout.LayoutParams(stripWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Aligned right so it does not overlap the "new" strip, which sits at the left.
                lpStripSale.gravity = Gravity.TOP | Gravity.RIGHT;
                lpStripSale.setMarginEnd(1);
                textStripSale.setLayoutParams(lpStripSale);
                frameLayout.addView(textStripSale, lpStripSale);

            }
        }
    }

    /**
     * Keeps productIds free of repeats while keeping insertion order; contains is a linear scan
     * over the ids stored so far. Duplicate ids in the argument list still get their own tiles;
     * only the id list drops the repeat.
     */
    private void addProductId(String id) {

        if (!productIds.contains(id)) {
            productIds.add(id);
        }

    }

    /**
     * Reads the quantity field after trimming spaces. Empty or non-numeric text gives 0 instead of
     * throwing, and a value beyond int range also gives 0 because parseInt throws
     * NumberFormatException for it. A typed negative such as "-3" parses to -3.
     */
    private static int parseQuantity(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Puts a cart block in its first state: only the add button shows, and the stepper buttons,
     * field and their container are gone. The ids are looked up inside the given view, so it must
     * be an inflated add_to_cart_button_layout; findViewById returns null for a view without them,
     * and the setVisibility call would then throw.
     */
    public void showAddToCartButton(View view) {
        View addToCartButton = view.findViewById(R.id.addToCartButtonHorizontalGridItem);
        addToCartButton.setVisibility(View.VISIBLE);
        View addToCartMinus = view.findViewById(R.id.addToCartMinusStepHorizontalGridItem);
        addToCartMinus.setVisibility(View.GONE);
        View addToCartPlus = view.findViewById(R.id.addToCartPlusStepHorizontalGridItem);
        addToCartPlus.setVisibility(View.GONE);
        View addToCartEditText = view.findViewById(R.id.addToCartTextViewHorizontalGridItem);
        addToCartEditText.setVisibility(View.GONE);
        View addToCartSteps = view.findViewById(R.id.addToCartByStepsHorizontalGridItem);
        addToCartSteps.setVisibility(View.GONE);
    }

    /**
     * The exact opposite of showAddToCartButton: the add button is hidden and the minus, plus,
     * quantity field and their container are shown. In this class these two methods are the only
     * places those visibilities change, so each cart block is in one of the two states.
     */
    public void showQuantityControls(View view) {
        View addToCartButton = view.findViewById(R.id.addToCartButtonHorizontalGridItem);
        addToCartButton.setVisibility(View.GONE);
        View addToCartMinus = view.findViewById(R.id.addToCartMinusStepHorizontalGridItem);
        addToCartMinus.setVisibility(View.VISIBLE);
        View addToCartPlus = view.findViewById(R.id.addToCartPlusStepHorizontalGridItem);
        addToCartPlus.setVisibility(View.VISIBLE);
        View addToCartEditText = view.findViewById(R.id.addToCartTextViewHorizontalGridItem);
        addToCartEditText.setVisibility(View.VISIBLE);
        View addToCartSteps = view.findViewById(R.id.addToCartByStepsHorizontalGridItem);
        addToCartSteps.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the Activity overload of onAttach. The cast to FragmentActivity throws
     * ClassCastException if the host is any other kind of Activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // The host is stored for this instance. Views built later by this fragment use that
        // activity as their context.
        hostActivity = (FragmentActivity) activity;

        // The host is cast to StringPairChecker only when it is a MainActivity, so for any other
        // host cartListener stays null.
        if (activity instanceof MainActivity) {

            cartListener = (StringPairChecker) activity;
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_horizontal_scroll_view, container, false);

        // Arguments must be set before the fragment is shown, and the four keys are read by exact
        // name. A missing heading string is null and fails at the trim below; a missing product
        // list fails when the loop starts.
        headingText = getArguments().getString("headingFragment");
        products = (ArrayList<Products>) getArguments().getSerializable("sproductDetails");
        clickActivityName = getArguments().getString("activityNameForClickEvent");
        deviceWidth = getArguments().getInt("deviceWidth");

        // dp values turned into pixels for this screen's density. productTitlePadding is the one
        // applied below, to the name, price and discount texts.
        int productTitlePadding = CommonMethods.toPx(5, hostActivity);
        int productTitleHeight = CommonMethods.toPx(7, hostActivity);
        int productTitleWidth = CommonMethods.toPx(6, hostActivity);
        int productPricePadding = CommonMethods.toPx(10, hostActivity);
        int productPriceTextSize = CommonMethods.toPx(14, hostActivity);
        int productOldPriceTextSize = CommonMethods.toPx(15, hostActivity);

        noProductLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNoProductFound);


        // Every product cell built in the loop is appended to this container.
        LinearLayout productLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFragmentHorizontallScrollView);
        noProductTitle = (TextView) view.findViewById(R.id.textViewNoProductFoundTitle);
        noProductSubTitle = (TextView) view.findViewById(R.id.textViewNoProductFoundSubTitle);
        noProductTitle.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_no_data_found));
        noProductSubTitle.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_module_not_installed));

        TextView headingTextView = (TextView) view.findViewById(R.id.textViewHeadingNameFragmentHorizontallScrollView);
        // The stored preference is prefixed with "#" and parsed by Color.parseColor, so it must be
        // a hex color; for example "1A2B3C" becomes "#1A2B3C". Any other text makes parseColor
        // throw IllegalArgumentException.
        headingTextView.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(hostActivity)));
        // A heading of only spaces counts as empty and removes the heading from the layout.
        // Otherwise it shows in upper case, so "new arrivals" becomes "NEW ARRIVALS".
        if (headingText.trim().isEmpty()) {
            headingTextView.setVisibility(View.GONE);
        } else {
            headingTextView.setText(headingText.toUpperCase());
        }
        CommonMethods.styleTextViewAlt(hostActivity, headingTextView);


        // Each pass builds one product's whole cell: image, name and price row, discount row,
        // wishlist toggle, optional cart block and badges. The cell is then appended to
        // productLayout, so tiles appear in list order.
        for (Products products1 : products) {
            addProductId(products1.getId());
            // Innermost frame with the grid background. It receives the vertical tileLL once that
            // is complete.
            final FrameLayout productFrameTile = new FrameLayout(hostActivity);
            LinearLayout.LayoutParams productTile = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            productFrameTile.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.product_grid_view_background));
            productFrameTile.setLayoutParams(productTile);

            final LinearLayout tileLL = new LinearLayout(hostActivity);
            LinearLayout.LayoutParams tileLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tileLL.setLayoutParams(tileLayoutParams);
            tileLL.setOrientation(LinearLayout.VERTICAL);

            // This layout is vertical despite its name: it stacks the image above the name and
            // wishlist row.
            final LinearLayout tileHorizontal = new LinearLayout(hostActivity);
            tileHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tileHorizontal.setOrientation(LinearLayout.VERTICAL);


            final DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = (int) (metrics.widthPixels / 2.4);

            // Integer math sets the image size. With deviceWidth 1080 the width is 1080 * 2 / 5 =
            // 432 px, and the height below is 432 * 6 / 5 = 518 px (518.4 truncated). Every image
            // box is therefore 5:6 portrait, whatever the source size.
            int width1 = deviceWidth * 2 / 5;


            final GifImageView gifViewProduct = new GifImageView(hostActivity);
            gifViewProduct.setLayoutParams(new ViewGroup.LayoutParams(width1, width1 * 6 / 5));


            // The shopping bag is set as both image and background so a placeholder shows while
            // Picasso loads. The background is cleared only after a successful load.
            gifViewProduct.setImageResource(R.drawable.shopping_bag);
            gifViewProduct.setBackgroundResource(R.drawable.shopping_bag);

            // Empty frame placed first in tileLL, above the image.
            final FrameLayout spaceFrameTop = new FrameLayout(hostActivity);
            spaceFrameTop.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


            final TextView textViewProductName = new TextView(hostActivity);
            LinearLayout.LayoutParams layoutParamsProductName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left padding only, so the name, price and discount texts start at the same edge.
            textViewProductName.setPadding(productTitlePadding, 0, 0, 0);
            textViewProductName.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimension(R.dimen._10sdp));

            textViewProductName.setTextColor(Color.BLACK);
            textViewProductName.setTypeface(textViewProductName.getTypeface(), Typeface.BOLD);
            textViewProductName.setEllipsize(TextUtils.TruncateAt.END);
            // One line with an ellipsis at the end keeps long names from changing the tile height.
            textViewProductName.setMaxLines(1);
            textViewProductName.setLayoutParams(layoutParamsProductName);
            textViewProductName.setText(products1.getName());

            final LinearLayout productNamePriceHorizontal = new LinearLayout(hostActivity);
            productNamePriceHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Sets the outer row container to horizontal so the cells sit side by side. It is set
            // again on each pass with the same result.
            productLayout.setOrientation(LinearLayout.HORIZONTAL);


            final FrameLayout priceLayout = new FrameLayout(hostActivity);
            priceLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            TextView textViewProductPrice = new TextView(hostActivity);
            textViewProductPrice.setPadding(productTitlePadding, 0, 0, 0);
            textViewProductPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimension(R.dimen._11sdp));
            textViewProductPrice.setTextColor(ContextCompat.getColor(hostActivity, R.color.module_title_text));
            textViewProductPrice.setEllipsize(TextUtils.TruncateAt.END);
            textViewProductPrice.setLayoutParams(frameLayoutParams);
            textViewProductPrice.setText(products1.getPrice());

            final View linePrice = new View(hostActivity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(60, 1);
            lp.gravity = Gravity.CENTER;
            lp.setMargins(2, 2, 0, 0);
            linePrice.setLayoutParams(lp);
            linePrice.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.dark_gary));


            priceLayout.addView(textViewProductPrice);


            LayoutInflater ratingLayoutInflater = LayoutInflater.from(hostActivity);
            // Inflated with no parent, so its layout params are set on the next lines.
            final View ratingLayout = ratingLayoutInflater.inflate(R.layout.layout_average_rating, null);
            LinearLayout.LayoutParams ratingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingLayoutParams.setMargins(15, 0, 0, 0);
            ratingLayout.setLayoutParams(ratingLayoutParams);

            TextView textViewRating = (TextView) ratingLayout.findViewById(R.id.textViewAverageRating);

            // INVISIBLE rather than GONE keeps the rating's space, so the price row is laid out
            // the same whether or not a product has reviews.
            if (products1.getNumberOfReviews() > 0) {
                ratingLayout.setVisibility(View.VISIBLE);
                textViewRating.setText(products1.getAveragecomments());
            } else {
                ratingLayout.setVisibility(View.INVISIBLE);
            }


            CommonMethods.styleTextViewAlt(hostActivity, textViewProductName);
            CommonMethods.styleTextView(hostActivity, textViewProductPrice);

            final LinearLayout discountPriceLayout = new LinearLayout(hostActivity);
            discountPriceLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            discountPriceLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout linearLayoutProductDescription = new LinearLayout(hostActivity);
            LinearLayout.LayoutParams layoutParamsProductDescription = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weighted against nameWishlistHorizontal's weight sum of 1, alongside the wishlist
            // column's 0.8.
            layoutParamsProductDescription.weight = 0.2f;
            linearLayoutProductDescription.setOrientation(LinearLayout.VERTICAL);
            linearLayoutProductDescription.setLayoutParams(layoutParamsProductDescription);


            final TextView textViewDiscountPrice = new TextView(hostActivity);
            LinearLayout.LayoutParams layoutParamsDiscountPrice = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewDiscountPrice.setPadding(productTitlePadding, 0, productTitlePadding, productTitlePadding);
            textViewDiscountPrice.setTextSize(12);
            textViewDiscountPrice.setTextColor(ContextCompat.getColor(hostActivity, R.color.module_title_text));
            textViewDiscountPrice.setEllipsize(TextUtils.TruncateAt.END);
            textViewDiscountPrice.setLayoutParams(layoutParamsDiscountPrice);
            CommonMethods.styleTextView(hostActivity, textViewDiscountPrice);


            final TextView textViewDiscountPercentage = new TextView(hostActivity);
            textViewDiscountPercentage.setPadding(0, 0, 0, productTitlePadding);
            textViewDiscountPercentage.setTextSize(11);
            textViewDiscountPercentage.setTextColor(ContextCompat.getColor(hostActivity, R.color.intro_social_color));
            textViewDiscountPercentage.setEllipsize(TextUtils.TruncateAt.END);
            textViewDiscountPercentage.setLayoutParams(layoutParamsDiscountPrice);
            // These pixel sizes from dimension resources replace the 12 and 11 sp sizes set a few
            // lines earlier, because the last setTextSize call is the one in effect.
            textViewDiscountPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimension(R.dimen._11sdp));
            textViewDiscountPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimension(R.dimen._10sdp));


            // Discount price first, then percentage, side by side. Both views stay in the layout
            // and are emptied when there is no valid discount.
            discountPriceLayout.addView(textViewDiscountPrice);
            discountPriceLayout.addView(textViewDiscountPercentage);

            // A discount shows only when both strings are non-null and CommonMethods.isValidFlag
            // accepts the trimmed pair. In that case the regular price turns grey, smaller and
            // struck through, and the discount row shows the new price plus the percentage with
            // the localized percent-off text appended, for example "20" followed by that suffix.
            // Every other case sets both discount texts to empty.
            if (products1.getDiscount_price() != null && products1.getDiscount_percentage() != null) {
                if (CommonMethods.isValidFlag(products1.getDiscount_price().trim(), products1.getDiscount_percentage().trim())) {
                    textViewProductPrice.setTextSize(11);
                    textViewProductPrice.setTextColor(ContextCompat.getColor(hostActivity, R.color.dark_gary));
                    textViewDiscountPrice.setText(products1.getDiscount_price());
                    textViewDiscountPercentage.setText(products1.getDiscount_percentage() + CommonMethods.getLocalizedString(hostActivity, R.string.app_text_percent_off));


                    // Replaces the 11 sp size set just above with a pixel dimension.
                    // STRIKE_THRU_TEXT_FLAG is ORed into the existing paint flags, so the other
                    // flags are kept.
                    textViewProductPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimension(R.dimen._10sdp));
                    textViewProductPrice.setPaintFlags(textViewProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    textViewDiscountPrice.setText("");
                    textViewDiscountPercentage.setText("");
                }
            } else {
                textViewDiscountPrice.setText("");
                textViewDiscountPercentage.setText("");

            }

            // The image goes first in the vertical tileHorizontal, and the name and wishlist row
            // goes under it.
            tileHorizontal.addView(gifViewProduct);
            LinearLayout nameWishlistHorizontal = new LinearLayout(hostActivity);
            LinearLayout.LayoutParams layoutParamsNameWishHorizontal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameWishlistHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            nameWishlistHorizontal.setLayoutParams(layoutParamsNameWishHorizontal);
            // With a weight sum of 1, the description column (0.2) and the wishlist column (0.8)
            // share this row by their weights.
            nameWishlistHorizontal.setWeightSum(1f);
            linearLayoutProductDescription.addView(textViewProductName);
            // Prices are hidden only when the product is both unavailable for order and has
            // show-price "0".
            if (products1.getAvailable_for_order() != null && products1.getAvailable_for_order().trim().equalsIgnoreCase("0") && products1.getShow_price() != null && products1.getShow_price().trim().equalsIgnoreCase("0")) {
                priceLayout.setVisibility(View.INVISIBLE);
                discountPriceLayout.setVisibility(View.INVISIBLE);
            }

            // The price frame and the rating share one horizontal row under the name.
            productNamePriceHorizontal.addView(priceLayout);
            productNamePriceHorizontal.addView(ratingLayout);
            linearLayoutProductDescription.addView(productNamePriceHorizontal);


            LinearLayout linearLayoutWishlistImage = new LinearLayout(hostActivity);
            LinearLayout.LayoutParams layoutParamsWishlistImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsWishlistImage.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            layoutParamsWishlistImage.weight = 0.8f;
            linearLayoutWishlistImage.setLayoutParams(layoutParamsWishlistImage);

            final ImageView imageViewWishlist = new ImageView(hostActivity);
            // -1 is MATCH_PARENT; the icon row is 36 dp tall.
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, CommonMethods.toPx(36, hostActivity));
            imageViewWishlist.setPadding(CommonMethods.toPx(6, hostActivity), CommonMethods.toPx(6, hostActivity), CommonMethods.toPx(2, hostActivity), CommonMethods.toPx(6, hostActivity));
            imageViewWishlist.setLayoutParams(layoutParams3);


            // Only "true", ignoring case, shows the filled icon. Null and any other value show the
            // outline, which matches how the click handler reads the flag.
            if (products1.getIs_in_wishlist() != null) {

                if (products1.getIs_in_wishlist().equalsIgnoreCase("true")) {
                    imageViewWishlist.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
                } else {
                    imageViewWishlist.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
                }
            } else {
                imageViewWishlist.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
            }

            // The wishlist feature preference must be "1", ignoring case, for the icon to show;
            // otherwise GONE removes it from layout.
            if (AppPreferences.getWishlistActiveStatus(hostActivity).equalsIgnoreCase("1")) {
                imageViewWishlist.setVisibility(View.VISIBLE);
            } else {
                imageViewWishlist.setVisibility(View.GONE);
            }
            linearLayoutWishlistImage.addView(imageViewWishlist);


            // The listener is on the enclosing column, not on the icon, so a tap anywhere in that
            // column toggles the wishlist.
            linearLayoutWishlistImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Logged-out users go to login instead. The intent names WishlistActivity as
                    // the screen to open after a successful login and passes this product's id.
                    if (((GlobalClass) hostActivity.getApplicationContext()).isLoggedIn()) {
                        // The pulse animation runs until one of the two result callbacks cancels
                        // and clears it.
                        final Animation animation = AnimationUtils.loadAnimation(hostActivity, R.anim.scale_up_down);
                        imageViewWishlist.startAnimation(animation);

                        // A null wishlist flag counts as not in the wishlist, matching the icon.
                        if (products1.getIs_in_wishlist() == null) {
                            products1.setIs_in_wishlist("false");
                        }
                        // Once null has been turned into "false", only "false" (ignoring case)
                        // adds. Any other value, such as "true", removes.
                        if(products1.getIs_in_wishlist()!=null) {

                            if (products1.getIs_in_wishlist().equalsIgnoreCase("false")) {
                                // For an add, onBegin applies the success state: a toast, the
                                // filled icon, the flag set to "true" and refreshed menu badges.
                                // onEnd only stops the animation. The product's flag changes only
                                // inside onBegin, so the next tap chooses add or remove from
                                // whatever the flag is at that moment.
                                CommonMethods.addProductToWishlist(getContext().getApplicationContext(), getActivity(), products1.getId(), new BeginEndListener() {
                                    @Override
                                    public void onBegin() {
                                        animation.cancel();
                                        animation.reset();
                                        imageViewWishlist.clearAnimation();
                                        Toast.makeText(hostActivity, CommonMethods.getLocalizedString(hostActivity, R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();


                                        // Clearing with 0 first drops the current drawable before
                                        // the new icon is set.
                                        imageViewWishlist.setImageResource(0);
                                        imageViewWishlist.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
                                        products1.setIs_in_wishlist("true");
                                        // MainActivity.optionsMenu is a static field, so the
                                        // badges refresh on whatever menu MainActivity holds when
                                        // this runs.
                                        CommonMethods.updateMenuBadges(getContext().getApplicationContext(), MainActivity.optionsMenu, getActivity());


                                    }

                                    @Override
                                    public void onEnd() {
                                        animation.cancel();
                                        animation.reset();
                                        imageViewWishlist.clearAnimation();

                                    }
                                });
                            } else {
                                // A remove mirrors an add. onOpen sets the flag to "false", shows
                                // a toast and the outline icon, and refreshes the badges; onClose
                                // only stops the animation.
                                CommonMethods.removeProductFromWishlist(getContext().getApplicationContext(), getActivity(), products1.getId(), "", "", new OpenCloseListener() {
                                    @Override
                                    public void onOpen() {
                                        animation.cancel();
                                        animation.reset();
                                        imageViewWishlist.clearAnimation();
                                        products1.setIs_in_wishlist("false");
                                        Toast.makeText(hostActivity, CommonMethods.getLocalizedString(hostActivity, R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();

                                        imageViewWishlist.setImageResource(0);
                                        imageViewWishlist.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
                                        CommonMethods.updateMenuBadges(getContext().getApplicationContext(), MainActivity.optionsMenu, getActivity());
                                    }

                                    @Override
                                    public void onClose() {
                                        animation.cancel();
                                        animation.reset();
                                        imageViewWishlist.clearAnimation();

                                    }
                                });

                            }
                        }


                    } else {
                        Intent intent = new Intent(hostActivity, LoginSignupActivity.class);
                        Bundle bundle = new Bundle();
                        // The destination is a fully qualified class name:
                        // AppConstants.appPackageName followed by ".WishlistActivity".
                        bundle.putString(AppConstants.keyActivityNameForSuccessfulLogin, AppConstants.appPackageName + ".WishlistActivity");
                        bundle.putString(AppConstants.keyProductId, products1.getId());
                        intent.putExtras(bundle);
                        hostActivity.startActivity(intent);
                    }

                }
            });


            nameWishlistHorizontal.addView(linearLayoutProductDescription);
            nameWishlistHorizontal.addView(linearLayoutWishlistImage);
            tileHorizontal.addView(nameWishlistHorizontal);
            linearLayoutProductDescription.addView(discountPriceLayout);

            tileLL.addView(spaceFrameTop);
            tileLL.addView(tileHorizontal);

            // The whole cart block exists only for a MainActivity host. That is also the only case
            // in which cartListener is set, and the only case in which the cast to MainActivity in
            // the add handler holds.
            if (hostActivity instanceof MainActivity) {


                LayoutInflater addToCartLayoutInflater = LayoutInflater.from(hostActivity);
                // Each tile inflates its own copy, so the buttons and field found next belong to
                // this product only, and the handlers below capture them.
                final View addToCartLayout = addToCartLayoutInflater.inflate(R.layout.add_to_cart_button_layout, null);
                final Button addToCartButton = (Button) addToCartLayout.findViewById(R.id.addToCartButtonHorizontalGridItem);
                final Button addToCartMinus = (Button) addToCartLayout.findViewById(R.id.addToCartMinusStepHorizontalGridItem);
                final Button addToCartPlus = (Button) addToCartLayout.findViewById(R.id.addToCartPlusStepHorizontalGridItem);
                final EditText addToCartEditText = (EditText) addToCartLayout.findViewById(R.id.addToCartTextViewHorizontalGridItem);
                final LinearLayout addToCartSteps = (LinearLayout) addToCartLayout.findViewById(R.id.addToCartByStepsHorizontalGridItem);


                addToCartButton.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_add_to_cart));
                // Same "#" prefix rule as the heading: the accent preference must be a hex color
                // string or parseColor throws.
                addToCartButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(hostActivity)));
                addToCartMinus.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(hostActivity)));
                addToCartPlus.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(hostActivity)));

                // The stepper starts visible only for a product already in the cart (quantity
                // above 0) whose hasAttributes is "0", and its field shows that quantity; a
                // quantity of 3 shows "3". Products with attributes, with a null attribute flag,
                // or not yet in the cart start with the add button.
                if (products1.getCartQuantity() > 0 && products1.getHasAttributes() != null && products1.getHasAttributes().equalsIgnoreCase("0")) {

                    showQuantityControls(addToCartLayout);
                    addToCartEditText.setText(String.valueOf(products1.getCartQuantity()));

                } else {
                    showAddToCartButton(addToCartLayout);
                }

                addToCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A product with hasAttributes "0" is added in place: the stepper appears
                        // with quantity "1" and MainActivity.addToCart is called with the id. Any
                        // other value, including null, opens ProductActivity with this id and the
                        // shared id list.
                        if(products1.getHasAttributes()!=null && products1.getHasAttributes().equalsIgnoreCase("0")){
                            showQuantityControls(addToCartLayout);
                            addToCartEditText.setText("1");
                            ((MainActivity) hostActivity).addToCart(products1.getId());
                        }else{

                        // Products with attributes are added from the product page
                        Intent intent = new Intent(hostActivity, ProductActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.keyProductId, products1.getId());
                        bundle.putStringArrayList("productIdsList", productIds);
                        intent.putExtras(bundle);
                        hostActivity.startActivity(intent);

                        }

                    }
                });

                addToCartMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Decrementing from 1 gives "0", which is sent to the cart listener and
                        // then switches the tile back to the plain add button. A non-numeric or
                        // empty field shows an inline error instead.
                        int quantity = parseQuantity(addToCartEditText);
                        if (quantity <= 0) {
                            addToCartEditText.setError("Quantity should be greater than 0");
                            return;
                        }
                        // The new value goes to the listener before the field is updated; for
                        // example "3" becomes "2" and is sent with the id to onQuantityDecreased.
                        String currentQuantity = String.valueOf(quantity - 1);
                        cartListener.onQuantityDecreased(products1.getId(), currentQuantity);
                        addToCartEditText.setText(String.valueOf(currentQuantity));
                        if (currentQuantity.equalsIgnoreCase("0")) {
                            showAddToCartButton(addToCartLayout);
                        }

                    }
                });

                addToCartPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // There is no upper bound here. An empty or non-numeric field counts as 0
                        // and becomes "1", and "4" becomes "5". The listener receives the new
                        // value before the field shows it, and the buttons stay as they are
                        // because the stepper is already showing.
                        String currentQuantity = String.valueOf(parseQuantity(addToCartEditText) + 1);
                        cartListener.onQuantityIncreased(products1.getId(), currentQuantity);
                        addToCartEditText.setText(String.valueOf(currentQuantity));
                    }
                });

                addToCartEditText.setOnKeyListener(new View.OnKeyListener() {
                                                       @Override
                                                       public boolean onKey(View view, int keyCode, KeyEvent event) {
                                                           // Only key-down events are handled, so each press of
                                                           // Enter is processed once and not again on key-up.
                                                           if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                                               switch (keyCode) {
                                                                   case KeyEvent.KEYCODE_ENTER:

                                                                       // Enter submits a typed quantity only when it is
                                                                       // above zero. Zero or negative values get an inline
                                                                       // error instead, as does non-numeric text.
                                                                       int cquantity = parseQuantity(addToCartEditText);
                                                                       if (cquantity > 0) {
                                                                           // The trimmed text is sent as typed, not the parsed
                                                                           // number, so " 05 " is passed as "05".
                                                                           cartListener.onQuantityEntered(products1.getId(), addToCartEditText.getText().toString().trim());
                                                                       } else {
                                                                           addToCartEditText.setError("Quantity should be greater than 0");
                                                                       }
                                                                       // Enter is consumed whether or not the value was
                                                                       // accepted. Every other key returns false and keeps
                                                                       // its normal behavior.
                                                                       return true;
                                                               }
                                                           }
                                                           return false;
                                                       }
                                                   }
                );


                // Added last to tileLL, so it sits below the image and the name, price and
                // wishlist rows.
                tileLL.addView(addToCartLayout);
            }

                // tileLL is complete at this point and becomes the tile frame's child.
                productFrameTile.addView(tileLL);

            // Outer wrapper with 6 px side margins. It holds frameLayoutCell with 2 px margins,
            // which holds the tile, so the contents of two neighboring tiles are 2 + 6 + 6 + 2 =
            // 16 px apart. Badges are added to this outer frame, not to the tile.
            final FrameLayout frameLayoutCellBackground = new FrameLayout(hostActivity);
            FrameLayout.LayoutParams layoutParamsCellBackground = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            layoutParamsCellBackground.setMargins(6, 0, 6, 0);
            frameLayoutCellBackground.setLayoutParams(layoutParamsCellBackground);


            final FrameLayout frameLayoutCell = new FrameLayout(hostActivity);
            FrameLayout.LayoutParams layoutParamsCell = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            layoutParamsCell.setMargins(2, 0, 2, 0);
            frameLayoutCell.setLayoutParams(layoutParamsCell);

            frameLayoutCell.addView(productFrameTile);
            productLayout.addView(frameLayoutCellBackground);
            frameLayoutCellBackground.addView(frameLayoutCell);


            // Called after frameLayoutCell is attached, so the badge strips are later children and
            // are drawn above the tile.
            addBadges(frameLayoutCellBackground, products1);


            // Loads the product image URL into the placeholder view. A failed load shows the error
            // drawable, and because onError is empty the shopping-bag background stays behind it.
            Picasso.with(hostActivity).load(products1.getSrc()).error(R.drawable.error).into(gifViewProduct, new Callback() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                    // Remove the placeholder background once the image is loaded
                    gifViewProduct.setBackground(null);
                }
            });
            // CENTER_CROP fills the fixed 5:6 box and crops whatever overflows.
            gifViewProduct.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Only "scaleAspectFill" turns adjustViewBounds off. "scaleAspectFit", any other value
            // and null all turn it on.
            if (products1.getImageContentMode() != null) {
                if (products1.getImageContentMode().equalsIgnoreCase("scaleAspectFit")) {
                    gifViewProduct.setAdjustViewBounds(true);

                } else if (products1.getImageContentMode().equalsIgnoreCase("scaleAspectFill")) {
                    gifViewProduct.setAdjustViewBounds(false);
                } else {
                    gifViewProduct.setAdjustViewBounds(true);
                }
            } else {
                gifViewProduct.setAdjustViewBounds(true);
            }

            // Captured as a final local so the image click listener sends this tile's id.
            final String id = products1.getId();


            CommonMethods.animateView(gifViewProduct);
            gifViewProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target class is resolved by name on every tap. When the name is null or
                    // Class.forName throws, cls stays null and only the stack trace is printed
                    // before the Intent is built.
                    Class<?> cls = null;
                    if (clickActivityName != null) {
                        try {
                            cls = Class.forName(clickActivityName);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(hostActivity, cls);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.keyProductId, id);
                    bundle.putStringArrayList("productIdsList", productIds);
                    intent.putExtras(bundle);
                    // Uses the fragment's own startActivity, while the other handlers call the
                    // host activity's.
                    startActivity(intent);
                }
            });

        }

        return view;
    }

}
