/*
 * Shows one store product and lets the shopper act on it. onCreate wires the views and requests
 * the product details. renderProductDetails turns the JSON reply into text, an image slider and a
 * vertical stack of fragments for options, booking pickers, customization, description, sellers,
 * packs, attachments and related items. The add-to-cart listener reads state that those fragments
 * and the response handlers leave in shared fields: option fragments found again by their tags,
 * string flags for stock, combination and availability, and booking dates that must first pass a
 * server validation request. Reviews, wishlist toggling, sharing, visual search and wrap-around
 * navigation through a list of product ids each run through their own request or intent methods.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.jaldeza.prestashopgenericapp.callbacks.BeginEndListener;
import com.jaldeza.prestashopgenericapp.callbacks.BookingCallback;
import com.jaldeza.prestashopgenericapp.callbacks.IntValueCallback;
import com.jaldeza.prestashopgenericapp.callbacks.OpenCloseListener;
import com.jaldeza.prestashopgenericapp.callbacks.ShowHideListener;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GestureListener;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.ReviewAdapter;
import com.jaldeza.prestashopgenericapp.customs.TouchyWebView;
import com.jaldeza.prestashopgenericapp.fragments.CustomizationFragment;
import com.jaldeza.prestashopgenericapp.fragments.DateTimeFragment;
import com.jaldeza.prestashopgenericapp.fragments.DateTimeRentalsFragment;
import com.jaldeza.prestashopgenericapp.fragments.DescriptionFragment;
import com.jaldeza.prestashopgenericapp.fragments.DownloadAttachmentFragment;
import com.jaldeza.prestashopgenericapp.fragments.GoogleMapFragment;
import com.jaldeza.prestashopgenericapp.fragments.HorizontalScrollFragment;
import com.jaldeza.prestashopgenericapp.fragments.HourlyRentalFragment;
import com.jaldeza.prestashopgenericapp.fragments.OptionFragment;
import com.jaldeza.prestashopgenericapp.fragments.RentalOptionsFragment;
import com.jaldeza.prestashopgenericapp.fragments.SellerDetailsFragment;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.home.Products;
import com.jaldeza.prestashopgenericapp.models.product.Accessories_items;
import com.jaldeza.prestashopgenericapp.models.product.Appointment;
import com.jaldeza.prestashopgenericapp.models.product.Categories;
import com.jaldeza.prestashopgenericapp.models.product.Combinations;
import com.jaldeza.prestashopgenericapp.models.product.Customizable_items;
import com.jaldeza.prestashopgenericapp.models.product.DailyRental;
import com.jaldeza.prestashopgenericapp.models.product.HourlyRental;
import com.jaldeza.prestashopgenericapp.models.product.Images;
import com.jaldeza.prestashopgenericapp.models.product.Main_Product;
import com.jaldeza.prestashopgenericapp.models.product.Options;
import com.jaldeza.prestashopgenericapp.models.product.Pack_items;
import com.jaldeza.prestashopgenericapp.models.product.PriceRule;
import com.jaldeza.prestashopgenericapp.models.product.Product;
import com.jaldeza.prestashopgenericapp.models.product.Product_attachments;
import com.jaldeza.prestashopgenericapp.models.product.Product_info;
import com.jaldeza.prestashopgenericapp.models.product.RelatedProductsItems;
import com.jaldeza.prestashopgenericapp.models.product.Review;
import com.jaldeza.prestashopgenericapp.models.product.Seller_details;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles one product; its fields hold that product's state until the activity
 * finishes. It is the slider click target and is passed as the callback to the booking fragments
 * and to GestureListener. Navigating to another product starts a fresh instance and finishes this
 * one, so no field is ever reset for a second product.
 */
public class ProductActivity extends FragmentActivity implements BaseSliderView.OnSliderClickListener,BookingCallback, IntValueCallback,ShowHideListener{

    /**
     * Taken from the intent extras in onCreate. It is sent in every product, review and cart
     * request and is compared with wishlist broadcasts.
     */
    private String productId;
    private String previousScreenName;
    private SliderLayout sliderLayout;
    private GestureDetector gestureDetector;
    private int deviceWidth;
    private FrameLayout searchVisuallyFrame;
    HorizontalScrollView horizontalScrollView;
    TouchyWebView facilitiesWebView;
    MaterialDialog loadingDialog;
    RelativeLayout writeReviewPanel;
    EditText reviewTitleEdit,reviewCommentEdit;
    RatingBar reviewRatingBar;
    FrameLayout writeReviewFrame,googleMapsFrame;
    Button cancelReviewButton,saveReviewButton;
    public WishlistReceiver wishlistReceiver;
    TextView priceRuleText,priceRuleApplicableText, stockStatusText, priceText, discountPriceText, discountPercentageText, newProductText, onSaleText, writeReviewText, ratingLabelText;
    View centerLineView;
    LinearLayout discountAppliedLayout;
    LinearLayout priceRuleLayout,youtubeLayout;
    TextView quantityText;
    Button quantityMinusButton;
    Button quantityPlusButton;
    LinearLayout quantityContainer;
    View quantityStepper;
    /**
     * quantity is set to 1 in onCreate and is kept between minimalQuantity and maxQuantity by the
     * stepper buttons. applyStockLimits replaces both bounds. idBookingProduct stays 0 unless the
     * details contain booking calendar data.
     */
    int quantity,minimalQuantity = 1,maxQuantity = 1,idBookingProduct = 0;
    /**
     * Stays "Normal" unless booking data replaces it with the booking product type. The value
     * picks both the add-to-cart branch and the cart route in addProductToCart.
     */
    String productType = "Normal";
    String timeSlot = "",periodType = "";
    /**
     * bookingPrice is the raw price returned by a successful booking validation, and it is sent as
     * "price" in the booking cart payload. serviceType is copied from the booking calendar data.
     */
    public String bookingPrice = "",serviceType = "";
    /**
     * Filled by onBookingDatesSelected from the booking fragments. Both seconds fields default to
     * "0"; the other fields stay null until a date is picked, which canBookDates relies on.
     */
    String checkoutDate,checkinMonth,checkinYear,checkoutMonth,checkoutYear,checkinHours,checkinMinutes,checkinSeconds = "0",checkoutHours,checkoutMinutes,checkoutSeconds = "0";
    String checkinDate;
    ProgressBar progressBar;
    LinearLayout fragmentsLayout, horizontalFragmentsLayout, overflowButtonsLayout;
    ScrollView productInfoScroll;
    FrameLayout discountFrame, webViewProgressFrame;
    TextView facilitiesText;
    View facilitiesView;
    TextView productNameText;
    ImageView shareButton;
    public Button addToCartButton, wishlistButton;
    /**
     * Set to true when a normal-product add-to-cart click starts being processed, and cleared in
     * onStart.
     */
    public boolean addToCartPending = false;
    GlobalClass globalApp;
    /**
     * Stays true for normal and hotel products. Daily rental, hourly rental and appointment
     * products set it to false while rendering, and only a successful booking validation sets it
     * back to true.
     */
    Boolean bookingValid = true;
    /**
     * Tags of the option fragments, in the order they were added. Option selections are only
     * reachable through these tags.
     */
    ArrayList<String> optionFragmentTags = new ArrayList<>();
    private Context appContext;
    private Menu optionsMenu;
    private String callerActivityName = "";
    private String wishlistUrl = AppConstants.routeGetProductDetails;
    private String shareBaseUrl = AppConstants.routeAddToCart;
    /**
     * Despite its name, it is set at the start of handling any details response and when the
     * details request fails. onOptionsItemSelected uses it so the cart and wishlist menu items act
     * only after the details request has finished.
     */
    private boolean productLoadFailed = false;
    /**
     * True only when the intent extra for push notifications equals "Push_Notification". Back then
     * opens MainActivity instead of just leaving.
     */
    public boolean openedFromPush = false;
    /**
     * The price to fall back on when a combination reports a price of "0". It holds the discount
     * price if a discount applies, otherwise the regular price.
     */
    String currentPrice = "";
    /**
     * Recomputed by every call to collectCustomizationJson. It is false when any required text
     * customization field is blank.
     */
    Boolean customizationValid = true;
    Boolean hasFileCustomization = false;
    /**
     * These flags hold the server's "1"/"0" strings and start as "", which the checks treat as
     * neither value. For example, combinationValid "" does not equal "0", so a product without
     * combinations passes the combination check.
     */
    String allowOutOfStock = "", outOfStockFlag = "", availableForOrder = "", showPrice = "", combinationValid = "", idProductAttribute = "", minimalQuantityString = "", customizationMessage = "";
    /**
     * Holds "true" or "false" and decides whether a wishlist click adds the product or removes it.
     */
    String wishlistStatus = "";
    String numberOfReviews = "";
    Button viewReviewsButton, writeReviewButton;
    RatingBar averageRatingBar;
    TextView reviewCountText;
    DialogPlus reviewsDialog,addReviewDialog;
    /**
     * Combinations from the details response. updateSelectedCombination matches the current option
     * choices against them.
     */
    ArrayList<Combinations> combinations = new ArrayList<>();
    /**
     * Image URLs in response order. They are handed to the full-screen image viewer when a slide
     * is tapped.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Null unless the intent carried "productIdsList". onShow and onHide only navigate when the
     * list is set.
     */
    ArrayList<String> productIds;
    Button searchVisuallyButton;

