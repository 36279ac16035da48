package com.jaldeza.prestashopgenericapp.models.Payment;

/**
 * One payment method offered at checkout.
 */
public class Payment_methods {

    private String payment_method_code;
    private String payment_method_name;
    private Configurations configurations;

    public String getPayment_method_code() {
        return payment_method_code;
    }

    public String getPayment_method_name() {
        return payment_method_name;
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    /**
     * "configurations" block of a payment method (PayPal client id and mode).
     */
    public static class Configurations {

        private String client_id;
        private String payment_method_mode;

        public String getClient_id() {
            return client_id;
        }

        public String getPayment_method_mode() {
            return payment_method_mode;
        }
    }
}
