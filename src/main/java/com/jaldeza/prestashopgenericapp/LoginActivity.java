/*
 * Shows a tabbed sign-in screen with Login and Sign up tabs, plus a Continue as guest tab when the
 * guest-checkout preference is "1". onCreate applies the locale and colours, inflates the bottom
 * navigation, picks one of the two pager adapters, and wires the PagerSlidingTabStrip to the
 * ViewPager. Every fragment created here is told to open ShippingAddressActivity after success,
 * and the login and sign-up pages are also given their mode. showPromptSequence builds a guided
 * tour from a LoginFragment's public views. Tab text is forced white at setup and again on every
 * page change, through the shared tabLayout field.
 */
package com.jaldeza.prestashopgenericapp;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import com.astuetz.PagerSlidingTabStrip;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.fragments.GuestFragment;
import com.jaldeza.prestashopgenericapp.fragments.LoginFragment;
import com.jaldeza.prestashopgenericapp.fragments.SignUpFragment;

/**
 * Presents the user a new account registration or signing in screen. The actual processing of either signing in or for creating new accounts happens on the
 * respective fragment.
 */
public class LoginActivity extends AppCompatActivity {
    private Drawable background = null;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private int defaultTabTextColor = 0xFF666666;
    private PagerSlidingTabStrip tabStrip;


    /**
     * Caches the strip's first child as tabLayout, the row holding one view per tab, and colours
     * each one white. Every child is cast to TextView, so this must run after setViewPager has
     * created the tabs.
     */
    public void setTabTextWhite() {
        tabLayout = (LinearLayout) tabStrip.getChildAt(0);
        for (int position = 0; position < tabLayout.getChildCount(); position++) {
            TextView tab = (TextView) tabLayout.getChildAt(position);
            tab.setTextColor(Color.WHITE);
        }
    }