    /**
     * Stores the stock bounds, raises the quantity to the minimum if it is below it, and updates
     * the stock label and the add-to-cart colour. Example: quantity 1 with maxQty 10 and minQty 3
     * gives quantity 3, in stock. maxQty 2 with minQty 3, or maxQty 0, marks the product out of
     * stock. The quantity text is rewritten in both branches, so the TextWatcher from onCreate
     * fires every time.
     */
    private void applyStockLimits(int maxQty, int minQty) {
        minimalQuantity = minQty;
        maxQuantity = maxQty;
        if(quantity < minimalQuantity) {
            quantity = minimalQuantity;
            quantityText.setText(String.valueOf(quantity));
        } else {
            quantityText.setText(String.valueOf(quantity));
        }
        minimalQuantityString = String.valueOf(minQty);
        // Out of stock means the stock cannot cover the minimum, or is zero. outOfStockFlag "1"
        // later blocks adding in the click listener when allowOutOfStock is "0".
        if(maxQty < minQty || maxQty == 0) {
            outOfStockFlag = "1";
            // The button keeps the accent colour if out-of-stock ordering is allowed and no file
            // customization is required. Otherwise it is greyed.
            if(availableForOrder.equalsIgnoreCase("1") && allowOutOfStock.equalsIgnoreCase("1") && !hasFileCustomization) {
                addToCartButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
            } else {
                addToCartButton.setBackgroundResource(R.color.button_disable);
            }
            stockStatusText.setBackgroundResource(R.drawable.out_of_stock_shape);
            stockStatusText.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_outstock));
            stockStatusText.setTextColor(ContextCompat.getColor(appContext, R.color.out_of_stock_color));
        } else {
            outOfStockFlag = "0";
            // In stock, the accent colour is restored only when ordering is available and there is
            // no file customization. In any other case the colour set earlier is left as it is.
            if(availableForOrder.equalsIgnoreCase("1") && !hasFileCustomization) {
                addToCartButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
            }
            stockStatusText.setBackgroundResource(R.drawable.in_stock_shape);
            stockStatusText.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_instock));
            stockStatusText.setTextColor(ContextCompat.getColor(appContext, R.color.in_stock_color));
        }
        stockStatusText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the view with the configured accent colour and rounds the corners with a radius of 40
     * pixels. Used for the quantity stepper container.
     */
    private void applyRoundedBackground(View view) {
        PaintDrawable shape = new PaintDrawable(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
        shape.setCornerRadius(40);
        view.setBackground(shape);
    }

    /**
     * Adds the appointment date-time picker to the fragment stack under the tag
     * "FragmentAppointment". The booking id is passed as a string, so it reads "0" if no booking
     * data set it.
     */
    private void showAppointmentFragment(Appointment appointment) {
        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new DateTimeFragment();
        Bundle args = new Bundle();
        args.putString("product_id",productId);
        args.putString("id_booking_product",String.valueOf(idBookingProduct));
        args.putSerializable("appointment", appointment);
        fragment.setArguments(args);
        ft1.add(fragmentsLayout.getId(), fragment, "FragmentAppointment");
        ft1.commit();
    }

    /**
     * Adds the daily rental date picker. The period type comes from the booking calendar data and
     * is passed along with the serialized rental settings.
     */
    private void showDailyRentalFragment(DailyRental dailyRental, String period_type) {
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new DateTimeRentalsFragment();
        Bundle args = new Bundle();
        args.putString("product_id",productId);
        args.putString("id_booking_product",String.valueOf(idBookingProduct));
        args.putString("period_type",period_type);
        args.putSerializable("dailyRental", dailyRental);
        fragment.setArguments(args);
        ft2.add(fragmentsLayout.getId(), fragment, "FragmentDailyRental");
        ft2.commit();
    }

    /**
     * Adds the hourly rental picker under the tag "FragmentHourlyRentals", with the same product
     * and booking id arguments as the other booking pickers.
     */
    private void showHourlyRentalFragment(HourlyRental hourlyRental) {
        FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new HourlyRentalFragment();
        Bundle args = new Bundle();
        args.putString("product_id",productId);
        args.putString("id_booking_product",String.valueOf(idBookingProduct));
        args.putSerializable("hourlyRental", hourlyRental);
        fragment.setArguments(args);
        ft3.add(fragmentsLayout.getId(), fragment, "FragmentHourlyRentals");
        ft3.commit();
    }

    /**
     * Adds one picker per product option, headed by the option title, with a popup title made of
     * the localized "select" text plus that title. The tag "optionFragment_<id>" is recorded so
     * the add-to-cart listener and updateSelectedCombination can find the fragment and read the id
     * back by splitting on "_". Example: option id 5 gives the tag optionFragment_5.
     */
    private void showOptionFragment(Options options) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new OptionFragment();
        Bundle args = new Bundle();
        args.putString("headingFragment", options.getTitle());
        args.putString("headingPopup", CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_select) + " " + options.getTitle());
        args.putSerializable("optionItems", options.getItems());
        fragment.setArguments(args);
        String fragmentTag = "optionFragment_" + options.getId();
        optionFragmentTags.add(fragmentTag);
        ft.add(fragmentsLayout.getId(), fragment, fragmentTag);
        ft.commit();
    }

    /**
     * Copies each accessory item into a Products entry so the shared horizontal list fragment can
     * show it. This class name is passed on as the activity to open when an item is clicked.
     */
    private void showAccessoriesFragment(Product mProduct) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ArrayList<Products> accessories = new ArrayList<>();
      for(Accessories_items accessories_items : mProduct.getAccessories().getAccessories_items()) {
        Products products = new Products();
        products.setId(accessories_items.getId());
        products.setName(accessories_items.getName());
        products.setSrc(accessories_items.getSrc());
        products.setPrice(accessories_items.getPrice());
        products.setDiscount_price(accessories_items.getDiscount_price());
        products.setDiscount_percentage(accessories_items.getDiscount_percentage());
        products.setIs_in_wishlist(accessories_items.getIs_in_wishlist());
        accessories.add(products);
      }
      Fragment mFragment = new HorizontalScrollFragment();
      Bundle mBundle = new Bundle();
      mBundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext,R.string.app_text_accessories));
      mBundle.putSerializable("sproductDetails",accessories);
      mBundle.putString("activityNameForClickEvent", "com.jaldeza.prestashopgenericapp.ProductActivity");
      mBundle.putInt("deviceWidth",deviceWidth);
      mFragment.setArguments(mBundle);
      ft.add(fragmentsLayout.getId(), mFragment,"accessoriesFragment");
      ft.commit();
    }

    /**
     * Builds the attribute map shown under the description. The minimal quantity is stored under
     * its localized label first, then each product info pair. An info entry with the same name
     * overwrites an earlier one, and HashMap does not keep insertion order. Its tag
     * "descriptionFragment" is what updateMinimalQuantityTag looks up.
     */
    private void showProductInfoFragment(Product mProduct, String minQuan) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      HashMap<String,String> info = new HashMap<>();
      info.put(CommonMethods.getLocalizedString(appContext,R.string.app_text_minimal_quantity), minQuan);
      for(Product_info product_info : mProduct.getProduct_info()) {
        info.put(product_info.getName(),product_info.getValue());
      }
      Fragment mFragment = new DescriptionFragment();
      Bundle mBundle = new Bundle();
      mBundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext,R.string.app_text_product_info_and_care));
      mBundle.putString("shortTextDescription",mProduct.getShortDescription());
      mBundle.putString("textDescription",mProduct.getDescription());
      mBundle.putSerializable("attributesHashMap",info);
      mFragment.setArguments(mBundle);
      ft.add(fragmentsLayout.getId(), mFragment,"descriptionFragment");
      ft.commit();
    }

    /**
     * Adds one seller card. renderProductDetails calls this once for each seller in the response.
     */
    private void showSellerDetailsFragment(Seller_details seller_details) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      Fragment mFragment = new SellerDetailsFragment();
      Bundle mBundle = new Bundle();
      mBundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext,R.string.app_text_seller_details));
      mBundle.putSerializable("sellerDetails",seller_details);
      mFragment.setArguments(mBundle);
      ft.add(fragmentsLayout.getId(),mFragment,"sellerDetailFragment");
      ft.commit();
    }
    /**
     * putFloat unboxes both values, so latitude and longitude must be non-null.
     */
    private void showGoogleMapsFragment(Float Latitude, Float Longitude){

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      Bundle mBundle = new Bundle();
      mBundle.putFloat("Latitude", Latitude);
      mBundle.putFloat("Longitude", Longitude);
      GoogleMapFragment mFragment = new GoogleMapFragment();
      mFragment.setArguments(mBundle);
      ft.add(fragmentsLayout.getId(),mFragment,"GoogleMapsFragment");
      ft.commit();
    }

    /**
     * Adds the hotel room category chooser under the tag "FragmentHotelBooking". The add-to-cart
     * listener looks this tag up to forward hotel bookings.
     */
    private void showHotelCategoriesFragment(Categories[] categories) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      Fragment mFragment = new RentalOptionsFragment();
      Bundle mBundle = new Bundle();
      mBundle.putString("product_id",productId);
      mBundle.putString("id_booking_product",String.valueOf(idBookingProduct));
      mBundle.putSerializable("categories", categories);
      mFragment.setArguments(mBundle);
      ft.add(fragmentsLayout.getId(),mFragment,"FragmentHotelBooking");
      ft.commit();
    }

    /**
     * Appends to the shared list without clearing it. Each call adds its array after any entries
     * already there.
     */
    private void loadCombinations(Combinations[] comArray) {
      for(Combinations combinations1 : comArray) {
        combinations.add(combinations1);
      }
    }
    /**
     * Tests only the vertical position. The touch counts as inside when its y lies strictly
     * between a view's top on screen and that top plus the view's height. Null views are skipped,
     * and once one view matches, the rest are not checked.
     */
    private boolean isTouchInsideViews(MotionEvent ev, View... views) {
        boolean isTouchInside = false;

        for (View view : views) {
            if (view != null && !isTouchInside) {
                int[] locationCords = new int[2];
                view.getLocationOnScreen(locationCords);
                isTouchInside = ev.getY() > locationCords[1] && ev.getY() < (locationCords[1] + view.getHeight());
            }
        }

        return isTouchInside;
    }
    /**
     * Treats whitespace-only text as empty. It sets the localized "required" error in that case
     * and clears any earlier error otherwise.
     */
    private boolean validateRequiredText(EditText ed) {
      boolean valid;
      valid = true;
      if (ed.getText().toString().trim().isEmpty()) {
        ed.setError(CommonMethods.getLocalizedString(appContext,R.string.app_text_required));
        valid = false;
      } else
        ed.setError(null);

      return valid;
    }

    /**
     * Same conversion as the accessories list, but for the items bundled in a pack, headed by the
     * pack-content text.
     */
    private void showPackProductsFragment(Product mProduct) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ArrayList<Products> pack = new ArrayList<>();
      for(Pack_items pack_items : mProduct.getPack_products().getPack_items()) {
        Products products = new Products();
        products.setId(pack_items.getId());
        products.setName(pack_items.getName());
        products.setSrc(pack_items.getSrc());
        products.setPrice(pack_items.getPrice());
        products.setDiscount_price(pack_items.getDiscount_price());
        products.setDiscount_percentage(pack_items.getDiscount_percentage());
        products.setIs_in_wishlist(pack_items.getIs_in_wishlist());
        pack.add(products);
      }
      Fragment mFragment = new HorizontalScrollFragment();
      Bundle mBundle = new Bundle();
      mBundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext,R.string.app_text_pack_content));
      mBundle.putSerializable("sproductDetails",pack);
      mBundle.putString("activityNameForClickEvent", "com.jaldeza.prestashopgenericapp.ProductActivity");
      mBundle.putInt("deviceWidth",deviceWidth);
      mFragment.setArguments(mBundle);
      ft.add(fragmentsLayout.getId(), mFragment,"packProductFragment");
      ft.commit();
    }

  /**
   * Posts a review of a marketplace seller, built from the inline review panel's title, comment
   * and rating. A network failure only closes the loading dialog.
   */
  private void saveUserReview(final String SellerId) {
    showLoadingDialog();

      HashMap<String, String> params = new HashMap<String, String>();
    params.put("seller_id", SellerId);
      params.put("title", reviewTitleEdit.getText().toString().trim());
      params.put("text", reviewCommentEdit.getText().toString().trim());
    params.put("rating", String.valueOf(reviewRatingBar.getRating()));

    NetworkModel networkModel = new NetworkModel(getApplicationContext())
      .setActivity(ProductActivity.this)
            .setContext(getApplicationContext())
            .setURL(AppConstants.routeSaveSellerReview)
            .setMessage("ProductActivity.java - saveUserDetails - Save User Reviews for the seller")
            .setHeaderParams(null)
            .setParams(params)
            .setVolleyCallback(new VolleyClient.VolleyCallback() {
              @Override
              public void onSuccess(String response) {
                handleReviewResponse(response);
              }

              @Override
              public void onFailure(VolleyError error) {
                dismissLoadingDialog();
              }
            });
    VolleyClient.getInstance(appContext).sendRequest(networkModel);
  }

    /**
     * Lists the downloadable attachments under the localized download heading.
     */
    private void showAttachmentsFragment(ArrayList<Product_attachments> attachments) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      Fragment mFragment = new DownloadAttachmentFragment();
      Bundle mBundle = new Bundle();
      mBundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext,R.string.app_text_download));
      mBundle.putSerializable("productAttachment",attachments);
      mFragment.setArguments(mBundle);
      ft.add(fragmentsLayout.getId(), mFragment,"product attachment array");
      ft.commit();
    }

    /**
     * Shows the customization fields under the tag "customizationFieldsFragment".
     * collectCustomizationJson later reads the entered text back through that tag.
     */
    private void showCustomizationFragment(Product mProduct) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      Fragment mFragment = new CustomizationFragment();
      Bundle mBundle = new Bundle();
      mBundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext,R.string.app_text_customization));
      mBundle.putSerializable("customizableItems",mProduct.getCustomization_fields().getCustomizable_items());
      mFragment.setArguments(mBundle);
      ft.add(fragmentsLayout.getId(), mFragment,"customizationFieldsFragment");
      ft.commit();
    }
  /**
   * A non-empty "install_module" message takes priority and is shown as a warning. Otherwise
   * "success" shows the server message and closes and clears the panel, "failure" shows the
   * message only, and any other status shows a generic error. A missing key makes getString throw,
   * which ends in handleException.
   */
  private void handleReviewResponse(String response) {
    try {
        dismissLoadingDialog();
        JSONObject object = new JSONObject(response);
        String install_module = object.getString("install_module");
        if (!install_module.toString().trim().isEmpty()) {
            CommonMethods.showWarningDialog(this, install_module.toString().trim());
        } else {
            String status = object.getString("status");
            String message = object.getString("message");
            if (status.equalsIgnoreCase("success")) {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                hideReviewPanel();
                clearReviewForm();
            } else if (status.equalsIgnoreCase("failure")) {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
        }
    } catch (Exception e) {
        CommonMethods.handleException(this, e);
    }
  }
    /**
     * Same conversion as accessories, but the list goes into horizontalFragmentsLayout rather than
     * the main fragment stack.
     */
    private void showRelatedProductsFragment(Product mProduct) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ArrayList<Products> related_products = new ArrayList<>();
      for(RelatedProductsItems relatedProductsItems :mProduct.getRelatedProducts().getRelatedProductsItems()) {
        Products products = new Products();
        products.setId(relatedProductsItems.getId());
        products.setName(relatedProductsItems.getName());
        products.setSrc(relatedProductsItems.getSrc());
        products.setPrice(relatedProductsItems.getPrice());
        products.setDiscount_price(relatedProductsItems.getDiscountPrice());
        products.setDiscount_percentage(relatedProductsItems.getDiscountPercentage());
        products.setIs_in_wishlist(relatedProductsItems.getIsInWishlist());
        related_products.add(products);
      }
      Fragment mFragment = new HorizontalScrollFragment();
      Bundle mBundle = new Bundle();
      mBundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext,R.string.app_text_related_products));
      mBundle.putSerializable("sproductDetails",related_products);
      mBundle.putString("activityNameForClickEvent", "com.jaldeza.prestashopgenericapp.ProductActivity");
      mBundle.putInt("deviceWidth",deviceWidth);
      mFragment.setArguments(mBundle);
      ft.add(horizontalFragmentsLayout.getId(), mFragment,"relatedProductsFragment");
      ft.commit();
    }

  /**
   * Sends the prepared cart JSON string together with the current session data. The response goes
   * to handleAddToCartResponse, and a network failure only closes the loading dialog.
   */
  private void addProductToCart(String cartProducts) {
    showLoadingDialog();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("cart_products", cartProducts);
    params.put("session_data", globalApp.getSessionData());
  // Normal products go to the regular add-to-cart route. Every booking product type uses the
  // booking route.
  String dynamicRoute = productType.equalsIgnoreCase("Normal") ?
    AppConstants.routeAddToCart : AppConstants.add_booking_product;
  NetworkModel networkModel = new NetworkModel(getApplicationContext())
            .setActivity(ProductActivity.this)
            .setContext(getApplicationContext())
            .setURL(dynamicRoute)
            .setMessage("ProductActivity.java - addProductToCart - Adding product to cart")
            .setHeaderParams(null)
            .setParams(params)
            .setVolleyCallback(new VolleyClient.VolleyCallback() {
              @Override
              public void onSuccess(String response) {
                handleAddToCartResponse(response);
              }

              @Override
              public void onFailure(VolleyError error) {
                dismissLoadingDialog();
              }
            });
    VolleyClient.getInstance(appContext).sendRequest(networkModel);
  }

  /**
   * Parses the add-to-cart reply. On "success" it stores the new session, updates the cart badge
   * and may redirect to the shopping bag. On "failure" it shows the message with the localized
   * failure prefix.
   */
  private void handleAddToCartResponse(String response) {
    try {
      JSONObject object = new JSONObject(response);
        String install_module = object.getString("install_module");
        if(!install_module.toString().trim().isEmpty()) {
            CommonMethods.showWarningDialog(this,install_module.toString().trim());
        } else {
            String status = object.getString("status");
            if (status.equalsIgnoreCase("success")) {
                // The server returns updated session data on success. It is kept both in the app
                // object and in preferences so later requests carry it.
                String session_data = object.getString("session_data");
                globalApp.setSessionData(session_data);
                AppPreferences.saveCartSession(this,appContext,session_data);
                String message = object.getString("message");
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                // The cart count is optional in the reply. When it is present, the menu badge is
                // redrawn from it.
                if (object.has("total_cart_items")) {
                    int totalCartItems = object.getInt("total_cart_items");
                    globalApp.setCartCount(totalCartItems);
                    AppPreferences.setCartItemCount(appContext, totalCartItems);
                    CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
                }
                // When a logged-in user reached this page from the wishlist screen, adding to the
                // cart also removes the product from the wishlist. The listener callbacks are
                // intentionally empty.
                if(globalApp.isLoggedIn()) {
                    if (callerActivityName.equalsIgnoreCase("com.jaldeza.prestashopgenericapp.WishlistActivity")) {
                        CommonMethods.removeProductFromWishlist(appContext, this, productId, previousScreenName, "", new OpenCloseListener() {
                            @Override
                            public void onOpen() {
                            }

                            @Override
                            public void onClose() {
                            }
                        });
                    }
                }
            dismissLoadingDialog();
            // Whether to jump to the shopping bag after a successful add depends on an app-wide
            // setting.
            if(globalApp.isAddToCartRedirect()) {
                startActivity(new Intent(this, ShoppingBagActivity.class));
            }
          } else if (status.equalsIgnoreCase("failure")) {
            dismissLoadingDialog();
            String message = object.getString("message");
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_failure) + message, Toast.LENGTH_SHORT).show();
          }
        }
    } catch (Exception e) {
      dismissLoadingDialog();
      CommonMethods.handleException(this,e);
      }
    }

  /**
   * Checks for the install-module warning before rendering. If the reply cannot be parsed, the
   * product area and the bottom buttons are hidden.
   */
  private void handleProductDetailsResponse(String response) {
    try {
      // Set before parsing, so the menu's cart and wishlist items work even when rendering later
      // fails.
      productLoadFailed = true;
        JSONObject object = new JSONObject(response);
        String install_module = object.getString("install_module");
        if(!install_module.toString().trim().isEmpty()) {
            CommonMethods.showWarningDialog(this,install_module.toString().trim());
        } else {
            renderProductDetails(response.toString());
        }
    } catch (Exception e) {
      CommonMethods.handleException(this,e);
      productInfoScroll.setVisibility(View.GONE);
      overflowButtonsLayout.setVisibility(View.GONE);
    }
    // Runs after both the success path and the catch, so the spinner is always removed once a
    // reply has arrived.
    progressBar.setVisibility(View.GONE);
    }

    /**
     * Turns the details JSON into the screen. It parses the reply into Main_Product with Gson,
     * fills the text and state fields, then adds the fragments in a fixed order. Fragments added
     * to fragmentsLayout stack in the order they are added here.
     */
    private void renderProductDetails(String response) {
      try {
        String updatedString;
        final HashMap<String, String> sliderImages = new HashMap<>();
        // The replacement string becomes a backslash followed by a quote. Example: &quot;Red&quot;
        // turns into \"Red\", which stays valid inside a JSON string. Then &amp; becomes &.
        updatedString = response.replaceAll("&quot;","\\\\\"");
                        updatedString = updatedString.replaceAll("&amp;", "&");
                        JSONObject object = new JSONObject(updatedString);
                        // The inner catch handles model and rendering failures, such as a null
                        // section or an unparsable number. The outer catch handles the JSON parse.
                        // Both hide the product area.
                        try {
                          Main_Product mProduct = new Gson().fromJson(object.toString(),Main_Product.class);
                          numberOfReviews = mProduct.getProduct().getNumberOfReviews();
                          // Review buttons and counters follow the server flags. A review count of
                          // "0" or empty hides the count label.
                          if(mProduct.getProduct().getDisplayReadReviews() != null && mProduct.getProduct().getDisplayReadReviews().equalsIgnoreCase("1")) {
                              viewReviewsButton.setVisibility(View.VISIBLE);
                          } else {
                              viewReviewsButton.setVisibility(View.GONE);
                          }
                          if(numberOfReviews != null && !numberOfReviews.isEmpty() && !numberOfReviews.equalsIgnoreCase("0")) {
                              reviewCountText.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_number_of_reviews) + numberOfReviews);
                              reviewCountText.setVisibility(View.VISIBLE);
                          } else {
                              reviewCountText.setVisibility(View.GONE);
                          }
                          // The average rating is parsed as a double. A non-numeric value throws
                          // and falls into the inner catch, which hides the whole page.
                          if(mProduct.getProduct().getAveragecomments() != null && !mProduct.getProduct().getAveragecomments().isEmpty()) {
                              averageRatingBar.setRating((float) Double.parseDouble(mProduct.getProduct().getAveragecomments()));
                          } else {
                              averageRatingBar.setVisibility(View.GONE);
                          }
                          if(mProduct.getProduct().getDisplayWriteReviews() != null && mProduct.getProduct().getDisplayWriteReviews().equalsIgnoreCase("1")) {
                              writeReviewButton.setVisibility(View.VISIBLE);
                          } else {
                              writeReviewButton.setVisibility(View.GONE);
                          }
                          // Booking fields are read early because the quantity stepper visibility
                          // depends on them. Products with quantity disabled hide the stepper
                          // entirely.
                          if(mProduct.getProduct().getIs_booking_calender_data() == 1) {
                            idBookingProduct = mProduct.getProduct().getBooking_calender_data().getId_booking_product();
                            periodType = mProduct.getProduct().getBooking_calender_data().getPeriod_type();
                            serviceType = mProduct.getProduct().getBooking_calender_data().getService_type();
                            if(mProduct.getProduct().getBooking_calender_data().getIs_quantity_enabled() == 0) {
                                quantityStepper.setVisibility(View.GONE);
                            } else {
                                quantityStepper.setVisibility(View.VISIBLE);
                            }
                          }
                            // The visual search button is only ever shown here, never hidden
                            // again.
                            if(mProduct.getProduct().getEnableVirtualSameButton() !=null && mProduct.getProduct().getEnableVirtualSameButton().equalsIgnoreCase("1")) {
                                searchVisuallyFrame.setVisibility(View.VISIBLE);
                                searchVisuallyButton.setVisibility(View.VISIBLE);
                            }
                          // Records this product in the recently viewed list before the rest of
                          // the page is built.
                          CommonMethods.saveRecentProduct(ProductActivity.this,mProduct.getProduct());
                          productNameText.setText(mProduct.getProduct().getName());
                          priceText.setText(mProduct.getProduct().getPrice());
                          // Each price rule becomes a bold name followed by its message in
                          // brackets and two line breaks. Example: name "Weekend" with message
                          // "10% extra" renders as a bold "Weekend" followed by "(10% extra)". An
                          // empty array leaves the price rule layout in its default state.
                          if(mProduct.getProduct().getIs_booking_calender_data() == 1) {
                            PriceRule[] priceRule = mProduct.getProduct().getBooking_calender_data().getPrice_rule();
                            if(priceRule.length > 0) {
                              priceRuleLayout.setVisibility(View.VISIBLE);
                              String temp = "";
                              for(PriceRule value : priceRule) {
                                      temp += "<b style=\"color:black;\">" + value.getName() + "</b>("
                                              + value.getMessage() + ") <br><br>";
                              }
                              priceRuleText.setText(Html.fromHtml(temp));
                              priceRuleApplicableText.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_price_rule_applicable));
                            }
                          }
                          setupShareButton(mProduct.getProduct().getName(), mProduct.getProduct().getProduct_url());
                        // A missing wishlist flag counts as "false". The heart icon goes in the
                        // end slot for right-to-left layouts and the start slot otherwise.
                        // Lollipop and later resolve the drawable against the theme.
                        if(mProduct.getProduct().getIs_in_wishlist() != null) {
                            if (mProduct.getProduct().getIs_in_wishlist().equalsIgnoreCase("true")) {
                                wishlistStatus = "true";
                                if(CommonMethods.isRtlLayout(appContext)) {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp, getTheme()), null);
                                    } else {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp), null);
                                    }
                                } else {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp, getTheme()), null, null, null);
                                    } else {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp), null, null, null);
                                    }
                                }
                            } else {
                                wishlistStatus = "false";
                                if(CommonMethods.isRtlLayout(appContext)) {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp, getTheme()), null);
                                    } else {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp), null);
                                    }
                                } else {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp, getTheme()), null, null, null);
                                    } else {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp), null, null, null);
                                    }
                                }
                            }
                        } else
                            wishlistStatus = "false";

                        // New and sale badges show only for the exact flag "1". Any other value,
                        // or null, hides them.
                        if(mProduct.getProduct().getNew_product() != null && mProduct.getProduct().getNew_product().equalsIgnoreCase("1")) {
                            newProductText.setVisibility(View.VISIBLE);
                        } else {
                            newProductText.setVisibility(View.GONE);
                        }
                        if(mProduct.getProduct().getOn_sale_product() != null && mProduct.getProduct().getOn_sale_product().equalsIgnoreCase("1")) {
                            onSaleText.setVisibility(View.VISIBLE);
                        } else {
                            onSaleText.setVisibility(View.GONE);
                        }
                            // Removes the standard watch-page prefix and treats the rest of the
                            // URL as the video id. A URL in any other form is passed on unchanged.
                            if(mProduct.getProduct().getProduct_youtube_url() != null && !mProduct.getProduct().getProduct_youtube_url().equals(""))
                            {
                                String trimmedUrl = mProduct.getProduct().getProduct_youtube_url().replace("https://www.youtube.com/watch?v=","");
                                final String videoId = trimmedUrl;
                                youtubeLayout.setVisibility(View.VISIBLE);
                                ((YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment)).initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
                                    @Override
                                    public void onInitializationFailure(YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult result) {
                                    }

                                    @Override
                                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                                        // The video is cued only on a fresh player, so a restored
                                        // player keeps its state.
                                        if(!wasRestored) {
                                            player.cueVideo(videoId);
                                        }
                                    }
                                });
                            }
                            else
                            {
                                youtubeLayout.setVisibility(View.GONE);
                            }

                            // A required file upload cannot be handled here. The add-to-cart
                            // button is greyed, and a click shows customizationMessage instead of
                            // adding.
                            if(mProduct.getProduct().getHas_file_customization() != null && mProduct.getProduct().getHas_file_customization().trim().equalsIgnoreCase("1")) {
                              hasFileCustomization = true;
                              customizationMessage = mProduct.getProduct().getCustomization_message().trim();
                              addToCartButton.setBackgroundResource(R.color.button_disable);
                            } else {
                              hasFileCustomization = false;
                              customizationMessage = "";
                            }
                            // Only the "0" value greys the button here. The show-price flag is
                            // read again below to hide the prices.
                            if(mProduct.getProduct().getAvailable_for_order() != null) {
                              availableForOrder = mProduct.getProduct().getAvailable_for_order().trim();
                              showPrice = mProduct.getProduct().getShow_price().trim();
                              if(availableForOrder.equalsIgnoreCase("0")) {
                                addToCartButton.setBackgroundResource(R.color.button_disable);
                                if(showPrice.equalsIgnoreCase("0")) {
                                }
                              }
                            }
                            // Both the stock quantity and the minimal quantity must parse as
                            // integers, otherwise the inner catch hides the page. applyStockLimits
                            // then sets the stepper bounds and the stock label.
                            if(mProduct.getProduct().getAllow_out_of_stock() != null) {
                              allowOutOfStock = mProduct.getProduct().getAllow_out_of_stock().trim();
                              int productQuantity = Integer.parseInt(mProduct.getProduct().getQuantity());
                              applyStockLimits(productQuantity, Integer.parseInt(mProduct.getProduct().getMinimal_quantity()));
                              // A simple product, meaning one with no combinations, that has no
                              // stock and disallows out-of-stock orders stays greyed no matter
                              // what applyStockLimits chose.
                              if (mProduct.getProduct().getCombinations().length <= 0 && productQuantity <= 0 && allowOutOfStock.equalsIgnoreCase("0")) {
                                addToCartButton.setBackgroundResource(R.color.button_disable);
                              }
                            }
                            // CommonMethods.isValidFlag decides whether the discount pair is
                            // shown. When it is, the discount price becomes currentPrice and the
                            // original price is struck through in grey.
                            if (mProduct.getProduct().getDiscount_price() != null && mProduct.getProduct().getDiscount_percentage() != null && CommonMethods.isValidFlag(mProduct.getProduct().getDiscount_price().trim(), mProduct.getProduct().getDiscount_percentage().trim())) {
                                discountPriceText.setText(mProduct.getProduct().getDiscount_price().trim());
                                String percentage = mProduct.getProduct().getDiscount_percentage() + CommonMethods.getLocalizedString(appContext,R.string.app_text_percent_off);
                                discountPercentageText.setText(percentage);
                                CommonMethods.styleTextView(appContext,discountPriceText);
                                priceText.setTextColor(ContextCompat.getColor(appContext, R.color.dark_gary));
                                priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                currentPrice = mProduct.getProduct().getDiscount_price().trim();
                            } else {
                                discountPriceText.setText("");
                                discountPercentageText.setText("");
                                discountFrame.setVisibility(View.GONE);
                                discountAppliedLayout.setVisibility(View.GONE);
                              currentPrice = mProduct.getProduct().getPrice().trim();
                              discountPriceText.setText(currentPrice);
                            }
                            // A product that cannot be ordered and whose price is not to be shown
                            // hides every price view.
                            if(mProduct.getProduct().getAvailable_for_order() != null && mProduct.getProduct().getAvailable_for_order().trim().equalsIgnoreCase("0") && mProduct.getProduct().getShow_price().trim().equalsIgnoreCase("0")) {
                                priceText.setVisibility(View.GONE);
                                discountPriceText.setVisibility(View.GONE);
                                discountPercentageText.setVisibility(View.GONE);
                                centerLineView.setVisibility(View.GONE);
                                discountAppliedLayout.setVisibility(View.GONE);
                            }
                            // Slider keys are the image indexes as strings ("0", "1", …).
                            // imageUrls keeps the same URLs in response order for the full-screen
                            // viewer.
                            int len = 0;
                            for (Images mImage : mProduct.getProduct().getImages()) {
                                imageUrls.add(mImage.getSrc());
                                sliderImages.put(String.valueOf(len), mImage.getSrc());
                                len++;
                            }
                          setupImageSlider(sliderImages);
                            // One option fragment per option, added before any booking or
                            // customization fragment.
                            for (Options mOption : mProduct.getProduct().getOptions()) {
                              showOptionFragment(mOption);
                            }
                          // The booking product type replaces "Normal". Each booking type adds its
                          // picker, and optionally loads facilities HTML into the web view, with
                          // JavaScript enabled and scrolling off.
                          if(mProduct.getProduct().getIs_booking_calender_data() == 1) {
                            productType = mProduct.getProduct().getBooking_calender_data().getProduct_type();
                            if(mProduct.getProduct().getBooking_calender_data().getProduct_type().equalsIgnoreCase("hotel_booking")) {
                              showHotelCategoriesFragment(mProduct.getProduct().getBooking_calender_data().getHotel_data().getCategories());
                              if(mProduct.getProduct().getBooking_calender_data().getHotel_data().getIs_facility_html() == 1) {
                                webViewProgressFrame.setVisibility(View.VISIBLE);
                                facilitiesText.setVisibility(View.VISIBLE);
                                facilitiesView.setVisibility(View.VISIBLE);
                                facilitiesWebView.getSettings().setLoadsImagesAutomatically(true);
                                facilitiesWebView.getSettings().setJavaScriptEnabled(true);
                                facilitiesWebView.setVerticalScrollBarEnabled(false);
                                facilitiesWebView.setHorizontalScrollBarEnabled(false);
                                facilitiesWebView.getSettings().setUseWideViewPort(true);
                                facilitiesWebView.setScrollContainer(false);
                                facilitiesWebView.loadData(mProduct.getProduct().getBooking_calender_data().getHotel_data().getFacility_html(),"text/html; charset=utf-8", "UTF-8");
                              }
                            }
                            // Rental and appointment products cannot be added to the cart until a
                            // date selection has passed server validation.
                            if(mProduct.getProduct().getBooking_calender_data().getProduct_type().equalsIgnoreCase("daily_rental")) {
                              bookingValid = false;
                              showDailyRentalFragment(mProduct.getProduct().getBooking_calender_data().getDaily_rental(),mProduct.getProduct().getBooking_calender_data().getPeriod_type());
                              if(mProduct.getProduct().getBooking_calender_data().getDaily_rental().getIs_facility_html() == 1) {
                                webViewProgressFrame.setVisibility(View.VISIBLE);
                                facilitiesText.setVisibility(View.VISIBLE);
                                facilitiesView.setVisibility(View.VISIBLE);
                                facilitiesWebView.getSettings().setLoadsImagesAutomatically(true);
                                facilitiesWebView.getSettings().setJavaScriptEnabled(true);
                                facilitiesWebView.setVerticalScrollBarEnabled(false);
                                facilitiesWebView.setHorizontalScrollBarEnabled(false);
                                facilitiesWebView.getSettings().setUseWideViewPort(true);
                                facilitiesWebView.setScrollContainer(false);
                                facilitiesWebView.loadData(mProduct.getProduct().getBooking_calender_data().getDaily_rental().getFacility_html(),"text/html; charset=utf-8", "UTF-8");
                              }
                            }
                            if(mProduct.getProduct().getBooking_calender_data().getProduct_type().equalsIgnoreCase("hourly_rental")) {
                              bookingValid = false;
                              showHourlyRentalFragment(mProduct.getProduct().getBooking_calender_data().getHourly_rental());
                              if(mProduct.getProduct().getBooking_calender_data().getHourly_rental().getIs_facility_html() == 1) {
                                webViewProgressFrame.setVisibility(View.VISIBLE);
                                facilitiesText.setVisibility(View.VISIBLE);
                                facilitiesView.setVisibility(View.VISIBLE);
                                facilitiesWebView.getSettings().setLoadsImagesAutomatically(true);
                                facilitiesWebView.getSettings().setJavaScriptEnabled(true);
                                facilitiesWebView.setVerticalScrollBarEnabled(false);
                                facilitiesWebView.setHorizontalScrollBarEnabled(false);
                                facilitiesWebView.getSettings().setUseWideViewPort(true);
                                facilitiesWebView.setScrollContainer(false);
                                facilitiesWebView.loadData(mProduct.getProduct().getBooking_calender_data().getHourly_rental().getFacility_html(),"text/html; charset=utf-8", "UTF-8");
                              }
                            }

                            if(mProduct.getProduct().getBooking_calender_data().getProduct_type().equalsIgnoreCase("appointment")) {
                              bookingValid = false;
                              showAppointmentFragment(mProduct.getProduct().getBooking_calender_data().getAppointment());
                              if(mProduct.getProduct().getBooking_calender_data().getAppointment().getIs_facility_html() == 1) {
                                webViewProgressFrame.setVisibility(View.VISIBLE);
                                facilitiesText.setVisibility(View.VISIBLE);
                                facilitiesView.setVisibility(View.VISIBLE);
                                facilitiesWebView.getSettings().setLoadsImagesAutomatically(true);
                                facilitiesWebView.getSettings().setJavaScriptEnabled(true);
                                facilitiesWebView.setVerticalScrollBarEnabled(false);
                                facilitiesWebView.setHorizontalScrollBarEnabled(false);
                                facilitiesWebView.getSettings().setUseWideViewPort(true);
                                facilitiesWebView.setScrollContainer(false);
                                facilitiesWebView.loadData(mProduct.getProduct().getBooking_calender_data().getAppointment().getFacility_html(),"text/html; charset=utf-8", "UTF-8");
                              }
                            }
                          }
                          // The customization fragment is added only when there is at least one
                          // customizable item. Without it, collectCustomizationJson returns an
                          // empty array.
                          if(mProduct.getProduct().getCustomization_fields().getCustomizable_items().length > 0) {
                            showCustomizationFragment(mProduct.getProduct());
                          }
                          // The description is always added, and it shows the product-level
                          // minimal quantity until a combination updates it.
                          showProductInfoFragment(mProduct.getProduct(),mProduct.getProduct().getMinimal_quantity());
                          // The map fragment only appears for booking products with the map flag
                          // set to 1.
                          if(mProduct.getProduct().getIs_booking_calender_data() == 1) {
                              idBookingProduct = mProduct.getProduct().getBooking_calender_data().getId_booking_product();
                              if(mProduct.getProduct().getBooking_calender_data().getIs_map_enable() == 1)
                              {
                                  showGoogleMapsFragment(mProduct.getProduct().getBooking_calender_data().getLatitude(), mProduct.getProduct().getBooking_calender_data().getLongitude());
                              }
                          }
                            // In marketplace mode each seller gets a card. sellerId ends up
                            // holding the last seller's id, and that id is the one the review
                            // submit button posts to.
                            if (AppPreferences.isMarketPlace(getApplicationContext()) && mProduct.getProduct().getSeller_info() != null && mProduct.getProduct().getSeller_info().length > 0) {
                              String sellerId = "";
                              for (Seller_details mSellerDetails : mProduct.getProduct().getSeller_info()) {
                                  showSellerDetailsFragment(mSellerDetails);
                                  sellerId = mSellerDetails.getSeller_id();
                              }

                              // The review panel listeners are attached only here, so the seller
                              // review panel does nothing on products without seller info.
                              setupWriteReviewClose();
                              setupReviewCancel();
                              setupReviewSubmit(sellerId);
                            }
                            if(mProduct.getProduct().getCombinations().length > 0) {
                              loadCombinations(mProduct.getProduct().getCombinations());
                            }
                          if(mProduct.getProduct().getPack_products().getPack_items().length > 0) {
                            showPackProductsFragment(mProduct.getProduct());
                          }
                          if(mProduct.getProduct().getProduct_attachments().length > 0) {
                              ArrayList<Product_attachments> product_attachments_array = new ArrayList<>();
                              for(Product_attachments product_attachments : mProduct.getProduct().getProduct_attachments()) {
                                  product_attachments_array.add(product_attachments);
                              }
                            showAttachmentsFragment(product_attachments_array);
                          }
                            if(mProduct.getProduct().getAccessories().getAccessories_items().length > 0) {
                                showAccessoriesFragment(mProduct.getProduct());
                            }
                            if(mProduct.getProduct().getRelatedProducts() != null && mProduct.getProduct().getRelatedProducts().getRelatedProductsItems() != null && mProduct.getProduct().getRelatedProducts().getRelatedProductsItems().length > 0) {
                              showRelatedProductsFragment(mProduct.getProduct());
                            }
                        // Attached last, after every flag it reads has been set from this
                        // response.
                        setupAddToCartButton();
                            if(AppPreferences.getWishlistActiveStatus(appContext).equalsIgnoreCase("1")) {
                                setupWishlistButton();
                                wishlistButton.setVisibility(View.VISIBLE);
                        } else {
                            wishlistButton.setVisibility(View.GONE);
                        }
                            // The product area is revealed only after everything above succeeded.
                            productInfoScroll.setVisibility(View.VISIBLE);
                            overflowButtonsLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            CommonMethods.handleException(this, e);
                            productInfoScroll.setVisibility(View.GONE);
                            overflowButtonsLayout.setVisibility(View.GONE);
                        }
                     } catch (Exception e) {
                        CommonMethods.handleException(this, e);
                        productInfoScroll.setVisibility(View.GONE);
                        overflowButtonsLayout.setVisibility(View.GONE);
                       }
               }

    /**
     * Updates the minimal quantity row in the description fragment, which is found by the view tag
     * "Minimal Quantity". It does nothing if the fragment or the tagged view is not found.
     */
    private void updateMinimalQuantityTag(String updatedQuan) {
      DescriptionFragment mFragment = (DescriptionFragment) getSupportFragmentManager().findFragmentByTag("descriptionFragment");
      if (mFragment != null) {
        TextView minimalQuantityView = (TextView) mFragment.getView().findViewWithTag("Minimal Quantity");
        if(minimalQuantityView != null)
            minimalQuantityView.setText(updatedQuan);
      }
    }

    /**
     * The checks run in order with short-circuit evaluation, so only the first failing field shows
     * its error. The request is sent only when title, comment and rating all pass.
     */
    private void setupReviewSubmit(final String sellerId) {
        saveReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              hideKeyboard();
              if (validateRequiredText(reviewTitleEdit) && validateRequiredText(reviewCommentEdit) && validateRating())
                saveUserReview(sellerId);
            }
          });
        }
    /**
     * A rating of zero shows a toast and returns false. Any other rating returns true.
     */
    private boolean validateRating() {
      boolean valid = false;
      if (reviewRatingBar.getRating() == 0) {
        Toast.makeText(appContext,CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_rating),Toast.LENGTH_SHORT).show();
      } else
        valid = true;

      return valid;
    }

    /**
     * Builds one JSON object per customizable item, with its text value, field id and type. It
     * resets and recomputes customizationValid along the way. Blank required fields get an error
     * and clear the flag, but they are still included in the array.
     */
    private JSONArray collectCustomizationJson() {
        customizationValid = true;
        CustomizationFragment mFragment = (CustomizationFragment) getSupportFragmentManager().findFragmentByTag("customizationFieldsFragment");
        JSONArray array = new JSONArray();
        if (mFragment != null) {
            if(mFragment.customizableItems.length > 0) {
                for (Customizable_items customizable_items : mFragment.customizableItems) {
                    try {
                        JSONObject field = new JSONObject();
                        // Each text field is tagged with "<id_customization_field>_<required>"
                        EditText fieldRequired = (EditText) mFragment.getView().findViewWithTag(customizable_items.getId_customization_field() + "_" + customizable_items.getRequired());
                        // Items whose tagged EditText is not found, such as non-text fields, are
                        // sent with an empty text value.
                        if (fieldRequired != null) {
                            if (customizable_items.getRequired().equalsIgnoreCase("1")) {
                                if (fieldRequired.getText().toString().trim().isEmpty()) {
                                    fieldRequired.setError(CommonMethods.getLocalizedString(appContext,R.string.app_text_required));
                                    customizationValid = false;
                                } else {
                                    fieldRequired.setError(null);
                                }
                            } else {
                                fieldRequired.setError(null);
                            }
                            field.put("text_value", fieldRequired.getText().toString().trim());
                        } else {
                            field.put("text_value", "");
                        }
                        field.put("id_customization_field", customizable_items.getId_customization_field());
                        field.put("type", customizable_items.getType());
                        array.put(field);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return array;
    }
    /**
     * Tapping the panel area itself closes the review panel, without clearing what was typed.
     */
    private void setupWriteReviewClose() {
      writeReviewPanel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideReviewPanel();
        }
      });
    }
    /**
     * Cancel both closes the panel and clears its form. Tapping outside only closes it.
     */
    private void setupReviewCancel() {
      cancelReviewButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideReviewPanel();
          clearReviewForm();
        }
      });
    }
    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard() {
      View view = this.getCurrentFocus();
      if (view != null) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
    private void clearReviewForm() {
      reviewTitleEdit.setText("");
      reviewCommentEdit.setText("");
      reviewRatingBar.setRating(0);
    }

    /**
     * Opens the next product in the list and wraps from the last to the first. Example: ids [a, b,
     * c] with current c gives index 2, which is reset to -1, so a opens. An id not in the list
     * gives index -1, which also opens the first product. This activity finishes so the back stack
     * does not grow.
     */
    private void openNextProduct() {
        Intent openActivityIntent = new Intent(this,ProductActivity.class);
        Bundle bundle = new Bundle();
        int currentProductIndex = productIds.indexOf(productId);
        if(currentProductIndex == productIds.size()-1) {
            currentProductIndex = -1;
        }
        bundle.putString(AppConstants.keyProductId, productIds.get(currentProductIndex+1));
        bundle.putStringArrayList("productIdsList", productIds);
        openActivityIntent.putExtras(bundle);
        startActivity(openActivityIntent);
        finish();
    }
    /**
     * Opens the previous product and wraps from the first to the last. Example: ids [a, b, c] with
     * current a gives index 0, which is set to 3, so c at index 2 opens.
     */
    private void openPreviousProduct() {
        Intent openActivityIntent = new Intent(this,ProductActivity.class);
        Bundle bundle = new Bundle();
        int currentProductIndex = productIds.indexOf(productId);
        if(currentProductIndex == 0) {
            currentProductIndex = productIds.size();
        }
        bundle.putString(AppConstants.keyProductId, productIds.get(currentProductIndex-1));
        bundle.putStringArrayList("productIdsList", productIds);
        openActivityIntent.putExtras(bundle);
        startActivity(openActivityIntent);
        finish();
    }

  /**
   * Checks run in this order: booking validity, product type, file customization, options,
   * customization fields, availability, combination, and then stock. Normal products build a cart
   * JSON. Hotel bookings are handed to their fragment. Other booking types send the stored dates.
   */
  public void setupAddToCartButton() {
    addToCartButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(bookingValid) {
          if(productType.equalsIgnoreCase("Normal")) {
            if(!hasFileCustomization) {
              addToCartPending = true;
              try {
                boolean continueFlag = true;
                JSONObject finalObject = new JSONObject();
                JSONArray productInfo = new JSONArray();
                JSONObject productObject = new JSONObject();
                productObject.put("product_id", productId);
                productObject.put("quantity", String.valueOf(quantity));
                JSONArray optionsArray = new JSONArray();
                // The tags are sorted descending by plain string order on a copy, leaving the
                // stored order untouched. Example: "optionFragment_9" sorts before
                // "optionFragment_10" because '9' is greater than '1'.
                ArrayList<String> tagsCopy = new ArrayList<>();
                tagsCopy.addAll(optionFragmentTags);
                Comparator<String> descendingOrder = new Comparator<String>() {
                  @Override
                  public int compare(String o1, String o2) {
                    return compareReverse(o1, o2);
                  }
                  int compareReverse(String o1, String o2) {
                    return o2.compareTo(o1);
                  }
                };
                Collections.sort(tagsCopy,descendingOrder);
                for (String fragmentTag : tagsCopy) {
                  OptionFragment fragment = (OptionFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                  JSONObject optionJson = new JSONObject();
                  if (fragment != null) {
                    // An option without a selection opens its picker and blocks the request. The
                    // loop still runs over the remaining options.
                    if (fragment.selectedValueId.isEmpty()) {
                      continueFlag = false;
                      fragment.optionSelector.performClick();
                      continue;
                    }
                    // The option id is the text after the first underscore of the tag.
                    optionJson.put("id", fragmentTag.split("_")[1]);
                    optionJson.put("selected_value_id", fragment.selectedValueId);
                    optionsArray.put(optionJson);
                  }
                }
                // The stepper quantity is sent both as quantity and as minimal_quantity.
                productObject.put("minimal_quantity", String.valueOf(quantity));
                productObject.put("id_product_attribute", idProductAttribute);
                productObject.put("option", optionsArray);
                productInfo.put(productObject);
                finalObject.put("cart_products", productInfo);
                finalObject.put("session_id", globalApp.getCartSessionId());
                finalObject.put("coupon", "");
                finalObject.put("voucher", "");
                finalObject.put("email", CommonMethods.getUserEmail(appContext));
                finalObject.put("user_type", "");
                finalObject.put("request_type", "add");
                // Customizations are collected only after every option was selected. Their
                // validity gates the availability, combination and stock checks that follow.
                if (continueFlag) {
                  finalObject.put("customization_details", collectCustomizationJson());
                  if (customizationValid) {
                    if (availableForOrder.equalsIgnoreCase("0")) {
                      Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_product_not_available), Toast.LENGTH_LONG).show();
                    } else if (!combinationValid.equalsIgnoreCase("0")) {
                      if (allowOutOfStock.equalsIgnoreCase("0") && outOfStockFlag.equalsIgnoreCase("1")) {
                        Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_product_no_stock), Toast.LENGTH_LONG).show();
                      } else {
                          addProductToCart(finalObject.toString());
                      }
                    } else {
                      Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_combination), Toast.LENGTH_LONG).show();
                    }
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            } else {
              Toast.makeText(appContext,customizationMessage,Toast.LENGTH_LONG).show();
            }
          } else {
            // Hotel bookings hand the click to the room chooser fragment, which owns its own
            // selection state.
            if (productType.equalsIgnoreCase("hotel_booking")) {
                ((RentalOptionsFragment) getSupportFragmentManager().findFragmentByTag("FragmentHotelBooking")).onAddToCartClick();
            } else {
              // canBookDates checks that the dates needed for this product type were picked.
              if (canBookDates()) {
                JSONObject jsonObjectCheckin = new JSONObject();
                JSONObject jsonObjectCheckOut = new JSONObject();
                JSONObject jsonObjectProduct = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonFinalObject = new JSONObject();
                try {
                  // Both "date" and "day" carry the same selected date value, for check-in and for
                  // checkout.
                  jsonObjectCheckin.put("date", checkinDate);
                  jsonObjectCheckin.put("day", checkinDate);
                  jsonObjectCheckin.put("months", checkinMonth);
                  jsonObjectCheckin.put("year", checkinYear);
                  jsonObjectCheckin.put("hours", checkinHours);
                  jsonObjectCheckin.put("minutes", checkinMinutes);
                  jsonObjectCheckin.put("seconds", checkinSeconds);
                  jsonObjectCheckOut.put("date", checkoutDate);
                  jsonObjectCheckOut.put("day", checkoutDate);
                  jsonObjectCheckOut.put("months", checkoutMonth);
                  jsonObjectCheckOut.put("year", checkoutYear);
                  jsonObjectCheckOut.put("hours", checkoutHours);
                  jsonObjectCheckOut.put("minutes", checkoutMinutes);
                  jsonObjectCheckOut.put("seconds", checkoutSeconds);
                  jsonObjectProduct.put("kb_checkin_selected", jsonObjectCheckin);
                  jsonObjectProduct.put("kb_checkout_selected", jsonObjectCheckOut);
                  jsonObjectProduct.put("id_booking_product", idBookingProduct);
                  jsonObjectProduct.put("id_product", productId);
                  jsonObjectProduct.put("product_type", productType);
                  jsonObjectProduct.put("period_type", periodType);
                  jsonObjectProduct.put("price", bookingPrice);
                  jsonObjectProduct.put("service_type", serviceType);
                  jsonObjectProduct.put("id_hotel_room", "");
                  // The booking quantity is taken from the displayed stepper text, not from the
                  // quantity field.
                  jsonObjectProduct.put("quantity",quantityText.getText().toString().trim());
                  jsonObjectProduct.put("time_slot", timeSlot);
                  jsonArray.put(jsonObjectProduct);
                  jsonFinalObject.put("cart_products", jsonArray);
                  addProductToCart(jsonFinalObject.toString());
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              } else {
                Toast.makeText(getApplicationContext(), "Please Fill All Details", Toast.LENGTH_LONG).show();
              }
            }
          }
        } else {
          // Reached while a rental or appointment has not yet passed date validation.
          Toast.makeText(getApplicationContext(), "Product Cannot add to cart", Toast.LENGTH_LONG).show();
        }
              }
            });
          }

    /**
     * Opens the hotel booking screen for the chosen room type. The booking id goes as an int extra
     * and the product id as a string.
     */
    @Override
    public void onCount(int id_room_type) {
        String productIdValue = productId;
        int idBooking = idBookingProduct;
        Intent openShoppingBaggageIntent = new Intent(this,HotelBookingActivity.class);
        openShoppingBaggageIntent.putExtra("product_id",productIdValue);
        openShoppingBaggageIntent.putExtra("id_booking_product",idBooking);
        openShoppingBaggageIntent.putExtra("id_room_type",id_room_type);
        startActivity(openShoppingBaggageIntent);
    }

    /**
     * Every slide opens the viewer with the full image list, whichever slide was tapped.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
      Intent imageViewerIntent = new Intent(appContext,ProductImageViewerActivity.class);
      Bundle bundle = new Bundle();
      bundle.putStringArrayList(AppConstants.keyProductImageViewerArray, imageUrls);
      imageViewerIntent.putExtras(bundle);
      startActivity(imageViewerIntent);
    }

    /**
     * Reads the nested "result" object of a booking validation reply. On success the displayed
     * price and bookingPrice are updated and booking is allowed. On any other status a failure
     * dialog shows the server message and booking stays blocked.
     */
    public void handleBookingValidation(String response) {
    try {
      dismissLoadingDialog();
      JSONObject object = new JSONObject(response);
        // The value is discarded, but a missing key still throws JSONException and ends in the
        // generic error toast.
        object.getString("install_module");
        JSONObject jsonresult = object.getJSONObject("result");
        String status = jsonresult.getString("status");
        if (status.equalsIgnoreCase("success")) {
            String temp = jsonresult.getString("display_price");
            bookingPrice = jsonresult.getString("price");

            // Same target rule as updatePriceAfterCombination: the price goes to discountPriceText
            // whenever it already has text.
            if (discountPriceText.getText() != null && !discountPriceText.getText().toString().isEmpty())
                discountPriceText.setText(temp);
            else
                priceText.setText(temp);
            bookingValid = true;
        } else {
            bookingValid = false;
            CommonMethods.showFailureDialog(this, getApplicationContext(), jsonresult.getString("message"));
        }
    } catch (JSONException e) {
      Toast.makeText(appContext,CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_went_wrong),Toast.LENGTH_SHORT).show();
          }
      }
    /**
     * Shares the product name and URL as plain text through the system chooser.
     */
    public void setupShareButton(final String productName, final String productUrl) {
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_TASK is added to the send intent itself; the chooser is still started
        // from this activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, CommonMethods.getLocalizedString(appContext,R.string.app_text_subject) + productName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, CommonMethods.getLocalizedString(appContext,R.string.app_text_text_extra_share) + productUrl);
        startActivity(Intent.createChooser(shareIntent,CommonMethods.getLocalizedString(appContext,R.string.app_text_share_intent_title)));
      }
    });
    }

    /**
     * Called when a combination is matched. A price of "0" means no price of its own, so
     * currentPrice is shown instead. Example: price "0" with currentPrice "$20" displays "$20".
     * Any other price is shown with a toast.
     */
    public void updatePriceAfterCombination(String price, String quantity, String minimal_quantity) {
      String setPrice;
      if(!price.trim().equalsIgnoreCase("0")) {
        setPrice = price.trim();
        Toast.makeText(appContext,CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_product_price),Toast.LENGTH_SHORT).show();
      } else
        setPrice = currentPrice;

      if (discountPriceText.getText() != null && !discountPriceText.getText().toString().isEmpty())
        discountPriceText.setText(setPrice);
      else
        priceText.setText(setPrice);
      // Stock values that cannot be parsed are ignored, and the previous limits stay in force.
      try {
        int quantityInt = Integer.parseInt(quantity.trim());
        int minimalInt = Integer.parseInt(minimal_quantity.trim());
        applyStockLimits(quantityInt, minimalInt);
      } catch (Exception ignored) {
      }
      // Scrolls back to the top so the updated price is visible.
      productInfoScroll.scrollTo(0, productInfoScroll.getTop());
    }

    /**
     * Posts a product review from the add-review dialog, with session data only for logged-in
     * users. The reply's nested "response" object holds the status and message. The dialog closes
     * only on success.
     */
    public void submitReview(String name, String title, String comment, final float rating) {
      showLoadingDialog();
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("product_id", productId);
      params.put("title", title);
      params.put("content", comment);
      params.put("customer_name", name);
      params.put("rating", String.valueOf(rating));
        if(globalApp.isLoggedIn()) {
          params.put("session_data", globalApp.getSessionData());
        }
      NetworkModel networkModel = new NetworkModel(getApplicationContext())
              .setActivity(ProductActivity.this)
              .setContext(getApplicationContext())
              .setURL(AppConstants.routeSaveProductReview)
              .setMessage("ProductActivity.java - onCreate - Fetch product details")
              .setHeaderParams(null)
              .setParams(params)
              .setVolleyCallback(new VolleyClient.VolleyCallback() {
                @Override
                public void onSuccess(String response) {
                  dismissLoadingDialog();
                  try {
                    JSONObject mainObject = new JSONObject(response).getJSONObject("response");
                      if(mainObject.has("status")) {
                          if(mainObject.getString("status").equalsIgnoreCase("success")) {
                              if(addReviewDialog.isShowing())
                                  addReviewDialog.dismiss();
                              Toast.makeText(getApplicationContext(),mainObject.getString("message"),Toast.LENGTH_LONG).show();
                          } else {
                              Toast.makeText(getApplicationContext(),mainObject.getString("message"),Toast.LENGTH_LONG).show();
                          }
                      }
                  } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_went_wrong),Toast.LENGTH_LONG).show();
                  }
                }

                @Override
                public void onFailure(VolleyError error) {
                  dismissLoadingDialog();
                  Toast.makeText(getApplicationContext(),CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_went_wrong),Toast.LENGTH_LONG).show();
                }
              });
      VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Stores every selected date part from a booking picker and then asks the server to validate
     * the booking. The stored values are reused later by canBookDates and the cart payload.
     */
    @Override
    public void onBookingDatesSelected(String checkinDate, String checkinMonth, String checkinYear, String checkoutDate, String checkoutMonth, String checkoutYear,String checkinHours, String checkinMinutes, String checkinSeconds,String checkoutHours, String checkoutMinutes, String checkoutSeconds,String timeSlot) {
        this.checkinDate = checkinDate;
        this.checkinMonth = checkinMonth;
        this.checkinYear = checkinYear;

        this.checkinHours = checkinHours;
        this.checkinMinutes = checkinMinutes;
        this.checkinSeconds = checkinSeconds;

        this.checkoutDate = checkoutDate;
        this.checkoutMonth = checkoutMonth;
        this.checkoutYear = checkoutYear;

        this.checkoutHours = checkoutHours;
        this.checkoutMinutes = checkoutMinutes;
        this.checkoutSeconds = checkoutSeconds;

        // The quantity is read from the stepper text. The TextWatcher calls this method again
        // whenever that text changes after a check-in date was picked.
        String quantity = quantityText.getText().toString().trim();
        String idBookingProduct = String.valueOf(this.idBookingProduct);
        String productIdValue = productId;
        String product_type = productType;
        this.timeSlot = timeSlot;
        // Validation runs only when checkout seconds were supplied. With null it returns after
        // storing the dates, and no request is sent.
        if(this.checkoutSeconds != null)
        {
            showLoadingDialog();
            HashMap<String,String> params = new HashMap<>();
            params.put("checkin_date",checkinDate);
            params.put("checkin_month",this.checkinMonth);
            params.put("checkin_year",checkinYear);

            params.put("checkin_hours",checkinHours);
            params.put("checkin_minutes",checkinMinutes);
            params.put("checkin_seconds",checkinSeconds);

            params.put("checkout_date",checkoutDate);
            params.put("checkout_month",checkoutMonth);
            params.put("checkout_year",checkoutYear);

            params.put("checkout_hours",checkoutHours);
            params.put("checkout_minutes",checkoutMinutes);
            params.put("checkout_seconds",checkoutSeconds);
            params.put("quantity",quantity);
            params.put("id_booking_product",idBookingProduct);
            params.put("id_product",productIdValue);
            params.put("product_type",productType);
            params.put("time_slot",this.timeSlot);
            params.put("period_type",periodType);
            params.put("session_data", globalApp.getSessionData());

          NetworkModel networkModel = new NetworkModel(getApplicationContext())
              .setActivity(ProductActivity.this)
                  .setContext(getApplicationContext())
                  .setURL(AppConstants.routeValidateBookingData)
                  .setMessage("ProductActivity.java - appValidateBookingData - Validate Booking Product Data")
                  .setHeaderParams(null)
                  .setParams(params)
                  .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                      handleBookingValidation(response);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                      // A failed validation request blocks booking until a later validation
                      // succeeds.
                      bookingValid = false;
                      dismissLoadingDialog();
                    }
                  });
          VolleyClient.getInstance(appContext).sendRequest(networkModel);
        }
    }

    /**
     * Shows the fetched reviews in a full-screen, non-cancelable dialog. Back dismisses it through
     * onBackPressed.
     */
    public void showReviews(ArrayList<Review> reviewArr) {
      View dialogView = LayoutInflater.from(appContext).inflate(R.layout.container_reviews_layout, null);
      ReviewAdapter mReviewAdapter = new ReviewAdapter(reviewArr,getApplicationContext(),this);
      RecyclerView recyclerView = (RecyclerView)dialogView.findViewById(R.id.recyclerViewReviews);
      LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(mLayoutManager);
      recyclerView.setAdapter(mReviewAdapter);
      reviewsDialog = DialogPlus.newDialog(ProductActivity.this)
              .setContentHolder(new ViewHolder(dialogView))
              .setCancelable(false)
              .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
              .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
              .create();
      reviewsDialog.show();
    }

    /**
     * Adds one slide per map entry, using an error drawable when a URL is null, then attaches the
     * page indicator.
     */
    public void setupImageSlider(HashMap<String,String> map) {
      sliderLayout = (SliderLayout) findViewById(R.id.slider);
        for(String type : map.keySet())
        {
            TextSliderView textSliderView = new TextSliderView(this);
            if(map.get(type) != null)
                textSliderView.image(map.get(type)).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(this);
            else
                textSliderView.image(R.drawable.error).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(this);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
        sliderLayout.setCurrentPosition(0);
      Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams imageParams = sliderLayout.getLayoutParams();
        // The slider height is set to the display width, which makes it square.
        int height = display.getWidth();
        imageParams.height = height;
        sliderLayout.setLayoutParams(imageParams);

    }
    /**
     * Logged-in users toggle the wishlist according to wishlistStatus. Guests are sent to login,
     * with the wishlist screen set as the place to continue after a successful login.
     */
    public void setupWishlistButton() {
      wishlistButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(globalApp.isLoggedIn()) {
                if (wishlistStatus.equalsIgnoreCase("false")) {
                    // The icon, the status and the badge are changed in onBegin. Nothing happens
                    // in onEnd.
                    CommonMethods.addProductToWishlist(appContext, ProductActivity.this, productId, new BeginEndListener() {
                        @Override
                        public void onBegin() {
                            if (CommonMethods.isRtlLayout(appContext)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                            getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp, getTheme()), null);
                                } else {
                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                            getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp), null);
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp, getTheme()), null, null, null);
                                } else {
                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp), null, null, null);
                                }
                            }
                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();
                            wishlistStatus = "true";
                            CommonMethods.updateMenuBadges(appContext, optionsMenu, ProductActivity.this);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                } else {
                    // On removal the status, icon and badge are updated in onOpen. onClose is left
                    // empty.
                    CommonMethods.removeProductFromWishlist(appContext.getApplicationContext(), ProductActivity.this, productId, "", "", new OpenCloseListener() {
                        @Override
                        public void onOpen() {
                            wishlistStatus = "false";
                            if (CommonMethods.isRtlLayout(appContext)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                            getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp, getTheme()), null);
                                } else {
                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                            getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp), null);
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp, getTheme()), null, null, null);
                                } else {
                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp), null, null, null);
                                }
                            }
                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
                            CommonMethods.updateMenuBadges(appContext.getApplicationContext(), optionsMenu, ProductActivity.this);
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }
            } else {
                Intent loginSignupIntent = new Intent(ProductActivity.this,LoginSignupActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keyActivityNameForSuccessfulLogin, "com.jaldeza.prestashopgenericapp.WishlistActivity");
                bundle.putString(AppConstants.keyProductId,productId);
                loginSignupIntent.putExtras(bundle);
                startActivity(loginSignupIntent);
            }
        }
      });
    }
    /**
     * Closes any dialog already open, so the single field never loses track of a visible one. The
     * font name is passed without its "fonts/" prefix.
     */
    public void showLoadingDialog() {
      dismissLoadingDialog();
      loadingDialog = new MaterialDialog.Builder(this)
              .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
              .title(CommonMethods.getLocalizedString(appContext,R.string.app_text_wait))
              .content(CommonMethods.getLocalizedString(appContext,R.string.app_text_loading))
              .progress(true,0)
              .build();
      loadingDialog.show();
    }

    /**
     * Moves to the next product, but only when a product id list came with the intent.
     */
    @Override
    public void onShow() {
        if(productIds != null) {
            openNextProduct();
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Swipe gestures are ignored while the touch is on the image slider or the horizontal list
        if (gestureDetector==null || isTouchInsideViews(event, sliderLayout,horizontalScrollView)){
            return super.dispatchTouchEvent(event);
        }
        // The gesture detector gets the event first. If it consumes the event, the views below
        // never receive it.
        return gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    /**
     * Moves to the previous product, but only when a product id list came with the intent.
     */
    @Override
    public void onHide() {
        if(productIds != null) {
            openPreviousProduct();
        }
    }

    public void dismissLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing())
      loadingDialog.dismiss();
    }

    /**
     * Collects the selected value ids in tag order and compares them with each combination code
     * split on "_". Order and count must match exactly. Example: selections ["12", "45"] match the
     * code "12_45" but not "45_12". Each match updates the price, stock and minimal quantity.
     */
    public void updateSelectedCombination() {
      ArrayList<String> selectedOptions = new ArrayList<>();
      for (String tag : optionFragmentTags) {
        OptionFragment fragment = (OptionFragment) getSupportFragmentManager().findFragmentByTag(tag);
        JSONObject optionJson = new JSONObject();
        if (fragment != null) {
          if (!fragment.selectedValueId.isEmpty()) {
            selectedOptions.add(fragment.selectedValueId);
          }
        }
      }
      int result = 0;
      for (Combinations combinations1 : combinations) {
        if(selectedOptions.equals(new ArrayList<>(Arrays.asList(combinations1.getCombination_code().split("_"))))) {
          result += 1;
          idProductAttribute = combinations1.getId_product_attribute();
          updatePriceAfterCombination(combinations1.getPrice(), combinations1.getQuantity(), combinations1.getMinimal_quantity());
          updateMinimalQuantityTag(combinations1.getMinimal_quantity());
        }
      }

      // The combination flag and button colour change only while the product is orderable and has
      // no file customization.
      if(availableForOrder.equalsIgnoreCase("1") && !hasFileCustomization) {
        if(result == 0) {
              combinationValid = "0";
              addToCartButton.setBackgroundResource(R.color.button_disable);
        } else {
              combinationValid = "1";
              addToCartButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
            }
        }
      // Simulates an add-to-cart click after every combination update, which runs the full click
      // checks again.
      addToCartButton.performClick();
    }

    /**
     * Posted so the scroll happens after the pending layout pass.
     */
    public void scrollToBottom() {
      productInfoScroll.post(new Runnable() {
        @Override
        public void run() {
          productInfoScroll.fullScroll(ScrollView.FOCUS_DOWN);
        }
      });
    }

    /**
     * Slides the seller review panel up from the bottom.
     */
    public void showReviewPanel() {
      writeReviewFrame.setVisibility(View.VISIBLE);
      writeReviewPanel.setVisibility(View.VISIBLE);
      Animation bottomUp = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
      writeReviewPanel.startAnimation(bottomUp);
      bottomUp.setDuration(AppConstants.durationLong);
    }
    /**
     * Hides the keyboard and slides the panel out. The animation duration is set after the
     * animation has started.
     */
    public void hideReviewPanel() {
      hideKeyboard();
      writeReviewPanel.setVisibility(View.GONE);
      Animation bottomDown = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
      writeReviewPanel.startAnimation(bottomDown);
      bottomDown.setDuration(AppConstants.durationLong);
      writeReviewFrame.setVisibility(View.GONE);
    }

  	/**
  	 * Hourly rentals need both check-in and checkout dates, while daily rentals and appointments
  	 * need a check-in date. Any other product type returns false.
  	 */
  	public boolean canBookDates() {
  		boolean flag = true;
  		if(productType.equalsIgnoreCase("hourly_rental")) {
  			if(checkinDate == null || checkoutDate == null)
  				flag = false;
  		} else if(productType.equalsIgnoreCase("daily_rental")) {
  			if(checkinDate == null)
  				flag = false;
  		} else if(productType.equalsIgnoreCase("appointment")) {
  			if(checkinDate == null)
  				flag = false;
  		} else
  			flag = false;

  		return flag;
  	}
