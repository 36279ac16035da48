/*
 * Runs the login screen: it binds the form, then offers email and password, Google, Facebook,
 * phone-number OTP and fingerprint sign-in, and each of these ends in a request to a store route
 * sent through VolleyClient. The four login handlers read the same response shape (an
 * install_module warning string, then a login_user object with status, message, counts and
 * session_data). On success they write the login state into both AppPreferences and the shared
 * GlobalClass application object, then call navigateAfterLogin, which routes on the fragment
 * arguments and finishes the host activity. onCreateView must run before any of this, because it
 * reads the arguments, binds the views and creates the Google client, the fingerprint helper and
 * the phone-verification callbacks that the later handlers depend on. A single ProgressDialog,
 * created on first use, is shown before each request and hidden in that request's success or
 * failure callback.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.jaldeza.prestashopgenericapp.LoginActivity;
import com.jaldeza.prestashopgenericapp.LoginSignupActivity;
import com.jaldeza.prestashopgenericapp.callbacks.BeginEndListener;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.GdprView;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener so that setupGoogleClient can pass this fragment to
 * enableAutoManage as the listener for connection failures.
 */
public class LoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {


    /**
     * The view fields are bound in onCreateView and stay null until it has run, so no handler may
     * touch them before the view exists.
     */
    public TextView socialAccountText;
    public LinearLayout googleLoginLayout;
    public LinearLayout facebookLoginLayout;
    public Button loginButton;
    public Button phoneLoginButton;
    public Button fingerprintLoginButton;
    public Button resetPasswordButton;
    public FrameLayout phoneLoginFrame;
    public FrameLayout fingerprintLoginFrame;


    /**
     * Read from the "usedAsLoginOrSignUp" argument; "login" or "signup", compared
     * case-insensitively, chooses the social button labels, and any other value, including the
     * empty default, leaves the texts from the layout.
     */
    String usedAsLoginOrSignUp = "";
    /**
     * A fully qualified class name from the arguments; navigateAfterLogin loads it with
     * Class.forName and compares it with the wishlist and main activity names to choose where to
     * go after a successful login.
     */
    String activityNameForSuccessfulLogin = "";
    /**
     * A product value from the arguments; when it is non-empty and the target is the wishlist
     * activity, navigateAfterLogin adds it to the wishlist instead of opening a screen. Its
     * presence also makes onCreateView treat the host as LoginSignupActivity.
     */
    String addProductToWishlist = "";

    /**
     * Captured in onAttach and used as the Context for toasts, dialogs, preferences and network
     * models throughout, so it is valid only while the fragment is attached.
     */
    private FragmentActivity activity;
    /**
     * Created in onCreateView; startFacebookLogin registers its callback here, and
     * onActivityResult forwards every result whose request code is not the Google one to it.
     */
    private CallbackManager callbackManager;
    /**
     * Read permissions requested from Facebook; the Graph request in startFacebookLogin needs
     * "email", because a profile without an email is rejected.
     */
    List<String> facebookPermissions = Arrays.asList("user_photos", "email");
    public TextView googleButtonText;
    public TextView facebookButtonText;
    public TextView forgotPasswordText;
    public TextView forgetPasswordEmailText;
    public TextView headingForgetPasswordText;
    public TextView messageForgetPasswordText;
    public FrameLayout googleCardView;
    public FrameLayout facebookCardView;
    RelativeLayout resetPasswordLayout;
    /**
     * The three URLs are built in onCreateView by joining the stored store URL, a route constant
     * and the static config value.
     */
    String resetPasswordUrl = "";
    String loginUrl = "";
    String signupUrl = "";
    private EditText emailEditText;
    private EditText passwordEditText;
    private TextInputLayout passwordInputLayout;
    private TextInputLayout emailInputLayout;
    private TextInputLayout forgetPasswordInputLayout;
    private ProgressDialog progressDialog;
    /**
     * mobileNumber and countryCode are set together by the phone dialog's positive button and then
     * read by sendOtpRequest, handlePhoneCheckResponse and loginWithPhoneNumber, so all three
     * steps use the same number.
     */
    public String mobileNumber = "";
    public String countryCode = "";
    /**
     * Created by setupFirebaseAuth and passed to verifyPhoneNumber; it must exist before
     * requestPhoneVerification runs.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks authStateListener;
    public FirebaseAuth firebaseAuth;
    /**
     * Set by onCodeSent and consumed by verifyOtpCredential; it stays null until a code has been
     * sent.
     */
    private String verificationId;
    /**
     * Built at most once per fragment instance by setupGoogleClient and used to create the sign-in
     * intent.
     */
    private GoogleApiClient googleApiClient;
    private GdprView gdprView;

    GlobalClass globalClass;

    /**
     * Starts true, is replaced in onCreateView by the device support check, and is set to false by
     * the helper's hardware, enrolment and OS callbacks; updateFingerprintVisibility reads it.
     */
    boolean fingerprintAllowed = true;
    /**
     * True only between showing the fingerprint dialog and cancelling it; onAuthSuccess uses it to
     * tell a match the user asked for apart from one that arrives when no dialog is open.
     */
    boolean fingerprintListening = false;
    /**
     * Created only when fingerprint login is enabled, an email is stored and the device supports
     * it; otherwise it stays null, which is why onDetach checks it.
     */
    com.multidots.fingerprintauth.FingerPrintAuthHelper fingerprintHelper;
    AlertDialog fingerprintDialog;
    View fingerprintDialogView;

