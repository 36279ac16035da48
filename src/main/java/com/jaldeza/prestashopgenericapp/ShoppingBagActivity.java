/*
 * Runs the shopping cart screen. It loads the cart from the store API, shows one item fragment per
 * product plus a totals fragment, and lets the user change quantities, apply or remove coupons and
 * vouchers, toggle gift wrapping and delayed shipping, and go on to checkout. onCreate binds the
 * views, then starts either a plain cart fetch or a re-order fetch. Every reply that carries a
 * cart is passed to parseCartResponse, which rebuilds the fragments and option panels. Each user
 * action posts session_data through VolleyClient behind a progress dialog, and its handler hides
 * that dialog and checks install_module first.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.CartItemFragment;
import com.jaldeza.prestashopgenericapp.fragments.CartTotalAmountFragment;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.cart.Main_Cart;
import com.jaldeza.prestashopgenericapp.models.cart.Products;
import com.jaldeza.prestashopgenericapp.models.cart.Total;
import com.jaldeza.prestashopgenericapp.models.cart.Vouchers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so a pull-down on swipeRefresh calls onRefresh,
 * which runs fetchCartDetails again. The handlers and listeners in this class dereference the view
 * fields without null checks, so they assume onCreate has already bound every id it looks up.
 */
public class ShoppingBagActivity extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the application context, set in onCreate before any request is built. It is used for
     * toasts, preferences, translations and the VolleyClient singleton, so none of those calls may
     * run before onCreate assigns it.
     */
    private Context appContext;
    /**
     * Holds the same object as appContext, cast to GlobalClass. It is the shared store for session
     * data, coupon code, cart id, product shippings and the navigate-home flag, which other
     * screens read and write too.
     */
    private GlobalClass appGlobals;
    /**
     * Stays null until onCreateOptionsMenu runs. Both places that refresh menu icons check it for
     * null first, so a back press before the menu exists does not crash.
     */
    private Menu optionsMenu;
    // To manage the customer cart swipe refresh functionality.
    private SwipeRefreshLayout swipeRefresh;

    // Set once a cart request has returned; enables the action bar home handling.
    private boolean cartLoadFailed = false;

    // To store the possible IDs(tags) of the product Fragments.
    ArrayList<String> productFragmentTags = new ArrayList<String>();

    // All the views declaration.
    EditText couponCodeInput, voucherCodeInput, updateQuantityInput, giftWrapMessageInput;
    Button checkoutButton, applyCouponButton, removeCouponButton, applyVoucherButton, updateQuantityButton,
            continueShoppingButton, goToHomeButton;
    LinearLayout couponPanel, couponLabelLayout, voucherPanel, voucherLabelLayout, couponHeadingPanel,
            voucherHeadingPanel, checkoutButtonLayout, cartItemsContainer, subTotalContainer, emptyCartLayout;
    ImageButton couponToggleButton, voucherToggleButton;
    TextView appliedCouponsText, appliedVouchersText, applyCouponHeading, applyVoucherHeading, giftWrapHeading,
            delayShippingHeading, emptyCartText, updateQuantityHeading, addMoreToPlaceOrderText;
    RelativeLayout updateQuantityLayout;
    FrameLayout couponCard, voucherCard, giftWrapCard, delayShippingCard;
    CheckBox giftWrapCheckBox, delayShippingCheckBox;
    MaterialDialog progressDialog;
    // Path: Cart details
    private String fetchUrl = AppConstants.routeGetCartDetails;
    public String firstFragmentTag = "";

    // For tutorial mode.
    public String cartFragmentTag = "";

    /**
     * Reset to false at the start of every parseCartResponse and set to true when any product
     * reports no stock. Both checkout paths read it and show the not-enough-quantity dialog
     * instead of continuing to checkout.
     */
    private boolean hasOutOfStock = false;

    /**
     * Identifiers of the product whose quantity panel is open. showUpdateQuantityPanel writes them
     * and buildQuantityUpdateJson reads them. They keep the last opened product until the panel is
     * opened for another one.
     */
    public String selectedProductId = "", customizationFieldId = "", productAttributeId = "";
    /**
     * Wraps the cart items, totals and option cards. It stays hidden until a cart parses with at
     * least one product, and it is hidden again on any load failure or empty cart.
     */
    private ScrollView productScrollView;
    private ProgressBar loadingBar;
    /**
     * Holds the order id from the launching intent, not a cart id. A non-empty value makes
     * onCreate load the cart through loadReorderDetails instead of fetchCartDetails.
     */
    private String pendingCartId = "";



    /**
     * Uses the view that currently has focus to get a window token. When nothing has focus,
     * getCurrentFocus returns null and the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * This method will initialize the fonts of the headings and buttons of the activity.
     */
    private void styleHeadingViews() {
        // Must run after onCreate has bound these views. Each call receives the view field
        // directly, so calling it earlier would pass null views.
        CommonMethods.styleTextViewAlt(appContext, applyCouponHeading);
        CommonMethods.styleTextViewAlt(appContext, applyVoucherHeading);
        CommonMethods.styleTextViewAlt(appContext, giftWrapHeading);
        CommonMethods.styleTextViewAlt(appContext, delayShippingHeading);
        CommonMethods.styleTextViewAlt(appContext, appliedCouponsText);
        CommonMethods.styleTextViewAlt(appContext, appliedVouchersText);
        CommonMethods.styleTextViewAlt(appContext, emptyCartText);
        CommonMethods.styleTextViewAlt(appContext, updateQuantityHeading);
        CommonMethods.styleButton(checkoutButton);
        CommonMethods.styleButton(continueShoppingButton);

    }

    /**
     * This method creates a JSON array of the product/shipping pairs stored in the globals and returns it.
     *
     * @return - JSON Array string
     */
    private String getPpShippingsJson() {
        // Turns the product-to-shipping map from the globals into a JSON array string for the
        // pp_shippings parameter. For example, the map {"12":"5"} gives
        // [{"product_id":"12","shipping_id":"5"}]. A null or empty map gives "[]".
        HashMap<String, String> settingsMap = appGlobals.getProductShippings();

        JSONArray shippingResultArray = new JSONArray();
        JSONArray emptyShippingResultArray = new JSONArray();

        if (settingsMap != null && settingsMap.size() >= 0) {
            for (Map.Entry<String, String> entry : settingsMap.entrySet()) {
                JSONObject ppShippingObject = new JSONObject();
                try {
                    ppShippingObject.put("product_id", entry.getKey());
                    ppShippingObject.put("shipping_id", entry.getValue());

                    shippingResultArray.put(ppShippingObject);
                } catch (JSONException e) {
                    // A JSONException on any entry drops the entries already built and returns the
                    // empty array string, never a partial list.
                    return emptyShippingResultArray.toString();
                }
            }

            return shippingResultArray.toString();
        } else {
            return emptyShippingResultArray.toString();
        }
    }

    /**
     * This method will create a product fragment and add to the fragment container linear layout.
     * The product is received as function parameter.
     *
     * @param product - Product instance
     * @param tagName - String: Tag of the fragment
     */
    private void addProductFragment(Products product, String tagName) {
        // Each product gets its own transaction. commit runs asynchronously, so the fragment
        // appears in cartItemsContainer after the main thread processes the transaction, not when
        // this method returns.
        FragmentTransaction fragmentTransactionInstance = getSupportFragmentManager().beginTransaction();

        // The class path will be used when the item is clicked!
        String activityNameForClickEvent = "com.jaldeza.prestashopgenericapp.CategoryProductsActivity";
        Fragment productFragment = new CartItemFragment();
        Bundle bundle = new Bundle();
        // The click target and the source label go into the arguments along with the serialized
        // product, so CartItemFragment gets everything it needs from its Bundle.
        bundle.putString("activityNameForClickEvent", activityNameForClickEvent);
        bundle.putString("fragmentActivity", "Shopping Bag");
        bundle.putSerializable("productInfo", product);

        productFragment.setArguments(bundle);

        // The tag is recorded before commit. This lets clearProductFragments find the fragment
        // later. The list is never trimmed, so it keeps every tag added since the activity
        // started.
        productFragmentTags.add(tagName);

        // The fragment is added to the cart items container by view id and tagged, so
        // findFragmentByTag can locate it for removal or for the tutorial.
        fragmentTransactionInstance.add(cartItemsContainer.getId(), productFragment, tagName);

        fragmentTransactionInstance.commit();

    }

    /**
     * This method handles the response of the apply coupon request.
     *
     * @param responseJson - JSON response string
     * @param couponCode   - Coupon code
     */
    private void handleCouponResponse(String responseJson, String couponCode) {
        // The dialog is hidden before parsing, so it closes even when parsing throws or the module
        // message is shown.
        hideProgressDialog();
        String status, message;

        try {
            JSONObject responseJsonObject = new JSONObject(responseJson);

            // Checking whether the required module is installed or not.
            String isInstalled = responseJsonObject.getString("install_module");

            // A non-empty install_module value means the server-side module is missing. The user
            // sees that message and the coupon result is not read at all.
            if (!isInstalled.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.toString().trim());
            } else {
                JSONObject couponObject = responseJsonObject.getJSONObject("coupon");

                // The coupon reply keeps status and message inside a nested "coupon" object. The
                // voucher, quantity and gift-wrap replies read them from the top level.
                status = couponObject.getString("status");

                message = couponObject.getString("message");

                // On success the steps run in a fixed order. The cart is reparsed, then the code
                // is stored in the globals, then showCouponAppliedState reads it back from the
                // globals. Storing the code after the label update would leave the label showing
                // the previous value.
                if (status.trim().equalsIgnoreCase("success")) {
                    // Parsing and displaying the updated the cart in the cart panels.
                    parseCartResponse(responseJson.toString());

                    // Saving the coupon code in the globals.
                    appGlobals.setCouponCode(couponCode);

                    // Making the coupon panel gone and showing the coupon code.
                    showCouponAppliedState();

                    // Showing the message to the user.
                    showSuccessDialog(message.toString());
                } else {
                    // Showing the message to the user.
                    showFailureDialog(message.toString());
                }
            }
        } catch (Exception e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);
        }
    }


    /**
     * This method will inflate the cart total amount fragment in the sub total panel view.
     *
     * @param totals   - Cart totals
     * @param vouchers - Discount(s)
     */
    private void showCartTotals(Total[] totals, Vouchers[] vouchers) {
        // Uses replace with the fixed tag "cartTotalAmountFragment", so repeated cart parses leave
        // a single totals fragment in subTotalContainer instead of stacking new ones.
        FragmentTransaction fragmentTransactionInstance = getSupportFragmentManager().beginTransaction();

        // Converting the totals array to ArrayList type
        ArrayList<Total> totalHashMapArrayList = new ArrayList<Total>();
        // Copies the totals array into an ArrayList stored under "attributesHashMap". The vouchers
        // array goes in unchanged under "discountsHashMap".
        for (Total t : totals) {
            totalHashMapArrayList.add(t);
        }

        Fragment cartTotalAmountFragment = new CartTotalAmountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activityNameForClickEvent",
                "com.jaldeza.prestashopgenericapp.ShoppingBagActivity");
        // The keys "attributesHashMap" and "discountsHashMap" are what CartTotalAmountFragment
        // receives. Renaming them here means changing the reader too.
        bundle.putSerializable("attributesHashMap", totalHashMapArrayList);
        bundle.putSerializable("discountsHashMap", vouchers);

        cartTotalAmountFragment.setArguments(bundle);

        fragmentTransactionInstance.replace(subTotalContainer.getId(),
                cartTotalAmountFragment, "cartTotalAmountFragment");

        fragmentTransactionInstance.commit();
    }

    /**
     * This method builds the cart_products JSON string of the POST requests.
     * The parameters are not used; the cart_products array is always empty.
     *
     * @param productId - Unused
     * @param quantity  - Unused
     * @return - JSON string
     */
    private String buildCartProductsJson(String productId, String quantity) {
        // Produces the string {"cart_products":[]}. It is used as the cart_products parameter by
        // the fetch, re-order, coupon and voucher requests.
        JSONObject cartProductsJsonObject = new JSONObject();
        JSONArray cartProductsJsonArray = new JSONArray();

        try {
            cartProductsJsonObject.put("cart_products", cartProductsJsonArray);

            return cartProductsJsonObject.toString();
        } catch (Exception exception) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                    R.string.app_text_text_exception) + " " + exception.getMessage(), Toast.LENGTH_LONG).show();
            exception.printStackTrace();

            // On an exception the user sees a toast and the caller gets an empty string, which is
            // then posted as the cart_products value.
            return "";
        }
    }

    /**
     * Posts the same parameters as fetchCartDetails plus order_id to routeReorder. The reply goes
     * to handleCartResponse, so a re-ordered cart is rendered exactly like a fetched one.
     */
    private void loadReorderDetails(String orderId) {
        String cartProductsJsonString;

        // Building the products array in JSON format of the POST request.
        cartProductsJsonString = buildCartProductsJson("", "");

        // Putting the API params.
        HashMap<String, String> more = new HashMap<String, String>();
        more.put("cart_products", cartProductsJsonString);
        more.put("session_data", appGlobals.getSessionData());
        more.put("pp_shippings", getPpShippingsJson());
        // order_id is the value onCreate took from the AppConstants.keyOrderId extra and stored in
        // pendingCartId.
        more.put("order_id", orderId);


        // Calling the re-order API and fetch the cart details.
        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeReorder)
                .setMessage("ShoppingBagActivity.java - showShoppingCartDetails - Re-order product details")
                .setHeaderParams(null)
                .setParams(more)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleCartResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // A failed request must stop the refresh spinner. Otherwise a
                        // pull-to-refresh that ends in an error would keep spinning.
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }

                        // Set on failure as well as on success, which turns on the action-bar home
                        // handling in onOptionsItemSelected once any cart request has finished.
                        cartLoadFailed = true;
                        // Hides the loading bar and all cart panels. The empty-cart layout is not
                        // shown here, so it stays in whatever state it already had.
                        loadingBar.setVisibility(View.GONE);
                        productScrollView.setVisibility(View.GONE);
                        couponCard.setVisibility(View.GONE);
                        voucherCard.setVisibility(View.GONE);
                        checkoutButtonLayout.setVisibility(View.GONE);
                    }
                });
        // Now send the request to the server and receive the desired response
        VolleyClient volleyClient = VolleyClient.getInstance(appContext);
        volleyClient.sendRequest(networkModel);

    }
    /**
     * Handles the reply to a cart fetch or re-order. It updates the badge count and cart id,
     * renders the cart through parseCartResponse, and attaches the screen's listeners. When the
     * reply has no products, it shows the empty-cart state.
     */
    private void handleCartResponse(String responseJsonString) {
        try {
            // Set as soon as any reply arrives, before parsing. The home button works even if the
            // reply later turns out to be malformed.
            cartLoadFailed = true;


            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            JSONObject responseJson = new JSONObject(responseJsonString);
            // Checking whether the required module is installed or not.
            String isInstalled = responseJson.getString("install_module");

            if (!isInstalled.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.toString().trim());
            } else {
                if (responseJson.has("cart")) {
                    JSONObject cart = responseJson.getJSONObject("cart");
                    // total_cart_items drives the cart badge through updateCartCount before
                    // rendering, so the count updates even when the product list turns out to be
                    // empty.
                    int totalCartItems = cart.getInt("total_cart_items");

                    CommonMethods.setCartCount(appContext, totalCartItems);

                    // When the server returns a cart_id, it is kept both in memory and in
                    // preferences. Later requests and launches then see the same cart.
                    if(responseJson.has("cart_id")){
                        String cartid = responseJson.getString("cart_id");
                        appGlobals.setSessionData(cartid);
                        AppPreferences.saveCartSession(this, appContext, cartid);
                    }

                    // Listeners are attached only after a successful parse. So the gift-wrap and
                    // delay-shipping checkboxes are set by the first parse before their change
                    // listeners exist, and setting them does not send a request. On later reparses
                    // the listeners are present, so a server-reported state that differs from the
                    // box fires the matching add or remove request.
                    if (parseCartResponse(responseJsonString.toString())) {
                        // Assigning the event listener to the 'Continue to checkout' button.
                        setCheckoutListener();

                        // Assigning the event listener to the 'Continue Shopping' button.
                        setContinueShoppingListener();

                        // Assigning the event listener to the coupon panel toggle button.
                        setCouponToggleListener();

                        // Assigning the event listener to the 'Apply Coupon' button.
                        setApplyCouponListener();

                        // Assigning the event listener to remove the applied coupon.
                        setRemoveCouponListener();

                        // Assigning the event listener to the voucher panel toggle listener.
                        setVoucherToggleListener();

                        // Assigning the event listener to the 'Apply Voucher' button.
                        setApplyVoucherListener();

                        // Called between the voucher and update-panel listener setup. Its body
                        // contains no statements.
                        setupEmptyCartState();

                        // Attaching the event listener to close the update panel.
                        setCloseUpdatePanelListener();

                        // Attaching the event listener to update the quantity of the product.
                        setUpdateQuantityListener();

                        // Attaching the event listener to user gift wrap feature.
                        setGiftWrapListener();

                        //Attaching the event listener to user delay shipping feature
                        setDelayShippingListener();

                        // The cart panels become visible only on this path, after a successful
                        // parse and listener setup.
                        productScrollView.setVisibility(View.VISIBLE);
                        checkoutButtonLayout.setVisibility(View.VISIBLE);
                        couponCard.setVisibility(View.VISIBLE);
                    } else {
                        // A "cart" object with an empty products array comes here, because
                        // parseCartResponse returns false when there are no products.
                        showEmptyCart();
                    }
                } else {
                    // With no "cart" key at all, the badge is reset to zero explicitly, since
                    // total_cart_items could not be read.
                    showEmptyCart();

                    CommonMethods.setCartCount(appContext, 0);
                }

                // Assigning the event listener to the 'Go to Home Page' button.
                setGoToHomeListener();

                // Hidden only on the path where install_module is empty. The module-missing branch
                // skips this line.
                loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);

            // If the cart page has not been loaded, then making all the panel gone.
            productScrollView.setVisibility(View.GONE);
            // A parse or JSON failure hides every cart panel, so a half-rendered cart is never
            // left on screen.
            couponCard.setVisibility(View.GONE);
            voucherCard.setVisibility(View.GONE);
            checkoutButtonLayout.setVisibility(View.GONE);

            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * This method will make the desired operation after a successful continue to checkout route response.
     *
     * @param responseJson - JSON string
     */
    private void handleCheckoutResponse(String responseJson) {
        // Handles the reply to saving the gift-wrap message. Only after a successful save does it
        // apply the same out-of-stock and login checks that the checkout button uses directly.
        hideProgressDialog();
        String status, message;

        try {
            JSONObject responseJObject = new JSONObject(responseJson);

            // Checking whether the required module is installed or not.
            String isInstalled = responseJObject.getString("install_module");

            if (!isInstalled.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.toString().trim());
            } else {
                status = responseJObject.getString("status");

                message = responseJObject.getString("message");

                // Three outcomes. "success" continues toward checkout, "failure" shows the server
                // message, and any other status shows a generic error toast.
                if (status.equalsIgnoreCase("success")) {
                    // If the cart product's stock has been got zero now.
                    if (hasOutOfStock) {
                        // Showing the message to the user.
                        showFailureDialog(CommonMethods.getLocalizedString(getApplicationContext(),
                                R.string.app_text_product_not_desired_quantity));
                    } else if (appGlobals.isLoggedIn()) {
                        // If the user is already logged in, continuing to the checkout.
                        CommonMethods.fetchShippingAddresses(appContext, this);


                    } else {
                        // Navigating user to the Login page.
                        Intent loginPageIntent = new Intent(this, LoginActivity.class);
                        // A guest is sent to LoginActivity instead of the checkout flow.
                        startActivity(loginPageIntent);
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    // Showing the message to the user.
                    showFailureDialog(message);
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * This method will fetch the cart details.
     */
    private void fetchCartDetails() {
        // Loads the current cart. onCreate calls it when no order id was passed, and onRefresh
        // calls it on every pull-down. The reply is handled by handleCartResponse, the same
        // handler the re-order path uses.
        String cartProductsJsonString;

        // Building the products array in JSON format of the POST request.
        cartProductsJsonString = buildCartProductsJson("", "");


        // Putting the API params.
        HashMap<String, String> more = new HashMap<String, String>();
        more.put("cart_products", cartProductsJsonString);
        more.put("session_data", appGlobals.getSessionData());
        // pp_shippings carries the product-to-shipping choices from the globals, so the returned
        // totals reflect the shipping picked per product.
        more.put("pp_shippings", getPpShippingsJson());


        // Calling the API to fetch the cart details.
        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetCartDetails)
                .setMessage("ShoppingBagActivity.java - showShoppingCartDetails - Fetching product details")
                .setHeaderParams(null)
                .setParams(more)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleCartResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }

                        cartLoadFailed = true;
                        loadingBar.setVisibility(View.GONE);
                        productScrollView.setVisibility(View.GONE);
                        couponCard.setVisibility(View.GONE);
                        voucherCard.setVisibility(View.GONE);
                        checkoutButtonLayout.setVisibility(View.GONE);
                    }
                });
        // Now send the request to the server and receive the desired response
        VolleyClient volleyClient = VolleyClient.getInstance(appContext);
        volleyClient.sendRequest(networkModel);
    }

    /**
     * This method will make the desired operation after a coupon remove route response.
     *
     * @param responseJson - JSON string
     */
    private void handleCouponRemoved(String responseJson) {
        // Hides the dialog first and reparses the cart before reading the coupon status, so the
        // totals refresh whatever the removal outcome.
        hideProgressDialog();
        String status, message;

        try {
            JSONObject responseJsonObject = new JSONObject(responseJson);

            // Checking whether the required module is installed or not.
            String isInstalled = responseJsonObject.getString("install_module");

            if (!isInstalled.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.toString().trim());
            } else {
                // Parsing and displaying the updated the cart in the cart panels.
                parseCartResponse(responseJson.toString());

                JSONObject couponObject = responseJsonObject.getJSONObject("coupon");

                status = couponObject.getString("status");

                message = couponObject.getString("message");

                // A coupon status of "failure" takes the branch that clears the stored coupon and
                // restores the coupon entry panel. Any other status shows the server message as a
                // failure dialog.
                if (status.trim().equalsIgnoreCase("failure")) {
                    // Removing the coupon code in the globals.
                    appGlobals.setCouponCode("");

                    // Showing the message to the user.
                    showSuccessDialog(CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_coupon_code_removed));

                    // Changing the toggle button icon.
                    couponToggleButton.setBackgroundResource(R.drawable.ic_chevron_down_grey600_24dp);

                    // Removing the applied coupon code and clearing the edit text field.
                    appliedCouponsText.setText("");
                    couponCodeInput.setText("");

                    // Showing the toggle button and hiding the coupon label.
                    couponToggleButton.setVisibility(View.VISIBLE);
                    // Hiding the applied-coupon label and showing the toggle reverses what
                    // showCouponAppliedState did.
                    couponLabelLayout.setVisibility(View.GONE);
                } else {
                    // Showing the message to the user.
                    showFailureDialog(message.toString());
                }
            }
        } catch (Exception e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * This method removes all the product fragments of the cart.
     * <p/>
     * The added fragments are identified by the 'productFragmentTags' array list.
     */
    private void clearProductFragments() {
        // Removing all the child views from the cart fragments container linear layout.
        cartItemsContainer.removeAllViews();

        // Looping over all the added fragments to this activity.
        for (String fragTag : productFragmentTags) {
            // First, getting the fragment and then removing it one by one.
            FragmentManager fragmentManagerInstance = getSupportFragmentManager();
            // Uses a separate transaction per tag. Tags whose fragment is no longer in the manager
            // return null and are skipped, so stale entries in productFragmentTags cause no error.
            FragmentTransaction fragmentTransaction = fragmentManagerInstance.beginTransaction();
            Fragment cartProductFragment = fragmentManagerInstance.findFragmentByTag(fragTag);

            if (cartProductFragment != null) {
                // Removing the fragment.
                fragmentTransaction.remove(cartProductFragment);

                // commit is asynchronous. The removals are applied when the main thread processes
                // them, after the views have already been cleared from the container.
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * This method will make the desired operation after a voucher apply route response.
     *
     * @param responseJson - JSON string
     */
    private void handleVoucherResponse(String responseJson) {
        // Handles the apply-voucher reply. Status and message are read from the top level of the
        // reply. The cart object is read only on success.
        hideProgressDialog();
        String status, message;

        try {
            JSONObject responseJsonObject = new JSONObject(responseJson);

            // Checking whether the required module is installed or not.
            String isInstalled = responseJsonObject.getString("install_module");

            if (!isInstalled.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.toString().trim());
            } else {
                status = responseJsonObject.getString("status");

                message = responseJsonObject.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    // Reading "cart" only inside the success branch means a failure reply does not
                    // need a cart object.
                    JSONObject cart = responseJsonObject.getJSONObject("cart");
                    int totalCartItems = cart.getInt("total_cart_items");

                    CommonMethods.setCartCount(appContext, totalCartItems);

                    // Parsing and displaying the updated the cart in the cart panels.
                    parseCartResponse(responseJson.toString());

                    // Clearing the voucher input box.
                    clearVoucherInput();

                    // An empty or blank server message suppresses the dialog. Only the cart
                    // refresh is visible then.
                    if (!message.trim().isEmpty()) {
                        // Showing the message to the user.
                        showSuccessDialog(message);
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    if (!message.trim().isEmpty()) {
                        // Showing the message to the user.
                        showFailureDialog(message);
                    }
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * This method assign the click event listener to the 'Continue Shopping' button.
     */
    private void setContinueShoppingListener() {
        // Starts MainActivity without extra flags, so the cart screen stays on the back stack
        // beneath it.
        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigating the user to the Main Activity
                Intent mainActivityIntent = new Intent(appContext, MainActivity.class);
                startActivity(mainActivityIntent);
            }
        });
    }

    /**
     * This method will make the desired operation after a successful quantity update route response.
     *
     * @param responseJson - JSON string
     */
    private void handleQuantityUpdateResponse(String responseJson) {
        // Handles the quantity-update reply. A positive remaining item count rerenders the cart,
        // while zero switches to the empty-cart layout. Both paths show any non-empty server
        // message as success.
        try {
            hideProgressDialog();
            String status, message;

            JSONObject responseJObject = new JSONObject(responseJson);

            // Checking whether the required module is installed or not.
            String isInstalled = responseJObject.getString("install_module");

            if (!isInstalled.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.toString().trim());
            } else {
                status = responseJObject.getString("status");

                message = responseJObject.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    JSONObject cart = responseJObject.getJSONObject("cart");
                    int totalCartItems = cart.getInt("total_cart_items");

                    CommonMethods.setCartCount(appContext, totalCartItems);

                    // For example, removing the last item returns total_cart_items of 0, which
                    // takes the else branch to showEmptyCart instead of reparsing.
                    if (totalCartItems > 0) {
                        // Parsing and displaying the updated the cart in the cart panels.
                        parseCartResponse(responseJson.toString());

                        if (!message.trim().isEmpty()) {
                            // Showing the message to the user.
                            showSuccessDialog(message);
                        }
                    } else {
                        // Resetting the cart count.
                        CommonMethods.setCartCount(appContext, 0);

                        showEmptyCart();

                        if (!message.trim().isEmpty()) {
                            // Showing the message to the user.
                            showSuccessDialog(message);
                        }
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    if (!message.trim().isEmpty()) {
                        // Showing the message to the user.
                        showFailureDialog(message);
                    }
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * This method assign the click event listener to the coupon heading panel.
     */
    private void setCouponToggleListener() {
        // The whole heading panel is the tap target. The current chevron drawable acts as the
        // panel's state, so nothing else records whether the coupon box is open.
        couponHeadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing and hiding the coupons edit box and coupon apply button.
                // Changing the arrow button as well to upward and downward.
                if (couponToggleButton.getBackground().getConstantState()
                        == getResources().getDrawable(R.drawable.ic_chevron_down_grey600_24dp).getConstantState()) {
                    // A down chevron means collapsed. The tap expands the coupon entry panel and
                    // flips the icon to up. Any other icon collapses it.
                    couponPanel.setVisibility(View.VISIBLE);
                    couponToggleButton.setBackgroundResource(R.drawable.ic_chevron_up_grey600_24dp);
                } else {
                    couponPanel.setVisibility(View.GONE);
                    couponToggleButton.setBackgroundResource(R.drawable.ic_chevron_down_grey600_24dp);
                }
            }
        });
    }

    /**
     * Handles both add and remove delay-shipping replies. Unlike the gift-wrap handler, it does
     * not reparse the cart, so the totals on screen are not refreshed by this reply.
     */
    private void handleDelayShippingResponse(String responseJson) {
        try {
            hideProgressDialog();
            String status, message;

            JSONObject responseJObject = new JSONObject(responseJson);

            // Checking whether the required module is installed or not.
            String isInstalled = responseJObject.getString("install_module");

            if (!isInstalled.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.toString().trim());
            } else {
                status = responseJObject.getString("status");

                message = responseJObject.getString("message");

                // Success and failure only show the message when it is non-blank. Any other status
                // shows the generic error toast.
                if (status.equalsIgnoreCase("success")) {

                    if (!message.trim().isEmpty()) {
                        // Showing the message to the user.
                        showSuccessDialog(message);
                    }

                } else if (status.equalsIgnoreCase("failure")) {
                    if (!message.trim().isEmpty()) {
                        // Showing the message to the user.
                        showFailureDialog(message);
                    }
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);
        }
    }
    /**
     * This method apply the coupon to the cart on clicking the 'Apply Coupon' button.
     */
    private void setApplyCouponListener() {
        // Validates the coupon code, then posts to the apply-voucher route with the progress
        // dialog showing. The result is handled by handleCouponResponse.
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so it also goes away when a validation
                // toast is shown.
                hideKeyboard();

                // Declared final because the Volley callback below captures it to store the code
                // after a successful apply.
                final String couponCode = couponCodeInput.getText().toString().trim();

                if (couponCode.isEmpty()) {
                    // Displaying an error message to the user.
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_enter_coupon_code), Toast.LENGTH_SHORT).show();
                } else if (couponCode.length() < 4) {
                    // Codes shorter than four characters are rejected locally. For example, "AB1"
                    // has length 3 and shows the length-validation toast without any request.
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_coupon_length_validation), Toast.LENGTH_SHORT).show();
                } else {
                    String cartProductsJsonString;

                    // Displaying the progress dialog to the user.
                    showProgressDialog();

                    // Building the products array in JSON format of the POST request.
                    cartProductsJsonString = buildCartProductsJson("coupon", couponCode);

                    // Putting the API params.
                    HashMap<String, String> more = new HashMap<String, String>();
                    more.put("cart_products", cartProductsJsonString);
                    more.put("session_data", appGlobals.getSessionData());
                    more.put("coupon", couponCode);

                    // Calling the API to apply the coupon.
                    NetworkModel networkModel = new NetworkModel(getApplicationContext())
                            .setActivity(ShoppingBagActivity.this)
                            .setContext(getApplicationContext())
                            .setURL(AppConstants.routeApplyVoucher)
                            .setMessage("ShoppingBagActivity.java - onApplyCoupon_Click - Apply Coupon")
                            .setHeaderParams(null)
                            .setParams(more)
                            .setVolleyCallback(new VolleyClient.VolleyCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    // The code is passed to the handler rather than stored now, so
                                    // the globals only hold codes the server accepted.
                                    handleCouponResponse(result, couponCode);
                                }
                                @Override
                                public void onFailure(VolleyError volleyError) {
                                    // A network failure only closes the dialog. The coupon field
                                    // keeps its text and no message is shown.
                                    hideProgressDialog();
                                }
                            });
                    // Now send the request to the server and receive the desired response
                    VolleyClient volleyClient = VolleyClient.getInstance(appContext);
                    volleyClient.sendRequest(networkModel);
                }
            }
        });
    }

    /**
     * Handles both add and remove gift-wrap replies. On success it reparses the cart so the totals
     * include or drop the wrapping cost.
     */
    private void handleGiftWrapResponse(String responseJson) {
        try {
            hideProgressDialog();
            String status, message;

            JSONObject responseJObject = new JSONObject(responseJson);

            // Checking whether the required module is installed or not.
            String isInstalled = responseJObject.getString("install_module");

            if (!isInstalled.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.toString().trim());
            } else {
                status = responseJObject.getString("status");

                message = responseJObject.getString("message");

                if (status.equalsIgnoreCase("success")) {

                    // Parsing and displaying the updated the cart in the cart panels.
                    parseCartResponse(responseJson.toString());

                    if (!message.trim().isEmpty()) {
                        // Showing the message to the user.
                        showSuccessDialog(message);
                    }

                } else if (status.equalsIgnoreCase("failure")) {
                    if (!message.trim().isEmpty()) {
                        // Showing the message to the user.
                        showFailureDialog(message);
                    }
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);
        }
    }
    /**
     * This method will build up the POST params string JSON for the quantity update request.
     *
     * @param quantity - Quantity
     * @return - JSON string
     */
    private String buildQuantityUpdateJson(String quantity) {
        // Builds the single-product payload for a quantity update from the fields set by
        // showUpdateQuantityPanel. For example, a PrestaShop store, product 12, attribute 34 and
        // quantity 3 give
        // {"cart_products":[{"product_id":"12","quantity":"3","id_product_attribute":"34","id_customization_field":""}]}
        // when the customization id is empty.
        JSONObject cartProductsJObject = new JSONObject();
        JSONArray cartProductsJsonArray = new JSONArray();
        JSONObject quantityUpdateJSONObject = new JSONObject();

        try {
            // The product identifier goes under "product_id" for PrestaShop and "cart_id" for
            // Magento. For any other store type neither key is written.
            if (AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsPrestashop)) {
                quantityUpdateJSONObject.put("product_id", selectedProductId);
            }
            if (AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsMagento)) {
                quantityUpdateJSONObject.put("cart_id", selectedProductId);
            }

            quantityUpdateJSONObject.put("quantity", quantity);
            quantityUpdateJSONObject.put("id_product_attribute", productAttributeId);
            quantityUpdateJSONObject.put("id_customization_field", customizationFieldId);

            cartProductsJsonArray.put(quantityUpdateJSONObject);

            cartProductsJObject.put("cart_products", cartProductsJsonArray);

            return cartProductsJObject.toString();
        } catch (Exception exception) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                    R.string.app_text_text_exception) + " " + exception.getMessage(), Toast.LENGTH_LONG).show();

            exception.printStackTrace();

            // On failure the caller posts an empty string as cart_products, after a long toast.
            return "";
        }
    }

    /**
     * This method assign the click event listener to the applied coupon label to remove the coupon.
     */
    private void setRemoveCouponListener() {
        // Tapping the applied-coupon label sends the removal request. There is no confirmation
        // step, and the reply goes to handleCouponRemoved.
        couponLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cartProductsJsonString;

                // Displaying the progress dialog to the user.
                showProgressDialog();

                // Building the products array in JSON format of the POST request.
                cartProductsJsonString = buildCartProductsJson("coupon", "");

                // Putting the API params.
                HashMap<String, String> more = new HashMap<String, String>();
                more.put("cart_products", cartProductsJsonString);
                more.put("session_data", appGlobals.getSessionData());

                // Calling the API to remove the coupon.
                NetworkModel networkModel = new NetworkModel(getApplicationContext())
                        .setActivity(ShoppingBagActivity.this)
                        .setContext(getApplicationContext())
                        .setURL(AppConstants.routeRemoveVoucher)
                        .setMessage("ShoppingBagActivity.java - onRemoveCoupon_Click - Remove Coupon")
                        .setHeaderParams(null)
                        .setParams(more)
                        .setVolleyCallback(new VolleyClient.VolleyCallback() {
                            @Override
                            public void onSuccess(String result) {
                                handleCouponRemoved(result);
                            }
                            @Override
                            public void onFailure(VolleyError volleyError) {
                                hideProgressDialog();
                            }
                        });
                // Now send the request to the server and receive the desired response
                VolleyClient volleyClient = VolleyClient.getInstance(appContext);
                volleyClient.sendRequest(networkModel);
            }
        });
    }

    /**
     * This method assign the click event listener to the voucher heading panel.
     */
    private void setVoucherToggleListener() {
        // Works like the coupon toggle, using the chevron drawable as state. It also shows or
        // hides the applied-voucher label together with the entry panel.
        voucherHeadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing and hiding the vouchers edit box and voucher apply button.
                // Changing the arrow button as well to upward and downward.
                if (voucherToggleButton.getBackground().getConstantState()
                        == getResources().getDrawable(R.drawable.ic_chevron_down_grey600_24dp).getConstantState()) {
                    voucherPanel.setVisibility(View.VISIBLE);
                    voucherLabelLayout.setVisibility(View.VISIBLE);
                    voucherToggleButton.setBackgroundResource(R.drawable.ic_chevron_up_grey600_24dp);
                } else {
                    voucherPanel.setVisibility(View.GONE);
                    voucherLabelLayout.setVisibility(View.GONE);
                    voucherToggleButton.setBackgroundResource(R.drawable.ic_chevron_down_grey600_24dp);
                }
            }
        });
    }

    /**
     * This method assign the click event listener to the 'Apply Voucher' button.
     */
    private void setApplyVoucherListener() {
        // Validates the voucher code, then posts it with request_type add_voucher and the current
        // shippings. The reply goes to handleVoucherResponse.
        applyVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                String voucherCode = voucherCodeInput.getText().toString().trim();

                // An empty code sets an inline error on the field instead of a toast. The else
                // branch clears that error before sending.
                if (voucherCode.isEmpty()) {
                    // Displaying an error message to the user.
                    voucherCodeInput.setError(CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_required));
                } else {
                    // Resetting the edit text error message.
                    voucherCodeInput.setError(null);

                    String cartProductsJsonString;

                    // Displaying the progress dialog to the user.
                    showProgressDialog();

                    // Building the products array in JSON format of the POST request.
                    cartProductsJsonString = buildCartProductsJson("voucher", voucherCode);

                    // Putting the API params.
                    HashMap<String, String> more = new HashMap<String, String>();
                    more.put("cart_products", cartProductsJsonString);
                    more.put("session_data", appGlobals.getSessionData());
                    // The voucher code goes in its own "voucher" parameter. The cart_products
                    // value built above has an empty array.
                    more.put("voucher", voucherCode);
                    more.put("user_type", "");
                    more.put("request_type", "add_voucher");
                    more.put("pp_shippings", getPpShippingsJson());

                    // Calling the API to apply the voucher.
                    NetworkModel networkModel = new NetworkModel(getApplicationContext())
                            .setActivity(ShoppingBagActivity.this)
                            .setContext(getApplicationContext())
                            .setURL(AppConstants.routeApplyVoucher)
                            .setMessage("ShoppingBagActivity.java - onApplyVoucher_Click - Apply Voucher")
                            .setHeaderParams(null)
                            .setParams(more)
                            .setVolleyCallback(new VolleyClient.VolleyCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    handleVoucherResponse(result);
                                }
                                @Override
                                public void onFailure(VolleyError volleyError) {
                                    hideProgressDialog();
                                }
                            });
                    // Now send the request to the server and receive the desired response
                    VolleyClient volleyClient = VolleyClient.getInstance(appContext);
                    volleyClient.sendRequest(networkModel);
                }
            }
        });
    }

    private void setupEmptyCartState() {
        // Nothing to set up here.
    }

    /**
     * This method assign the click event listener to the 'Go to Home Page' button.
     */
    private void setGoToHomeListener() {
        // Same navigation as Continue Shopping, used by the empty-cart layout. handleCartResponse
        // attaches it whenever install_module is empty, including when the cart is empty.
        goToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigating the user to the Main Activity
                Intent mainActivityIntent = new Intent(appContext, MainActivity.class);
                startActivity(mainActivityIntent);
            }
        });
    }

    /**
     * This method will attach the event listener to the update panel container layout
     * for closing the panel while user clicks on it.
     */
    private void setCloseUpdatePanelListener() {
        // Tapping anywhere on the overlay layout closes the quantity panel, including a tap on the
        // panel's own background.
        updateQuantityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUpdatePanel();
            }
        });
    }

    /**
     * This method will set the event listener to the 'Update' button.
     * On the button is clicked, the quantity of the respective product will be updated.
     */
    private void setUpdateQuantityListener() {
        // Sends the typed quantity for the product chosen in showUpdateQuantityPanel. The reply is
        // handled by handleQuantityUpdateResponse.
        updateQuantityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                String quantity = updateQuantityInput.getText().toString().trim();

                // Only emptiness is checked here. Any non-empty text, numeric or not, is sent to
                // the server as entered.
                if (quantity.isEmpty()) {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(
                            appContext, R.string.app_text_msg_enter_quantity), Toast.LENGTH_SHORT).show();
                } else {
                    String cartProductsJsonString;

                    // Displaying the progress dialog to the user.
                    showProgressDialog();

                    // Building the products array in JSON format of the POST request.
                    cartProductsJsonString = buildQuantityUpdateJson(quantity);

                    // Putting the API params.
                    HashMap<String, String> more = new HashMap<String, String>();
                    more.put("cart_products", cartProductsJsonString);
                    more.put("session_data", appGlobals.getSessionData());
                    more.put("voucher", "");
                    more.put("user_type", "");
                    // request_type update_product is sent with blank voucher and user_type, the
                    // same parameter set the voucher request uses.
                    more.put("request_type", "update_product");
                    more.put("pp_shippings", getPpShippingsJson());

                    // Calling the Quantity update API to update the quantity of the product.
                    NetworkModel networkModel = new NetworkModel(getApplicationContext())
                            .setActivity(ShoppingBagActivity.this)
                            .setContext(getApplicationContext())
                            .setURL(AppConstants.routeUpdateCartQuantity)
                            .setMessage("ShoppingBagActivity.java - onUpdateQuantity_Click - Update quantity of the product")
                            .setHeaderParams(null)
                            .setParams(more)
                            .setVolleyCallback(new VolleyClient.VolleyCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    handleQuantityUpdateResponse(result);
                                }
                                @Override
                                public void onFailure(VolleyError volleyError) {
                                    hideProgressDialog();
                                }
                            });
                    // Now send the request to the server and receive the desired response
                    VolleyClient volleyClient = VolleyClient.getInstance(appContext);
                    volleyClient.sendRequest(networkModel);

                    // Hiding the update quantity panel.
                    hideUpdatePanel();
                }
            }
        });
    }

    private void setGiftWrapListener() {
        // Checking the box adds the wrapping cost and unchecking removes it. Because setChecked
        // also fires this listener when the state changes, parseCartResponse can trigger these
        // requests when the server state differs from the box.
        giftWrapCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addGiftWrapCost();
                } else {
                    removeGiftWrapCost();
                }
            }
        });
    }

    private void setDelayShippingListener() {
        // Same pattern for delayed shipping. Checking sends the apply request and unchecking sends
        // the remove request, and both replies go to handleDelayShippingResponse.
        delayShippingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addDelayShipping();
                } else {
                    removeDelayShipping();
                }
            }
        });
    }

    /**
     * Posts an empty cart_products array with session and shipping data to the
     * apply-delay-shipping route. The unused productJsonObject has no effect on the request.
     */
    private void addDelayShipping() {
        JSONObject cartProductsJsonObject = new JSONObject();
        JSONArray cartProductsJsonArray = new JSONArray();
        JSONObject productJsonObject = new JSONObject();

        try {
            cartProductsJsonObject.put("cart_products", cartProductsJsonArray);

            String cartProductsJsonString = cartProductsJsonObject.toString();
            // Displaying the progress dialog to the user.
            showProgressDialog();
            HashMap<String, String> more = new HashMap<String, String>();
            more.put("cart_products", cartProductsJsonString);
            more.put("session_data", appGlobals.getSessionData());
            more.put("voucher", "");
            more.put("user_type", "");
            more.put("pp_shippings", getPpShippingsJson());

            // Calling the API to add the delay shipping.
            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(ShoppingBagActivity.this)
                    .setContext(getApplicationContext())
                    .setURL(AppConstants.routeApplyDelayShipping)
                    .setMessage("ShoppingBagActivity.java - addDelayShippingToCart - Add delay shipping API calls")
                    .setHeaderParams(null)
                    .setParams(more)
                    .setVolleyCallback(new VolleyClient.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            handleDelayShippingResponse(result);
                        }
                        @Override
                        public void onFailure(VolleyError volleyError) {
                            hideProgressDialog();
                        }
                    });
            // Now send the request to the server and receive the desired response
            VolleyClient volleyClient = VolleyClient.getInstance(appContext);
            volleyClient.sendRequest(networkModel);

            // Hiding the update quantity panel.
            hideUpdatePanel();
        } catch (Exception exception) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                    R.string.app_text_text_exception) + " " + exception.getMessage(), Toast.LENGTH_SHORT).show();

            exception.printStackTrace();

        }
    }

    /**
     * Mirror of addDelayShipping using routeRemoveDelayShipping. It shares the same reply handler,
     * so success shows the server message and the cart is not reparsed.
     */
    private void removeDelayShipping() {
        JSONObject cartProductsJsonObject = new JSONObject();
        JSONArray cartProductsJsonArray = new JSONArray();
        JSONObject productJsonObject = new JSONObject();

        try {
            cartProductsJsonObject.put("cart_products", cartProductsJsonArray);

            String cartProductsJsonString = cartProductsJsonObject.toString();
            // Displaying the progress dialog to the user.
            showProgressDialog();
            HashMap<String, String> more = new HashMap<String, String>();
            more.put("cart_products", cartProductsJsonString);
            more.put("session_data", appGlobals.getSessionData());
            more.put("voucher", "");
            more.put("user_type", "");
            more.put("pp_shippings", getPpShippingsJson());
            // Calling the API to remove the delay shipping.
            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(ShoppingBagActivity.this)
                    .setContext(getApplicationContext())
                    .setURL(AppConstants.routeRemoveDelayShipping)
                    .setMessage("ShoppingBagActivity.java - removeDelayShippingToCart - remove delay Shipping")
                    .setHeaderParams(null)
                    .setParams(more)
                    .setVolleyCallback(new VolleyClient.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            handleDelayShippingResponse(result);
                        }
                        @Override
                        public void onFailure(VolleyError volleyError) {
                            hideProgressDialog();
                        }
                    });
            // Now send the request to the server and receive the desired response
            VolleyClient volleyClient = VolleyClient.getInstance(appContext);
            volleyClient.sendRequest(networkModel);
            // Hiding the update quantity panel.
            hideUpdatePanel();
        } catch (Exception exception) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                    R.string.app_text_text_exception) + " " + exception.getMessage(), Toast.LENGTH_SHORT).show();

            exception.printStackTrace();
        }
    }

    /**
     * Posts the shared parameter set to routeAddGiftWrapping. The reply goes to
     * handleGiftWrapResponse, which reparses the cart so the wrapping cost shows in the totals.
     */
    private void addGiftWrapCost() {
        JSONObject cartProductsJsonObject = new JSONObject();
        JSONArray cartProductsJsonArray = new JSONArray();
        JSONObject productJsonObject = new JSONObject();

        try {
            cartProductsJsonObject.put("cart_products", cartProductsJsonArray);

            String cartProductsJsonString = cartProductsJsonObject.toString();
            // Displaying the progress dialog to the user.
            showProgressDialog();
            HashMap<String, String> more = new HashMap<String, String>();
            more.put("cart_products", cartProductsJsonString);
            more.put("session_data", appGlobals.getSessionData());
            more.put("voucher", "");
            more.put("user_type", "");
            more.put("pp_shippings", getPpShippingsJson());

            // Calling the API to add the gift wrap cost.
            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(ShoppingBagActivity.this)
                    .setContext(getApplicationContext())
                    .setURL(AppConstants.routeAddGiftWrapping)
                    .setMessage("ShoppingBagActivity.java - addGiftWrapCostToTotal - Add gift wrap cost to total")
                    .setHeaderParams(null)
                    .setParams(more)
                    .setVolleyCallback(new VolleyClient.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            handleGiftWrapResponse(result);
                        }
                        @Override
                        public void onFailure(VolleyError volleyError) {
                            hideProgressDialog();
                        }
                    });
            // Now send the request to the server and receive the desired response
            VolleyClient volleyClient = VolleyClient.getInstance(appContext);
            volleyClient.sendRequest(networkModel);

            // Hiding the update quantity panel.
            hideUpdatePanel();
        } catch (Exception exception) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                    R.string.app_text_text_exception) + " " + exception.getMessage(), Toast.LENGTH_SHORT).show();

            exception.printStackTrace();
        }

    }

    /**
     * Mirror of addGiftWrapCost using routeRemoveGiftWrapping. The reparse on success removes the
     * wrapping cost from the displayed totals.
     */
    private void removeGiftWrapCost() {
        JSONObject cartProductsJsonObject = new JSONObject();
        JSONArray cartProductsJsonArray = new JSONArray();
        JSONObject productJsonObject = new JSONObject();

        try {
            cartProductsJsonObject.put("cart_products", cartProductsJsonArray);

            String cartProductsJsonString = cartProductsJsonObject.toString();
            // Displaying the progress dialog to the user.
            showProgressDialog();
            HashMap<String, String> more = new HashMap<String, String>();
            more.put("cart_products", cartProductsJsonString);
            more.put("session_data", appGlobals.getSessionData());
            more.put("voucher", "");
            more.put("user_type", "");
            more.put("pp_shippings", getPpShippingsJson());

            // Calling the API to remove the gift wrap cost.
            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(ShoppingBagActivity.this)
                    .setContext(getApplicationContext())
                    .setURL(AppConstants.routeRemoveGiftWrapping)
                    .setMessage("ShoppingBagActivity.java - removeGiftWrapCostToTotal - remove gift wrap cost to total")
                    .setHeaderParams(null)
                    .setParams(more)
                    .setVolleyCallback(new VolleyClient.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            handleGiftWrapResponse(result);
                        }
                        @Override
                        public void onFailure(VolleyError volleyError) {
                            hideProgressDialog();
                        }
                    });
            // Now send the request to the server and receive the desired response
            VolleyClient volleyClient = VolleyClient.getInstance(appContext);
            volleyClient.sendRequest(networkModel);
            // Hiding the update quantity panel.
            hideUpdatePanel();
        } catch (Exception exception) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                    R.string.app_text_text_exception) + " " + exception.getMessage(), Toast.LENGTH_SHORT).show();

            exception.printStackTrace();
        }
    }

    /**
     * This method displays the updated coupon code and clears the coupon edit box.
     */
    private void showCouponAppliedState() {
        // Shows whatever coupon code is in the globals, so handleCouponResponse must store the
        // code before calling this.
        appliedCouponsText.setText(appGlobals.getCouponCode());
        couponCodeInput.setText("");

        // Making the coupon edit box invisible and showing the coupon applied label container.
        couponPanel.setVisibility(View.GONE);
        // Hiding the toggle leaves the applied-coupon label as the only coupon control. Tapping it
        // triggers removal, and handleCouponRemoved brings the toggle back.
        couponToggleButton.setVisibility(View.GONE);
        couponLabelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Similarly, this method clears the voucher edit box text.
     */
    private void clearVoucherInput() {
        // Only the text is cleared. Any inline error set by the apply-voucher validation stays
        // until the next apply.
        voucherCodeInput.setText("");
    }

    /**
     * This method assign the click event listener to the 'Continue to checkout' button.
     * In which, it verifies whether the customer has logged in or not.
     */
    public void setCheckoutListener() {
        // Two paths. When gift wrapping is shown, checked and has a non-blank message, the message
        // is saved first and checkout continues in handleCheckoutResponse. Otherwise the
        // out-of-stock and login checks run immediately.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three conditions must hold. A checked box with a blank message skips the
                // save request and goes straight to the checks below.
                if (giftWrapCard.getVisibility() == View.VISIBLE && giftWrapCheckBox.isChecked()
                        && !giftWrapMessageInput.getText().toString().trim().isEmpty()) {

                    HashMap<String, String> more = new HashMap<String, String>();
                    more.put("session_data", appGlobals.getSessionData());
                    more.put("message", giftWrapMessageInput.getText().toString().trim());
                    more.put("request_type", "giftwrapping_message");
                    more.put("pp_shippings", getPpShippingsJson());

                    // Calling the continue to checkout (Save gift message) API to save the gift wrap message.
                    NetworkModel networkModel = new NetworkModel(getApplicationContext())
                            .setActivity(ShoppingBagActivity.this)
                            .setContext(getApplicationContext())
                            .setURL(AppConstants.routeSaveGiftMessage)
                            .setMessage("ShoppingBagActivity.java - clickButtonContinueToCheckOut - Continue To checkout")
                            .setHeaderParams(null)
                            .setParams(more)
                            .setVolleyCallback(new VolleyClient.VolleyCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    handleCheckoutResponse(result);
                                }
                                @Override
                                public void onFailure(VolleyError volleyError) {
                                    // A failed save is treated like a failed cart load. It hides
                                    // every cart panel and sets cartLoadFailed, leaving only the
                                    // surrounding layout visible.
                                    if (swipeRefresh.isRefreshing()) {
                                        swipeRefresh.setRefreshing(false);
                                    }

                                    cartLoadFailed = true;
                                    loadingBar.setVisibility(View.GONE);
                                    productScrollView.setVisibility(View.GONE);
                                    couponCard.setVisibility(View.GONE);
                                    voucherCard.setVisibility(View.GONE);
                                    checkoutButtonLayout.setVisibility(View.GONE);
                                }
                            });
                    // Now send the request to the server and receive the desired response
                    VolleyClient volleyClient = VolleyClient.getInstance(appContext);
                    volleyClient.sendRequest(networkModel);
                } else {
                    // If the cart product's stock has been got zero now.
                    if (hasOutOfStock) {
                        // Showing the message to the user.
                        showFailureDialog(CommonMethods.getLocalizedString(getApplicationContext(),
                                R.string.app_text_product_not_desired_quantity));
                    } else if (appGlobals.isLoggedIn()) {
                        // If the user is already logged in, continuing to the checkout.
                        CommonMethods.fetchShippingAddresses(appContext, ShoppingBagActivity.this);


                    } else {
                        // Navigating user to the Login page.
                        Intent loginPageIntent = new Intent(ShoppingBagActivity.this, LoginActivity.class);
                        // A guest is sent to LoginActivity on this path too. Either path leads
                        // there when no one is logged in.
                        startActivity(loginPageIntent);
                    }
                }
            }
        });
    }

    /**
     * This method will show the quantity update panel to the user.
     * <p/>
     * It displays the quantity number of the product that customer wants to update.
     *
     * @param quantityString
     * @param productId
     * @param product_attribute_id
     * @param id_customization_field
     */
    public void showUpdateQuantityPanel(String quantityString, String productId,
                                        String product_attribute_id, String id_customization_field) {
        // Displaying the product quantity in the edit text box.
        updateQuantityInput.setText(quantityString);
        // Storing the product details for to update the quantity.
        selectedProductId = productId;
        // The attribute and customization ids are kept with the product id.
        // buildQuantityUpdateJson sends all three, so a quantity change targets one specific
        // variant and customization.
        productAttributeId = product_attribute_id;
        customizationFieldId = id_customization_field;

        // The panel is made visible before the slide-up animation starts, so the animation plays
        // on a visible view.
        updateQuantityLayout.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        updateQuantityLayout.startAnimation(animation);
        // The duration is set after startAnimation has been called on the loaded animation.
        animation.setDuration(AppConstants.durationLong);
    }

    /**
     * This method receives the successful result from the get cart details API.
     * It displays the received values in their respective views. Such as product list, coupons and vouchers allowed
     * features, subtotal amount panel etc.
     *
     * @param cartDetailsResult - JsonObject string
     * @return - Boolean: Whether the cart has been parsed successfully.
     */
    public boolean parseCartResponse(String cartDetailsResult) {
        // Rebuilds the cart screen from a cart reply. It maps the JSON to Main_Cart with Gson,
        // replaces all item fragments, and sets the totals, gift-wrap, delay-shipping, voucher,
        // checkout-button and guest-checkout state. It returns true only when at least one product
        // was rendered and every step succeeded.
        try {
            // Reset before parsing, so the flag only reflects the products in this reply.
            hasOutOfStock = false;

            cartDetailsResult = cartDetailsResult.replace("&quot;", "\\\"");
            cartDetailsResult = cartDetailsResult.replaceAll("&amp;", "&");
            // creating the root Cart JSON Object.
            JSONObject cartDetailsJsonObject = new JSONObject(cartDetailsResult);
            try
            {
                Gson gson= new Gson();
                // Gson maps the reply onto Main_Cart by field name. A shape mismatch or a missing
                // required array throws into the inner catch, which reports it and falls through
                // to return false.
                Main_Cart cart=gson.fromJson(cartDetailsJsonObject.toString(),Main_Cart.class);

                // Clearing out all the product fragments in the container view.
                clearProductFragments();


                if (cart.getProducts().length > 0 ) {
                    int index=0;
                    for (Products p:cart.getProducts()){
                        // The tag combines product id, attribute id, gift flag and whether there
                        // are customizable items. For example, product 12 with attribute 34, gift
                        // flag "0" and one customizable item gives
                        // "cartProductfragment_12_34_0_1".
                        final String productDetailJsonObjectString
                                = "cartProductfragment_" + p.getProduct_id() + "_"
                                + p.getId_product_attribute() + "_" + p.getIs_gift_product() + "_"
                                + ((p.getCustomizable_items().length > 0) ? "1" : "0");
                        addProductFragment(p, productDetailJsonObjectString);
                        // Only the first product's tag is kept in cartFragmentTag. showTutorial
                        // uses it to find which item fragment to point at.
                        if (index == 0) {
                            cartFragmentTag = productDetailJsonObjectString;
                        }
                        index++;


                        // Checking whether the product is out of stock now.
                        if (!p.getStock()) {
                            // A single product with no stock is enough to set the flag. It stays
                            // true for the rest of this parse.
                            hasOutOfStock = true;
                        }
                    }
                    // Totals are rendered only when there is at least one product. An empty cart
                    // leaves the previous totals fragment in place and lets the caller show the
                    // empty layout.
                    showCartTotals(cart.getTotal(),cart.getVouchers());

                    // The gift-wrap card appears only when available is "1". Any other value hides
                    // it without touching the checkbox.
                    if(cart.getGift_wrapping().getAvailable().equalsIgnoreCase("1")) {
                        giftWrapCard.setVisibility(View.VISIBLE);
                        if(cart.getGift_wrapping().getCost_text()!=null
                                        && !cart.getGift_wrapping().getCost_text().trim().isEmpty()){
                            // The cost text is appended after two spaces to the translated
                            // heading. For example, a translated heading "Gift" and cost "$2.00"
                            // give "Gift  $2.00".
                            giftWrapHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_gift) + "  " + cart.getGift_wrapping().getCost_text().trim());
                        }
                        // When the server says wrapping is applied, the box is checked and the
                        // message field is filled from the reply, or emptied if the reply's
                        // message is blank.
                        if(cart.getGift_wrapping().getApplied().equalsIgnoreCase("1")){
                            giftWrapCheckBox.setChecked(true);
                            if(!cart.getGift_wrapping().getMessage().trim().isEmpty())
                            {
                                giftWrapMessageInput.setText(cart.getGift_wrapping().getMessage().trim());
                            }else{
                                giftWrapMessageInput.setText("");
                            }
                        }else{
                            giftWrapCheckBox.setChecked(false);
                        }
                    }
                    else
                        giftWrapCard.setVisibility(View.GONE);

                    // delay_shipping may be absent from the reply. The null check hides the card
                    // in that case instead of throwing.
                    if(cart.getDelay_shipping() != null && cart.getDelay_shipping().getAvailable().equalsIgnoreCase("1"))
                    {
                        delayShippingCard.setVisibility(View.VISIBLE);

                        if(cart.getDelay_shipping().getApplied().equalsIgnoreCase("1"))
                            delayShippingCheckBox.setChecked(true);
                        else
                            delayShippingCheckBox.setChecked(false);
                    }else{
                        delayShippingCard.setVisibility(View.GONE);
                    }

                    // Vouchers are shown only when voucher_allowed is "1". Otherwise both the
                    // applied-voucher text and the card are cleared.
                    if(cart.getVoucher_allowed().equalsIgnoreCase("1"))
                    {
                        voucherCard.setVisibility(View.VISIBLE);
                        // voucher_html is rendered as HTML through Html.fromHtml. A blank value
                        // leaves the previous text in place.
                        if(cart.getVoucher_html() != null && !cart.getVoucher_html().trim().isEmpty()){
                            appliedVouchersText.setText(
                                    Html.fromHtml(cart.getVoucher_html().trim()));
                        }
                    }else{
                        appliedVouchersText.setText("");
                        voucherCard.setVisibility(View.GONE);
                    }

                    // If minimum purchase amount message is rendered, then disabling the Continue to
                    // checkout button and displaying that message on the button.
                    if (!cart.getMinimum_purchase_message().trim().isEmpty()) {
                        // A non-blank minimum-purchase message takes over the checkout button. It
                        // gets the disabled background, the message as its text, and
                        // setClickable(false).
                        checkoutButton.setBackgroundResource(R.drawable.disable_button_shape);

                        checkoutButton.setText(cart.getMinimum_purchase_message().trim());

                        // The else branch below restores the theme background, the translated
                        // label and clickability once the minimum is met.
                        checkoutButton.setEnabled(false);
                    } else {
                        // Rendering the Continue to checkout text to the button.
                        CommonMethods.applyButtonDrawable(appContext, checkoutButton);

                        checkoutButton.setText(CommonMethods.getLocalizedString(appContext,
                                R.string.app_text_continue_checkout));

                        checkoutButton.setEnabled(true);
                    }

                    // Saving the guest checkout flag in the preferences.
                    if (cart.getGuest_checkout_enabled() != null) {
                        // The guest-checkout flag is stored in preferences on every successful
                        // parse. A missing value is saved as "0".
                        AppPreferences.setGuestCheckoutEnabled(appContext,cart.getGuest_checkout_enabled().trim());
                    } else {
                        AppPreferences.setGuestCheckoutEnabled(appContext,"0");
                    }

                    // The only path that returns true. The product list was non-empty and every
                    // panel update finished without an exception.
                    return true;
                }
                else {
                    return false;
                }


            }catch (Exception ex){
                // Gson, null and view errors are reported through handleException, and the method
                // then returns false.
                CommonMethods.handleException(this, ex);
            }
        } catch (JSONException e) {
            // To catch any un-handled exception
            CommonMethods.handleException(this, e);
        }


        // Reached after either catch. handleCartResponse treats this false like an empty cart and
        // shows the empty layout.
        return false;
    }

    /**
     * This method hides the cart panels and shows the empty cart layout.
     */
    public void showEmptyCart() {
        // Clearing out the cart when empty.
        appGlobals.setCartDetails("");
        // The stored cart details and coupon code are cleared, so the next cart parse starts
        // without a coupon label.
        appGlobals.setCouponCode("");

        productScrollView.setVisibility(View.GONE);
        couponCard.setVisibility(View.GONE);
        voucherCard.setVisibility(View.GONE);
        checkoutButtonLayout.setVisibility(View.GONE);
        // Only the empty-cart layout stays visible. The loading bar is handled by the callers.
        emptyCartLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This method shows a material dialog with the success message.
     * The message string is received as function parameter.
     *
     * @param message - Success Message.
     */
    public void showSuccessDialog(String message) {
        // The font path from preferences is passed with its "fonts/" prefix removed, and the same
        // value is given twice. The dialog uses the translated success title and okay button text.
        new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_success))
                .titleColorRes(R.color.intro_social_color)
                .content(message)
                .contentColorRes(R.color.dark_black)
                .positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay))
                .show();
    }

    /**
     * This method attaches a quantity update panel hiding animation and slides down the panel.
     */
    public void hideUpdatePanel() {
        // The keyboard is hidden before the panel goes away, so focus in the quantity field does
        // not leave the keyboard open.
        hideKeyboard();

        updateQuantityLayout.setVisibility(View.GONE);

        // Visibility is set to GONE before the slide-down animation starts. The animation's
        // duration is then set to AppConstants.durationLong.
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        updateQuantityLayout.startAnimation(animation);
        animation.setDuration(AppConstants.durationLong);
    }

    /**
     * This method shows a material dialog with the failure/error message.
     * The message string is received as function parameter.
     *
     * @param message - Failure/Error Message.
     */
    public void showFailureDialog(String message) {
        // Built like showSuccessDialog but with the translated failure title and different colour
        // resources.
        new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_failure))
                .titleColorRes(R.color.gplus_color_2)
                .content(message)
                .contentColorRes(R.color.dark_black)
                .positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay))
                .positiveColorRes(R.color.gplus_color_3)
                .show();
    }

    /**
     * This method shows the progress dialog while performing any heavy operation.
     */
    public void showProgressDialog() {
        // Each call builds a new dialog and stores it in progressDialog. The field holds only the
        // most recent one, and hideProgressDialog acts on that one.
        progressDialog = new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(appContext, R.string.app_text_wait))
                .content(CommonMethods.getLocalizedString(appContext, R.string.app_text_loading))
                .progress(true, 0)
                .build();

        progressDialog.show();
    }

    /**
     * This method hides/dismiss the progress dialog when the heavy operation is done.
     */
    public void hideProgressDialog() {
        // The null check covers a handler that runs before any progress dialog was created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * This function will display the tutorial screens for the user to understand the current page.
     */
    public void showTutorial() {
        // Builds the tutorial for this screen under AppConstants.screenCodeShoppingCart. Steps are
        // added only for views that exist: the first item's quantity and details views, the coupon
        // and voucher headings, and the checkout button. The configured sequence is then started.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(AppConstants.durationShort);

        uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence sequence = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence(this, AppConstants.screenCodeShoppingCart);
        sequence.setConfig(config);

        // Showing the product fragment tutorial screens.
        CartItemFragment cartItemFragment
                = (CartItemFragment) getSupportFragmentManager().findFragmentByTag(cartFragmentTag);

        // The fragment is found through cartFragmentTag. If the cart was empty or the fragment has
        // not been created yet, the item steps are skipped.
        if (cartItemFragment != null) {
            if (cartItemFragment.quantityView != null) {
                sequence.addSequenceItem(cartItemFragment.quantityView,
                        CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_update_quantity),
                        CommonMethods.getLocalizedString(appContext, R.string.app_text_text_next));
            }

            if (cartItemFragment.detailsView != null) {
                sequence.addSequenceItem(cartItemFragment.detailsView,
                        CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_view_details),
                        CommonMethods.getLocalizedString(appContext, R.string.app_text_text_next));
            }
        }

        if (couponHeadingPanel != null) {
            // The scroll view is moved to the coupon heading's top before its step is added.
            productScrollView.scrollTo(0, couponHeadingPanel.getTop());

            sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                    .setTarget(couponHeadingPanel)
                    .setDismissText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_next))
                    .setContentText(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_apply_voucher))
                    .withRectangleShape(true)
                    .build());
        }

        if (voucherHeadingPanel != null) {
            sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                    .setTarget(voucherHeadingPanel)
                    .setDismissText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_next))
                    .setContentText(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_apply_voucher))
                    .withRectangleShape(true)
                    .build());
        }

        if (checkoutButton != null) {
            sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                    .setTarget(checkoutButton)
                    .setDismissText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay))
                    .setContentText(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_checkout_products))
                    .withRectangleShape(true)
                    .build());
        }

        // Runs last, after every available step has been added.
        sequence.start();
    }

    /**
     * To get call on the device back button press.
     */
    @Override
    public void onBackPressed() {
        // Navigating to the Main Activity if the flag is set and this activity is the task root.
        if (appGlobals.getBottomNavigationStatus() != null && appGlobals.getBottomNavigationStatus().equalsIgnoreCase("1")) {
            // When the navigate-home flag is "1" and this screen is the task root, MainActivity is
            // started with FLAG_ACTIVITY_CLEAR_TOP before this screen finishes. That way the back
            // press lands on the home screen instead of leaving the app.
            if (isTaskRoot()) {
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivityIntent);

                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

        // Updating the menu icons.
        if (optionsMenu != null) {
            // After the back press, the menu icons are refreshed only if the menu has been
            // created.
            CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
        }
    }

    /**
     * Called on creating the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order in this method matters. The theme and content view come first, then the
        // globals, intent extras and view binding. Only after that is the first cart request sent,
        // because the reply handler uses every bound view.
        super.onCreate(savedInstanceState);

        // Setting the activity's language, as the other screens do at this point.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));

        // Setting the activity content to the XML resource.
        setContentView(R.layout.activity_shopping_bag);

        appContext = getApplicationContext();
        // The application object is cast to GlobalClass, so the manifest must register GlobalClass
        // as the application class.
        appGlobals = (GlobalClass)appContext;

        ActionBar actionBar = getActionBar();
        CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(appContext,
                R.string.app_text_bag));

        CommonMethods.applyActionBarColor(appContext, actionBar);

        // To apply user chosen theme color to the activity top main layout which holds the action bar background.
        findViewById(R.id.shopping_bag_activity_top_main_layout)
                .setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorPrimary(appContext)));

        // Extras are read before any request. The out-of-stock flag shows a dialog, a cart id is
        // stored, and an order id switches loading to the re-order route.
        Bundle extras = getIntent().getExtras();

        // Getting the data sent from the other activity.
        if (extras != null) {
            // Displaying the out of stock message if the flag is passed.
            if (extras.containsKey(AppConstants.keyProductOutOfStock)) {
                // Showing the message to the user.
                showFailureDialog(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_out_stock));
            }

            if (extras.containsKey(AppConstants.keyCartId)) {
                // A blank cart id extra is ignored. Only a non-empty value replaces the stored
                // cart id in the globals and preferences.
                if (!extras.getString(AppConstants.keyCartId).trim().isEmpty()) {
                    appGlobals.setSessionData(extras.getString(AppConstants.keyCartId));
                    AppPreferences.saveCartSession(this, appContext, extras.getString(AppConstants.keyCartId));
                }
            }

            if (extras.containsKey(AppConstants.keyOrderId)) {
                if (!extras.getString(AppConstants.keyOrderId).trim().isEmpty()) {
                    // Only a non-empty order id is kept. A blank one leaves pendingCartId empty,
                    // so the normal fetch runs.
                    pendingCartId = extras.getString(AppConstants.keyOrderId);
                }
            }
        }

        productScrollView = (ScrollView)findViewById(R.id.scrollViewProductInfo);

        loadingBar = (ProgressBar)findViewById(R.id.progressBar);
        // The loading bar is shown until a cart reply or failure hides it.
        loadingBar.setVisibility(View.VISIBLE);

        // Initializing the view variables.
        cartItemsContainer = (LinearLayout)findViewById(R.id.linearLayoutAddFragmentCartItems);
        subTotalContainer = (LinearLayout)findViewById(R.id.linearLayoutAddFragmentSubTotal);

        couponPanel = (LinearLayout)findViewById(R.id.linearLayoutEnterCouponPanel);
        couponLabelLayout = (LinearLayout)findViewById(R.id.linearLayoutCouponLabel);
        voucherPanel = (LinearLayout)findViewById(R.id.linearLayoutEnterVoucherPanel);
        voucherLabelLayout = (LinearLayout)findViewById(R.id.linearLayoutVoucherLabel);

        couponHeadingPanel = (LinearLayout)findViewById(R.id.linearLayoutCouponHeadingPanel);
        voucherHeadingPanel = (LinearLayout)findViewById(R.id.linearLayoutVoucherHeadingPanel);
        checkoutButtonLayout = (LinearLayout)findViewById(R.id.linearLayoutContinueToCheckOutButton);
        emptyCartLayout = (LinearLayout)findViewById(R.id.linearLayoutEmptyShoppingCart);
        updateQuantityLayout = (RelativeLayout)findViewById(R.id.relativeLayoutUpdateQuantity);
        couponCard = (FrameLayout)findViewById(R.id.cardViewApplyCoupon);
        voucherCard = (FrameLayout)findViewById(R.id.cardViewApplyVoucher);
        giftWrapCard = (FrameLayout)findViewById(R.id.cardViewGiftWrap);
        delayShippingCard = (FrameLayout)findViewById(R.id.cardViewDelayShipping);

        giftWrapCheckBox = (CheckBox)findViewById(R.id.checkBoxGiftWrap);
        delayShippingCheckBox = (CheckBox)findViewById(R.id.checkBoxDelayShipping);

        checkoutButton = (Button)findViewById(R.id.buttonContinueToCheckOut);
        applyCouponButton = (Button)findViewById(R.id.buttonApplyCoupon);
        removeCouponButton = (Button)findViewById(R.id.buttonRemoveCoupon);
        applyVoucherButton = (Button)findViewById(R.id.buttonApplyVoucher);
        updateQuantityButton = (Button)findViewById(R.id.buttonUpdateQuantity);
        continueShoppingButton = (Button)findViewById(R.id.buttonContinueShopping);

        appliedCouponsText = (TextView)findViewById(R.id.txtViewAppliedCoupons);
        appliedVouchersText = (TextView)findViewById(R.id.txtViewAppliedVouchers);
        applyCouponHeading = (TextView)findViewById(R.id.textViewApplyCouponHeading);
        applyVoucherHeading = (TextView)findViewById(R.id.textViewApplyVoucherHeading);
        giftWrapHeading = (TextView)findViewById(R.id.textViewGiftWrapHeading);
        delayShippingHeading = (TextView)findViewById(R.id.textViewDelayShippingHeading);

        emptyCartText = (TextView)findViewById(R.id.textViewEmptyShoppingCart);
        updateQuantityHeading = (TextView)findViewById(R.id.textViewUpdateQuantity);
        addMoreToPlaceOrderText = (TextView)findViewById(R.id.textViewAddMoreToPlaceOrder);
        couponCodeInput = (EditText)findViewById(R.id.editTextCouponCode);
        voucherCodeInput = (EditText)findViewById(R.id.editTextVoucherCode);
        updateQuantityInput = (EditText)findViewById(R.id.editTextUpdateQuantity);
        giftWrapMessageInput = (EditText)findViewById(R.id.editTextGiftWrap);
        couponToggleButton = (ImageButton)findViewById(R.id.imageButtonCouponViewLessMore);
        voucherToggleButton = (ImageButton)findViewById(R.id.imageButtonVoucherViewLessMore);
        goToHomeButton = (Button)findViewById(R.id.buttonGoToHomePage);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        // The activity is registered as the refresh listener, so each pull-down calls onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.YELLOW, Color.RED, Color.BLUE, Color.MAGENTA);
        // The trigger distance is 20, so a short pull starts a refresh.
        swipeRefresh.setDistanceToTriggerSync(20);// in dips
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.LTGRAY);

        // Applying the user chosen theme color.
        CommonMethods.applyButtonDrawable(appContext, checkoutButton);

        goToHomeButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));

        checkoutButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));

        // Applying of click effect on the buttons.
        CommonMethods.animateView(checkoutButton);
        CommonMethods.animateView(applyCouponButton);
        CommonMethods.animateView(removeCouponButton);
        CommonMethods.animateView(applyVoucherButton);
        CommonMethods.animateView(updateQuantityButton);
        CommonMethods.animateView(continueShoppingButton);

        // Applying of custom fonts on the headings.
        styleHeadingViews();

        // Initializing the bottom navigation view.
        CommonMethods.inflateBottomNavigation(this, (ViewGroup)findViewById(R.id.bottom_navigation_view_shopping_bag_activity), "Cart");

        // Adjusting the layout above the bottom navigation view.
        CommonMethods.applyBottomPadding(this, R.id.bottom_navigation_view_shopping_bag_activity,
                new int[]{R.id.relativeLayoutAboveBottomNavigationViewContainer});

        /**** Hard-coded strings translations ****/
        applyVoucherHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply_voucher));
        voucherCodeInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_entry_voucher_code));
        applyVoucherButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply));
        giftWrapMessageInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_entry_message));
        delayShippingHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_available_first));
        updateQuantityHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_update_quantity));
        updateQuantityInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_enter_quantity));
        updateQuantityButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply));
        emptyCartText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_empty_cart));
        goToHomeButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_goto_home));
        continueShoppingButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_continue_shopping));
        checkoutButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_continue_checkout));
        addMoreToPlaceOrderText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_add_more_in_cart));
        applyCouponHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply_coupon));
        applyCouponButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply));
        /**** END of Hard-coded strings translations ****/

        AppPreferences.setCartIconFlag(appContext, false);

        // The refresh-cart flag is cleared because this screen is about to load the cart itself.
        appGlobals.setRefreshCart(false);

        // Clearing the session data if the customer is not logged in.
        if (!appGlobals.isLoggedIn()) {
            // Guests get an empty session_data, so their cart requests carry no logged-in session.
            appGlobals.setSessionData("");
        }

        // Making all the panels gone externally before the content initialization begun.
        couponCard.setVisibility(View.GONE);
        voucherCard.setVisibility(View.GONE);
        productScrollView.setVisibility(View.GONE);
        // All cart panels start hidden so nothing partial is visible while loading. A non-empty
        // pendingCartId then loads through loadReorderDetails, and otherwise fetchCartDetails
        // runs.
        checkoutButtonLayout.setVisibility(View.GONE);

        // Building the full cart details URL.
        fetchUrl = AppPreferences.getViewStoreUrl(appContext) + fetchUrl + CommonMethods.getStaticConfigValue(appContext);



        // If an order ID has been passed, the cart is loaded through the re-order API.
        if (!pendingCartId.trim().isEmpty()) {
            // Fetching the cart details.
            loadReorderDetails(pendingCartId);
        } else {
            // Fetching the cart details.
            fetchCartDetails();
        }
    }

    /**
     * This method will create the options menu for the selected page.
     *
     * @param menu - Menu
     * @return - Boolean: whether the menu creation has been executed?.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Storing the created options menu instance in a variable.
        optionsMenu = menu;

        // Returns true so the menu is kept. Nothing is inflated here, and the instance is saved
        // for the icon updates.
        return true;
    }

    /**
     * This method will be called on triggering any menu item from the created action bar menu.
     *
     * @return - Boolean: whether the trigger has been done?.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handling click event to the action bar home (Activity Logo or Back button)
        if (cartLoadFailed && id == android.R.id.home) {
            // Updating the menu icons.
            if (optionsMenu != null) {
                // The home arrow is handled only once cartLoadFailed is true, which any finished
                // cart request sets. Before that, the tap falls through to the superclass.
                CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
            }

            // Calling on back button pressed.
            this.onBackPressed();

            // Returning true marks the home tap as consumed after delegating to onBackPressed, so
            // the navigate-home rules apply to it too.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This method will get call on swiping the layout from top to bottom.
     * Then it refreshes the cart details.
     */
    @Override
    public void onRefresh() {
        // Posting a delay and displaying the refresh view.
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the pull. The spinner is forced on, and the success or failure
                // callback of fetchCartDetails turns it off.
                swipeRefresh.setRefreshing(true);

                // Refreshing the cart contents.
                fetchCartDetails();
            }
        }, 500);
    }

    /**
     * This method will get call when the activity has been resumed from the other activity.
     * (when the previous activity is closed)
     */
    @Override
    protected void onResume() {
        // The theme is applied again on every resume, so a theme changed on another screen shows
        // here when the user returns.
        super.onResume();

        // Setting the activity's language, as the other screens do at this point.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }

    /**
     * This method will get call when the activity has been started by the user.
     */
    @Override
    public void onStart() {
        // Only calls the superclass. The cart is not reloaded on start, so a return to this screen
        // shows the previously loaded cart until the user refreshes.
        super.onStart();
    }
}
