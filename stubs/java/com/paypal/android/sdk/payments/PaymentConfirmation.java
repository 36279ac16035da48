/*
 * Stand-in for com.paypal.android.sdk.payments.PaymentConfirmation (PayPal Android SDK, a billing
 * service not available here): the proof of payment, {"response":{"id","state"},
 * "response_type":"payment"}. The stand-in PaymentActivity never pays, so it never returns one.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

    private final String paymentId;
    private final String state;

    public PaymentConfirmation(String paymentId, String state) {
        this.paymentId = paymentId;
        this.state = state;
    }

    public JSONObject toJSONObject() {
        JSONObject confirmation = new JSONObject();
        try {
            JSONObject response = new JSONObject();
            response.put("id", paymentId);
            response.put("state", state);
            confirmation.put("response", response);
            confirmation.put("response_type", "payment");
        } catch (JSONException e) {
            // Plain string values cannot fail to be put.
        }
        return confirmation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
        dest.writeString(state);
    }

    public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            return new PaymentConfirmation(source.readString(), source.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
