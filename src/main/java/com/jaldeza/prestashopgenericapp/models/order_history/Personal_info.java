package com.jaldeza.prestashopgenericapp.models.order_history;

import com.jaldeza.prestashopgenericapp.models.SignUp.Titles;

/**
 * Personal details of the customer with the selectable titles (also the "signup_details" of
 * the registration form).
 */
public class Personal_info {

    private String firstname;
    private String lastname;
    private String gender;
    private Titles[] titles;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getGender() {
        return gender;
    }

    public Titles[] getTitles() {
        return titles;
    }
}
