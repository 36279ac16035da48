/*
 * Takes the checkout total through the PayPal SDK and, once PayPal returns a confirmation, reports
 * the payment id to the store. onCreate reads the extras and builds one PayPalConfiguration, which
 * is given both to the PayPalService and to each PaymentActivity launch. It opens PayPal on the
 * first creation only. onActivityResult takes the payment id from the confirmation and hands it to
 * confirmPayment, which stores it in pendingTransactionId. From then on the pay button resends
 * that id instead of starting a new payment. The service started in onCreate is stopped in
 * onDestroy.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Pays the order total with the PayPal SDK, then confirms the order with the store the same way
 * PaymentMethodsActivity does for cash on delivery, with the PayPal payment id as transaction id.
 * Extras (from PaymentMethodsActivity): ORDER_TOTAL (display total with currency symbol),
 * keyCartId (the cart session), CURRENCY_SYMBOL, PAYMENT_CLIENT_ID and PAYMENT_METHOD_MODE (the PayPal
 * app's client id and "sandbox"/"live"), ORDER_DATA (the order JSON, kept for the log).
 * A cancelled or refused payment only shows a message; nothing is sent to the store.
 */
public class PaypalPaymentActivity extends Activity {

    /**
     * Links the result in onActivityResult to the PayPal launch. Results with other request codes
     * are ignored.
     */
    private static final int paypalRequestCode = 1010;

    private Context appContext;
    private GlobalClass appGlobals;
    ProgressBar progressBar;
    TextView amountView;
    Button payButton;

    String totalAmount = "";
    String sessionOrderId = "";
    String currencySymbol = "";
    String clientId = "";
    String paymentMode = "";
    String orderData = "";
    /**
     * Null until PayPal confirms a payment. Once it is set, a press on the pay button only retries
     * the store confirmation.
     */
    String pendingTransactionId = null;

