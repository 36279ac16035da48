/*
 * Robolectric tests that drive the account features end to end. Each test starts at the launcher's
 * home screen, opens LoginSignupActivity from the drawer, fills the LoginFragment or
 * SignUpFragment form, and works through the dialogs and toasts that follow. A test ends on the
 * logged-in home screen, on My Account (OrderHistoryActivity), or with a refusal message. The
 * helpers find drawer rows by scrolling the RecyclerView and follow each started activity through
 * ShopTestSupport. They wait up to 20 s for results that come back asynchronously. Login state is
 * checked through GlobalClass and AppPreferences, and system properties set by a test are cleared
 * after it.
 */
package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.LoginFragment;
import com.jaldeza.prestashopgenericapp.fragments.SignUpFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standins.StandInSettings;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The existing account used throughout. It logs in with password "demo123", belongs to mobile
     * number 612345678 under +33, and makes sign-up report the address as taken.
     */
    static final String DEMO = "demo@maison-demo.example";

    /**
     * Runs after every test, so a property one test sets (a country code, a fingerprint outcome,
     * an empty Facebook e-mail) does not change the next test. clearProperty on a key that was
     * never set does nothing.
     */
    @After
    public void clearStandInOverrides() {
        for (String key : new String[]{"phone.country_code", "fingerprint.result", "facebook.email"}) {
            System.clearProperty(key);
        }
    }

    /**
     * Expected texts come from CommonMethods.getLocalizedString, so assertions compare against the
     * localized text for a resource id rather than a hard-coded string.
     */
    static String text(int id) {
        return CommonMethods.getLocalizedString(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * The cast works only while the test application is a GlobalClass; login state and e-mail are
     * read from it.
     */
    static GlobalClass app() {
        return (GlobalClass) RuntimeEnvironment.getApplication();
    }

    /** Row titles of the drawer (scrolled through the list the way a user scrolls it), header first. */
    static List<View> drawerRows(MainActivity main, List<String> titles) {
        // The header's user name goes into titles first, so titles index = rows index + 1. For
        // example, titles [header, "Home", "Login"] pair with rows [Home, Login], and "Login" at
        // index 2 is row 1.
        View drawer = main.getSupportFragmentManager().findFragmentById(R.id.main_navigation_drawer_fragment).getView();
        titles.add(((TextView) drawer.findViewById(R.id.textViewUserName)).getText().toString());
        RecyclerView list = drawer.findViewById(R.id.recycler_view_navigation);
        List<View> rows = new ArrayList<>();
        // With no adapter set, the loop never runs and only the header title is returned.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // After the scroll, a measure and layout pass at a fixed 600x1200 makes the
            // RecyclerView bind a holder for position i. findViewHolderForAdapterPosition only
            // finds holders that are laid out, so without this pass it would return null for rows
            // further down.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 1200);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The clickable group view goes into rows, while the title is read from lblListHeader
            // inside the same row.
            rows.add(row.findViewById(R.id.linearLayoutGroup));
            titles.add(((TextView) row.findViewById(R.id.lblListHeader)).getText().toString());
        }
        return rows;
    }

    static List<String> drawerTexts(MainActivity main) {
        List<String> titles = new ArrayList<>();
        drawerRows(main, titles);
        return titles;
    }

    static void tapDrawer(MainActivity main, int titleId) {
        List<String> titles = new ArrayList<>();
        List<View> rows = drawerRows(main, titles);
        // i > 0 rejects both -1 (not found) and 0 (found only in the header), because the header
        // has no row to click.
        int i = titles.indexOf(text(titleId));
        assertTrue(titles + " has no " + text(titleId), i > 0);
        rows.get(i - 1).performClick();
    }

    /** The home screen the app opens after a login: waits until its drawer offers "Log out". */
    static MainActivity loggedInHome() throws Exception {
        // Follows the MainActivity that the login step started. It then waits up to 20000 ms for
        // the drawer to offer Log out before it checks GlobalClass.
        MainActivity home = (MainActivity) ShopTestSupport.followNextActivity(MainActivity.class);
        ShopTestSupport.waitFor(() -> drawerTexts(home).contains(text(R.string.app_text_logout)), 20000);
        assertTrue(app().isLoggedIn());
        return home;
    }

    /** The home screen from the launcher, with no start left over: each start followed below is one a tested step made. */
    static MainActivity home() throws Exception {
        // Asserts that no started activity is pending. Every later followNextActivity call then
        // sees only starts caused by the test's own steps.
        MainActivity main = ShopTestSupport.startAppToHome();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return main;
    }

    static LoginSignupActivity openLogin(MainActivity main) throws Exception {
        tapDrawer(main, R.string.app_text_login);
        return (LoginSignupActivity) ShopTestSupport.followNextActivity(LoginSignupActivity.class);
    }

    /**
     * Returns the view of the first attached fragment of class c. It throws AssertionError when
     * none is attached, for example before the pager has created the tab.
     */
    static View form(FragmentActivity a, Class<? extends Fragment> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    static void consent(View root, boolean ticked) {
        ((CheckBox) root.findViewById(R.id.gdprViewCheckbox)).setChecked(ticked);
    }

    /**
     * Resets the toast record first, so a toast from an earlier step cannot end the wait. Then it
     * clicks and waits up to 20 s, because some answers arrive only after a server round trip.
     */
    static String toastAfter(View button) throws Exception {
        ShadowToast.reset();
        button.performClick();
        ShopTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 20000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Always ticks the consent box, because the login button refuses without it (see
     * loginFormChecksFieldsConsentAndPassword).
     */
    static void logInByEmail(LoginSignupActivity login, String email, String password) {
        View form = form(login, LoginFragment.class);
        type(form, R.id.editTextEmailAddress, email);
        type(form, R.id.editTextPassword, password);
        consent(form, true);
        form.findViewById(R.id.buttonLogin).performClick();
    }

    /** Opens the Sign up tab and fills the form of a new account (password "secret1"); returns the form. */
    static View signUpForm(LoginSignupActivity login, String email) throws Exception {
        ((ViewPager) login.findViewById(R.id.pager)).setCurrentItem(1);
        View form = form(login, SignUpFragment.class);
        // Waits for the view tagged "titles" to exist in the form before typing.
        ShopTestSupport.waitFor(() -> form.findViewWithTag("titles") != null, 20000);
        type(form, R.id.editTextFirstName, "Ann");
        type(form, R.id.editTextLastName, "Newman");
        type(form, R.id.editTextEmailId, email);
        type(form, R.id.editTextPassword, "secret1");
        type(form, R.id.editTextConfirmPassword, "secret1");
        consent(form, true);
        return form;
    }

    /**
     * nanoTime makes the address differ on each call, so a new sign-up is not refused as already
     * registered.
     */
    static String newEmail() {
        return "ann." + System.nanoTime() + "@example.com";
    }

    /** The next dialog shown that holds the given view. */
    static AlertDialog nextAlert(AlertDialog previous, int viewId) throws Exception {
        // Waits for a dialog that differs from previous and contains viewId. Passing null accepts
        // the first such dialog. Passing the current dialog with its own viewId detects a re-shown
        // copy of the same kind of dialog.
        ShopTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(viewId) != null, 20000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static MainActivity logInWithGoogle(LoginSignupActivity login) throws Exception {
        form(login, LoginFragment.class).findViewById(R.id.linearLayoutLoginWithGoogle).performClick();
        // the stand-in account chooser answers the app's request 9001 with the account of the settings file
        Activity hub = ShopTestSupport.followNextActivity(SignInHubActivity.class);
        // Robolectric does not return an activity result by itself. The hub's result code and
        // intent are handed to the login activity, matched against the intent it started for a
        // result.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return loggedInHome();
    }

    /**
     * Log out restarts MainActivity. The restarted instance counts as logged out only once its
     * drawer offers Login again.
     */
    static MainActivity logOut(MainActivity home) throws Exception {
        tapDrawer(home, R.string.app_text_logout);
        MainActivity restarted = (MainActivity) ShopTestSupport.followNextActivity(MainActivity.class);
        ShopTestSupport.waitFor(() -> drawerTexts(restarted).contains(text(R.string.app_text_login)), 20000);
        return restarted;
    }

    static OrderHistoryActivity myAccount(MainActivity home) throws Exception {
        tapDrawer(home, R.string.app_text_account);
        return (OrderHistoryActivity) ShopTestSupport.followNextActivity(OrderHistoryActivity.class);
    }

    /** Opens My Account's popup menu and picks the item. */
    static void myAccountMenu(OrderHistoryActivity account, int itemId) {
        account.findViewById(R.id.iconMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Fails here if the item is hidden, instead of firing a listener the user could never
        // reach.
        assertTrue(menu.getMenu().findItem(itemId).isVisible());
        menu.dismiss(); // a tap on an item closes the popup before its listener runs
        // Calls the popup's listener directly with the chosen item, since the popup has already
        // been dismissed.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** Lets FingerprintManagerCompat (used by CommonMethods.hasFingerprintSupport) find a sensor with an enrolled finger. */
    static void fingerprintSensor() {
        Application a = RuntimeEnvironment.getApplication();
        // All three settings are needed: the fingerprint system feature, hardware that is
        // detected, and at least one enrolled fingerprint (setDefaultFingerprints(1)).
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(a.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @Test
    public void logInWithEmailAndResetPassword() throws Exception {
        LoginSignupActivity login = openLogin(home());
        View form = form(login, LoginFragment.class);
        // Tapping Forgot password must show the reset panel before the e-mail field inside it is
        // used.
        form.findViewById(R.id.textViewForgotPassword).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.relativeLayoutResetPassword).getVisibility());
        type(form, R.id.editTextForgetPasswordEmail, DEMO);
        assertEquals("A link to reset your password has been sent to " + DEMO + ".", toastAfter(form.findViewById(R.id.buttonResetPassword)));

        // Login happens in the same activity after the reset, so the reset step does not block a
        // normal login.
        logInByEmail(login, DEMO, "demo123");
        List<String> drawer = drawerTexts(loggedInHome());
        assertTrue(drawer.toString(), drawer.contains(text(R.string.app_text_account)));
        assertEquals(DEMO, app().getEmail());
    }

    /**
     * Each step fixes only the field reported last, which pins the order of checks: e-mail
     * present, e-mail valid, password present, at least 3 characters, consent, and only then the
     * server. "de" has 2 characters and fails the length check; "demo12" passes it but is the
     * wrong password.
     */
    @Test
    public void loginFormChecksFieldsConsentAndPassword() throws Exception {
        LoginSignupActivity login = openLogin(home());
        View form = form(login, LoginFragment.class);
        View button = form.findViewById(R.id.buttonLogin);
        consent(form, true);
        assertEquals(text(R.string.app_text_msg_enter_email), toastAfter(button));
        type(form, R.id.editTextEmailAddress, "demo@maison");
        assertEquals(text(R.string.app_text_msg_enter_valid_email), toastAfter(button));
        type(form, R.id.editTextEmailAddress, DEMO);
        assertEquals(text(R.string.app_text_msg_enter_password), toastAfter(button));
        type(form, R.id.editTextPassword, "de");
        assertEquals(text(R.string.app_text_msg_password_characters_less_than_3), toastAfter(button));
        type(form, R.id.editTextPassword, "demo12");
        consent(form, false);
        assertEquals(text(R.string.app_text_gdpr_please_select_terms_and_conditions), toastAfter(button));
        consent(form, true);
        assertEquals("Authentication failed: wrong e-mail address or password.", toastAfter(button));
        // A failed login leaves GlobalClass logged out and keeps the login screen open.
        assertFalse(app().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logInWithGoogleThenWithFacebook() throws Exception {
        LoginSignupActivity login = openLogin(home());
        MainActivity home = logInWithGoogle(login);
        assertTrue(app().isGoogleLogin());
        assertEquals(StandInSettings.get("google.email"), app().getEmail());

        // Logging out in between makes the Facebook login start from a logged-out state, not on
        // top of the Google session.
        login = openLogin(logOut(home));
        form(login, LoginFragment.class).findViewById(R.id.linearLayoutLoginWithFaceBook).performClick();
        loggedInHome();
        assertTrue(app().isFacebookLogin());
        assertEquals(StandInSettings.get("facebook.email"), app().getEmail());
    }

    @Test
    public void socialLoginFailures() throws Exception {
        LoginSignupActivity login = openLogin(home());
        View form = form(login, LoginFragment.class);
        form.findViewById(R.id.linearLayoutLoginWithGoogle).performClick();
        ShadowToast.reset();
        // receiveResult delivers the cancel synchronously, so the toast is read at once without
        // waiting.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(text(R.string.app_text_error_in_google_sign_in), ShadowToast.getTextOfLatestToast());
        // An empty Facebook e-mail must end in the generic error toast and no login. @After
        // removes the property.
        System.setProperty("facebook.email", "");
        assertEquals(text(R.string.app_text_msg_went_wrong), toastAfter(form.findViewById(R.id.linearLayoutLoginWithFaceBook)));
        assertFalse(app().isLoggedIn());
    }

    @Test
    public void logInWithPhoneNumberAndOtp() throws Exception {
        // With country code +33 and number 612345678, the OTP from StandInSettings logs in as the
        // DEMO account.
        System.setProperty("phone.country_code", "+33");
        LoginSignupActivity login = openLogin(home());
        View form = form(login, LoginFragment.class);
        form.findViewById(R.id.buttonLoginWithPhoneNumber).performClick();
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) phone.findViewById(R.id.login_phone_number_et)).setText("612345678");
        phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog otp = nextAlert(phone, R.id.verify_otp_et);
        ((EditText) otp.findViewById(R.id.verify_otp_et)).setText(StandInSettings.get("phone.otp"));
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loggedInHome();
        assertEquals(DEMO, app().getEmail());
    }

    @Test
    public void phoneLoginRefusesBadNumberUnknownNumberAndWrongOtp() throws Exception {
        System.setProperty("phone.country_code", "+33");
        LoginSignupActivity login = openLogin(home());
        form(login, LoginFragment.class).findViewById(R.id.buttonLoginWithPhoneNumber).performClick();
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) phone.findViewById(R.id.login_phone_number_et)).setText("6123");
        // "6123" is too short and gets the verification hint. The phone dialog then appears again,
        // which nextAlert with the same view id detects.
        assertEquals(text(R.string.app_text_number_verification_description), toastAfter(phone.getButton(DialogInterface.BUTTON_POSITIVE)));
        AlertDialog again = nextAlert(phone, R.id.login_phone_number_et);
        ((EditText) again.findViewById(R.id.login_phone_number_et)).setText("699999999");
        // A well-formed number with no account behind it is refused with a server message.
        assertEquals("No account uses this mobile number.", toastAfter(again.getButton(DialogInterface.BUTTON_POSITIVE)));

        form(login, LoginFragment.class).findViewById(R.id.buttonLoginWithPhoneNumber).performClick();
        phone = nextAlert(again, R.id.login_phone_number_et);
        ((EditText) phone.findViewById(R.id.login_phone_number_et)).setText("612345678");
        phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog otp = nextAlert(phone, R.id.verify_otp_et);
        ((EditText) otp.findViewById(R.id.verify_otp_et)).setText("000000");
        assertEquals(text(R.string.app_text_error_number_verification), toastAfter(otp.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertFalse(app().isLoggedIn());
    }

    @Test
    public void registerFingerprintAtSignUpThenLogInWithIt() throws Exception {
        fingerprintSensor();
        String email = newEmail();
        LoginSignupActivity login = openLogin(home());
        signUpForm(login, email).findViewById(R.id.buttonSignUp).performClick();
        // the sign-up offers fingerprint registration; the stand-in sensor matches and the app shows
        // the green print for 500 ms before it registers the e-mail with this device
        nextAlert(null, R.id.fingerprint_iv);
        // Advances the main looper by the 500 ms delay so the registration runs and the home
        // screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MainActivity home = loggedInHome();

        login = openLogin(logOut(home));
        View form = form(login, LoginFragment.class);
        // The fingerprint login button shows only after an e-mail has been registered on this
        // device.
        assertEquals(View.VISIBLE, form.findViewById(R.id.buttonLoginWithFingerprint).getVisibility());
        form.findViewById(R.id.buttonLoginWithFingerprint).performClick();
        nextAlert(null, R.id.fingerprint_iv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        loggedInHome();
        assertEquals(email, app().getEmail());
    }

    @Test
    public void fingerprintNotRecognizedSkipAtSignUpThenRegisterFromMyAccount() throws Exception {
        fingerprintSensor();
        // Makes the first scan fail. The negative button then reads "skip and continue", and
        // tapping it still finishes the sign-up.
        System.setProperty("fingerprint.result", "nomatch");
        String email = newEmail();
        LoginSignupActivity login = openLogin(home());
        ShadowToast.reset();
        signUpForm(login, email).findViewById(R.id.buttonSignUp).performClick();
        AlertDialog register = nextAlert(null, R.id.fingerprint_iv);
        ShopTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals(text(R.string.app_text_fingerprint_not_recognized), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.app_text_skip_and_continue), register.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        register.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Switched to match before registering from My Account. The toast names the e-mail, and
        // AppPreferences stores it as the fingerprint e-mail.
        System.setProperty("fingerprint.result", "match");
        OrderHistoryActivity account = myAccount(loggedInHome());
        ShadowToast.reset();
        myAccountMenu(account, R.id.action_register_for_fingerprint);
        nextAlert(register, R.id.fingerprint_iv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShopTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals("Fingerprint login is now enabled for " + email + " on this device.", ShadowToast.getTextOfLatestToast());
        assertEquals(email, AppPreferences.getFingerprintEnabledEmailId(app()));
    }

    @Test
    public void createAnAccountWithVerifiedMobileNumber() throws Exception {
        String email = newEmail();
        LoginSignupActivity login = openLogin(home());
        View form = signUpForm(login, email);
        // "7" plus the first 9 digits of nanoTime gives a 10-digit number that changes each run.
        // For example, nanoTime 123456789012345 gives "7123456789".
        type(form, R.id.editTextMobileNumber, "7" + String.valueOf(System.nanoTime()).substring(0, 9));
        form.findViewById(R.id.buttonSignUp).performClick();
        AlertDialog otp = nextAlert(null, R.id.verify_otp_et);
        ((EditText) otp.findViewById(R.id.verify_otp_et)).setText(StandInSettings.get("phone.otp"));
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loggedInHome();
        assertEquals(email, app().getEmail());
        // A sign-up that includes a verified mobile number still counts as an e-mail login.
        assertTrue(app().isEmailLogin());
    }

    @Test
    public void signUpChecksRequiredFieldsEmailPasswordsPhoneConsentAndTakenEmail() throws Exception {
        LoginSignupActivity login = openLogin(home());
        View form = signUpForm(login, "ann@example");
        View button = form.findViewById(R.id.buttonSignUp);
        EditText first = form.findViewById(R.id.editTextFirstName), email = form.findViewById(R.id.editTextEmailId);
        // A name of only a space counts as empty. Field errors appear through setError on the
        // field, not as a toast.
        first.setText(" ");
        button.performClick();
        assertEquals(text(R.string.app_text_required), first.getError().toString());
        first.setText("Ann");
        button.performClick();
        assertEquals(text(R.string.app_text_msg_enter_valid_email), email.getError().toString());
        email.setText(DEMO);
        type(form, R.id.editTextConfirmPassword, "secret2");
        assertEquals(text(R.string.app_text_msg_pass_not_matched), toastAfter(button));
        type(form, R.id.editTextConfirmPassword, "secret1");
        type(form, R.id.editTextMobileNumber, "12");
        assertEquals(text(R.string.app_text_invalid_phone_number), toastAfter(button));
        // An empty mobile number passes, since the field is optional. The next check reached is
        // consent.
        type(form, R.id.editTextMobileNumber, "");
        consent(form, false);
        assertEquals(text(R.string.app_text_gdpr_please_select_terms_and_conditions), toastAfter(button));
        consent(form, true);
        // Once every local check passes, the server refuses the DEMO address as already taken.
        assertEquals("An account is already registered with this e-mail address.", toastAfter(button));
        assertFalse(app().isLoggedIn());
    }

    @Test
    public void logOutFromTheDrawer() throws Exception {
        LoginSignupActivity login = openLogin(home());
        logInByEmail(login, DEMO, "demo123");
        MainActivity home = loggedInHome();
        ShadowToast.reset();
        MainActivity out = logOut(home);
        assertEquals(text(R.string.app_text_msg_logout), ShadowToast.getTextOfLatestToast());
        assertFalse(app().isLoggedIn());
        List<String> drawer = drawerTexts(out);
        // After logout, row 0 is the header, which now shows the Login / Sign up text, and the My
        // Account entry is gone.
        assertEquals(text(R.string.app_text_login_signup), drawer.get(0));
        assertFalse(drawer.contains(text(R.string.app_text_account)));
    }

    @Test
    public void downloadAndDeleteMyDataFromMyAccountOfAGoogleUser() throws Exception {
        OrderHistoryActivity account = myAccount(logInWithGoogle(openLogin(home())));
        // the account's page is built for the social account (no orders yet)
        ShopTestSupport.waitFor(() -> ShopTestSupport.visibleTexts(account.getWindow().getDecorView()).contains(text(R.string.app_text_no_order_details)), 20000);
        myAccountMenu(account, R.id.action_gdpr);
        Dialog gdpr = ShadowDialog.getLatestDialog();

        // The storage permission is granted before the tap, so the download starts without a
        // permission request. Exactly one request is expected, and its URI must contain
        // controller=gdprexport.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gdpr.findViewById(R.id.getGdprData).performClick();
        DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        ShopTestSupport.waitFor(() -> shadowOf(downloads).getRequestCount() == 1, 20000);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().contains("controller=gdprexport"));

        gdpr.findViewById(R.id.deleteGdprData).performClick();
        // Deletion needs confirmation: tapping the positive button of the alert that follows
        // produces the deletion toast.
        assertEquals("Your account and personal data have been deleted.", toastAfter(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    /** Another download of the app ending leaves My Account as it is; a closed My Account hears no more. */
    @Test
    public void otherDownloadsLeaveMyAccountAlone() throws Exception {
        OrderHistoryActivity account = myAccount(logInWithGoogle(openLogin(home())));
        // A completion broadcast not started by My Account must leave the activity as it is. The
        // test only checks that this step runs without failing.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(account);
        // After onDestroy, the activity's downloadReceiver must no longer be among the
        // application's registered receivers.
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == account.downloadReceiver));
    }
}
