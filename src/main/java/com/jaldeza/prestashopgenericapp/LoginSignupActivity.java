/*
 * Shows Login and Sign up tabs like LoginActivity, but the destination after success and an
 * optional product ID come from the launching intent. onCreate reads these extras into
 * successActivityName and productToWishlist before building the pager adapter. Each page the
 * adapter creates carries both values plus its mode. Back is redirected to MainActivity when the
 * app's bottom-navigation status is "1" and this is the only activity in the task. Tabs expand to
 * the strip's full width, and their text is kept white at setup and on every page change.
 */
package com.jaldeza.prestashopgenericapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.LoginFragment;
import com.jaldeza.prestashopgenericapp.fragments.SignUpFragment;

public class LoginSignupActivity extends AppCompatActivity {
    private final Handler handler = new Handler();
    private Drawable background = null;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private int textColor = 0xFF666666;
    private PagerSlidingTabStrip tabStrip;
    private GlobalClass appState;
    private LoginSignupPagerAdapter pagerAdapter;
    /**
     * Used when the intent names no destination; an extra under
     * AppConstants.keyActivityNameForSuccessfulLogin replaces it.
     */
    private String successActivityName = "com.jaldeza.prestashopgenericapp.MainActivity";
    /**
     * Stays empty unless the intent carries AppConstants.keyProductId. It is passed to both page
     * types under addProductToWishlist.
     */
    private String productToWishlist = "";


    /**
     * Caches the tab row in tabLayout and whitens each tab. It depends on setViewPager having
     * already created the tab TextViews.
     */
    public void setTabTextWhite() {
        tabLayout = (LinearLayout) tabStrip.getChildAt(0);
        for (int position = 0; position < tabLayout.getChildCount(); position++) {
            TextView tab = (TextView) tabLayout.getChildAt(position);
            tab.setTextColor(Color.WHITE);
        }
    }

