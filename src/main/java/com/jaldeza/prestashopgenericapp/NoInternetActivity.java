/*
 * Shown when another screen finds no network connection. It fills in localized texts, colours the
 * background and button from stored preferences, and offers a retry button that checks
 * connectivity again. When connected, retry closes the screen, first setting the application-wide
 * restart flag if the launching intent named a previous activity. Otherwise it shows a toast and
 * stays open.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;

public class NoInternetActivity extends Activity {
    TextView connFailedText, problemText;
    Button tryAgainButton;
    Context context;
    private GlobalClass globalClass;
    /**
     * This stays "" when the intent has no extras. If extras exist but lack the key, getString
     * returns null, which is not equal to "", so the restart flag is set on retry.
     */
    String previousClassName = "";

    @Override
    public void onBackPressed() {
        // Back closes the screen without checking connectivity or setting the restart flag.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_no_internet);

        context = getApplicationContext();
        globalClass = (GlobalClass) context;

        // Stored colours lack the leading '#', e.g. "FFFFFF" becomes "#FFFFFF". Color.parseColor
        // throws IllegalArgumentException for a malformed value.
        findViewById(R.id.no_internet_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        Bundle b = getIntent().getExtras();
        if (b != null) {
            previousClassName = b.getString("ClassNameOfPreviousActivity");
        }

        ActionBar actionBar = getActionBar();

        CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(context, R.string.app_text_msg_no_internet_title));
        // The home icon is hidden, so the action bar offers no Up navigation; Back is the only
        // other way out.
        actionBar.setDisplayShowHomeEnabled(false);
        CommonMethods.applyActionBarColor(context, actionBar);

        tryAgainButton = (Button) findViewById(R.id.buttonTryAgain);
        connFailedText = (TextView) findViewById(R.id.textViewInternetConnFailed);
        problemText = (TextView) findViewById(R.id.textViewProblem);

        connFailedText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_internet_connection_failed));
        problemText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_internet_connection_problem));
        tryAgainButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_refresh));

        CommonMethods.styleButton(tryAgainButton);

        // The text colour is set after styleButton, so this stored colour takes precedence over
        // any text colour that call applies.
        tryAgainButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(context)));
        // The listener is attached only after tryAgainButton has been looked up, since it is set
        // on that field.
        setupRetryListener();
    }

    private void setupRetryListener() {
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes whenever the network is available. The restart flag is set
                // before finishing when previousClassName differs from the "" default.
                if (CommonMethods.isNetworkConnected(getApplicationContext())) {
                    if (!"".equals(previousClassName)) {
                        globalClass.setRestartRequired(true);
                    }
                    finish();
                } else {
                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_no_internet_found),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is re-applied on resume so a language change made elsewhere shows up when
        // returning here.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
