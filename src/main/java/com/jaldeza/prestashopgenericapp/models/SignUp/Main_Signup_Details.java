/*
 * Wraps the reply's signup_details object, parsed with the Personal_info model from the order
 * history package.
 */
package com.jaldeza.prestashopgenericapp.models.SignUp;

import com.jaldeza.prestashopgenericapp.models.order_history.Personal_info;

/**
 * Root of the registration form response.
 */
public class Main_Signup_Details {

    private Personal_info signup_details;

    public Personal_info getSignup_details() {
        return signup_details;
    }
}
