package com.jaldeza.prestashopgenericapp.models.Payment;

/**
 * Root of the payment methods response.
 */
public class Main_Payment_methods {

    private Payment_methods[] payment_methods;

    public Payment_methods[] getPayment_methods() {
        return payment_methods;
    }
}
