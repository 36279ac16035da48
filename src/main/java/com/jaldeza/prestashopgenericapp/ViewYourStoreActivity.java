/*
 * Collects a store URL and an optional mobile number and returns them to the caller as an activity
 * result. onCreate fills the localized labels and prefills both fields from the last values kept
 * in AppPreferences. The submit button checks the URL, puts both values into a result Intent under
 * keyStoreUrl and keyMobileNumber, and finishes.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;

/**
 * Store-preview form of the demo build, opened by the splash "View your store" button for result
 * 1021: it captures the store URL and an optional mobile number and hands both back in the extras
 * "capture_user_data_store_url_key" and "capture_user_data_mobile_number_key". The splash then
 * stores, reports and validates the URL.
 */
public class ViewYourStoreActivity extends Activity {

    /**
     * Public so that the receiving activity reads the result with the same keys.
     */
    public static final String keyStoreUrl = "capture_user_data_store_url_key";
    public static final String keyMobileNumber = "capture_user_data_mobile_number_key";

    private Context context;
    private EditText storeUrlEditText;
    private EditText mobileNumberEditText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_your_store);

        context = getApplicationContext();

        TextView headingText = (TextView) findViewById(R.id.textViewCaptureHeading);
        storeUrlEditText = (EditText) findViewById(R.id.editTextCaptureStoreUrl);
        mobileNumberEditText = (EditText) findViewById(R.id.editTextCaptureMobileNumber);
        submitButton = (Button) findViewById(R.id.buttonCaptureSubmit);

        headingText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_view_your_store));
        storeUrlEditText.setHint(CommonMethods.getLocalizedString(context, R.string.app_text_enter_store_url));
        mobileNumberEditText.setHint(CommonMethods.getLocalizedString(context, R.string.app_text_mobile_number_optional));
        submitButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_view_your_store));
        CommonMethods.applyButtonDrawable(context, submitButton);

        // The last store and number entered in this form are offered again.
        if (AppPreferences.getLastViewYourStoreUrl(context) != null) {
            storeUrlEditText.setText(AppPreferences.getLastViewYourStoreUrl(context));
        }
        if (AppPreferences.getLastViewYourStoreMobileNumber(context) != null) {
            mobileNumberEditText.setText(AppPreferences.getLastViewYourStoreMobileNumber(context));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String storeUrl = storeUrlEditText.getText().toString().trim();
                // The URL is trimmed before the check, so a field of spaces counts as empty; the
                // form then stays open with a toast and sets no result.
                if (storeUrl.isEmpty()) {
                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_please_enter_store_url), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra(keyStoreUrl, storeUrl);
                // The mobile number is never checked and may be an empty string.
                data.putExtra(keyMobileNumber, mobileNumberEditText.getText().toString().trim());
                // Leaving with Back skips setResult instead, and the caller then gets
                // RESULT_CANCELED with no data.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
