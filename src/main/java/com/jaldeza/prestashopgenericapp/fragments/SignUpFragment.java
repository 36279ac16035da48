/*
 * Shows a sign-up form, checks its fields, can confirm the phone number with an SMS code through
 * Firebase, can ask for privacy-policy acceptance, and then posts the data to the store's
 * registration route. When the view is created it asks the server for the form details, and the
 * reply adds the title radio buttons and sets whether the phone fields are shown and mandatory.
 * The sign-up button's click handler drives the whole flow. Phone verification and policy
 * acceptance call performClick on it again, and the shared flags phoneVerified,
 * verifiedPhoneNumber and privacyAccepted carry their outcome into that next click. After a
 * successful registration, login state is written to preferences and to the application object.
 * Then either a fingerprint dialog links the email to the device ID, or the activity named by a
 * fragment argument is started and the host activity is finished.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.GdprView;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.SignUp.Main_Signup_Details;
import com.jaldeza.prestashopgenericapp.models.SignUp.Titles;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the date picker opened from the birth date field can hand the
 * chosen date back through onDateSet.
 */
public class SignUpFragment extends Fragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Fully qualified class name of the activity that openNextActivity starts after sign-up. It is
     * read from the "activityNameForSuccessfulLogin" argument and stays empty when that key is
     * absent.
     */
    String activityClassName = "";
    GlobalClass app;
    EditText emailField, passwordField, firstNameField, lastNameField, confirmPasswordField, dobField, mobileField;
    HashMap<String, String> params = new HashMap<>();
    String baseUrl = "";
    String placeholder = "";
    TextInputLayout passwordLayout, confirmPasswordLayout, firstNameLayout, lastNameLayout, emailLayout, dobLayout, mobileLayout;
    TextView personalDetailsLabel, passwordLabel;
    Button signUpButton;
    LinearLayout titlesContainer;
    /**
     * Both the registration dialog and its inflated view are built in showFingerprintDialog. The
     * fingerprint callbacks read them later to swap the icon and dismiss the dialog.
     */
    AlertDialog fingerprintDialog;
    View fingerprintView;
    com.multidots.fingerprintauth.FingerPrintAuthHelper fingerprintHelper;
    /**
     * Starts true, is replaced in onCreateView by the hardware-support check, and is cleared by
     * the callbacks when no finger is enrolled or the hardware or OS lacks support.
     * handleSignUpResponse offers the fingerprint dialog only while this is true.
     */
    boolean fingerprintEnabled = true;
    /**
     * True only while the registration dialog is open. onAuthSuccess uses it to decide whether a
     * match should link the email to the device or should simply stop listening.
     */
    boolean fingerprintWaiting = false;
    CheckBox sellerCheckBox;
    LinearLayout sellerLayout;
    MaterialDialog progressDialog;
    public LinearLayout mobileNumberLayout;
    // Country Code Picker
    public CountryCodePicker countryCodePicker;
    /**
     * Full number, with its plus sign, that Firebase last confirmed. validatePhone compares the
     * picker's current number against it. A confirmed number is not sent a new code on the next
     * click, but an edited number has to be verified again.
     */
    public String verifiedPhoneNumber = "";
    /**
     * Reset to false on every sign-up click. It is set to true by validatePhone when the number
     * matches verifiedPhoneNumber, and by the verification callbacks just before they click the
     * button again.
     */
    public boolean phoneVerified;
    /**
     * Both flags come from preferences when the form-details response arrives. Until then both
     * stay false, so validatePhone takes its "phone registration not enabled" branch.
     */
    public boolean mobileEnabled;
    public boolean mobileRequired;
    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks;
    /**
     * Set in onCodeSent. verifyOtp pairs it with the typed code, so the OTP dialog only has
     * something to verify after Firebase has sent a code.
     */
    private String verificationId;
    private FragmentActivity activity;
    private GdprView gdprView;
    private String privacyPolicyUrl;
    /**
     * Set by the Accept button of the policy dialog and never reset, so later clicks in the same
     * fragment skip the policy step.
     */
    private boolean privacyAccepted = false;

    /**
     * Adds an empty Radio Group into the UI
     * Adds radio buttons into the Radio Group
     */
    private void addTitles(Titles[] titles) {
        // The "titles" tag is how selectedTitle finds this group again in the view tree.
        final RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setTag("titles");
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        // When a button is checked, every child is walked and only the child whose view id equals
        // the checked id stays checked, so exactly one title is selected.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup1, int i) {
                if (i > -1) {
                    for (int j = 0; j < radioGroup1.getChildCount(); j++) {
                        RadioButton button = (RadioButton) radioGroup.getChildAt(j);
                        if (button != null) {
                            if (i == button.getId()) {
                                button.setChecked(true);
                            } else {
                                button.setChecked(false);
                            }
                        }
                    }
                }
            }
        });
        // View ids are the list positions 0, 1, 2…, and the server's title id is kept in the tag.
        // Example: titles with ids "1" and "2" become buttons with view ids 0 and 1 and tags "1"
        // and "2", and the first one is checked.
        int id = 0;
        for (Titles title : titles) {
            RadioButton radioButton = new RadioButton(activity);
            // The first title is pre-checked, so a title is always sent unless the server returned
            // none.
            if (id == 0) {
                radioButton.setChecked(true);
            }

            radioButton.setPadding(5, 5, 5, 5);
            radioButton.setId(id);
            radioButton.setText(title.getLabel());
            radioButton.setTag(title.getId());
            radioGroup.addView(radioButton);

            id += 1;
        }
        // A new group is appended on each call. This happens once per form-details response that
        // contains titles.
        titlesContainer.addView(radioGroup);
    }

    /**
     * Performs the following Items:
     * 1. Checks if the required fields are entered
     * 2. Checks if valid email is entered
     * 3. Check if the passwords are matching
     * 4. Validates the phone number
     */
    private boolean validateForm() {
        // The checks short-circuit in order, so only the first failing field gets its error.
        // validatePhone, which may send an SMS code, runs only after every other field has passed.
        boolean valid = false;
        if (checkRequired(firstNameField)
                && checkRequired(lastNameField)
                && checkEmail(emailField)
                && checkRequired(passwordField)
                && checkRequired(confirmPasswordField)
                && passwordsMatch(passwordField.getText().toString().trim(), confirmPasswordField.getText().toString().trim())
                && validatePhone(mobileField)
        ) {
            valid = true;
        }
        return valid;
    }

    /**
     * Returns true only when no phone verification is pending. When it sends a code it returns
     * false, so this click does not register. The Firebase callbacks click the button again after
     * the code is confirmed.
     */
    private boolean validatePhone(EditText editText) {
        boolean valid = false;
        // A match with the last confirmed number counts as verified even though the click handler
        // has just reset phoneVerified.
        if(verifiedPhoneNumber.equalsIgnoreCase(countryCodePicker.getFullNumberWithPlus())) {
            phoneVerified = true;
        }

        // Phone Number Validation
        if (phoneVerified || (editText != null && editText.getVisibility() == View.GONE)) {
            valid = true;
        } else if (mobileEnabled) {
            // Empty field with phone registration enabled. When the phone is mandatory, the inner
            // test is false for a non-null empty field, so the field gets a "required" error and
            // the check fails. When it is optional, the empty field passes.
            if (editText == null || editText.getText().toString().trim().isEmpty()) {
                if (mobileRequired) { //Phone Number required
                    if (editText == null || !editText.getText().toString().trim().isEmpty()) {
                        if (countryCodePicker.isValidFullNumber()) {//valid number
                            sendOtp(countryCodePicker.getFullNumberWithPlus());   //sending OTP to phone number
                        } else {
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_invalid_phone_number), Toast.LENGTH_LONG).show();
                        }
                    } else
                        editText.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_required));
                } else {
                    valid = true;
                }
            } else {
                // A non-empty field is always verified by SMS. A valid number triggers sendOtp and
                // the check fails for now. An invalid number shows a toast and fails.
                if (countryCodePicker.isValidFullNumber()) {//valid number
                    sendOtp(countryCodePicker.getFullNumberWithPlus());   //sending OTP to phone number
                } else {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_invalid_phone_number), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Phone registration not enabled, which includes the time before the details response
            // arrives. No code is sent, and an empty field fails only when mobileRequired is set,
            // with no message shown.
            if (mobileRequired && (editText != null && editText.getText().toString().trim().isEmpty())) {
                // mobile number required
            } else {
                valid = true;
            }
        }
        return valid;
    }

    public void sendOtp(String fullPhoneNumber) {
        // When the picker returns only its country code, 4 characters or fewer (for example "+91"
        // with no carrier number), the typed digits are appended to it.
        if (fullPhoneNumber.length() <= 4) { //entered phone number does not contain country code
            fullPhoneNumber = fullPhoneNumber + mobileField.getText().toString();
        }
        // Firebase sends the code with a 60-second timeout and reports back through
        // phoneAuthCallbacks. The callbacks are tied to the host activity's lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(fullPhoneNumber
                , 60
                , TimeUnit.SECONDS
                , activity
                , phoneAuthCallbacks);
    }

    private void showOtpDialog() {
        LayoutInflater otpDialogInflater = LayoutInflater.from(activity);
        View otpDialogView = otpDialogInflater.inflate(R.layout.otp_verification_dialog_layout, null);
        final EditText otp = (EditText) otpDialogView.findViewById(R.id.verify_otp_et);
        // The dialog cannot be dismissed by back or an outside touch, so the user has to choose
        // Verify or Cancel.
        new AlertDialog.Builder(activity)
                .setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_enter_otp))
                .setView(otpDialogView)
                .setCancelable(false)
                .setPositiveButton(CommonMethods.getLocalizedString(activity, R.string.app_text_verify), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyOtp(otp.getText().toString().trim());
                    }
                })
                .setNegativeButton(CommonMethods.getLocalizedString(activity, R.string.app_text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the number unverified. The next sign-up click goes through
                        // validatePhone again and sends a fresh code.
                        phoneVerified = false;
                    }
                })
                .create()
                .show();
    }

    private void verifyOtp(String otp) {
        // Builds a credential from the stored verification ID and the typed code, then signs in
        // with it.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener() {

                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // The confirmed number is recorded before the re-click. validatePhone
                            // passes on that match even though onClick resets phoneVerified first.
                            verifiedPhoneNumber = countryCodePicker.getFullNumberWithPlus();
                            phoneVerified = true;
                            signUpButton.performClick();
                        } else {
                            Toast.makeText(activity,
                                    CommonMethods.getLocalizedString(activity, R.string.app_text_error_number_verification),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Returns true if the password and confirm password are matching
     */
    private boolean passwordsMatch(String password, String confirmPassword) {
        boolean valid = false;
        if (!password.equals(confirmPassword)) {
            Toast.makeText(activity,
                    CommonMethods.getLocalizedString(activity, R.string.app_text_msg_pass_not_matched),
                    Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Returns true if the text provided is a valid Email
     */
    private boolean checkEmail(EditText emailEditField) {
        boolean valid = false;
        if (emailEditField != null && emailEditField.getText().toString().trim().isEmpty()) {
            emailEditField.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_required));
        } else {
            if (CommonMethods.isValidEmail(emailEditField.getText().toString().trim())) {
                emailEditField.setError(null);
                valid = true;
            } else {
                emailEditField.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email));
            }
        }
        return valid;
    }

    /**
     * Checks if the particular Edit text has any value in it.
     */
    private boolean checkRequired(EditText editText) {
        boolean valid = false;
        if (editText != null && editText.getText().toString().trim().isEmpty()) {
            editText.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_required));
            valid = false;
        } else {
            editText.setError(null);
            valid = true;
        }
        return valid;
    }

    /**
     * Attaches a listener for registration button
     * listener validates the form
     * generates a json string to be sent with the sign-up request
     * "String signUpData"
     * Shows the privacy policy if not yet accepted, else calls registerUser
     */
    private void setupSignUpClick() {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset on every click, so verification only counts through the
                // verifiedPhoneNumber match or the callback that triggered this click.
                phoneVerified = false;
                JSONObject signUpData = new JSONObject();
                try {
                    // The JSON is filled only after validation and the GDPR check pass. A failed
                    // validation has already shown its own error or toast.
                    if (validateForm()) {
                        // Check if GDPR is Accepted
                        if (CommonMethods.isGdprAccepted(activity, gdprView)) {
                            signUpData.put("title", selectedTitle());
                            signUpData.put("first_name", firstNameField.getText().toString().trim());
                            signUpData.put("last_name", lastNameField.getText().toString().trim());
                            signUpData.put("mobile_number", mobileField.getText().toString().trim());
                            signUpData.put("country_code", countryCodePicker.getSelectedCountryCodeWithPlus());
                            signUpData.put("email", emailField.getText().toString().trim());
                            signUpData.put("dob", dobField.getText().toString().trim());
                            signUpData.put("password", passwordField.getText().toString().trim());
                            // user_type is always empty and social_login is always "No" for this
                            // form.
                            signUpData.put("user_type", "");
                            signUpData.put("social_login", "No");
                            // The seller flag is sent as "1" or "0" even when the seller layout is
                            // hidden.
                            signUpData.put("is_seller", sellerCheckBox.isChecked() ? "1" : "0");
                            // The policy is shown only when the store has a URL and it has not
                            // been accepted yet. The JSON built on this click is then dropped, and
                            // Accept clicks again to rebuild it.
                            if (!privacyAccepted && privacyPolicyUrl != null && !privacyPolicyUrl.isEmpty()) {
                                showPrivacyPolicy();
                            } else {
                                registerUser(signUpData.toString());
                            }
                        } else {
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_gdpr_please_select_terms_and_conditions), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error is shown as a toast and nothing is sent.
                    Toast.makeText(activity, "SignUp JSON Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Show Privacy Policy
     */
    private void showPrivacyPolicy() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View popupInputDialogView = layoutInflater.inflate(R.layout.privacy_policy_webview_popup, null);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(popupInputDialogView);
        // The dialog is shown first, then its views are filled in and the page is loaded.
        dialog.show();

        TextView textViewTitle = (TextView) popupInputDialogView.findViewById(R.id.textViewTitle);
        WebView webView = (WebView) popupInputDialogView.findViewById(R.id.webview);
        Button buttonCancel = (Button) popupInputDialogView.findViewById(R.id.buttonCancel);
        Button buttonAccept = (Button) popupInputDialogView.findViewById(R.id.buttonAccept);
        final RelativeLayout progressLayout = (RelativeLayout) popupInputDialogView.findViewById(R.id.relativeLayoutProgressBar);
        // Setting a listener makes the progress overlay clickable, so it absorbs touches while a
        // page loads.
        progressLayout.setOnClickListener(null);

        textViewTitle.setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getColorPrimary(activity)));
        textViewTitle.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_accept_privacy_policy));
        buttonCancel.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_cancel));
        buttonCancel.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_gray));
        buttonCancel.setTextColor(Color.BLACK);
        CommonMethods.animateView(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonAccept.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_accept));
        buttonAccept.setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getColorPrimary(activity)));
        buttonAccept.setTextColor(Color.WHITE);
        CommonMethods.animateView(buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the re-click so that the click goes straight to
                // registerUser. The re-click also runs the form validation again.
                privacyAccepted = true;
                dialog.dismiss();
                signUpButton.performClick();
            }
        });

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(privacyPolicyUrl);
        // The client shows the progress overlay when a page starts and hides it when the page
        // finishes, including for links followed inside the dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressLayout.setVisibility(View.VISIBLE);
            }
        });

        // Sizing the window is done after show so that the dialog fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns the ID of the selected radio button
     */
    private String selectedTitle() {
        // Returns the server id kept in the checked button's tag. It returns an empty string when
        // no titles group was added or no button is checked.
        String title = "";
        RadioGroup radioGroup = (RadioGroup) getView().findViewWithTag("titles");
        if (radioGroup != null) {
            RadioButton rdb = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            if (rdb != null) {
                title = rdb.getTag().toString();
            }
        }
        return title;
    }

    /**
     * Shows Fingerprint Registration dialog
     */
    private void showFingerprintDialog() {
        // Listening starts before the dialog is built. A match then goes to onAuthSuccess, which
        // acts on it only while fingerprintWaiting is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fingerprintHelper.startAuth();
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        fingerprintView = inflater.inflate(R.layout.fingerprint_dialog, null);
        TextView titleText = (TextView) fingerprintView.findViewById(R.id.fingerprint_dialog_title_tv);
        titleText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_register_for_fingerprint_details));
        titleText.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(activity)));
        titleText.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(activity)));

        fingerprintDialog = new AlertDialog.Builder(activity)
                .setView(fingerprintView)
                .setNegativeButton(CommonMethods.getLocalizedString(activity, R.string.app_text_skip_and_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fingerprintHelper.stopAuth();
                        }
                        fingerprintWaiting = false;
                        openNextActivity();
                    }
                })
                .create();
        fingerprintDialog.show();
        // Set after the dialog is shown, so that matches from now on count as registration.
        fingerprintWaiting = true;
    }

    /**
     * Sends the sign-up data to the server
     * The response is handled by handleSignUpResponse
     */
    private void registerUser(String signUpData) {
        // The progress dialog is closed by both outcomes: directly on failure, and through
        // handleSignUpResponse on success.
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        // The whole form goes as one JSON string under "signup", together with the app's session
        // data.
        params.put("signup", signUpData);
        params.put("session_data", app.getSessionData());

        NetworkModel networkModel = new NetworkModel(activity).setURL(AppConstants.routeRegisterUser)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentSignUp.java - registerSignUpUser - Sign the user up")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleSignUpResponse(response);
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
    }

    private void handleSignUpResponse(String response) {
        try {
            // Hidden first, so the dialog closes even when parsing throws.
            hideProgress();
            JSONObject jsonObject = new JSONObject(response);
            String installModule = jsonObject.getString("install_module");
            // A non-empty install_module value is shown as a warning, and no login state is saved.
            if (installModule.toString().trim().isEmpty()) {
                JSONObject signup_user_object = jsonObject.getJSONObject("signup_user");
                String status = signup_user_object.getString("status");
                String message = signup_user_object.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // Marks this as an email login and clears the Facebook, Google and guest
                    // flags. The lines after this mirror the same state on the application object.
                    AppPreferences.setLoginStatus(activity, true);
                    AppPreferences.setEmailLogin(activity, true);
                    AppPreferences.setLoginUserEmail(activity, emailField.getText().toString().trim());
                    AppPreferences.setLoginUserImageUri(activity, "");
                    AppPreferences.setFacebookLogin(activity, false);
                    AppPreferences.setGoogleLogin(activity, false);
                    AppPreferences.setLoginGuest(activity, false);
                    app.setFacebookLogin(false);
                    app.setGoogleLogin(false);
                    app.setGuestLogin(false);
                    app.setLoggedIn(true);
                    app.setEmailLogin(true);
                    // The trimmed email is stored through setUserEmail.
                    app.setUserEmail(emailField.getText().toString().trim());
                    app.setUserImageUri("");
                    // Show alert if Fingerprint is available
                    if (AppPreferences.isFingerprintEnabledStatus(activity) && fingerprintEnabled) {
                        showFingerprintDialog();
                    } else {
                        openNextActivity();
                    }

                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            } else {
                CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
            }
        } catch (JSONException e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }

    private void openNextActivity() {
        Class nextActivity = null;
        Intent intent;
        if (activityClassName != null) {
            try {
                // Looks up the target activity by the name passed as an argument. A lookup failure
                // is only printed.
                nextActivity = Class.forName(activityClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        intent = new Intent(activity, nextActivity);
        startActivity(intent);
        // The host activity is finished after the next one starts, so Back does not return to the
        // sign-up form.
        activity.finish();
    }

    /**
     * Setting up the Date of Birth picker
     */
    private void setupBirthDatePicker() {
        // The listener returns true for every event, so the field's own touch handling never runs.
        // The picker opens only on ACTION_UP.
        dobField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    CalendarDatePickerDialogFragment datePickerBuilder =
                            new CalendarDatePickerDialogFragment().setOnDateSetListener(SignUpFragment.this)
                                    .setThemeDark();
                    // Existing text is parsed with the same dd/MM/yyyy format that onDateSet
                    // writes, so the picker opens on the current date. Text that cannot be parsed
                    // opens the picker with no preselected date.
                    if (!dobField.getText().toString().isEmpty()) {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            Calendar calender = Calendar.getInstance();
                            calender.setTime(formatter.parse(dobField.getText().toString()));
                            datePickerBuilder.setPreselectedDate(
                                    calender.get(Calendar.YEAR),
                                    calender.get(Calendar.MONTH),
                                    calender.get(Calendar.DAY_OF_MONTH));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    datePickerBuilder.show(activity.getSupportFragmentManager(), "fragment_date_picker_name");
                }
                return true;
            }
        });
    }

    /**
     * Pads values up to 9 with a leading zero. For example, 7 becomes "07" and 12 stays "12". It
     * is used for day and month numbers.
     */
    public String padWithZero(int i) {
        String valueString = "";
        if (i <= 9) {
            valueString = "0" + String.valueOf(i);
        } else {
            valueString = String.valueOf(i);
        }
        return valueString;
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog,
                          int year,
                          int monthOfYear,
                          int dayOfMonth) {
        // The picker's month is zero-based, like Calendar.MONTH, so 1 is added. For example, day
        // 5, month 2, year 1990 gives "05/03/1990".
        String dateOfBirth = padWithZero(dayOfMonth) + "/" + padWithZero(monthOfYear + 1) + "/" + String.valueOf(year);
        dobField.setText(dateOfBirth);
    }

    public void hidePhoneFields() {
        // Hidden phone fields make validatePhone pass at once and also hide the country picker.
        countryCodePicker.setVisibility(View.GONE);
        mobileField.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.GONE);
        mobileNumberLayout.setVisibility(View.GONE);
    }

    public void showPhoneFields() {
        mobileNumberLayout.setVisibility(View.VISIBLE);
        countryCodePicker.setVisibility(View.VISIBLE);
        mobileLayout.setVisibility(View.VISIBLE);
        mobileField.setVisibility(View.VISIBLE);
        // Linking the field to the picker makes getFullNumberWithPlus and isValidFullNumber
        // include the typed digits.
        countryCodePicker.registerCarrierNumberEditText(mobileField);
    }

    public void setupPhoneAuth() {
        firebaseAuth = FirebaseAuth.getInstance();

        phoneAuthCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                firebaseAuth.signInWithCredential(phoneAuthCredential)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                if (task.isSuccessful()) {
                                    verifiedPhoneNumber = countryCodePicker.getFullNumberWithPlus();
                                    phoneVerified = true;
                                    signUpButton.performClick();
                                } else {
                                    Toast.makeText(activity,
                                            CommonMethods.getLocalizedString(activity, R.string.app_text_error_number_verification),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }

            @Override
            public void onVerificationFailed(FirebaseException error) {
                // On failure only a toast is shown. phoneVerified stays false, so the next click
                // tries again.
                Toast.makeText(activity,
                        CommonMethods.getLocalizedString(activity, R.string.app_text_error_number_verification),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(s, forceResendingToken);
                // The ID is stored before the dialog opens, because verifyOtp needs it when the
                // user presses Verify.
                verificationId = s;
                showOtpDialog();
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept in a field and used throughout the class. It is assigned
        // before the super call.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        app = (GlobalClass) activity.getApplicationContext();
        baseUrl = AppPreferences.getViewStoreUrl(activity) + AppConstants.routeRegisterUser + CommonMethods.getStaticConfigValue(activity);

        // getArguments must not be null here, because containsKey is called on it directly.
        if (getArguments().containsKey("activityNameForSuccessfulLogin"))
            activityClassName = getArguments().getString("activityNameForSuccessfulLogin");

        firstNameField = (EditText) rootView.findViewById(R.id.editTextFirstName);
        lastNameField = (EditText) rootView.findViewById(R.id.editTextLastName);
        emailField = (EditText) rootView.findViewById(R.id.editTextEmailId);
        mobileField = (EditText) rootView.findViewById(R.id.editTextMobileNumber);
        dobField = (EditText) rootView.findViewById(R.id.editTextDateOfBirth);
        passwordField = (EditText) rootView.findViewById(R.id.editTextPassword);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.editTextConfirmPassword);

        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.textInputPassword);
        confirmPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.textInputConfirmPassword);
        firstNameLayout = (TextInputLayout) rootView.findViewById(R.id.textInputFirstName);
        lastNameLayout = (TextInputLayout) rootView.findViewById(R.id.textInputLastName);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.textInputEmailId);
        dobLayout = (TextInputLayout) rootView.findViewById(R.id.textInputDateOfBirth);
        mobileLayout = (TextInputLayout) rootView.findViewById(R.id.textInputMobileNumber);

        //For Country Code Picker
        countryCodePicker = (CountryCodePicker) rootView.findViewById(R.id.sign_up_country_code_picker);
        mobileNumberLayout = (LinearLayout) rootView.findViewById(R.id.enter_mobile_number_linear_layout);


        // Without a current store the URL stays null, and the privacy-policy step is skipped.
        if(CommonMethods.getCurrentStore(activity)!= null){
            privacyPolicyUrl = CommonMethods.getCurrentStore(activity).getPrivacyPolicyURL();
        }

        // Fingerprint Authentication
        fingerprintEnabled = CommonMethods.hasFingerprintSupport(activity);
        // The helper is created only under the same two conditions that guard
        // showFingerprintDialog, so it is non-null whenever that dialog is shown.
        if (AppPreferences.isFingerprintEnabledStatus(activity) && fingerprintEnabled) {
            fingerprintHelper = com.multidots.fingerprintauth.FingerPrintAuthHelper.getHelper(activity, new com.multidots.fingerprintauth.FingerPrintAuthCallback() {
                @Override
                public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
                    if (fingerprintWaiting) {
                        ((ImageView) fingerprintView.findViewById(R.id.fingerprint_iv)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fingerprint_green));

                        // A 500 ms delay keeps the green icon visible before the dialog closes and
                        // the email is linked to the device.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fingerprintDialog.dismiss();
                                mapEmailWithDevice();
                            }
                        }, 500);
                    } else {
                        // A match that arrives while no registration dialog is open just stops
                        // listening.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fingerprintHelper.stopAuth();
                        }
                    }
                }

                @Override
                public void onNoFingerPrintRegistered() {
                    // With no enrolled finger the fingerprint option is turned off, listening
                    // stops and any open dialog is closed. The user is then left on the sign-up
                    // screen.
                    fingerprintEnabled = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fingerprintHelper.stopAuth();
                    }
                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                        fingerprintDialog.dismiss();
                    }
                }

                @Override
                public void onAuthFailed(int errorCode, String errString) {
                    // Error codes 456 and 843 each show their own toast. Any other code shows
                    // nothing.
                    switch (errorCode) {
                        case 456: {
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_fingerprint_not_recognized), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 843: {
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_fingerprint_wipe_sensor_try_again), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default:
                            break;
                    }
                }

                @Override
                public void onNoFingerPrintHardwareFound() {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_fingerprint_not_available), Toast.LENGTH_SHORT).show();
                    fingerprintEnabled = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fingerprintHelper.stopAuth();
                    }
                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                        fingerprintDialog.dismiss();
                    }
                }

                @Override
                public void onBelowMarshmallow() {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_fingerprint_not_available), Toast.LENGTH_SHORT).show();
                    fingerprintEnabled = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fingerprintHelper.stopAuth();
                    }
                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                        fingerprintDialog.dismiss();
                    }
                }
            });
        }


        personalDetailsLabel = (TextView) rootView.findViewById(R.id.textViewPersonalDetails);
        passwordLabel = (TextView) rootView.findViewById(R.id.textViewPassword);
        signUpButton = (Button) rootView.findViewById(R.id.buttonSignUp);
        titlesContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutTitles);
        sellerLayout = (LinearLayout) rootView.findViewById(R.id.layout_register_as_seller_fragment_signup);
        sellerCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_is_seller_fragment_signup);

        firstNameLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_first_name));
        lastNameLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_last_name));
        emailLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_email));
        dobLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_dob));
        passwordLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_password));
        confirmPasswordLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_confirm_password));

        personalDetailsLabel.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_personal_details));
        passwordLabel.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_password));
        signUpButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_signup));

        sellerCheckBox.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_register_as_seller));
        // Only the layout's visibility depends on this preference. The checkbox value is still
        // sent on every sign-up.
        if (AppPreferences.isSellerRegistrationEnabled(activity)) {
            sellerLayout.setVisibility(View.VISIBLE);
        } else {
            sellerLayout.setVisibility(View.GONE);
        }

        CommonMethods.animateView(signUpButton);
        CommonMethods.applyButtonDrawable(activity, signUpButton);
        signUpButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(activity)));
        CommonMethods.styleTextViewAlt(activity, personalDetailsLabel);
        CommonMethods.styleTextViewAlt(activity, passwordLabel);
        CommonMethods.applyTextInputFont(activity, confirmPasswordLayout);
        CommonMethods.applyTextInputFont(activity, passwordLayout);

        // The details request is asynchronous. Its response uses titlesContainer, mobileField and
        // the country picker, which are all bound above. setupPhoneAuth has to run before any
        // sign-up click can call sendOtp.
        fetchSignupDetails();
        setupBirthDatePicker();
        setupSignUpClick();
        setupPhoneAuth();

        // GDPR
        gdprView = (GdprView) rootView.findViewById(R.id.gdprView);
        CommonMethods.setupGdprView(activity, gdprView, AppConstants.PageType.SIGN_UP_PAGE);

        return rootView;
    }

    public void showProgress() {
        // The font preference path has its "fonts/" prefix removed for both typefaces. Each call
        // replaces progressDialog with a new dialog.
        progressDialog = new MaterialDialog.Builder(activity)
                .typeface(AppPreferences.getFontType(activity).replace("fonts/", ""), AppPreferences.getFontType(activity).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(activity, R.string.app_text_wait))
                .content(CommonMethods.getLocalizedString(activity, R.string.app_text_loading))
                .progress(true, 0)
                .build();
        progressDialog.show();
    }

    /**
     * progressDialog is set only by showProgress, so hideProgress must not run before it. The
     * dialog is dismissed.
     */
    public void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Requests the details required for the Signup form
     */
    public void fetchSignupDetails() {
        HashMap<String, String> params = new HashMap<>();
        // Email and user_type are sent empty because no user exists yet.
        params.put("email", "");
        params.put("user_type", "");

        NetworkModel networkModel = new NetworkModel(activity).setURL(AppConstants.routeGetRegistrationForm)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentSignUp.java - fillSignupDetails - Register User")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    // A failed request is ignored. No titles are added and both phone flags stay
                    // false.
                    @Override
                    public void onFailure(VolleyError volleyError) {
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleDetailsResponse(response);
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
    }


    /**
     * Handles the details required for the Signup
     */
    private void handleDetailsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String installModule = jsonObject.getString("install_module");
            if (installModule.toString().trim().isEmpty()) {
                // The raw response text is passed on, because applySignupDetails rewrites entities
                // in the text before parsing it.
                applySignupDetails(response.toString());
            } else {
                CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
            }
        } catch (Exception e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }

    /**
     * Get the default details and apply into the app
     */
    private void applySignupDetails(String response) {
        try {
            // "&quot;" is replaced before "&amp;". They become an escaped quote and "&" before the JSON is parsed.
            response = response.replaceAll("&quot;", "\\\\\"");
            response = response.replaceAll("&amp;", "&");
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            // The JSON is parsed, then turned back into a string, and Gson maps it onto the
            // details model.
            Main_Signup_Details main_signup_details = gson.fromJson(jsonObject.toString(), Main_Signup_Details.class);
            // Titles are added only when the server sends a non-empty array.
            if (main_signup_details.getSignup_details().getTitles() != null && main_signup_details.getSignup_details().getTitles().length > 0) {
                addTitles(main_signup_details.getSignup_details().getTitles());
            }

            // Only the exact value "1" turns phone registration on. Any other value hides the
            // fields, which makes validatePhone pass them.
            if (AppPreferences.getPhoneNumberRegistrationEnabled(activity).equals("1")) {
                showPhoneFields();
                mobileEnabled = true;
            } else {
                hidePhoneFields();
                mobileEnabled = false;
            }

            // The mandatory flag is read separately from the enabled flag. It changes the hint and
            // whether an empty field fails in validatePhone.
            if (AppPreferences.getPhoneNumberMandatory(activity).equals("1")) {
                mobileRequired = true;
                mobileField.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_mobile_number));
            } else {
                mobileRequired = false;
                mobileField.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_mobile_number_optional));
            }

        } catch (Exception e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }


    /**
     * Map email with device ID
     */
    private void mapEmailWithDevice() {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        // Links the trimmed registered email to this device's Android ID.
        params.put("email_id", emailField.getText().toString().trim());
        params.put("unique_id", CommonMethods.getAndroidId(activity));

        NetworkModel networkModel = new NetworkModel(activity).setURL(AppConstants.routeMapEmailWithUuid)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentSignUp.java - mapEmailWithDeviceID - Map the email with device ID")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleEmailMappingResponse(response);
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
    }

    /**
     * Handles response received for email mapping API call
     */
    private void handleEmailMappingResponse(String response) {
        try {
            // Hidden before parsing, so the dialog closes even when parsing fails.
            hideProgress();

            JSONObject jsonObject = new JSONObject(response);
            String installModule = jsonObject.getString("install_module");
            // "message" is read before the install check, and is empty when the response lacks
            // it.
            String message = jsonObject.optString("message");
            if (installModule.trim().isEmpty()) {
                String status = jsonObject.getString("status");
                // On success the email is stored as the fingerprint login email and the next
                // activity opens. Any other status, or a non-empty install_module, only shows a
                // toast, and the user stays on this screen while already logged in.
                if (status.equalsIgnoreCase("success")) {
                    AppPreferences.setFingerprintEnabledEmailId(activity, emailField.getText().toString().trim());
                    openNextActivity();
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }

    @Override
    public void onDetach() {
        // The helper is null when fingerprint support or the preference was off, so stopAuth runs
        // only when it exists.
        if (fingerprintHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fingerprintHelper.stopAuth();
        }
        super.onDetach();
    }

}
