/*
 * Holds one string per app page, read by Gson from the annotated keys and reached through
 * GdprConfig.getShowCheckboxData. The values are stored and returned as received, with no parsing,
 * trimming or default, so a page whose key is missing reads back as null and callers must decide
 * what null means.
 */
package com.jaldeza.prestashopgenericapp.models.gdpr;

import com.google.gson.annotations.SerializedName;

public class ShowCheckboxData {
    /**
     * The Java fields are camelCase while the JSON keys are snake_case; Gson matches on the
     * annotation value, so renaming a field keeps the mapping but changing the string breaks it.
     */
    @SerializedName(value = "address_page")
    private String addressPage;
    @SerializedName(value = "checkout_page")
    private String checkoutPage;
    @SerializedName(value = "guest_login_page")
    private String guestLoginPage;
    @SerializedName(value = "login_page")
    private String loginPage;
    @SerializedName(value = "payment_page")
    private String paymentPage;
    @SerializedName(value = "personal_details_page")
    private String personalDetailsPage;
    @SerializedName(value = "signup_page")
    private String signupPage;

    /**
     * The getters and setters below are plain field access with no validation.
     */
    public String getAddressPage() {
        return addressPage;
    }

    public String getCheckoutPage() {
        return checkoutPage;
    }

    public String getGuestLoginPage() {
        return guestLoginPage;
    }

    public String getLoginPage() {
        return loginPage;
    }

    public String getPaymentPage() {
        return paymentPage;
    }

    public String getPersonalDetailsPage() {
        return personalDetailsPage;
    }

    public String getSignupPage() {
        return signupPage;
    }

    public void setAddressPage(String addressPage) {
        this.addressPage = addressPage;
    }

    public void setCheckoutPage(String checkoutPage) {
        this.checkoutPage = checkoutPage;
    }

    public void setGuestLoginPage(String guestLoginPage) {
        this.guestLoginPage = guestLoginPage;
    }

    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    public void setPaymentPage(String paymentPage) {
        this.paymentPage = paymentPage;
    }

    public void setPersonalDetailsPage(String personalDetailsPage) {
        this.personalDetailsPage = personalDetailsPage;
    }

    public void setSignupPage(String signupPage) {
        this.signupPage = signupPage;
    }
}
