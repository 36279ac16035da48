package com.jaldeza.prestashopgenericapp.models.language;

/**
 * "social_login" block of the translations response: the Facebook and Google login settings.
 * The flags are the strings "true"/"false".
 */
public class SocialLogin {

    private String fb_app_id;
    private String is_facebook_login_enabled;
    private String is_google_login_enabled;
    private String api_key;
    private String google_app_id;

    public String getFb_app_id() {
        return fb_app_id;
    }

    public String getIs_facebook_login_enabled() {
        return is_facebook_login_enabled;
    }

    public String getIs_google_login_enabled() {
        return is_google_login_enabled;
    }

    public String getApi_key() {
        return api_key;
    }

    public String getGoogle_app_id() {
        return google_app_id;
    }
}
