/*
 * Shows the checkout screen where a customer picks a payment method, then sends the order on to
 * the screen that handles that method. onCreate reads the address, total, order id, currency
 * symbol and comment from the launching intent, then loadPaymentMethods posts the session data and
 * handlePaymentMethodsResponse fills the list. The Make Payment click reads the checked row's code
 * and goes one of three ways: PayPal goes to PaypalPaymentActivity, COD is confirmed with the
 * server here through confirmPayment, and any other code goes to MakePaymentActivity. A failed
 * load or an empty list skips the choice and opens MakePaymentActivity at once.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.GdprView;
import com.jaldeza.prestashopgenericapp.customs.PaymentMethodAdapter;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.Payment.Main_Payment_methods;
import com.jaldeza.prestashopgenericapp.models.Payment.Payment_methods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodsActivity extends Activity
{
    public ListView listView;
    LinearLayout parentLayout, emptyLayout, makePaymentLayout;
    TextView paymentTitleView, emptyMessageView;
    Button makePaymentButton;
    ProgressBar progressBar;
    Context context;
    MaterialDialog progressDialog;
    GlobalClass globalApp;
    /**
     * Stays null unless the ORDER_TOTAL extra is present; it is forwarded as is and later has the
     * currency symbol stripped for the confirmation amount.
     */
    String totalAmount;
    String sessionOrderId = "";
    String currencySymbol = "";
    String addressId = "";
    /**
     * Filled by the click handler from the checked row's hidden text; buildPaymentJson and
     * buildConfirmationJson both read it, so it must be set before either runs.
     */
    String paymentMethodCode = "";
    String paymentMethodName = "";
    String orderComment = "";
    /**
     * Holds the server list after the PayPal currency filter; the click handler indexes it with
     * the position of the checked row to read that method's configuration.
     */
    List<Payment_methods> paymentMethods = new ArrayList<>();
    private GdprView gdprView;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the inflated layout and the translated
        // strings use the stored language code.
        CommonMethods.setAppLocale(PaymentMethodsActivity.this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_payment_methods);
        context = getApplicationContext();
        globalApp = (GlobalClass) context;

        ActionBar ab = getActionBar();
        CommonMethods.setupActionBarTitle(ab, PaymentMethodsActivity.this);
        CommonMethods.applyActionBarColor(context, ab);
        CommonMethods.setupActionBarWithTitle(ab, PaymentMethodsActivity.this, CommonMethods.getLocalizedString(context, R.string.app_text_payment_methods));

        View paymentLayout = findViewById(R.id.payment_methods_activity_top_main_layout);
        paymentLayout.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));

        ViewGroup bottomNavigationView = (ViewGroup) findViewById(R.id.bottom_navigation_view_payment_methods_activity);
        CommonMethods.inflateBottomNavigation(PaymentMethodsActivity.this, bottomNavigationView, "Others");
        // Passes the make-payment button container so the bottom navigation setup can place it
        // relative to that bar.
        CommonMethods.applyBottomPadding(PaymentMethodsActivity.this, R.id.bottom_navigation_view_payment_methods_activity, new int[]{R.id.linearLayoutMakePaymentButton});

        // Each extra is read only if present, so a missing key keeps the field's default: an empty
        // string, or null for totalAmount.
        Bundle b = this.getIntent().getExtras();
        if (b != null)
        {
            if(b.containsKey(AppConstants.keyShippingAddressId))
            {
                addressId = b.getString(AppConstants.keyShippingAddressId);
            }

            if(b.containsKey(AppConstants.ORDER_TOTAL))
            {
                totalAmount = b.getString(AppConstants.ORDER_TOTAL);
            }
            if(b.containsKey(AppConstants.keyCartId))
            {
                sessionOrderId = b.getString(AppConstants.keyCartId);
            }
            if(b.containsKey(AppConstants.CURRENCY_SYMBOL))
            {
                currencySymbol = b.getString(AppConstants.CURRENCY_SYMBOL);
            }
            if(b.containsKey(AppConstants.keyOrderMessage))
            {
                orderComment = b.getString(AppConstants.keyOrderMessage);
            }
        }
        // With no network the views below are never looked up and no request is sent, so
        // parentLayout, listView and the other view fields stay null for the life of this screen.
        if(!CommonMethods.isNetworkConnected(context))
        {
            CommonMethods.openNoInternet(PaymentMethodsActivity.this);
        }
        else
        {
            parentLayout = findViewById(R.id.linearLayoutParentView);
            emptyLayout = findViewById(R.id.linearLayoutEmptyPaymentMethod);
            makePaymentLayout = findViewById(R.id.linearLayoutMakePaymentButton);
            paymentTitleView = findViewById(R.id.textViewPaymentMethod);
            emptyMessageView = findViewById(R.id.textViewEmptyPaymentMethod);
            listView = findViewById(R.id.listView);
            makePaymentButton = findViewById(R.id.buttonMakePayment);
            progressBar = findViewById(R.id.progressBar);
            makePaymentButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_make_payment));
            paymentTitleView.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_choose_payment_method));
            emptyMessageView.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_no_payment_method));
            CommonMethods.styleButton(makePaymentButton);
            CommonMethods.styleTextViewAlt(context, emptyMessageView);
            CommonMethods.applyButtonDrawable(context, (View) makePaymentButton);
            makePaymentButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(context)));
            // The click listener is attached before the list loads; until the response fills
            // paymentMethods, a tap finds the list empty and does nothing.
            setupMakePaymentClick();
            loadPaymentMethods();

            gdprView = findViewById(R.id.gdprView);
            CommonMethods.setupGdprView(this, gdprView, AppConstants.PageType.PAYMENT_PAGE);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The dialog is dismissed so it is not left attached to the window of an activity that is
        // pausing or going away.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        // Re-applied on resume so a language change made on another screen takes effect when the
        // user returns here.
        CommonMethods.setAppLocale(PaymentMethodsActivity.this, AppPreferences.getLanguageCode(getApplicationContext()));
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean returnValue = true;
        switch (item.getItemId())
        {
            // The action bar's up arrow closes this screen, and returning true marks the item as
            // handled.
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Any missing key, parse error or other exception ends in the catch block, which only shows
     * the empty-message layout.
     */
    private void handlePaymentMethodsResponse(String response)
    {
        try
        {
            JSONObject obj = new JSONObject(response);
            String installModuleValue = obj.getString("install_module");
            // A non-empty install_module value takes priority over status; the message is shown
            // and the list is not filled.
            if(!installModuleValue.toString().trim().isEmpty())
            {
                CommonMethods.showWarningDialog(PaymentMethodsActivity.this, installModuleValue.toString().trim());
            }
            else
            {
                String statusValue = obj.getString("status");
                if (statusValue.equalsIgnoreCase("success"))
                {
                    Gson gson = new Gson();
                    // The full response is mapped a second time with Gson into the typed model, to
                    // read the payment_methods array.
                    Main_Payment_methods mainAddCart = gson.fromJson(response.toString(), Main_Payment_methods.class);
                    Payment_methods[] cartList = mainAddCart.getPayment_methods();
                    paymentMethods.addAll(Arrays.asList(cartList));
                    if(paymentMethods.size() > 0)
                    {
                        // PayPal is dropped when the store currency is not one of the supported ones
                        for (Payment_methods paymentMethod : paymentMethods)
                        {
                            // Example: with a stored currency code that is not in
                            // AppConstants.currencyCodes, the first entry whose code is "paypal"
                            // in any case is removed. The break right after the removal ends the
                            // loop, so the list is never iterated again after being changed.
                            if(paymentMethod.getPayment_method_code().equalsIgnoreCase("paypal") &&
                                    !Arrays.asList(AppConstants.currencyCodes).contains(AppPreferences.getCurrencyCode(getApplicationContext())))
                            {
                                paymentMethods.remove(paymentMethod);
                                break;
                            }
                        }
                    }
                    else
                    {
                        openMakePaymentActivity();
                        return;
                    }

                    if (paymentMethods.size() > 0)
                    {
                        PaymentMethodAdapter adapter = new PaymentMethodAdapter(context, R.layout.list_checkout_radiobutton_row, paymentMethods);
                        listView.setAdapter(adapter);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        openMakePaymentActivity();
                        return;
                    }
                    PaymentMethodAdapter adapter = new PaymentMethodAdapter(context, R.layout.list_checkout_radiobutton_row, paymentMethods);
                    listView.setAdapter(adapter);
                    emptyLayout.setVisibility(View.GONE);
                }
                else
                {
                    // Any status other than success
                    openMakePaymentActivity();
                }
            }
        }
        catch (Exception e)
        {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleConfirmationResponse(String response)
    {
        try
        {
            JSONObject obj = new JSONObject(response);
            // getString throws if a key is missing, so a response without install_module, status
            // or message lands in the catch block, which closes the screen.
            String installModuleValue = obj.getString("install_module");
            if(!installModuleValue.toString().trim().isEmpty())
            {
                CommonMethods.showWarningDialog(PaymentMethodsActivity.this, installModuleValue.toString().trim());
            }
            else
            {
                String statusValue = obj.getString("status");
                obj.getString("message");
                // Only "success" places the order; "failure" and any other status close this
                // screen and show the same generic error.
                if(statusValue.equalsIgnoreCase("success"))
                {
                    showOrderPlaced();
                }
                else if(statusValue.equalsIgnoreCase("failure"))
                {
                    finish();
                    Toast.makeText(context, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    finish();
                    Toast.makeText(context, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e)
        {
            finish();
            CommonMethods.handleException(PaymentMethodsActivity.this, e);
        }
    }
    // Function to load from URL for Payment Methods

    private void loadPaymentMethods()
    {
        // The progress dialog stays up until either callback hides it.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the session data is posted; the server works out the available methods from it.
        params.put("session_data", globalApp.getSessionData());
        NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(PaymentMethodsActivity.this).setContext
                (getApplicationContext()).setURL(AppConstants.PAYMENT_METHODS_URL).setMessage("ShoppingBagActivity.java - showShoppingCartDetails - Fetching product details").
                setHeaderParams(null).setParams(params).setVolleyCallback(
                new VolleyClient.VolleyCallback()
                {
                    @Override
                    public void onSuccess (String response)
                    {
                        hideProgressDialog();
                        handlePaymentMethodsResponse(response);
                    }

                    @Override
                    public void onFailure (VolleyError result)
                    {
                        hideProgressDialog();
                        // A failed request skips the choice entirely and hands over to
                        // MakePaymentActivity, which also finishes this screen.
                        openMakePaymentActivity();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
        VolleyClient.getInstance(context).sendRequest(networkModel);
    }
    // Function to create JSON for Payment Method

    private String buildPaymentJson()
    {
        // The same addressId is sent as both shipping and billing address, and the user type is
        // always "registered".
        JSONObject orderObj = new JSONObject();
        String orderJson = "";
        try
        {
            orderObj.put("email", CommonMethods.getUserEmail(context));
            orderObj.put("user_type", "registered");
            orderObj.put("cart_data", globalApp.getSessionData());
            orderObj.put("coupon", globalApp.getCouponCode());
            orderObj.put("voucher", globalApp.getVoucher());
            orderObj.put("shipping_address_id", addressId);
            orderObj.put("billing_address_id", addressId);
            orderObj.put("shipping_method_code", globalApp.getShippingMethodCode());
            orderObj.put("payment_method_code", paymentMethodCode);
            orderJson = orderObj.toString();
        }
        catch (JSONException e)
        {
            // On a JSON error the method returns an empty string instead of an order object, so
            // callers forward "" as ORDER_DATA.
            Toast.makeText(context, "Shipping Address JSON Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return orderJson;
    }

    private String buildProductsJson()
    {
        // Each map entry is product id to shipping id. Example: {"12":"3"} becomes
        // [{"product_id":"12","shipping_id":"3"}].
        HashMap<String, String> products = globalApp.getProductShippings();
        JSONArray productsArray = new JSONArray();
        JSONArray emptyArray = new JSONArray();
        if (products != null && products.size() >= 0)
        {
            for (Map.Entry<String, String> product : products.entrySet())
            {
                JSONObject json = new JSONObject();
                try
                {
                    json.put("product_id", product.getKey());
                    json.put("shipping_id", product.getValue());
                    productsArray.put(json);
                }
                catch (JSONException e)
                {
                    // A failure on any one entry drops the whole array and returns "[]" rather
                    // than a partial list.
                    return emptyArray.toString();
                }
            }
            return productsArray.toString();
        }
        else
        {
            // A null map also yields "[]", so the extra passed on is always a JSON array string.
            return emptyArray.toString();
        }
    }

    private void setupMakePaymentClick()
    {
        makePaymentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing happens until the GDPR terms are accepted; otherwise a long toast asks
                // for them.
                if(CommonMethods.isGdprAccepted(PaymentMethodsActivity.this, gdprView))
                {
                    if (paymentMethods.size() != 0)
                    {
                        int radioPosition = -1;
                        boolean isPaymentMethodSelected = false;
                        if (listView.getChildCount() > 0)
                        {
                            // Only the rows currently shown are scanned; the first checked radio
                            // button wins, and its hidden textBoxValue holds the method code.
                            for (int i = 0; i < listView.getChildCount(); i++)
                            {
                                RadioButton rb = (RadioButton) listView.getChildAt(i).findViewById(R.id.radioButton);
                                if (rb.isChecked())
                                {
                                    TextView tv = (TextView) listView.getChildAt(i).findViewById(R.id.textBoxValue);
                                    paymentMethodCode = tv.getText().toString();
                                    radioPosition = listView.getFirstVisiblePosition() + i;
                                    isPaymentMethodSelected = true;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_no_payment_currently), Toast.LENGTH_SHORT).show();
                        }

                        // PayPal also receives the client id and mode from the chosen method's
                        // configuration, which the other branches do not send.
                        if (isPaymentMethodSelected && (paymentMethodCode.equalsIgnoreCase("PP") || paymentMethodCode.equalsIgnoreCase("payPal")))
                        {
                            Intent intent = new Intent(context, PaypalPaymentActivity.class);
                            Bundle b = new Bundle();
                            b.putString(AppConstants.ORDER_TOTAL, totalAmount);
                            b.putString(AppConstants.keyCartId, sessionOrderId);
                            b.putString(AppConstants.CURRENCY_SYMBOL, currencySymbol);
                            b.putString(AppConstants.PAYMENT_CLIENT_ID, paymentMethods.get(radioPosition).getConfigurations().getClient_id());
                            b.putString(AppConstants.PAYMENT_METHOD_MODE, paymentMethods.get(radioPosition).getConfigurations().getPayment_method_mode());
                            b.putString(AppConstants.ORDER_DATA, buildPaymentJson());
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else
                            if (isPaymentMethodSelected && (paymentMethodCode.equalsIgnoreCase("COD") || paymentMethodCode.equalsIgnoreCase("COD")))
                        {
                            // Cash on delivery needs no payment screen, so the order is confirmed
                            // with the server directly from here.
                            confirmPayment();
                        }
                        else
                            if(isPaymentMethodSelected)
                        {
                            // Other methods go to MakePaymentActivity with the client id and the
                            // order comment; unlike the PayPal branch, no payment mode is passed.
                            Intent intent = new Intent(context, MakePaymentActivity.class);
                            Bundle b = new Bundle();
                            b.putString(AppConstants.ORDER_TOTAL, totalAmount);
                            b.putString(AppConstants.keyCartId, sessionOrderId);
                            b.putString(AppConstants.CURRENCY_SYMBOL, currencySymbol);
                            b.putString(AppConstants.PAYMENT_CLIENT_ID, paymentMethods.get(radioPosition).getConfigurations().getClient_id());
                            b.putString(AppConstants.ORDER_DATA, buildPaymentJson());
                            b.putString(AppConstants.keyOrderMessage, orderComment);
                            b.putString(AppConstants.keyShippingAddressId, addressId);
                            b.putString(AppConstants.keyPpShippings, buildProductsJson());
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else
                        {
                            // Reached when rows exist but none is checked.
                            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_choose_payment_method), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_gdpr_please_select_terms_and_conditions), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void confirmPayment()
    {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_data", globalApp.getSessionData());
        // The order is confirmed with an "approved" payment record and an empty transaction id,
        // since no payment gateway was used.
        params.put("payment_info", buildConfirmationJson());
        NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(PaymentMethodsActivity.this).setContext(getApplicationContext()).
                setURL(AppConstants.PAYMENT_CONFIRMATION_URL).setMessage("PayPalPaymentActivity.java - paymentConfirmation - getting payment confirmation").
                setHeaderParams(null).setParams(params).setVolleyCallback(new VolleyClient.VolleyCallback()
        {
            @Override
            public void onSuccess (String response)
            {
                hideProgressDialog();
                handleConfirmationResponse(response);
            }

            @Override
            public void onFailure (VolleyError result)
            {
                hideProgressDialog();
                // On a network failure the screen stays open, so the user can try again.
                Toast.makeText(getApplicationContext(), CommonMethods.getLocalizedString(context, R.string.app_text_payment_failed_contact_support), Toast.LENGTH_LONG).show();
            }
        });
        VolleyClient.getInstance(context).sendRequest(networkModel);
    }
    // Function to build the payment info sent for order confirmation

    private String buildConfirmationJson()
    {
        JSONObject paymentObj = new JSONObject();
        try
        {
            paymentObj.put("payment_method_name", paymentMethodName);
            paymentObj.put("payment_method_code", paymentMethodCode);
            paymentObj.put("transaction_id", "");
            // The symbol is removed from the display total. Example: "$12.50" with symbol "$"
            // gives "12.50". If totalAmount is null the exception is swallowed and the object goes
            // out without amount and status.
            paymentObj.put("amount", totalAmount.replace(currencySymbol, ""));
            paymentObj.put("status", "approved");
        }
        catch (Exception e)
        {
        }
        return paymentObj.toString();
    }

    private void showOrderPlaced()
    {
        // Only a guest checkout without login goes back to MainActivity; every other case goes to
        // order history. Both clear the cart first and pass orderPlaced=success.
        if(!globalApp.isLoggedIn() && globalApp.isGuestLogin())
        {
            CommonMethods.clearCartData(context, globalApp, false);
            Toast.makeText(context, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_order_placed_email), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, MainActivity.class);
            Bundle b = new Bundle();
            b.putString("orderPlaced", "success");
            intent.putExtras(b);
            startActivity(intent);
        }
        else
        {
            CommonMethods.clearCartData(context, globalApp, false);
            Toast.makeText(context, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_order_placed_email), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, OrderHistoryActivity.class);
            Bundle b = new Bundle();
            b.putString("orderPlaced", "success");
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    public void showProgressDialog()
    {
        // Any previous dialog is dismissed first, so repeated calls do not stack or leak
        // dialogs; the field then points to the new one.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(PaymentMethodsActivity.this);
        // The font setting holds a path under "fonts/"; the prefix is stripped before it is passed
        // as the dialog typeface.
        builder.typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""));
        builder.title(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_wait));
        builder.content(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_loading))
                .progress(true, 0);
        progressDialog = builder.build();
        progressDialog.show();
    }

    public void hideProgressDialog()
    {
        // hide() is used instead of dismiss(), so the dialog object stays in the field and is
        // dismissed later in onPause or onDestroy.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.hide();
        }
    }

    public void openMakePaymentActivity()
    {
        Intent intent = new Intent(PaymentMethodsActivity.this, MakePaymentActivity.class);
        //Clears the activities above the target from the back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle b = new Bundle();
        // This path forwards the product-to-shipping map and the address; it sends no total, order
        // id or currency symbol.
        b.putString(AppConstants.keyPpShippings, buildProductsJson());
        b.putString(AppConstants.keyShippingAddressId, addressId);
        b.putString(AppConstants.ORDER_DATA, buildPaymentJson());
        b.putString(AppConstants.keyOrderMessage, orderComment);
        intent.putExtras(b);
        startActivity(intent);
        // Finishing here removes this screen, so Back from MakePaymentActivity does not return to
        // the method list.
        finish();
    }
}
