/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalService (PayPal Android SDK, a billing
 * service not available here). The real service keeps the SDK session for PaymentActivity; the
 * stand-in holds nothing. Needs a manifest entry like the real one.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