    /**
     * Sets a 10-pixel white indicator and 5-pixel padding on the left and right. Of the listener's
     * three callbacks, only onPageSelected does any work.
     */
    public void configureTabStrip() {
        tabStrip.setIndicatorHeight(10);
        tabStrip.setIndicatorColor(Color.WHITE);
        tabStrip.setPadding(5, 0, 5, 0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restores white on every tab after each selection, using the tabLayout cached by
                // setTabTextWhite. onCreate fills that field before any page change can occur.
                for (int pos = 0; pos < tabLayout.getChildCount(); pos++) {
                    TextView tab = (TextView) tabLayout.getChildAt(pos);
                    tab.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so no menu items are added; only the home
        // button is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean rtnValue;
        switch (id) {
            // The action-bar home button simply finishes this screen, returning to whatever
            // activity is below it in the task.
            case android.R.id.home:
                finish();
                rtnValue = true;
                break;

            default:
                rtnValue = super.onOptionsItemSelected(item);
                break;
        }

        return rtnValue;
    }

    /**
     * Builds a guided tour over the login fragment's controls and starts it with sequence.start().
     */
    public void showPromptSequence(LoginFragment loginFragment) {
        final ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(AppConstants.durationShort);

        // Passing an ID makes the library show this sequence only once for that ID.
        // LoginSignupActivity passes the same ID, so seeing the tour on either screen counts for
        // both.
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, AppConstants.screenCodeLogin);
        sequence.setConfig(config);

        // The steps target the calling fragment's views; a view it lacks is skipped.
        if (loginFragment != null) {
            if (loginFragment.forgotPasswordText != null) {
                sequence.addSequenceItem(loginFragment.forgotPasswordText,
                        CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_reset_password)
                        , CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_next));
            }

            if (loginFragment.loginButton != null) {
                sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this).setTarget(loginFragment.loginButton).setDismissText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_next))
                        .setContentText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_login)).withRectangleShape(true).build()
                );
            }

            if (loginFragment.facebookLoginLayout != null) {
                sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this).setTarget(loginFragment.facebookLoginLayout).setDismissText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_next))
                        .setContentText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_login_fb)).withRectangleShape(true).build()
                );
            }

            if (loginFragment.googleLoginLayout != null) {
                // This step uses the okay label because it is added last. When the Google view is
                // absent, the tour ends on a step labelled next.
                sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this).setTarget(loginFragment.googleLoginLayout).setDismissText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_okay))
                        .setContentText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_login_google)).withRectangleShape(true).build()
                );
            }

        }

        // start() is called whether or not any step was added.
        sequence.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the user's current locale
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_login);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        CommonMethods.applyTabStripFont(getApplicationContext(), tabStrip);
        CommonMethods.applyViewBackgroundResource(getApplicationContext(), tabStrip);
        View topView = findViewById(R.id.login_activity_top_main_layout);
        // The same colour rule applies here: the stored hex digits get a '#' prefix, and a
        // malformed value makes parseColor throw.
        int bgColor = Color.parseColor("#" + AppPreferences.getBackgroundColor(LoginActivity.this));
        topView.setBackgroundColor(bgColor);
        CommonMethods.inflateBottomNavigation(LoginActivity.this, (ViewGroup) findViewById(R.id.bottom_navigation_view_login_activity), "Others");
        CommonMethods.applyBottomPadding(LoginActivity.this, R.id.bottom_navigation_view_login_activity, new int[]{R.id.linearLayoutSliderTabs});
        //if guest checkout allowed then add three tab pager adapter
        if (AppPreferences.getGuestCheckoutAllowed(getApplicationContext()) != null && AppPreferences.getGuestCheckoutAllowed(getApplicationContext()).equalsIgnoreCase("1")) {
            ThreeTabPagerAdapter adapterViewPager = new ThreeTabPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapterViewPager);
        } else {
            TwoTabPagerAdapter adapterViewPager = new TwoTabPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapterViewPager);
        }

        // Converts 4 dp to pixels for the screen density and truncates: a density of 2.0 gives 8
        // px and a density of 1.5 gives 6 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // Order matters here. The listener is attached first, then setViewPager builds one tab per
        // adapter title, and only after that can setTabTextWhite find the tab TextViews.
        configureTabStrip();
        tabStrip.setViewPager(viewPager);
        setTabTextWhite();
    }

    /**
     * Two pages: index 0 builds a LoginFragment and index 1 a SignUpFragment. FragmentPagerAdapter
     * asks getItem for a position only when no fragment for it exists yet in the fragment manager.
     */
    public class TwoTabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles are resolved once, when the adapter is constructed, so they use the locale in
         * force at that moment. The array length is also the page count.
         */
        private final String[] tabTitles = new String[]{CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_login), CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_signup)};


        public TwoTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each bundle names the activity to open after success by its fully qualified class
            // name, and sets the mode to "Login" or "Signup".
            switch (position) {
                case 0:
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle loginSendBundle = new Bundle();
                    loginSendBundle.putString("activityNameForSuccessfulLogin", "com.jaldeza.prestashopgenericapp.ShippingAddressActivity");
                    loginSendBundle.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment.setArguments(loginSendBundle);
                    return loginFragment;

                case 1:
                    SignUpFragment signUpFragment = new SignUpFragment();
                    Bundle signUpSendBundle = new Bundle();
                    signUpSendBundle.putString("activityNameForSuccessfulLogin", "com.jaldeza.prestashopgenericapp.ShippingAddressActivity");
                    signUpSendBundle.putString("usedAsLoginOrSignUp", "Signup");
                    signUpFragment.setArguments(signUpSendBundle);
                    return signUpFragment;

                // Positions outside 0 to 1 are not requested while getCount() is 2, but they would
                // still yield a login page.
                default:
                    LoginFragment loginFragment1 = new LoginFragment();
                    Bundle default_loginSendBundle = new Bundle();
                    default_loginSendBundle.putString("activityNameForSuccessfulLogin", "com.jaldeza.prestashopgenericapp.ShippingAddressActivity");
                    default_loginSendBundle.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment1.setArguments(default_loginSendBundle);
                    return loginFragment1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes tabTitles directly, so it must be below getCount().
            return tabTitles[position];
        }
    }


    /**
     * Same as the two-tab adapter, plus a guest page at index 2; getCount() is 3 because three
     * titles are listed.
     */
    public class ThreeTabPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabTitles = new String[]{
                CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_login),
                CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_signup),
                CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_continue_guest)
        };


        public ThreeTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle loginSendBundle = new Bundle();
                    loginSendBundle.putString("activityNameForSuccessfulLogin", "com.jaldeza.prestashopgenericapp.ShippingAddressActivity");
                    loginSendBundle.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment.setArguments(loginSendBundle);
                    return loginFragment;

                case 1:
                    SignUpFragment signUpFragment = new SignUpFragment();
                    Bundle signUpSendBundle = new Bundle();
                    signUpSendBundle.putString("activityNameForSuccessfulLogin", "com.jaldeza.prestashopgenericapp.ShippingAddressActivity");
                    signUpSendBundle.putString("usedAsLoginOrSignUp", "Signup");
                    signUpFragment.setArguments(signUpSendBundle);
                    return signUpFragment;

                case 2:
                    // The guest bundle carries only the success activity; no usedAsLoginOrSignUp
                    // key is set for it.
                    GuestFragment guestFragment = new GuestFragment();
                    Bundle guestSendBundle = new Bundle();
                    guestSendBundle.putString("activityNameForSuccessfulLogin", "com.jaldeza.prestashopgenericapp.ShippingAddressActivity");
                    guestFragment.setArguments(guestSendBundle);
                    return guestFragment;

                default:
                    LoginFragment loginFragment1 = new LoginFragment();
                    Bundle default_loginSendBundle = new Bundle();
                    default_loginSendBundle.putString("activityNameForSuccessfulLogin", "com.jaldeza.prestashopgenericapp.ShippingAddressActivity");
                    default_loginSendBundle.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment1.setArguments(default_loginSendBundle);
                    return loginFragment1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the saved language whenever the screen comes back to the foreground.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }

}