    private PayPalConfiguration paypalConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_payment);
        appContext = getApplicationContext();
        // The app's Application class must be GlobalClass, or this cast throws ClassCastException.
        appGlobals = (GlobalClass) appContext;

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getString returns null for a missing key, so each field keeps its "" default unless
            // the extra is present.
            if (b.getString(AppConstants.ORDER_TOTAL) != null) {
                totalAmount = b.getString(AppConstants.ORDER_TOTAL);
            }
            if (b.getString(AppConstants.keyCartId) != null) {
                sessionOrderId = b.getString(AppConstants.keyCartId);
            }
            if (b.getString(AppConstants.CURRENCY_SYMBOL) != null) {
                currencySymbol = b.getString(AppConstants.CURRENCY_SYMBOL);
            }
            if (b.getString(AppConstants.PAYMENT_CLIENT_ID) != null) {
                clientId = b.getString(AppConstants.PAYMENT_CLIENT_ID);
            }
            if (b.getString(AppConstants.PAYMENT_METHOD_MODE) != null) {
                paymentMode = b.getString(AppConstants.PAYMENT_METHOD_MODE);
            }
            if (b.getString(AppConstants.ORDER_DATA) != null) {
                orderData = b.getString(AppConstants.ORDER_DATA);
            }
        }

        ActionBar actionBar = getActionBar();
        CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(appContext, R.string.app_text_make_payment));
        CommonMethods.applyActionBarColor(appContext, actionBar);

        findViewById(R.id.paypal_payment_activity_top_main_layout)
                .setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(appContext)));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        amountView = (TextView) findViewById(R.id.textViewPaypalAmount);
        payButton = (Button) findViewById(R.id.buttonPayWithPaypal);

        amountView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_order_total) + ": " + totalAmount);
        payButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_pay_with_paypal));
        CommonMethods.applyViewBackgroundResource(appContext, payButton);
        payButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));
        progressBar.setVisibility(View.GONE);

        // "live" (or "production") pays for real; any other mode uses the PayPal sandbox.
        paypalConfiguration = new PayPalConfiguration()
                .environment((paymentMode.equalsIgnoreCase("live") || paymentMode.equalsIgnoreCase("production"))
                        ? PayPalConfiguration.ENVIRONMENT_PRODUCTION : PayPalConfiguration.ENVIRONMENT_SANDBOX)
                .clientId(clientId);

        // The service gets the same configuration as every PaymentActivity launch in
        // startPaypalPayment.
        Intent serviceIntent = new Intent(this, PayPalService.class);
        serviceIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfiguration);
        startService(serviceIntent);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingTransactionId != null) {
                    confirmPayment(pendingTransactionId);
                } else {
                    startPaypalPayment();
                }
            }
        });

        // savedInstanceState is null only on first creation. After a recreation, such as a
        // rotation, PayPal is not opened again, and the button stays available.
        if (savedInstanceState == null) {
            startPaypalPayment();
        }
    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The amount is the display total without its currency symbol, e.g. "$1,027.00" with "$" or
     * "1.027,00 €" with "€" gives 1027.00; the currency is the one chosen in the app.
     */
    private void startPaypalPayment() {
        BigDecimal amount;
        try {
            String plainAmount = totalAmount.replace(currencySymbol, "").trim();
            // A comma with one or two digits after it is the decimal separator; other commas group
            // thousands.
            if (plainAmount.matches(".*,\\d{1,2}")) {
                // Example: "1,5" matches the pattern and becomes "1.5". "1,027" has three digits
                // after the comma, does not match, and becomes "1027" below.
                plainAmount = plainAmount.replace(".", "").replace(",", ".");
            }
            // Any commas still present group thousands and are dropped. An empty or non-numeric
            // total throws here and ends in the toast.
            amount = new BigDecimal(plainAmount.replace(",", ""));
        } catch (Exception e) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_payment_failed_contact_support),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // PAYMENT_INTENT_SALE asks PayPal to take the money at once. The description is the
        // localized word for order followed by the cart id.
        PayPalPayment payment = new PayPalPayment(amount, AppPreferences.getCurrencyCode(appContext),
                CommonMethods.getLocalizedString(appContext, R.string.app_text_order) + " " + sessionOrderId,
                PayPalPayment.PAYMENT_INTENT_SALE);

        Intent paymentIntent = new Intent(this, PaymentActivity.class);
        paymentIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfiguration);
        paymentIntent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(paymentIntent, paypalRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != paypalRequestCode) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            PaymentConfirmation confirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            // Without a confirmation nothing happens and no message is shown.
            if (confirmation != null) {
                try {
                    // The payment id is read from "response"."id" of the confirmation JSON. A
                    // missing key throws and goes to handleException.
                    String transactionId = confirmation.toJSONObject().getJSONObject("response").getString("id");
                    confirmPayment(transactionId);
                } catch (Exception e) {
                    CommonMethods.handleException(this, e);
                }
            }
        } else {
            // Cancelled by the user, or a payment PayPal refused: no order is placed. The screen
            // stays, so the pay button can start PayPal again; Back returns to the methods.
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_payment_cancelled),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the store the payment went through (appCreateOrder through PAYMENT_CONFIRMATION_URL),
     * which turns the cart into an order.
     */
    private void confirmPayment(String transactionId) {
        // Stored before the request is sent, so after a network failure a press on the button
        // resends this id instead of charging again.
        pendingTransactionId = transactionId;
        progressBar.setVisibility(View.VISIBLE);
        // Disabled while the confirmation is in flight. It is re-enabled on failure and in
        // handleConfirmationResponse.
        payButton.setEnabled(false);

        JSONObject paymentInfo = new JSONObject();
        try {
            paymentInfo.put("payment_method_name", "PayPal");
            paymentInfo.put("payment_method_code", "paypal");
            paymentInfo.put("transaction_id", transactionId);
            // The amount is the display total without its symbol and is not parsed, for example
            // "1,027.00".
            paymentInfo.put("amount", totalAmount.replace(currencySymbol, ""));
            paymentInfo.put("status", "approved");
        } catch (Exception e) {
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // The session data held by GlobalClass identifies the cart the store turns into the order.
        params.put("session_data", appGlobals.getSessionData());
        params.put("payment_info", paymentInfo.toString());

        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(AppConstants.PAYMENT_CONFIRMATION_URL)
                .setMessage("PayPalPaymentActivity.java - paymentConfirmation - getting payment confirmation " + orderData)
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleConfirmationResponse(response);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // pendingTransactionId stays set, so the re-enabled button retries this
                        // confirmation and does not open PayPal again.
                        progressBar.setVisibility(View.GONE);
                        payButton.setEnabled(true);
                        Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                                R.string.app_text_payment_failed_contact_support), Toast.LENGTH_LONG).show();
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * The progress bar and button are reset before parsing, so each branch below starts from an
     * idle screen.
     */
    private void handleConfirmationResponse(String response) {
        progressBar.setVisibility(View.GONE);
        payButton.setEnabled(true);
        try {
            JSONObject responseJson = new JSONObject(response);
            String isInstalled = responseJson.getString("install_module");
            if (!isInstalled.trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.trim());
            } else if (responseJson.getString("status").equalsIgnoreCase("success")) {
                // Same ending as a cash-on-delivery order in PaymentMethodsActivity: a guest goes
                // home, a customer to My Account. The target is chosen before the session is cleared.
                Intent intent = new Intent(appContext, (!appGlobals.isLoggedIn() && appGlobals.isGuestLogin())
                        ? MainActivity.class : OrderHistoryActivity.class);
                CommonMethods.clearCartData(appContext, appGlobals, false);
                Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_order_placed_email),
                        Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                // "orderPlaced" set to "success" goes to whichever of the two activities was
                // chosen above.
                bundle.putString("orderPlaced", "success");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else {
                // Any status other than success shows the contact-support message and closes this
                // screen.
                Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_payment_failed_contact_support),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            // A reply that cannot be parsed is reported through handleException, and the screen is
            // closed as well.
            CommonMethods.handleException(this, e);
            finish();
        }
    }
}