    public void configureTabStrip() {
        // setShouldExpand(true) stretches the tabs to share the strip's full width. Zero padding
        // lets them reach both edges.
        tabStrip.setShouldExpand(true);
        int color = getResources().getColor(R.color.actionBarBackgroundColor);
        tabStrip.setIndicatorHeight(10);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.white));
        tabStrip.setPadding(0, 0, 0, 0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolours every tab white after each selection. It relies on tabLayout, which
                // setTabTextWhite fills during onCreate.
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

    /**
     * Adds tour steps for the fragment's forgot-password text, login button, Facebook layout and
     * Google layout, skipping any that are null. A null fragment leaves the sequence with no
     * steps.
     */
    public void showPromptSequence(LoginFragment loginFragment) {
        final ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(AppConstants.durationShort);

        // Uses the same sequence ID as LoginActivity's tour, so the library's once-per-ID tracking
        // covers both screens together.
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, AppConstants.screenCodeLogin);
        sequence.setConfig(config);

        if (loginFragment != null) {
            if (loginFragment.forgotPasswordText != null) {
                sequence.addSequenceItem(loginFragment.forgotPasswordText, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_reset_password_click),
                        CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_next));
            }

            if (loginFragment.loginButton != null) {
                sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this).setTarget(loginFragment.loginButton).setDismissText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_next))
                                .setContentText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_login_from_here)).withRectangleShape(true).build()
                );
            }

            if (loginFragment.facebookLoginLayout != null) {
                sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this).setTarget(loginFragment.facebookLoginLayout).setDismissText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_next))
                                .setContentText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_login_from_facebook_account)).withRectangleShape(true).build()
                );
            }

            if (loginFragment.googleLoginLayout != null) {
                // The Google step is added last, so it gets the okay label; when it is missing,
                // the final step shown is labelled next.
                sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this).setTarget(loginFragment.googleLoginLayout).setDismissText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_okay))
                                .setContentText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_login_from_google_account)).withRectangleShape(true).build()
                );
            }

        }

        sequence.start();
    }

    @Override
    public void onBackPressed() {
        // The bottom navigation status is a flag; only the string "1" counts as enabled.
        String isLoggedIn = appState.getBottomNavigationStatus();
        // Only when it is "1" and this is the last activity in the task does back open the main
        // screen with CLEAR_TOP. Without this, back would close the app.
        if (isLoggedIn != null && isLoggedIn.equalsIgnoreCase("1") && isTaskRoot()) {
            Intent mainIntent = new Intent(LoginSignupActivity.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        appState = (GlobalClass) getApplicationContext();
        View topView = findViewById(R.id.login_signup_activity_top_main_layout);
        // The stored hex digits get a '#' prefix, so "FFFFFF" becomes white; a malformed value
        // makes parseColor throw.
        int bgColor = Color.parseColor("#" + AppPreferences.getBackgroundColor(LoginSignupActivity.this));
        topView.setBackgroundColor(bgColor);

        // Extras are read before the adapter exists. getItem reads the two fields only when it
        // creates a page, so they must already hold their final values by then.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // containsKey keeps each default in place when the launching intent omits that key.
            if (extras.containsKey(AppConstants.keyActivityNameForSuccessfulLogin)) {
                successActivityName = extras.getString(AppConstants.keyActivityNameForSuccessfulLogin);
            }
            if (extras.containsKey(AppConstants.keyProductId)) {
                productToWishlist = extras.getString(AppConstants.keyProductId);
            }
        }

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        CommonMethods.applyTabStripFont(getApplicationContext(), tabStrip);
        CommonMethods.applyViewBackgroundResource(getApplicationContext(), tabStrip);

        CommonMethods.inflateBottomNavigation(LoginSignupActivity.this, (ViewGroup) findViewById(R.id.bottom_navigation_view_login_signup_activity), "My Account");
        CommonMethods.applyBottomPadding(LoginSignupActivity.this, R.id.bottom_navigation_view_login_signup_activity, new int[]{R.id.linearLayoutSliderTabs});

        // The adapter is kept in a field. Its inner getItem reads successActivityName and
        // productToWishlist from this activity instance.
        pagerAdapter = new LoginSignupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the current density and truncates, for example 8 px at a
        // density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // The listener is attached first, then setViewPager creates the tabs, and only then can
        // setTabTextWhite find and colour them.
        configureTabStrip();
        tabStrip.setViewPager(viewPager);
        setTabTextWhite();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding items, so only the home button in onOptionsItemSelected has
        // any effect.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean rtnValue;
        switch (id) {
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

    @Override
    protected void onResume() {
        super.onResume();
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }

    public class LoginSignupPagerAdapter extends FragmentPagerAdapter {
        /**
         * Resolved once at construction in the current locale; the array length fixes getCount()
         * at 2.
         */
        private final String[] tabTitles = new String[]{
                CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_login),
                CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_signup)
        };


        public LoginSignupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Both pages get the same success activity and product ID; only the fragment type and
            // the mode value differ.
            switch (position) {
                case 0:
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle loginSendBundle = new Bundle();
                    loginSendBundle.putString("activityNameForSuccessfulLogin", successActivityName);
                    loginSendBundle.putString("addProductToWishlist", productToWishlist);
                    loginSendBundle.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment.setArguments(loginSendBundle);
                    return loginFragment;

                case 1:
                    SignUpFragment signUpFragment = new SignUpFragment();
                    Bundle signUpSendBundle = new Bundle();
                    signUpSendBundle.putString("activityNameForSuccessfulLogin", successActivityName);
                    signUpSendBundle.putString("addProductToWishlist", productToWishlist);
                    signUpSendBundle.putString("usedAsLoginOrSignUp", "Signup");
                    signUpFragment.setArguments(signUpSendBundle);
                    return signUpFragment;

                // Not reached while getCount() is 2, but any other position would still yield a
                // login page with the same arguments.
                default:
                    LoginFragment loginFragment1 = new LoginFragment();
                    Bundle default_loginSendBundle = new Bundle();
                    default_loginSendBundle.putString("activityNameForSuccessfulLogin", successActivityName);
                    default_loginSendBundle.putString("addProductToWishlist", productToWishlist);
                    default_loginSendBundle.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment1.setArguments(default_loginSendBundle);
                    return loginFragment1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes tabTitles directly, so it must be 0 or 1.
            return tabTitles[position];
        }
    }


}
