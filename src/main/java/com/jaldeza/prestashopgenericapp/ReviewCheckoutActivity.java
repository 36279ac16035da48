/*
 * Drives the review step of checkout. onCreate reads the optional address id, labels the views,
 * hides the content and calls loadCheckoutDetails. loadCheckoutDetails and loadTotalDetails each
 * build a parameter map and go through sendCheckoutRequest, whose success callback hands the body
 * to handleCheckoutResponse. That method checks install_module and status, stores the address id,
 * order total and currency symbol in fields, re-renders the address fragment, carrier rows and
 * totals fragment, and then reveals the scroll view and button. openPaymentMethods forwards those
 * stored fields, so it relies on a reply having succeeded first.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CheckoutOptionAdapter;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.ShopItem;
import com.jaldeza.prestashopgenericapp.customs.GdprView;
import com.jaldeza.prestashopgenericapp.fragments.CartTotalAmountFragment;
import com.jaldeza.prestashopgenericapp.fragments.ShippingAddressFragment;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.cart.Total;
import com.jaldeza.prestashopgenericapp.models.cart.Vouchers;
import com.jaldeza.prestashopgenericapp.models.shipping_address.Shipping_address;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checkout step "review": delivery address, shipping methods, totals and an order comment.
 * Opened with AppConstants.keyShippingAddressId (address list, address form) or without extras
 * (customer with a default address; the store then uses that one). appCheckout loads the review;
 * choosing a shipping method in CheckoutOptionAdapter stores its code in GlobalClass
 * (setShippingMethodCode) and calls loadTotalDetails, which posts it with
 * appSetShippingMethod; both replies have the same shape and re-render the screen:
 * id_shipping_address, shipping_address {Shipping_address}, shipping_methods [{name, code, price,
 * delay_text, selected}], total [Total], vouchers [Vouchers], order_total, currency_symbol.
 * "Proceed to payment" (GDPR consent of the checkout page first) opens PaymentMethodsActivity.
 */
public class ReviewCheckoutActivity extends FragmentActivity {

    private Context appContext;
    private GlobalClass appGlobals;
    ProgressBar progressBar;
    ScrollView reviewScrollView;
    LinearLayout shippingAddressContainer, shippingMethodsContainer, subTotalContainer, proceedButtonLayout;
    TextView shippingAddressHeading, shippingMethodHeading, emptyShippingMethodView;
    EditText orderCommentInput;
    Button proceedButton;
    private GdprView gdprView;

