// Stand-in for com.hbb20.CountryCodePicker (CountryCodePicker by hbb20: the served 2.5.1 and later
// are androidx-only, the support-era 2.2.x is not served). A plain view showing one fixed country
// code, phone.country_code in stubs/standins.properties (default +91), read when the view is
// made. A full number is valid when the registered field holds 7 or more digits and the code plus
// those digits make at most 15 (the E.164 limit); the real picker checks with libphonenumber.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import standins.StandInSettings;

public class CountryCodePicker extends RelativeLayout {

    private final String countryCode;
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        countryCode = StandInSettings.get("phone.country_code").replaceAll("[^0-9]", "");
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setText(getSelectedCountryCodeWithPlus());
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + countryCode;
    }

    public String getFullNumberWithPlus() {
        return getSelectedCountryCodeWithPlus() + carrierNumber();
    }

    public boolean isValidFullNumber() {
        String number = carrierNumber();
        return number.length() >= 7 && countryCode.length() + number.length() <= 15;
    }

    private String carrierNumber() {
        if (carrierNumberEditText == null) {
            return "";
        }
        return carrierNumberEditText.getText().toString().replaceAll("[^0-9]", "");
    }
}