/**
 * Asks the server for visually similar products. A reply containing "fproducts" opens the category
 * list with the raw reply; otherwise a "no product" toast is shown. Parse errors are swallowed.
 */
public void searchVisuallySame() {
    showLoadingDialog();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("product_id", productId);
    params.put("search_type", "visual_same");
    NetworkModel networkModel = new NetworkModel(getApplicationContext())
            .setActivity(ProductActivity.this)
            .setContext(getApplicationContext())
            .setURL(AppConstants.routeSearchByImage)
            .setMessage("ProductActivity.java - searchVisualProduct - Search for visually same products")
            .setHeaderParams(null)
            .setParams(params)
            .setVolleyCallback(new VolleyClient.VolleyCallback() {
                @Override
                public void onSuccess(String response) {
                    dismissLoadingDialog();
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if(responseObj.has("fproducts")){
                            Intent intent = new Intent(ProductActivity.this, CategoryProductsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.keyImageSearchText, AppConstants.keyImageSearchText);
                            bundle.putString(AppConstants.keySearchResult,responseObj.toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        else{
                            Toast.makeText(getApplicationContext(),CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_no_product),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    dismissLoadingDialog();
                }
            });
    VolleyClient.getInstance(appContext).sendRequest(networkModel);
}
    /**
     * Fetches reviews only when the product reported a non-zero count, otherwise it shows a "no
     * reviews" toast. Each comment is parsed with Gson and shown through showReviews.
     */
    public void loadReviews() {
      if(numberOfReviews != null && !numberOfReviews.isEmpty() && !numberOfReviews.equalsIgnoreCase("0")) {
        showLoadingDialog();
        final ArrayList<Review> reviews = new ArrayList<>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        if(globalApp.isLoggedIn()) {
          params.put("session_data", globalApp.getSessionData());
        }
        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(ProductActivity.this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetProductReviews)
                .setMessage("ProductActivity.java - onCreate - Fetch product details")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                  @Override
                  public void onSuccess(String response) {
                    dismissLoadingDialog();
                    try {
                      JSONObject object = new JSONObject(response);
                      JSONObject reviewObject = object.getJSONObject("reviews");
                      JSONArray commentsArray = reviewObject.getJSONArray("comments");
                      for(int i = 0;i < commentsArray.length(); i++) {
                        Review mReview = new Gson().fromJson(commentsArray.getString(i),Review.class);
                        reviews.add(mReview);
                      }
                      showReviews(reviews);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }

                  @Override
                  public void onFailure(VolleyError error) {
                    dismissLoadingDialog();
                  }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
      } else {
        Toast.makeText(getApplicationContext(),CommonMethods.getLocalizedString(appContext,R.string.app_text_no_reviews),Toast.LENGTH_LONG).show();
      }
    }

    /**
     * Builds the full-screen add-review dialog and labels its views with localized text.
     */
    public void showAddReviewDialog() {
      View dailogView = LayoutInflater.from(appContext).inflate(R.layout.layout_add_review, null);

      addReviewDialog = DialogPlus.newDialog(ProductActivity.this)
              .setContentHolder(new ViewHolder(dailogView))
              .setCancelable(false)
              .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
              .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
              .create();
      addReviewDialog.show();

      final EditText nickEdit = (EditText) dailogView.findViewById(R.id.editTextNick);
      final EditText titleEdit = (EditText) dailogView.findViewById(R.id.editTextTitle);
      final EditText commentEdit = (EditText) dailogView.findViewById(R.id.editTextComment);
      final RatingBar ratingBar = (RatingBar) dailogView.findViewById(R.id.ratingBar);
      Button closeButton = (Button) dailogView.findViewById(R.id.btnClose);
      Button addReview = (Button) dailogView.findViewById(R.id.btnAddReview);
      TextView heading = (TextView) dailogView.findViewById(R.id.textViewHeading);

      closeButton.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_close));
      addReview.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_add_review));
      heading.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_write_a_review));

      nickEdit.setHint(CommonMethods.getLocalizedString(appContext,R.string.app_text_nick));
      titleEdit.setHint(CommonMethods.getLocalizedString(appContext,R.string.app_text_review_title));
      commentEdit.setHint(CommonMethods.getLocalizedString(appContext,R.string.app_text_review_comment));
      closeButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
      addReview.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));

      addReview.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Nickname, title and comment must each be non-blank after trimming.
          if (nickEdit.getText().toString().trim().isEmpty() || titleEdit.getText().toString().trim().isEmpty() || commentEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(),CommonMethods.getLocalizedString(appContext,R.string.app_text_please_fill_all_details),Toast.LENGTH_LONG).show();
            return;
          }
          // A rating below one star is rejected.
          if(ratingBar.getRating() < 1.0f) {
              Toast.makeText(getApplicationContext(),CommonMethods.getLocalizedString(appContext,R.string.app_text_minimum_rating),Toast.LENGTH_LONG).show();
              return;
          }
          submitReview(nickEdit.getText().toString().trim(),titleEdit.getText().toString().trim(),commentEdit.getText().toString().trim(),ratingBar.getRating());
        }
      });
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (addReviewDialog.isShowing())
            addReviewDialog.dismiss();
        }
      });
    }

    /**
     * Back closes things in order: the seller review panel, then the reviews dialog, then the
     * add-review dialog. Only when none is open does the activity go back.
     */
    @Override
    public void onBackPressed() {
    if(writeReviewPanel.getVisibility() == View.VISIBLE) {
      hideReviewPanel();
      clearReviewForm();
    } else if(reviewsDialog != null && reviewsDialog.isShowing())
        reviewsDialog.dismiss();
    else if(addReviewDialog != null && addReviewDialog.isShowing())
        addReviewDialog.dismiss();
    else {
          super.onBackPressed();
          // A page opened from a push notification opens the main screen after going back.
          if (openedFromPush) {
              startActivity(new Intent(this, MainActivity.class));
              finish();
          }
      }

    }

  /**
   * Listens for wishlist-removal broadcasts. When the broadcast names this page's product, it
   * clicks the wishlist button, which runs the same toggle as a user tap.
   */
  public class WishlistReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String productId = intent.getStringExtra("productID");
      if (productId.equalsIgnoreCase(ProductActivity.this.productId))
        wishlistButton.performClick();
    }
  }

  /**
   * Sets the locale and layout, reads the intent extras, binds and styles the views, sends the
   * product details request, and registers the wishlist receiver. The product area stays hidden
   * until the reply arrives.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The locale is applied before setContentView, so the inflated layout uses it.
    CommonMethods.setAppLocale(this,AppPreferences.getLanguageCode(getApplicationContext()));
    setContentView(R.layout.activity_product);

    appContext = getApplicationContext();
    globalApp = (GlobalClass) appContext;
    ActionBar actionBar = getActionBar();
    CommonMethods.applyActionBarColor(appContext, actionBar);
    CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(appContext,R.string.app_text_product));

      horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
      googleMapsFrame = (FrameLayout)findViewById(R.id.googleMapsFragment);

      findViewById(R.id.product_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(appContext)));

    facilitiesWebView = (TouchyWebView)findViewById(R.id.webView);
    facilitiesText = (TextView)findViewById(R.id.tvFacilities);
    facilitiesView = (View)findViewById(R.id.viewFacilities);
    webViewProgressFrame = (FrameLayout)findViewById(R.id.webViewProgressBar);
    // The touch listener consumes every touch, so the facilities page cannot be scrolled or
    // tapped.
    facilitiesWebView.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View view, MotionEvent event)
      {
        return true;
      }
    });
    // Hides the loading frame and reveals the web view once the facilities HTML has loaded.
    facilitiesWebView.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url)
      {
        super.onPageFinished(view, url);
        webViewProgressFrame.setVisibility(View.GONE);
        facilitiesWebView.setVisibility(View.VISIBLE);
      }
    });

      shareBaseUrl = AppPreferences.getViewStoreUrl(appContext) + shareBaseUrl + CommonMethods.getStaticConfigValue(appContext);
      Bundle bundle = getIntent().getExtras();
      if(bundle != null) {
        if(bundle.containsKey(AppConstants.keyProductId)) {
          productId = bundle.getString(AppConstants.keyProductId);
        }
        if(bundle.containsKey(AppConstants.keyProductAttributeId)) {
          // The previous screen name is read from the product attribute id extra, and it is passed
          // on when the product is removed from the wishlist after adding to the cart.
          previousScreenName = bundle.getString(AppConstants.keyProductAttributeId);
        }
        if(bundle.containsKey(AppConstants.keyActivityNameForSuccessfulLogin)) {
          callerActivityName = bundle.getString(AppConstants.keyActivityNameForSuccessfulLogin);
        }
          if(bundle.containsKey("productIdsList")) {
              productIds = bundle.getStringArrayList("productIdsList");
          }
        if (bundle.containsKey(AppConstants.keyPushNotification)) {
          String notificationValue = bundle.getString(AppConstants.keyPushNotification);
          if(notificationValue.equals("Push_Notification")){
            openedFromPush = true;
          }
        }
      }
      writeReviewPanel = (RelativeLayout)findViewById(R.id.relativeLayoutWriteReview);
      writeReviewFrame = (FrameLayout)findViewById(R.id.frameLayoutWriteReview);

    discountFrame = (FrameLayout)findViewById(R.id.frameLayout);
    productInfoScroll = (ScrollView)findViewById(R.id.scrollViewProductInfo);
    // Hidden until the details reply arrives, while the progress bar shows.
    productInfoScroll.setVisibility(View.GONE);
    progressBar = (ProgressBar)findViewById(R.id.progressBar);
    progressBar.setVisibility(View.VISIBLE);
    fragmentsLayout = (LinearLayout)findViewById(R.id.lnrLayoutLoadFragments);
    horizontalFragmentsLayout = (LinearLayout)findViewById(R.id.lnrLayoutLoadHorizontalProductsFragments);
    overflowButtonsLayout = (LinearLayout)findViewById(R.id.linearLayoutOverFlowButtons);
    priceRuleLayout = (LinearLayout) findViewById(R.id.linearLayoutPriceRule);
    addToCartButton = (Button)findViewById(R.id.buttonAddToCart);
    wishlistButton = (Button)findViewById(R.id.buttonAddToWishlist);
    productNameText = (TextView)findViewById(R.id.textViewProductName);
    priceText = (TextView)findViewById(R.id.textViewPrice);
    discountPriceText = (TextView)findViewById(R.id.textViewDiscountPrice);
    discountPercentageText = (TextView)findViewById(R.id.textViewDiscountPercentage);
    newProductText = (TextView)findViewById(R.id.textViewNewProduct);
    onSaleText = (TextView)findViewById(R.id.textViewOnSaleProduct);
    stockStatusText = (TextView)findViewById(R.id.textViewStockStatus);
    centerLineView = findViewById(R.id.viewCenterHorizontalLine);
    discountAppliedLayout = (LinearLayout) findViewById(R.id.linearLayoutDiscountApplied);
    reviewRatingBar = (RatingBar)findViewById(R.id.ratingBar);
    reviewTitleEdit = (EditText)findViewById(R.id.editTextTitle);
    reviewCommentEdit = (EditText)findViewById(R.id.editTextComment);
    cancelReviewButton = (Button)findViewById(R.id.buttonCancelUserDetails);
    saveReviewButton = (Button)findViewById(R.id.buttonSaveUserDetails);
    writeReviewText = (TextView)findViewById(R.id.textViewWriteReview);
    ratingLabelText = (TextView)findViewById(R.id.textViewRating);
    writeReviewText.setText(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_write_review));
    ratingLabelText.setText(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_review_rating));
    reviewTitleEdit.setHint(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_review_title));
    reviewCommentEdit.setHint(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_review_comment));
    saveReviewButton.setText(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_save));
    cancelReviewButton.setText(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_cancel));
    shareButton = (ImageView)findViewById(R.id.shareProductImageButton);
    priceRuleText = (TextView) findViewById(R.id.textViewPriceRule);
    priceRuleApplicableText = (TextView) findViewById(R.id.textViewPriceRuleApplicable);
    quantityStepper = findViewById(R.id.product_quantity_stepper);
    quantityContainer = (LinearLayout) quantityStepper.findViewById(R.id.quantity_stepper_container_ll);
    applyRoundedBackground(quantityContainer);
    quantityText = (TextView) quantityStepper.findViewById(R.id.quantity_stepper_quantity_value_tv);
    quantityMinusButton = (Button) quantityStepper.findViewById(R.id.quantity_stepper_minus_btn);
    quantityPlusButton = (Button) quantityStepper.findViewById(R.id.quantity_stepper_plus_btn);
    // The quantity starts at 1. applyStockLimits raises it later if the product's minimum is
    // higher.
    quantity = 1;
    quantityMinusButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
    quantityPlusButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
    CommonMethods.animateView(quantityMinusButton);
    CommonMethods.animateView(quantityPlusButton);
    // The minus button never goes below minimalQuantity. At the limit it shows the minimum in a
    // toast.
    quantityMinusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       if(quantity > minimalQuantity) {
              quantity -= 1;
              quantityText.setText(String.valueOf(quantity));
          } else {
          Toast.makeText(appContext,CommonMethods.getLocalizedString(appContext,R.string.app_text_minimal_quantity) + " : " + minimalQuantity,Toast.LENGTH_SHORT).show();
       }
      }
    });
    // With out-of-stock ordering allowed the quantity has no upper bound; otherwise it stops at
    // maxQuantity and shows a no-stock toast.
    quantityPlusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          if(allowOutOfStock.equalsIgnoreCase("1")) {
              quantity += 1;
              quantityText.setText(String.valueOf(quantity));
          } else {
              if(quantity < maxQuantity) {
                  quantity += 1;
                  quantityText.setText(String.valueOf(quantity));
              } else
                  Toast.makeText(appContext,CommonMethods.getLocalizedString(appContext,R.string.app_text_msg_product_no_stock),Toast.LENGTH_SHORT).show();
          }
      }
    });
            youtubeLayout = (LinearLayout)findViewById(R.id.youtubeCard);


    CommonMethods.styleButton(addToCartButton);
    addToCartButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));
    CommonMethods.tintButtonIcon(appContext, addToCartButton,AppPreferences.getButtonTextColor(appContext));
    CommonMethods.animateView(addToCartButton);

    CommonMethods.animateView(cancelReviewButton);
    CommonMethods.animateView(saveReviewButton);

    CommonMethods.styleTextViewAlt(appContext,productNameText);
    CommonMethods.styleTextView(appContext,priceText);
    CommonMethods.styleTextView(appContext,newProductText);
    CommonMethods.styleTextView(appContext,onSaleText);
    CommonMethods.applyButtonTint(appContext, addToCartButton);
    newProductText.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_new));
    onSaleText.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_sale));
    wishlistButton.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_add_to_wishlist));
    addToCartButton.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_add_to_cart));

    CommonMethods.inflateBottomNavigation(this,(ViewGroup)findViewById(R.id.bottom_navigation_view_product_activity),"Others");
    // Pads the bottom buttons so the bottom navigation does not cover them.
    CommonMethods.applyBottomPadding(this, R.id.bottom_navigation_view_product_activity, new int[]{R.id.linearLayoutOverFlowButtons});
        if(AppPreferences.getWishlistActiveStatus(appContext).equalsIgnoreCase("1")) {
          CommonMethods.animateView(wishlistButton);
          CommonMethods.applyButtonTint(appContext, wishlistButton);
          wishlistButton.setVisibility(View.VISIBLE);
        } else {
          wishlistButton.setVisibility(View.GONE);
        }

    // The details request carries the product id, and session data for logged-in users. Its reply
    // goes to handleProductDetailsResponse.
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("product_id", productId);
    if(globalApp.isLoggedIn()) {
      params.put("session_data", globalApp.getSessionData());
    }
    NetworkModel networkModel = new NetworkModel(getApplicationContext())
            .setActivity(ProductActivity.this)
            .setContext(getApplicationContext())
            .setURL(AppConstants.routeGetProductDetails)
            .setMessage("ProductActivity.java - onCreate - Fetch product details")
            .setHeaderParams(null)
            .setParams(params)
            .setVolleyCallback(new VolleyClient.VolleyCallback() {
              @Override
              public void onSuccess(String response) {
                handleProductDetailsResponse(response);
              }

              @Override
              public void onFailure(VolleyError error) {
                // On failure the page is hidden, and the activity closes when there is no network
                // connection.
                productLoadFailed = true;
                productInfoScroll.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if(!CommonMethods.isNetworkConnected(appContext)) {
                  finish();
                }
              }
            });
    VolleyClient.getInstance(appContext).sendRequest(networkModel);
    // The receiver is unregistered in onDestroy, and the two calls must stay paired.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(getString(R.string.action_remove_from_wishlist));
    wishlistReceiver = new WishlistReceiver();
    registerReceiver(wishlistReceiver,intentFilter);
      // Passes this activity to the gesture listener, whose events are read in dispatchTouchEvent
      // and onTouchEvent.
      gestureDetector = new GestureDetector(this, new GestureListener(this));
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // The screen width in pixels is handed to the horizontal product list fragments.
      deviceWidth = metrics.widthPixels;

      // Whenever the quantity text changes after a check-in date was picked, the booking is
      // validated again with the new quantity.
      quantityText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void afterTextChanged(Editable s) {
              if(checkinDate != null)
              onBookingDatesSelected(checkinDate, checkinMonth, checkinYear, checkoutDate, checkoutMonth, checkoutYear,checkinHours, checkinMinutes, checkinSeconds,checkoutHours, checkoutMinutes, checkoutSeconds,timeSlot);
                }
      });

        searchVisuallyFrame = (FrameLayout)findViewById(R.id.frameLayoutSearchVisually);
        searchVisuallyButton = (Button)findViewById(R.id.buttonSearchVisually);
        searchVisuallyButton.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_search_visually_same));
        searchVisuallyButton.setTextColor(CommonMethods.parseColorSafe(AppPreferences.getButtonTextColor(appContext)));
        searchVisuallyButton.setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getColorAccent(appContext)));
        CommonMethods.animateView(searchVisuallyButton);
        searchVisuallyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  searchVisuallySame();
            }
        });

    // The review buttons start visible, and renderProductDetails hides them according to the
    // server flags.
    viewReviewsButton = (Button)findViewById(R.id.btnViewReview);
    writeReviewButton = (Button)findViewById(R.id.btnWriteReview);
    averageRatingBar = (RatingBar)findViewById(R.id.avgRatingBar);
    reviewCountText = (TextView)findViewById(R.id.textViewNumberOfReviews);

    viewReviewsButton.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_view_reviews));
    writeReviewButton.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_write_reviews));
    viewReviewsButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
    writeReviewButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)));
    viewReviewsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadReviews();
      }
    });

    writeReviewButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAddReviewDialog();
      }
    });

  }

  /**
   * Keeps the menu so that cart and wishlist badges can be redrawn after later cart or wishlist
   * changes.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_only_cart, menu);
    optionsMenu = menu;
    menu.findItem(R.id.action_wishlist).setTitle(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_wishlist));
    menu.findItem(R.id.action_cart).setTitle(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_cart));
    CommonMethods.updateMenuBadges(appContext, optionsMenu,this);
    return true;
  }


  /**
   * Matches the registerReceiver call in onCreate.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wishlistReceiver);
  }

  /**
   * Home acts as back. The wishlist and cart items open their screens only once the details
   * request has finished, and the superclass still receives every item.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
    }
    if (productLoadFailed && id == R.id.action_wishlist) {
      startActivity(new Intent(this,WishlistActivity.class));
    }
    if (productLoadFailed && id == R.id.action_cart) {
      startActivity(new Intent(this, ShoppingBagActivity.class));
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Applies the locale again and refreshes the badges when the page returns to the foreground.
   */
  @Override
  protected void onResume() {
    super.onResume();
    CommonMethods.setAppLocale(this,AppPreferences.getLanguageCode(getApplicationContext()));
    CommonMethods.updateMenuBadges(appContext,optionsMenu,ProductActivity.this);
  }

  /**
   * Clears the pending add flag and rebuilds the menu, so onCreateOptionsMenu redraws the badges.
   */
  @Override
  public void onStart() {
    super.onStart();
    addToCartPending = false;
    if(optionsMenu != null)
      invalidateOptionsMenu();
  }

  /**
   * Touches that no view consumed go to the gesture detector.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event){
    return gestureDetector.onTouchEvent(event);
  }
  @Override
  public void onStop() {
    super.onStop();
  }
}
