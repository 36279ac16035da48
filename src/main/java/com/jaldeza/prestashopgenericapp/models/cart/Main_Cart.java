/*
 * Root of a cart reply: arrays of cart lines, total lines and vouchers, the gift-wrapping and
 * delay-shipping blocks, and four flags or texts kept as strings. There is no constructor and no
 * setter, so the fields are set only by reflective JSON parsing. A getter returns null when the
 * reply omitted its key.
 */
package com.jaldeza.prestashopgenericapp.models.cart;

/**
 * Root of the cart response.
 */
public class Main_Cart {

    /**
     * Elements are the cart Products class of this package, not the home model with the same name.
     */
    private Products[] products;
    private Total[] total;
    private Vouchers[] vouchers;
    /**
     * A single object, not an array; it is null if the reply omits it.
     */
    private Gift_wrapping gift_wrapping;
    private Delay_shipping delay_shipping;
    private String voucher_allowed;
    private String voucher_html;
    private String minimum_purchase_message;
    private String guest_checkout_enabled;

    public Products[] getProducts() {
        return products;
    }

    public Total[] getTotal() {
        return total;
    }

    public Vouchers[] getVouchers() {
        return vouchers;
    }

    public Gift_wrapping getGift_wrapping() {
        return gift_wrapping;
    }

    public Delay_shipping getDelay_shipping() {
        return delay_shipping;
    }

    public String getVoucher_allowed() {
        return voucher_allowed;
    }

    public String getVoucher_html() {
        return voucher_html;
    }

    public String getMinimum_purchase_message() {
        return minimum_purchase_message;
    }

    public String getGuest_checkout_enabled() {
        return guest_checkout_enabled;
    }

    /**
     * "gift_wrapping" block of the cart; available and applied are "0" or "1".
     */
    public static class Gift_wrapping {

        private String available;
        private String applied;
        private String cost_text;
        private String message;

        public String getAvailable() {
            return available;
        }

        public String getApplied() {
            return applied;
        }

        public String getCost_text() {
            return cost_text;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * "delay_shipping" block of the cart; available and applied are "0" or "1".
     */
    public static class Delay_shipping {

        private String available;
        private String applied;

        public String getAvailable() {
            return available;
        }

        public String getApplied() {
            return applied;
        }
    }
}
