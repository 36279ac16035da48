/*
 * Stand-in for com.paypal.android.sdk.payments.PaymentActivity (PayPal Android SDK, a billing
 * service not available here). No PayPal account can be charged, so it answers "not paid":
 * it finishes at once with RESULT_CANCELED, as when the buyer cancels on PayPal's screen.
 * Needs a manifest entry like the real one.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.paymentDetails";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
