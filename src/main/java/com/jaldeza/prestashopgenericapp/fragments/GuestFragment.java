/*
 * Collects guest details, checks them on the device, posts them with the current cart session, and
 * on a successful reply stores the guest identity and the returned session before closing the
 * login screen. A click runs local validation and then the GDPR check. It then calls
 * registerGuest, which shows a progress dialog and sends the request through VolleyClient. The
 * reply goes to handleGuestResponse, which hides the dialog and parses it, and then to
 * navigateAfterRegistration. The host captured in onAttach and the GlobalClass fetched in
 * onCreateView are used by every later step, so onCreateView must run before any click can reach
 * them.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.GdprView;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest tab of LoginActivity (checkout, shown when guest checkout is allowed): email, first and
 * last name are sent to appGuestRegistration; the reply has the login_user shape of the login
 * routes. On success the customer is kept as a guest (not logged in) with that email and cart
 * session, and the checkout continues like after a login.
 */
public class GuestFragment extends Fragment {

    /**
     * Fully qualified class name of the screen to open after success. It stays empty when the
     * arguments lack the key, and then navigation goes to the address lookup instead.
     */
    String activityNameForSuccessfulLogin = "";

    private FragmentActivity activity;
    private EditText emailEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private TextInputLayout emailInputLayout;
    private TextInputLayout firstNameInputLayout;
    private TextInputLayout lastNameInputLayout;
    private Button continueButton;
    private GdprView gdprView;
    private ProgressDialog progressDialog;

    /**
     * Application-wide state: read for the outgoing session data, then updated with the guest
     * flag, email, session and cart count after a successful reply.
     */
    GlobalClass globalClass;

    @Override
    public void onAttach(Activity context) {
        // Keeps the host for the whole fragment. The cast requires a FragmentActivity host and
        // throws ClassCastException for any other kind.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle; without one this line throws NullPointerException.
        if (getArguments().containsKey("activityNameForSuccessfulLogin")) {
            activityNameForSuccessfulLogin = getArguments().getString("activityNameForSuccessfulLogin");
        }
        // Assumes the application object is a GlobalClass; otherwise this cast throws.
        globalClass = (GlobalClass) activity.getApplicationContext();

        View view = inflater.inflate(R.layout.fragment_guest, container, false);

        emailEditText = (EditText) view.findViewById(R.id.editTextGuestEmail);
        firstNameEditText = (EditText) view.findViewById(R.id.editTextGuestFirstName);
        lastNameEditText = (EditText) view.findViewById(R.id.editTextGuestLastName);
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.textInputGuestEmail);
        firstNameInputLayout = (TextInputLayout) view.findViewById(R.id.textInputGuestFirstName);
        lastNameInputLayout = (TextInputLayout) view.findViewById(R.id.textInputGuestLastName);
        continueButton = (Button) view.findViewById(R.id.buttonContinueAsGuest);

        emailInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_email));
        firstNameInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_first_name));
        lastNameInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_last_name));
        continueButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_continue_checkout));

        // The email of the last guest checkout on this device is offered again.
        emailEditText.setText(AppPreferences.getLastGuestEmail(activity));

        CommonMethods.applyButtonDrawable(activity, continueButton);
        // The stored colour has no leading '#', for example "FFFFFF", so one is prefixed before
        // parsing. A malformed value makes parseColor throw IllegalArgumentException.
        continueButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(activity)));
        CommonMethods.animateView(continueButton);

        gdprView = (GdprView) view.findViewById(R.id.gdprView);
        // Consent is not checked here; the click handler reads this view through
        // CommonMethods.isGdprAccepted.
        CommonMethods.setupGdprView(activity, gdprView, AppConstants.PageType.GUEST_LOGIN_PAGE);

        setupContinueButton();
        return view;
    }

    private void setupContinueButton() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on every click, whether or not the checks below pass.
                hideKeyboard();

                String email = emailEditText.getText().toString().trim();
                // The && chain runs in order and stops at the first failure. Only one problem is
                // reported per click, and the name fields are marked only once the email is valid.
                if (validateEmail(email) && validateRequired(firstNameEditText) && validateRequired(lastNameEditText)) {
                    // Consent is checked only after all three fields pass; without it no request
                    // is sent.
                    if (CommonMethods.isGdprAccepted(activity, gdprView)) {
                        registerGuest(email, firstNameEditText.getText().toString().trim(), lastNameEditText.getText().toString().trim());
                    } else {
                        Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_gdpr_please_select_terms_and_conditions), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty address that CommonMethods.isValidEmail accepts. An empty
     * address gets the "enter email" toast and a malformed one the "valid email" toast. The caller
     * trims first, so input of spaces only counts as empty.
     */
    private boolean validateEmail(String emailAddress) {
        boolean flag = false;
        if (!emailAddress.isEmpty()) {
            if (CommonMethods.isValidEmail(emailAddress)) {
                flag = true;
            } else {
                Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_email), Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * A blank or spaces-only field gets an inline error and false is returned. A filled field has
     * any earlier error cleared, so a corrected field stops showing it.
     */
    private boolean validateRequired(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_required));
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * Sends the guest fields as a JSON string under "guest", and also sends the email and the
     * current cart session as separate parameters. The email is final so the callback can pass it
     * on to handleGuestResponse.
     */
    private void registerGuest(final String email, String firstName, String lastName) {
        JSONObject guestObject = new JSONObject();
        try {
            guestObject.put("email", email);
            guestObject.put("first_name", firstName);
            guestObject.put("last_name", lastName);
        } catch (JSONException e) {
            // On a JSON error nothing is sent and no dialog has been shown yet.
            CommonMethods.handleException(getActivity(), e);
            return;
        }
        // Shown only after the body is built, so the early return above leaves no dialog open.
        // Both callbacks below hide it again.
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("guest", guestObject.toString());
        params.put("email", email);
        params.put("session_data", globalClass.getSessionData());

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.routeGuestRegistration)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("GuestFragment.java - registerGuest - Guest checkout")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleGuestResponse(result, email);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // Only the dialog is dismissed here; this callback shows no message of its
                        // own.
                        hideProgressDialog();
                    }
                });
        // getActivity() is dereferenced here, so the fragment must still be attached when the
        // click is handled.
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(model);
    }

    /**
     * A non-blank install_module text shows a warning and nothing else happens. Otherwise
     * login_user.status decides the outcome: "success" stores the guest and navigates, "failure"
     * shows the server's message, and any other status shows a generic error. A missing key or a
     * bad number ends in the catch and handleException.
     */
    private void handleGuestResponse(String response, String email) {
        try {
            // Hidden before parsing, so a malformed reply still closes the dialog.
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String installModuleData = jsonObject.getString("install_module");
            if (!installModuleData.trim().isEmpty()) {
                CommonMethods.showWarningDialog(getActivity(), installModuleData.trim());
            } else {
                JSONObject loginUserObject = jsonObject.getJSONObject("login_user");
                String status = loginUserObject.getString("status");
                String message = loginUserObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    String sessionData = loginUserObject.getString("session_data");
                    // cart_count arrives as a string, for example "3" becomes 3. A non-numeric
                    // value throws NumberFormatException, which is caught before any state below
                    // is saved.
                    int cartCount = Integer.parseInt(loginUserObject.getString("cart_count"));

                    // A guest is not logged in: only the guest flag and the email are kept, so
                    // the checkout requests carry this email.
                    AppPreferences.setLoginGuest(activity, true);
                    AppPreferences.setLoginUserEmail(activity, email);
                    // Also saved as the last guest email, which onCreateView fills in next time.
                    AppPreferences.setLastGuestEmail(activity, email);

                    globalClass.setGuestLogin(true);
                    globalClass.setUserEmail(email);
                    // The session returned by the server replaces the one that was sent in the
                    // request.
                    globalClass.setSessionData(sessionData);
                    globalClass.setCartCount(cartCount);
                    AppPreferences.setCartItemCount(activity, cartCount);
                    AppPreferences.saveCartSession(getActivity(), activity, sessionData);
                    // Navigation comes last, after all state is saved, because it finishes the
                    // host activity.
                    navigateAfterRegistration();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }

    /**
     * Same targets as LoginFragment: the main screen when asked for, otherwise the checkout goes on
     * with the customer's addresses (none yet for a new guest, so the add-address screen opens).
     */
    private void navigateAfterRegistration() {
        // Only a case-insensitive match of the main screen's class name starts that screen by
        // reflection. Any other value, including the empty default, goes to the address lookup.
        if (activityNameForSuccessfulLogin != null && activityNameForSuccessfulLogin.equalsIgnoreCase("com.jaldeza.prestashopgenericapp.MainActivity")) {
            try {
                startActivity(new Intent(activity, Class.forName(activityNameForSuccessfulLogin)));
            } catch (ClassNotFoundException e) {
                // A missing class is only logged, and the host is still finished below.
                e.printStackTrace();
            }
        } else {
            // The lookup gets the application context, which outlives the activity finished below.
            CommonMethods.fetchShippingAddresses(getContext().getApplicationContext(), getActivity());
        }
        // The login host is closed in both branches.
        activity.finish();
    }

    private void showProgressDialog() {
        // The dialog is created once and reused on later attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(CommonMethods.getLocalizedString(activity, R.string.app_text_text_loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog exists or it is already closed, so repeated calls are
        // harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