    /**
     * Holds the passed id until a successful reply overwrites it with the store's id; both
     * requests send its current value as id_shipping_address.
     */
    String shippingAddressId = "";
    /**
     * Filled only from a successful reply and forwarded to PaymentMethodsActivity; the proceed
     * button stays hidden until then.
     */
    String orderTotal = "";
    String currencySymbol = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_checkout);
        appContext = getApplicationContext();
        appGlobals = (GlobalClass) appContext;

        Bundle extras = getIntent().getExtras();
        // The null check keeps the field at its default when the key is present with a null value,
        // because the field is later put straight into the request params.
        if (extras != null && extras.containsKey(AppConstants.keyShippingAddressId)
                && extras.getString(AppConstants.keyShippingAddressId) != null) {
            shippingAddressId = extras.getString(AppConstants.keyShippingAddressId);
        }

        ActionBar actionBar = getActionBar();
        CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(appContext, R.string.app_text_review_checkout));
        CommonMethods.applyActionBarColor(appContext, actionBar);

        // Stored colors lack the leading "#", which is added here; Color.parseColor throws
        // IllegalArgumentException if the stored value is not a valid hex color.
        findViewById(R.id.review_checkout_activity_top_main_layout)
                .setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(appContext)));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        reviewScrollView = (ScrollView) findViewById(R.id.scrollViewReviewCheckout);
        shippingAddressContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentShippingAddress);
        shippingMethodsContainer = (LinearLayout) findViewById(R.id.linearLayoutShippingMethods);
        subTotalContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSubTotal);
        proceedButtonLayout = (LinearLayout) findViewById(R.id.linearLayoutProceedToPaymentButton);
        shippingAddressHeading = (TextView) findViewById(R.id.textViewShippingAddressHeading);
        shippingMethodHeading = (TextView) findViewById(R.id.textViewShippingMethodHeading);
        emptyShippingMethodView = (TextView) findViewById(R.id.textViewEmptyShippingMethod);
        orderCommentInput = (EditText) findViewById(R.id.editTextOrderComment);
        proceedButton = (Button) findViewById(R.id.buttonProceedToPayment);

        shippingAddressHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_shipping_address));
        shippingMethodHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_shipping_method));
        emptyShippingMethodView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_shipping_method));
        orderCommentInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_order_comment));
        proceedButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_proceed_to_payment));
        CommonMethods.applyViewBackgroundResource(appContext, proceedButton);
        proceedButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gdprView is assigned further down in onCreate, but a click can only arrive after
                // onCreate returns, so the field is set by then.
                if (CommonMethods.isGdprAccepted(ReviewCheckoutActivity.this, gdprView)) {
                    openPaymentMethods();
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_gdpr_please_select_terms_and_conditions), Toast.LENGTH_LONG).show();
                }
            }
        });

        gdprView = (GdprView) findViewById(R.id.gdprView);
        CommonMethods.setupGdprView(this, gdprView, AppConstants.PageType.CHECKOUT_PAGE);

        // Content and the proceed button stay hidden until handleCheckoutResponse succeeds, so the
        // payment step cannot start without totals.
        reviewScrollView.setVisibility(View.GONE);
        proceedButtonLayout.setVisibility(View.GONE);
        loadCheckoutDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCheckoutDetails() {
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_data", appGlobals.getSessionData());
        params.put("id_shipping_address", shippingAddressId);
        params.put("user_type", "registered");

        sendCheckoutRequest(AppConstants.routeCheckout, params,
                "ReviewCheckoutActivity.java - loadCheckoutDetails - Get the checkout details");
    }

    /**
     * Posts the shipping method chosen in CheckoutOptionAdapter and re-renders the totals from
     * the reply. An empty code means the one the adapter stored in GlobalClass.
     *
     * @param shippingMethodCode - carrier code, or "" for the stored choice
     */
    public void loadTotalDetails(String shippingMethodCode) {
        // Falls back to the code held in GlobalClass. showShippingMethods sets that code from the
        // store's selected row, and the adapter overwrites it when the user picks a row.
        if (shippingMethodCode.isEmpty()) {
            shippingMethodCode = appGlobals.getShippingMethodCode();
        }
        // The spinner stays up until the reply arrives; on failure only the spinner is hidden and
        // the previous content remains.
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_data", appGlobals.getSessionData());
        params.put("id_shipping_address", shippingAddressId);
        params.put("shipping_method", shippingMethodCode);
        params.put("user_type", "registered");

        sendCheckoutRequest(AppConstants.routeSetShippingMethod, params,
                "ReviewCheckoutActivity.java - loadTotalDetails - Set the shipping method");
    }

    /**
     * Both requests share this helper, so their replies go through one parser; a network failure
     * only hides the spinner.
     */
    private void sendCheckoutRequest(String route, HashMap<String, String> params, String logMessage) {
        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(route)
                .setMessage(logMessage)
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleCheckoutResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    private void handleCheckoutResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject responseJson = new JSONObject(response);
            // getString throws JSONException when a key is missing, and the catch below passes it
            // to handleException; so every reply must carry install_module, status and message,
            // even on success.
            String isInstalled = responseJson.getString("install_module");
            // A non-blank install_module text is shown as a warning and the rest of the reply is
            // ignored, so on the first load the screen stays hidden.
            if (!isInstalled.trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.trim());
                return;
            }
            String status = responseJson.getString("status");
            String message = responseJson.getString("message");
            // Any status other than "success" (case ignored) shows message in a failure dialog and
            // leaves the screen as it was: hidden on first load, or the previous render after a
            // method change.
            if (!status.equalsIgnoreCase("success")) {
                CommonMethods.showFailureDialog(this, appContext, message);
                return;
            }

            Gson gson = new Gson();
            // Replaces the address id with the store's value, so later requests and the payment
            // screen use the address the store chose, even when none was passed in.
            shippingAddressId = responseJson.getString("id_shipping_address");
            orderTotal = responseJson.getString("order_total");
            currencySymbol = responseJson.getString("currency_symbol");

            // Gson maps the JSON object onto Shipping_address by field name, and the fragment
            // replaces any earlier one, so re-renders do not stack fragments.
            showShippingAddress(gson.fromJson(responseJson.getJSONObject("shipping_address").toString(), Shipping_address.class));
            showShippingMethods(responseJson.getJSONArray("shipping_methods"));
            showTotals(gson.fromJson(responseJson.getJSONArray("total").toString(), Total[].class),
                    gson.fromJson(responseJson.getJSONArray("vouchers").toString(), Vouchers[].class));

            // Reached only when every parse step above succeeded.
            reviewScrollView.setVisibility(View.VISIBLE);
            proceedButtonLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    private void showShippingAddress(Shipping_address address) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment shippingAddressFragment = new ShippingAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragmentActivity", "Review Checkout");
        bundle.putSerializable("shippingAddress", address);
        shippingAddressFragment.setArguments(bundle);
        // Replacing in the container's id swaps out the fragment from the previous reply.
        fragmentTransaction.replace(shippingAddressContainer.getId(), shippingAddressFragment, "reviewShippingAddress");
        fragmentTransaction.commit();
    }

    /**
     * One radio row per carrier through CheckoutOptionAdapter, which shows the item's id, name and
     * description in that order and stores the image URL field as the chosen code; so a row is
     * carrier name, price, delay text, with the code in the image URL field.
     */
    private void showShippingMethods(JSONArray shippingMethods) throws Exception {
        ArrayList<ShopItem> items = new ArrayList<ShopItem>();
        for (int i = 0; i < shippingMethods.length(); i++) {
            JSONObject method = shippingMethods.getJSONObject(i);
            ShopItem item = new ShopItem();
            // Example: {"name":"Courier","price":"5.00","delay_text":"2
            // days","code":"7","selected":"1"} becomes id "Courier", name "5.00", description "2
            // days", image URL "7" and selected true, and "7" is stored in GlobalClass.
            item.setId(method.getString("name"));
            item.setName(method.getString("price"));
            // optString gives "" when delay_text or selected is absent, whereas a missing name,
            // price or code throws and aborts the whole render.
            item.setDescription(method.optString("delay_text"));
            item.setImageUrl(method.getString("code"));
            // Only the text "1" counts as selected; a numeric 1 also passes because optString
            // converts it, but "true" does not.
            item.setSelected(method.optString("selected").equals("1"));
            // If several rows are marked selected, the last one's code is stored; if none is,
            // GlobalClass keeps its earlier code.
            if (item.isSelected()) {
                // The store's current choice is what PaymentMethodsActivity sends as the
                // shipping method code.
                appGlobals.setShippingMethodCode(item.getImageUrl());
            }
            items.add(item);
        }

        // Clears the rows of an earlier reply so a shipping-method change does not duplicate the
        // list.
        shippingMethodsContainer.removeAllViews();
        CheckoutOptionAdapter adapter = new CheckoutOptionAdapter(this, R.layout.list_checkout_radiobutton_row, items);
        // The adapter is used only to build rows, each with no recycled view; the rows go straight
        // into the LinearLayout.
        for (int i = 0; i < adapter.getCount(); i++) {
            shippingMethodsContainer.addView(adapter.getView(i, null, shippingMethodsContainer));
        }
        // An empty array shows the "no shipping method" text, while the proceed button is still
        // revealed.
        emptyShippingMethodView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showTotals(Total[] totals, Vouchers[] vouchers) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment cartTotalAmountFragment = new CartTotalAmountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activityNameForClickEvent", "com.jaldeza.prestashopgenericapp.ReviewCheckoutActivity");
        // Despite the key names, the values are an ArrayList of Total and the Vouchers array
        // itself, and the fragment has to read them back as those types.
        bundle.putSerializable("attributesHashMap", new ArrayList<Total>(Arrays.asList(totals)));
        bundle.putSerializable("discountsHashMap", vouchers);
        cartTotalAmountFragment.setArguments(bundle);
        fragmentTransaction.replace(subTotalContainer.getId(), cartTotalAmountFragment, "cartTotalAmountFragment");
        fragmentTransaction.commit();
    }

    private void openPaymentMethods() {
        Intent paymentMethods = new Intent(appContext, PaymentMethodsActivity.class);
        Bundle bundle = new Bundle();
        // Every value comes from the last successful reply, except the session data (sent under
        // the cart id key) and the comment, which is read at click time.
        bundle.putString(AppConstants.keyShippingAddressId, shippingAddressId);
        bundle.putString(AppConstants.ORDER_TOTAL, orderTotal);
        bundle.putString(AppConstants.keyCartId, appGlobals.getSessionData());
        bundle.putString(AppConstants.CURRENCY_SYMBOL, currencySymbol);
        // Trimming leading and trailing whitespace sends a blank comment as "".
        bundle.putString(AppConstants.keyOrderMessage, orderCommentInput.getText().toString().trim());
        paymentMethods.putExtras(bundle);
        startActivity(paymentMethods);
    }
}