    /**
     * Creates the Firebase instance and the three phone-verification callbacks; onCreateView calls
     * it before any phone button can be pressed, so authStateListener is ready when
     * requestPhoneVerification passes it on.
     */
    public void setupFirebaseAuth() {
        firebaseAuth = FirebaseAuth.getInstance();
        authStateListener = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Instant or automatic verification skips the OTP dialog and signs in with the
                // given credential directly, then goes down the same path as a typed code.
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The Firebase sign-in only proves the user owns the number; the store
                            // login is a separate request that uses the stored mobileNumber and
                            // countryCode.
                            loginWithPhoneNumber();
                        } else {
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_error_number_verification), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Any verification failure, such as a rejected number or a quota error, shows the
                // same generic verification message.
                Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_error_number_verification), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The parameter shadows the field, so the outer field is assigned explicitly
                // through LoginFragment.this before the OTP dialog opens; verifyOtpCredential
                // reads that field.
                super.onCodeSent(verificationId, token);
                LoginFragment.this.verificationId = verificationId;
                showOtpDialog();
            }
        };
    }

    @Override
    public void onAttach(Activity context) {
        // The cast requires the host to be a FragmentActivity and throws ClassCastException
        // otherwise; the field is set before super so it is available for the rest of the
        // lifecycle.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resetPasswordUrl = AppPreferences.getViewStoreUrl(activity) + AppConstants.routeForgotPassword + CommonMethods.getStaticConfigValue(activity);
        loginUrl = AppPreferences.getViewStoreUrl(activity) + AppConstants.routeLogin + CommonMethods.getStaticConfigValue(activity);
        signupUrl = AppPreferences.getViewStoreUrl(activity) + AppConstants.routeRegisterUser + CommonMethods.getStaticConfigValue(activity);

        // getArguments() must not be null, because it is dereferenced without a check; each of the
        // three keys is optional and its field keeps the empty default when the key is absent.
        if (getArguments().containsKey("activityNameForSuccessfulLogin")) {
            activityNameForSuccessfulLogin = getArguments().getString("activityNameForSuccessfulLogin");
        }
        if (getArguments().containsKey("addProductToWishlist")) {
            addProductToWishlist = getArguments().getString("addProductToWishlist");
        }
        if (getArguments().containsKey("usedAsLoginOrSignUp")) {
            usedAsLoginOrSignUp = getArguments().getString("usedAsLoginOrSignUp");
        }
        // Requires the application object to be a GlobalClass; it holds the in-memory login state
        // and session data shared with the rest of the app.
        globalClass = (GlobalClass) activity.getApplicationContext();

        // The Facebook application id is taken from preferences and set before sdkInitialize, so
        // the SDK starts with the store's configured app rather than a fixed one.
        FacebookSdk.setApplicationId(AppPreferences.getFacebookAppId(getActivity().getApplicationContext()));
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        final View view = inflater.inflate(R.layout.fragment_login, container, false);
        // A new CallbackManager per view creation; startFacebookLogin and onActivityResult both
        // use this field, so they always refer to the same instance.
        callbackManager = CallbackManager.Factory.create();

        resetPasswordLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutResetPassword);
        googleButtonText = (TextView) view.findViewById(R.id.textViewTextOfGoogleButton);
        socialAccountText = (TextView) view.findViewById(R.id.textViewSocialAccount);
        facebookButtonText = (TextView) view.findViewById(R.id.textViewTextOfFacebookButton);
        forgotPasswordText = (TextView) view.findViewById(R.id.textViewForgotPassword);
        forgetPasswordEmailText = (TextView) view.findViewById(R.id.editTextForgetPasswordEmail);
        messageForgetPasswordText = (TextView) view.findViewById(R.id.textViewMessageForgetPassword);
        headingForgetPasswordText = (TextView) view.findViewById(R.id.textViewHeadingForgetPassword);
        emailEditText = (EditText) view.findViewById(R.id.editTextEmailAddress);
        passwordEditText = (EditText) view.findViewById(R.id.editTextPassword);
        passwordInputLayout = (TextInputLayout) view.findViewById(R.id.textInputPassword);
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.textInputEmailAddress);
        forgetPasswordInputLayout = (TextInputLayout) view.findViewById(R.id.textInputForgetPasswordEmail);
        facebookCardView = (FrameLayout) view.findViewById(R.id.cardViewFacebook);
        googleCardView = (FrameLayout) view.findViewById(R.id.cardViewGoogle);
        loginButton = (Button) view.findViewById(R.id.buttonLogin);
        phoneLoginButton = (Button) view.findViewById(R.id.buttonLoginWithPhoneNumber);
        fingerprintLoginButton = (Button) view.findViewById(R.id.buttonLoginWithFingerprint);
        resetPasswordButton = (Button) view.findViewById(R.id.buttonResetPassword);

        phoneLoginFrame = (FrameLayout) view.findViewById(R.id.frameLayoutLoginWithPhoneNumber);
        fingerprintLoginFrame = (FrameLayout) view.findViewById(R.id.frameLayoutLoginWithFingerprint);

        gdprView = (GdprView) view.findViewById(R.id.gdprView);
        // Configures the GDPR consent view for the login page; setupLoginButton later asks
        // CommonMethods.isGdprAccepted about this same view before sending credentials.
        CommonMethods.setupGdprView(activity, gdprView, AppConstants.PageType.LOGIN_PAGE);

        CommonMethods.applyButtonDrawable(activity, loginButton);
        CommonMethods.applyButtonDrawable(activity, phoneLoginButton);
        CommonMethods.applyButtonDrawable(activity, fingerprintLoginButton);
        CommonMethods.applyEditTextFont(activity, passwordEditText);
        // The stored color is expected as hex digits without the hash, for example "FFFFFF"
        // becomes "#FFFFFF"; a malformed value makes Color.parseColor throw
        // IllegalArgumentException and aborts view creation.
        loginButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(activity)));
        phoneLoginButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(activity)));
        fingerprintLoginButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(activity)));
        emailInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_email));
        passwordInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_password));
        CommonMethods.applyTextInputFont(activity.getApplicationContext(), passwordInputLayout);

        loginButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login));
        phoneLoginButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login_with_phone_number));
        fingerprintLoginButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login_with_fingerprint));
        socialAccountText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login_social_account));
        forgotPasswordText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_forgot_password));
        // Only the social button labels differ between login and signup use; every other text is
        // the same in both modes.
        if (usedAsLoginOrSignUp.equalsIgnoreCase("login")) {
            googleButtonText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login_with_google));
            facebookButtonText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login_with_facebook));
        } else if (usedAsLoginOrSignUp.equalsIgnoreCase("signup")) {
            googleButtonText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_signup_with_google));
            facebookButtonText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_signup_with_facebook));
        }
        resetPasswordButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_submit));
        messageForgetPasswordText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_forget_password));
        forgetPasswordInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_enter_your_email));
        headingForgetPasswordText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_reset_password));

        // The reset-password panel starts hidden; the forgot-password link shows it and
        // hideResetPasswordLayout hides it again.
        resetPasswordLayout.setVisibility(View.GONE);
        CommonMethods.styleTextViewAlt(activity, forgotPasswordText);
        CommonMethods.styleTextViewAlt(activity, socialAccountText);
        CommonMethods.styleTextViewAlt(activity, googleButtonText);
        CommonMethods.styleTextViewAlt(activity, facebookButtonText);
        CommonMethods.styleTextViewAlt(activity, messageForgetPasswordText);
        CommonMethods.styleTextViewAlt(activity, headingForgetPasswordText);

        googleLoginLayout = (LinearLayout) view.findViewById(R.id.linearLayoutLoginWithGoogle);
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
        facebookLoginLayout = (LinearLayout) view.findViewById(R.id.linearLayoutLoginWithFaceBook);
        facebookLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFacebookLogin();
            }
        });

        // Each social card is shown only when its provider is enabled in preferences, and the
        // "social account" heading is shown when at least one of the two is enabled.
        if (AppPreferences.isFacebookLoginEnabled(getActivity().getApplicationContext())) {
            facebookCardView.setVisibility(View.VISIBLE);
        } else {
            facebookCardView.setVisibility(View.GONE);
        }
        if (AppPreferences.isGoogleLoginEnabled(getActivity().getApplicationContext())) {
            googleCardView.setVisibility(View.VISIBLE);
        } else {
            googleCardView.setVisibility(View.GONE);
        }
        if (AppPreferences.isFacebookLoginEnabled(getActivity().getApplicationContext()) || AppPreferences.isGoogleLoginEnabled(getActivity().getApplicationContext())) {
            socialAccountText.setVisibility(View.VISIBLE);
        } else {
            socialAccountText.setVisibility(View.GONE);
        }

        CommonMethods.animateView(loginButton);
        CommonMethods.animateView(phoneLoginButton);
        CommonMethods.animateView(fingerprintLoginButton);
        CommonMethods.animateView(resetPasswordButton);
        CommonMethods.animateView(forgotPasswordText);
        CommonMethods.animateView(facebookLoginLayout);
        CommonMethods.animateView(googleLoginLayout);

        // The Google client is built here, before any click can call startGoogleSignIn, because
        // getSignInIntent needs it.
        setupGoogleClient();
        setupLoginButton();

        //Setup Phone Login button
        if (AppPreferences.getPhoneNumberRegistrationEnabled(activity).equalsIgnoreCase("1")) {
            phoneLoginButton.setVisibility(View.VISIBLE);
            phoneLoginFrame.setVisibility(View.VISIBLE);
            setupPhoneLoginButton();
        } else {
            phoneLoginButton.setVisibility(View.GONE);
            phoneLoginFrame.setVisibility(View.GONE);
        }

        //Setup Fingerprint Button
        fingerprintAllowed = CommonMethods.hasFingerprintSupport(activity);
        // Fingerprint login is offered only when it has been enabled in preferences, an email for
        // it is stored (blank after trimming counts as missing) and the device supports it; if any
        // of these fails, the controls are hidden and no helper is created.
        if (!AppPreferences.isFingerprintEnabledStatus(activity) || AppPreferences.getFingerprintEnabledEmailId(activity).trim().isEmpty() || !fingerprintAllowed) {
            updateFingerprintVisibility();
        } else {
            // The helper is created here but starts scanning only when showFingerprintDialog calls
            // startAuth; all results come back through this callback.
            fingerprintHelper = com.multidots.fingerprintauth.FingerPrintAuthHelper.getHelper(activity, new com.multidots.fingerprintauth.FingerPrintAuthCallback() {
                @Override
                public void onAuthFailed(int helpMsgId, String helpString) {
                    // error codes reported by the fingerprint helper
                    switch (helpMsgId) {
                        // Code 456 shows the not-recognized message and 843 shows the
                        // wipe-the-sensor message; any other code is ignored, and because nothing
                        // dismisses the dialog the user can try again.
                        case 456:
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_fingerprint_not_recognized), Toast.LENGTH_SHORT).show();
                            break;
                        case 843:
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_fingerprint_wipe_sensor_try_again), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onNoFingerPrintHardwareFound() {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_fingerprint_not_available), Toast.LENGTH_SHORT).show();
                    // Marks fingerprint as unusable, stops the scanner when the OS check allows it
                    // and closes the dialog if it is open, so the user is not left waiting on a
                    // sensor that cannot answer.
                    fingerprintAllowed = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fingerprintHelper.stopAuth();
                    }

                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                        fingerprintDialog.dismiss();
                    }
                }

                @Override
                public void onNoFingerPrintRegistered() {
                    // Handles the no-enrolled-fingerprints case the same way as missing hardware,
                    // but without a toast.
                    fingerprintAllowed = false;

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
                    // Treated like missing hardware: a not-available toast, the flag cleared, the
                    // scanner stopped and an open dialog dismissed.
                    fingerprintAllowed = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fingerprintHelper.stopAuth();
                    }

                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                        fingerprintDialog.dismiss();
                    }
                }

                @Override
                public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
                    // A match counts only while the dialog is open and listening; otherwise the
                    // scanner is just stopped and no login request is sent.
                    if (fingerprintListening) {
                        ImageView fingerprintIv = (ImageView) fingerprintDialogView.findViewById(R.id.fingerprint_iv);
                        // The icon turns green first and the login request waits 500 ms, so the
                        // user sees the success state before the dialog closes.
                        fingerprintIv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fingerprint_green));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginWithFingerprint();
                                fingerprintDialog.dismiss();
                            }
                        }, 500);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fingerprintHelper.stopAuth();
                        }
                    }
                }
            });
            // The button listener is attached only in this branch, so in the disabled case the
            // button has no handler as well as being hidden.
            setupFingerprintButton();
        }


        // These run after the optional login sections because they only attach listeners and
        // callbacks; none of them depends on which login methods are enabled.
        setupFirebaseAuth();
        setupForgotPasswordButton();
        setupResetPasswordCloseButton();
        setupResetPasswordButton();

        // The host type is chosen from the arguments: LoginSignupActivity when
        // "addProductToWishlist" is present, otherwise LoginActivity. A failed cast or any other
        // exception is swallowed, so the prompt sequence is simply skipped.
        try {
            if (getArguments().containsKey("addProductToWishlist")) {
                ((LoginSignupActivity) getActivity()).showPromptSequence(this);
            } else {
                ((LoginActivity) getActivity()).showPromptSequence(this);
            }
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Starts the Facebook login flow and registers a fresh result callback on each click; the
     * result is delivered through onActivityResult and callbackManager.
     */
    private void startFacebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After login, a Graph "me" request fetches the name, email and picture
                        // fields listed in the parameters below; its callback decides whether the
                        // store is contacted.
                        GraphRequest graphRequest = GraphRequest
                                .newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(final JSONObject user, final GraphResponse response) {
                                        // Without an email there is no id to send to the store, so
                                        // the flow stops with a generic error toast.
                                        if (user.has("email")) {
                                            try {
                                                final String email = user.getString("email");

                                                // Missing names fall back to "fb user", and a
                                                // missing last name takes the first name; for
                                                // example, a profile with first_name "Ana" and no
                                                // last_name gives "Ana" and "Ana".
                                                String lastName = "fb user";
                                                String firstName = "fb user";
                                                if (user.has("first_name")) {
                                                    firstName = user.getString("first_name");
                                                }
                                                if (user.has("last_name")) {
                                                    lastName = user.getString("last_name");
                                                } else {
                                                    lastName = firstName;
                                                }
                                                // The store request is sent before the picture is
                                                // read; the picture and the customer name share
                                                // their own try block, so a missing picture path
                                                // skips saving both without stopping the login.
                                                validateFacebookLogin(email, firstName, lastName);

                                                try {
                                                    String profilePicture = user.getJSONObject("picture").getJSONObject("data").getString("url");
                                                    AppPreferences.setLoginUserImageUri(activity, profilePicture);
                                                    AppPreferences.setCustomerName(activity, firstName + " " + lastName);
                                                } catch (Exception de) {
                                                    de.printStackTrace();
                                                }

                                            } catch (JSONException e) {
                                                CommonMethods.handleException(getActivity(), e);
                                            }
                                        } else {
                                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                        // The Graph API returns only the fields named in this comma-separated
                        // list; the request runs asynchronously and calls onCompleted above.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "first_name, last_name, email, picture");
                        graphRequest.setParameters(parameters);
                        graphRequest.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_facebook_login_cancelled), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_facebook_login_failure), Toast.LENGTH_SHORT).show();
                        CommonMethods.handleException(getActivity(), e);
                    }
                });
    }

    /**
     * Attaches the email/password login handler; the request goes out only after the email, the
     * password and the GDPR consent have all passed.
     */
    private void setupLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                // Both values are trimmed, so spaces at either end of a password are never sent.
                final String email = emailEditText.getText().toString().trim();
                final String password = passwordEditText.getText().toString().trim();
                // The && short-circuits: when the email fails, the password is not checked and
                // only the email toast appears.
                if (validateEmail(email) && validatePassword(password)) {
                    if (CommonMethods.isGdprAccepted(activity, gdprView)) {
                        showProgressDialog();

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("email", email);
                        params.put("password", password);
                        // Sends the current session data from GlobalClass alongside the
                        // credentials; the server returns new session data in its response.
                        params.put("session_data", globalClass.getSessionData());

                        NetworkModel model = new NetworkModel(activity)
                                .setURL(AppConstants.routeLogin)
                                .setActivity(getActivity())
                                .setHeaderParams(null)
                                .setParams(params)
                                .setMessage("FragmentLogin.java - onLogin_Click - Normal Login")
                                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        handleLoginResponse(result, email);
                                    }

                                    @Override
                                    public void onFailure(VolleyError error) {
                                        hideProgressDialog();
                                    }
                                });
                        // The request is queued through the singleton client; on success the
                        // response is parsed, and on failure only the progress dialog is hidden,
                        // with no message here.
                        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(model);
                    } else {
                        Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_gdpr_please_select_terms_and_conditions), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Parses a login response and, on success, records an email login; it is shared by password
     * login and fingerprint login, which passes the stored fingerprint email.
     */
    private void handleLoginResponse(String response, String email) {
        try {
            // Hidden before parsing so the dialog closes on every path, including one that throws.
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            // A non-empty install_module string replaces all login handling with a warning dialog;
            // if the key is missing, getString throws and the outer catch reports it.
            String installModuleData = jsonObject.getString("install_module");
            if (!installModuleData.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(getActivity(), installModuleData.toString().trim());
            } else {
                JSONObject loginUserObject = jsonObject.getJSONObject("login_user");
                String status = jsonObject.getJSONObject("login_user").getString("status");
                String message = jsonObject.getJSONObject("login_user").getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // The server sends counts as strings; a non-numeric value makes
                    // Integer.parseInt throw, and the catch reports it before any login state has
                    // been written.
                    int wishlistCount = Integer.parseInt(loginUserObject.getString("wishlist_count"));
                    String sessionData = loginUserObject.getString("session_data");
                    int cartCount = Integer.parseInt(loginUserObject.getString("cart_count"));

                    // The same state goes to persistent preferences and to the in-memory
                    // GlobalClass, with exactly one login-type flag set to true; here that is
                    // email, while the user image and name are cleared.
                    AppPreferences.setLoginStatus(activity, true);
                    AppPreferences.setEmailLogin(activity, true);
                    AppPreferences.setLoginUserEmail(activity, email);
                    AppPreferences.setLoginUserImageUri(activity, "");
                    AppPreferences.setFacebookLogin(activity, false);
                    AppPreferences.setGoogleLogin(activity, false);
                    AppPreferences.setLoginGuest(activity, false);

                    globalClass.setFacebookLogin(false);
                    globalClass.setGoogleLogin(false);
                    globalClass.setGuestLogin(false);
                    globalClass.setLoggedIn(true);
                    globalClass.setEmailLogin(true);
                    globalClass.setUserEmail(email);
                    globalClass.setUserName("");
                    globalClass.setWishlistCount(wishlistCount);
                    globalClass.setSessionData(sessionData);
                    globalClass.setCartCount(cartCount);
                    AppPreferences.setCartItemCount(activity, cartCount);
                    AppPreferences.setWishlistItemCount(activity, wishlistCount);
                    AppPreferences.saveCartSession(getActivity(), activity, sessionData);
                    // Navigation comes last, because navigateAfterLogin finishes the activity and
                    // everything after it relies on the state written above.
                    navigateAfterLogin();
                } else if (status.equalsIgnoreCase("failure")) {
                    // On failure the server's own message is shown; any other status shows the
                    // generic went-wrong text.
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
     * Returns true only when the address is non-empty and CommonMethods.isValidEmail accepts it;
     * otherwise it shows the matching toast and returns false. Callers pass trimmed text.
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
     * Accepts a password of at least 3 characters: "ab" fails with the too-short toast, "abc"
     * passes, and empty shows the enter-password toast.
     */
    private boolean validatePassword(String password) {
        boolean flag = false;
        if (!password.isEmpty()) {
            if (password.length() > 2) {
                flag = true;
            } else {
                Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_password_characters_less_than_3), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_password), Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 9001 is the value onActivityResult checks to tell the Google result apart
        // from the Facebook one.
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 9001 is decoded as a Google sign-in result; every other request code goes to the
        // Facebook callbackManager, which ignores codes it did not start.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success the account's email is used as the id for the store; on failure only a toast is
     * shown and no request is sent.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            validateGoogleLogin(acct, acct.getEmail());
        } else {
            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_error_in_google_sign_in), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the social-login JSON for a Google account to the store's social-login route, then
     * handles the reply in handleGoogleLoginResponse.
     */
    private void validateGoogleLogin(final GoogleSignInAccount googleSignInAccount, final String id) {
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        // The display name fills both first_name and last_name, and an empty one becomes "Google
        // user"; for example, "Ana Lima" gives first_name "Ana Lima" and last_name "Ana Lima".
        params.put("login", buildSocialLoginParams(id, googleSignInAccount.getDisplayName().isEmpty() ? "Google user" : googleSignInAccount.getDisplayName(), googleSignInAccount.getDisplayName().isEmpty() ? "Google user" : googleSignInAccount.getDisplayName()));
        params.put("session_data", globalClass.getSessionData());

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.routeSocialLogin)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentLogin.java - validateUserAccountAfterGoogleLogin - Validate google login")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleGoogleLoginResponse(result, googleSignInAccount, id);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        hideProgressDialog();
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(model);
    }

    /**
     * Same response shape as the email handler, but it records a Google login, stores the id as
     * both the user email and the social login id, and keeps the account photo when there is one.
     */
    private void handleGoogleLoginResponse(String response, GoogleSignInAccount googleSignInAccount, String id) {
        try {
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String installModuleData = jsonObject.getString("install_module");
            if (!installModuleData.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(getActivity(), installModuleData.toString().trim());
            } else {
                JSONObject loginUserObject = jsonObject.getJSONObject("login_user");
                String status = jsonObject.getJSONObject("login_user").getString("status");
                String message = jsonObject.getJSONObject("login_user").getString("message");
                if (status.equalsIgnoreCase("success")) {
                    int wishlistCount = Integer.parseInt(loginUserObject.getString("wishlist_count"));
                    String sessionData = loginUserObject.getString("session_data");
                    int cartCount = Integer.parseInt(loginUserObject.getString("cart_count"));

                    AppPreferences.setLoginStatus(activity, true);
                    AppPreferences.setGoogleLogin(activity, true);
                    AppPreferences.setLoginUserEmail(activity, id);
                    // The image URI is cleared first and then overwritten below only when the
                    // account has a photo, so a previous user's image never stays behind.
                    AppPreferences.setLoginUserImageUri(activity, "");
                    AppPreferences.setFacebookLogin(activity, false);
                    AppPreferences.setLoginGuest(activity, false);
                    AppPreferences.setEmailLogin(activity, false);

                    globalClass.setGoogleLogin(true);
                    globalClass.setFacebookLogin(false);
                    globalClass.setEmailLogin(false);
                    globalClass.setLoggedIn(true);
                    globalClass.setGuestLogin(false);
                    globalClass.setUserEmail(id);
                    globalClass.setUserName("");
                    globalClass.setSocialLoginId(id);
                    if (googleSignInAccount.getPhotoUrl() != null) {
                        globalClass.setUserImageUri(googleSignInAccount.getPhotoUrl().toString());
                        AppPreferences.setLoginUserImageUri(activity, googleSignInAccount.getPhotoUrl().toString());
                    }
                    globalClass.setWishlistCount(wishlistCount);
                    globalClass.setSessionData(sessionData);
                    globalClass.setCartCount(cartCount);

                    AppPreferences.setCartItemCount(activity, cartCount);
                    AppPreferences.setWishlistItemCount(activity, wishlistCount);
                    AppPreferences.saveCartSession(getActivity(), activity, sessionData);
                    navigateAfterLogin();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, message.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }

    /**
     * Sends the Facebook profile's email as the id, with its names, to the same social-login route
     * the Google flow uses.
     */
    private void validateFacebookLogin(final String id, String firstName, String lastName) {
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login", buildSocialLoginParams(id, firstName, lastName));
        params.put("session_data", globalClass.getSessionData());

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.routeSocialLogin)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentLogin.java - validateUserAccountAfterFacebookLogin - Validate facebook login")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleFacebookLoginResponse(result, id);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        hideProgressDialog();
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(model);
    }

    /**
     * Builds the social-login payload as a JSON string: the id as email, user_type "guest",
     * social_login "yes" and the names, with every address and password field blank. If building
     * fails, the empty string is returned.
     */
    private String buildSocialLoginParams(String id, String firstName, String lastName) {
        String loginParams = "";
        try {
            JSONObject keysObject = new JSONObject();

            keysObject.put("email", id);
            keysObject.put("user_type", "guest");
            keysObject.put("first_name", firstName);
            keysObject.put("last_name", lastName);
            keysObject.put("telephone", "");
            keysObject.put("address_1", "");
            keysObject.put("address_2", "");
            keysObject.put("city", "");
            keysObject.put("fax", "");
            keysObject.put("company", "");
            keysObject.put("postcode", "");
            keysObject.put("password", "");
            keysObject.put("confirm", "");
            keysObject.put("zone_id", "");
            keysObject.put("country_id", "");
            keysObject.put("social_login", "yes");
            loginParams = keysObject.toString();
        } catch (JSONException e) {

        }
        return loginParams;
    }

    /**
     * Records a Facebook login from the same response shape. It leaves the image URI and customer
     * name that startFacebookLogin saved, and a status other than success or failure shows
     * nothing.
     */
    private void handleFacebookLoginResponse(String response, String id) {
        try {
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String installModuleData = jsonObject.getString("install_module");
            if (!installModuleData.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(getActivity(), installModuleData.toString().trim());
            } else {
                JSONObject loginUserObject = jsonObject.getJSONObject("login_user");
                String status = jsonObject.getJSONObject("login_user").getString("status");
                String message = jsonObject.getJSONObject("login_user").getString("message");
                if (status.equalsIgnoreCase("success")) {
                    int wishlistCount = Integer.parseInt(loginUserObject.getString("wishlist_count"));
                    String sessionData = loginUserObject.getString("session_data");
                    int cartCount = Integer.parseInt(loginUserObject.getString("cart_count"));

                    AppPreferences.setLoginStatus(activity, true);
                    AppPreferences.setFacebookLogin(activity, true);
                    AppPreferences.setLoginUserEmail(activity, id);
                    AppPreferences.setGoogleLogin(activity, false);
                    AppPreferences.setLoginGuest(activity, false);
                    AppPreferences.setEmailLogin(activity, false);

                    globalClass.setGoogleLogin(false);
                    globalClass.setGuestLogin(false);
                    globalClass.setEmailLogin(false);
                    globalClass.setLoggedIn(true);
                    globalClass.setFacebookLogin(true);
                    globalClass.setUserEmail(id);
                    globalClass.setSocialLoginId(id);
                    globalClass.setWishlistCount(wishlistCount);
                    globalClass.setSessionData(sessionData);
                    globalClass.setCartCount(cartCount);

                    AppPreferences.setCartItemCount(activity, cartCount);
                    AppPreferences.setWishlistItemCount(activity, wishlistCount);
                    AppPreferences.saveCartSession(getActivity(), activity, sessionData);
                    navigateAfterLogin();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }

    /**
     * requestEmail is needed because handleGoogleSignInResult uses the account email as the login
     * id. The null check keeps the client from being built twice in one fragment instance, since
     * enableAutoManage allows only one client per id in an activity.
     */
    public void setupGoogleClient() {
        final GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, 0, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    /**
     * Connection failures reported by the auto-managed client are ignored here; sign-in errors
     * still surface as a failed result in handleGoogleSignInResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Shows the reset panel and slides it up; the duration is set on the animation right after
     * startAnimation.
     */
    private void setupForgotPasswordButton() {
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPasswordLayout.setVisibility(View.VISIBLE);
                Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
                resetPasswordLayout.startAnimation(slideUpAnimation);
                slideUpAnimation.setDuration(AppConstants.durationLong);
            }
        });
    }

    /**
     * Posts the trimmed reset email to the forgot-password route once validateEmail accepts it; an
     * invalid address only shows the validation toast.
     */
    private void setupResetPasswordButton() {
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                if (validateEmail(forgetPasswordEmailText.getText().toString().trim())) {
                    showProgressDialog();

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("email", forgetPasswordEmailText.getText().toString().trim());

                    NetworkModel model = new NetworkModel(activity)
                            .setURL(AppConstants.routeForgotPassword)
                            .setActivity(getActivity())
                            .setHeaderParams(null)
                            .setParams(params)
                            .setMessage("FragmentLogin.java - onResetPasswordButton_Click - Reset Password")
                            .setVolleyCallback(new VolleyClient.VolleyCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    handleResetPasswordResponse(result);
                                }

                                @Override
                                public void onFailure(VolleyError error) {
                                    hideProgressDialog();
                                }
                            });
                    VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(model);
                }
            }
        });
    }

    /**
     * Unlike the login replies, this one carries status and message at the top level. On success
     * the panel closes, the field is cleared and the server message is shown; other outcomes keep
     * the panel open.
     */
    private void handleResetPasswordResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String installModuleData = jsonObject.getString("install_module");
            if (!installModuleData.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(getActivity(), installModuleData.toString().trim());
            } else {
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    hideResetPasswordLayout();
                    forgetPasswordEmailText.setText("");
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }

    private void setupResetPasswordCloseButton() {
        // The whole overlay is the click target, so a tap on it that no child view handles closes
        // the panel.
        resetPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideResetPasswordLayout();
            }
        });
    }

    /**
     * Public so code outside the fragment can close the panel. The keyboard is dismissed twice,
     * once through the focused view and once through the fragment root's window token, which also
     * covers the case where nothing has focus; getView() must not be null.
     */
    public void hideResetPasswordLayout() {
        hideKeyboard();

        resetPasswordLayout.setVisibility(View.GONE);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
        resetPasswordLayout.startAnimation(slideDownAnimation);
        slideDownAnimation.setDuration(AppConstants.durationLong);

        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void setupPhoneLoginButton() {
        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneNumberDialog();
            }
        });
    }

    /**
     * Asks for the country and number in a dialog that cannot be cancelled by tapping outside;
     * CountryCodePicker checks the full number against the chosen country.
     */
    private void showPhoneNumberDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.phone_number_otp_login_dialog_layout, null);
        final CountryCodePicker countryCodePicker = (CountryCodePicker) view.findViewById(R.id.login_country_code_picker);
        final EditText phoneNumberEditText = (EditText) view.findViewById(R.id.login_phone_number_et);
        countryCodePicker.registerCarrierNumberEditText(phoneNumberEditText);
        new AlertDialog.Builder(activity)
                .setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_mobile_number))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(CommonMethods.getLocalizedString(activity, R.string.app_text_get_otp), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (countryCodePicker.isValidFullNumber()) {
                            // The number is stored as typed (trimmed) and the country code with
                            // its plus, for example "+44" and "7700900123"; both go to the store
                            // check and the phone login.
                            mobileNumber = phoneNumberEditText.getText().toString().trim();
                            countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
                            sendOtpRequest();
                        } else {
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_number_verification_description), Toast.LENGTH_SHORT).show();
                            // An invalid number shows a toast and opens a fresh dialog, so the
                            // user stays in this flow until a valid number is entered or Cancel is
                            // pressed.
                            showPhoneNumberDialog();
                        }
                    }
                })
                .setNegativeButton(CommonMethods.getLocalizedString(activity, R.string.app_text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    /**
     * Asks the store whether the number belongs to an account before any SMS is requested, so
     * unregistered numbers never start Firebase verification.
     */
    private void sendOtpRequest() {
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile_number", mobileNumber);
        params.put("country_code", countryCode);

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.routeCheckIfContactNumberExists)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentLogin.java - verifyPhoneNumber - Check if Phone Number is registered")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handlePhoneCheckResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        hideProgressDialog();
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(model);
    }

    private void handlePhoneCheckResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String installModuleData = jsonObject.getString("install_module");
            if (!installModuleData.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(getActivity(), installModuleData.toString().trim());
            } else {
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // The flag arrives as a string and only "true", in any case, counts as
                    // registered; any other value shows the server message and stops the flow.
                    boolean isPhoneNumberRegistered = jsonObject.getString("does_mobile_number_exists").equalsIgnoreCase("true");
                    if (isPhoneNumberRegistered) {
                        // Joins code and number into one string for Firebase, for example "+44"
                        // and "7700900123" give "+447700900123".
                        requestPhoneVerification(countryCode + mobileNumber);
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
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
     * Starts Firebase phone verification with a 60-second timeout tied to the activity; the
     * outcome arrives in authStateListener, whose onCodeSent opens the OTP dialog.
     */
    public void requestPhoneVerification(String PHONE_NUMBER) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(PHONE_NUMBER, 60L, TimeUnit.SECONDS, activity, authStateListener);
    }

    /**
     * Cancel does nothing, so the phone flow ends there; Verify hands the trimmed code to
     * verifyOtpCredential.
     */
    private void showOtpDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.otp_verification_dialog_layout, null);
        final EditText otpEditText = (EditText) view.findViewById(R.id.verify_otp_et);
        new AlertDialog.Builder(activity)
                .setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_enter_otp))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(CommonMethods.getLocalizedString(activity, R.string.app_text_verify), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyOtpCredential(otpEditText.getText().toString().trim());
                    }
                })
                .setNegativeButton(CommonMethods.getLocalizedString(activity, R.string.app_text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    private void verifyOtpCredential(String OTP) {
        // Pairs the typed code with the verificationId saved by onCodeSent; success then follows
        // the same store login path as automatic verification.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, OTP);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    loginWithPhoneNumber();
                } else {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_error_number_verification), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Logs in to the store with the verified number and current session data;
     * handlePhoneLoginResponse handles the reply.
     */
    private void loginWithPhoneNumber() {
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile_number", mobileNumber);
        params.put("country_code", countryCode);
        params.put("session_data", globalClass.getSessionData());

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.routeLoginViaPhone)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentLogin.java - loginUserWithPhoneNumber - Phone Number Login")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handlePhoneLoginResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        hideProgressDialog();
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(model);
    }

    /**
     * The server supplies the account email in the reply; it is stored as the user email, and the
     * login is recorded as an email login, the same as password login.
     */
    private void handlePhoneLoginResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String installModuleData = jsonObject.getString("install_module");
            if (!installModuleData.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(getActivity(), installModuleData.toString().trim());
            } else {
                JSONObject loginUserObject = jsonObject.getJSONObject("login_user");
                String status = jsonObject.getJSONObject("login_user").getString("status");
                String message = jsonObject.getJSONObject("login_user").getString("message");
                if (status.equalsIgnoreCase("success")) {
                    int wishlistCount = Integer.parseInt(loginUserObject.getString("wishlist_count"));
                    String sessionData = loginUserObject.getString("session_data");
                    int cartCount = Integer.parseInt(loginUserObject.getString("cart_count"));
                    String userEmail = loginUserObject.getString("email");

                    AppPreferences.setLoginStatus(activity, true);
                    AppPreferences.setEmailLogin(activity, true);
                    AppPreferences.setLoginUserEmail(activity, userEmail);
                    AppPreferences.setLoginUserImageUri(activity, "");
                    AppPreferences.setFacebookLogin(activity, false);
                    AppPreferences.setGoogleLogin(activity, false);
                    AppPreferences.setLoginGuest(activity, false);

                    globalClass.setFacebookLogin(false);
                    globalClass.setGoogleLogin(false);
                    globalClass.setGuestLogin(false);
                    globalClass.setLoggedIn(true);
                    globalClass.setEmailLogin(true);
                    globalClass.setUserEmail(userEmail);
                    globalClass.setUserName("");
                    globalClass.setWishlistCount(wishlistCount);
                    globalClass.setSessionData(sessionData);
                    globalClass.setCartCount(cartCount);
                    AppPreferences.setCartItemCount(activity, cartCount);
                    AppPreferences.setWishlistItemCount(activity, wishlistCount);
                    AppPreferences.saveCartSession(getActivity(), activity, sessionData);
                    navigateAfterLogin();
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
     * Chooses the post-login step from the arguments and then always finishes the host activity.
     * An empty or unknown class name makes Class.forName throw ClassNotFoundException, which is
     * printed, so intentClass stays null.
     */
    private void navigateAfterLogin() {
        Class intentClass = null;
        if (activityNameForSuccessfulLogin != null) {
            try {
                intentClass = Class.forName(activityNameForSuccessfulLogin);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A pending wishlist product is added only when the target is the wishlist activity; the
        // empty begin and end listeners mean nothing waits for that request before the activity
        // finishes.
        if (!addProductToWishlist.isEmpty() && activityNameForSuccessfulLogin.equalsIgnoreCase("com.jaldeza.prestashopgenericapp.WishlistActivity")) {
            CommonMethods.addProductToWishlist(getContext().getApplicationContext(), getActivity(), addProductToWishlist, new BeginEndListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onEnd() {

                }
            });
        } else if (activityNameForSuccessfulLogin.equalsIgnoreCase("com.jaldeza.prestashopgenericapp.MainActivity")) {
            // Only the main activity target opens a new screen, using the class loaded above;
            // every other target, including the empty default, fetches shipping addresses instead.
            startActivity(new Intent(activity, intentClass));
        } else {
            CommonMethods.fetchShippingAddresses(getContext().getApplicationContext(), getActivity());
        }
        activity.finish();
    }

    private void showProgressDialog() {
        // Created once, on first use, and reused by every request, so all flows share a single
        // spinner that is shown before a request and dismissed after it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(CommonMethods.getLocalizedString(activity, R.string.app_text_text_loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Safe to call when no dialog exists or it is already hidden; response and failure
        // handlers call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void hideKeyboard() {
        // Uses the currently focused view's window token; with no focused view it does nothing.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void updateFingerprintVisibility() {
        // Shows the fingerprint controls only when all three conditions hold: enabled in
        // preferences, the device allowed it, and a stored fingerprint email that is non-blank
        // after trimming.
        if (AppPreferences.isFingerprintEnabledStatus(activity) && fingerprintAllowed
                && !AppPreferences.getFingerprintEnabledEmailId(activity).trim().isEmpty()) {
            fingerprintLoginButton.setVisibility(View.VISIBLE);
            fingerprintLoginFrame.setVisibility(View.VISIBLE);
        } else {
            fingerprintLoginButton.setVisibility(View.GONE);
            fingerprintLoginFrame.setVisibility(View.GONE);
        }
    }

    private void setupFingerprintButton() {
        fingerprintLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFingerprintDialog();
            }
        });
    }

    /**
     * Starts the scanner before building the dialog, then marks listening as true only after the
     * dialog is shown; onAuthSuccess needs both fingerprintDialogView and fingerprintDialog to be
     * set.
     */
    private void showFingerprintDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fingerprintHelper.startAuth();
        }
        fingerprintDialogView = LayoutInflater.from(activity).inflate(R.layout.fingerprint_dialog, null);
        TextView fingerprintTitle = (TextView) fingerprintDialogView.findViewById(R.id.fingerprint_dialog_title_tv);
        fingerprintTitle.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_place_your_finger_on_sensor));
        // The title colors come from the stored accent and button-text hex values, with the hash
        // added as for the buttons.
        fingerprintTitle.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(activity)));
        fingerprintTitle.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(activity)));
        fingerprintDialog = new AlertDialog.Builder(activity)
                .setView(fingerprintDialogView)
                .setNegativeButton(CommonMethods.getLocalizedString(activity, R.string.app_text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stops the scanner and clears listening, so a match that arrives
                        // later is stopped in onAuthSuccess instead of logging in.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fingerprintHelper.stopAuth();
                        }
                        fingerprintListening = false;
                    }
                }).create();
        fingerprintDialog.show();
        fingerprintListening = true;
    }

    /**
     * Logs in without a password by sending the stored fingerprint email and this device's Android
     * ID to the email-login route; the reply goes through handleLoginResponse with that stored
     * email.
     */
    private void loginWithFingerprint() {
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email_id", AppPreferences.getFingerprintEnabledEmailId(activity));
        params.put("unique_id", CommonMethods.getAndroidId(activity));
        params.put("session_data", globalClass.getSessionData());

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.routeLoginViaEmail)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentLogin.java - apiLoginWithFingerprint - Fingerprint Login")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleLoginResponse(result, AppPreferences.getFingerprintEnabledEmailId(activity));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        hideProgressDialog();
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(model);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        // The helper exists only when fingerprint login was set up, so the null check avoids
        // stopping a scanner that was never created; it stops before the fragment loses its
        // activity.
        if (fingerprintHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fingerprintHelper.stopAuth();
        }
        super.onDetach();
    }
}
