/*
 * Builds and drives the app's side navigation drawer. A host activity calls setUpDrawer to connect
 * the DrawerLayout and toolbar, then calls applyHomeData with the store's home response. That call
 * records marketplace and seller flags in AppPreferences and appends entries to the shared
 * menuItems list, and populateNavigation then finishes the list and binds it to a RecyclerView
 * through NavigationAdapter. Taps come back through onMenuItemSelected, which looks up the entry
 * in that same list and starts an activity, sends the log, or hands login and logout to
 * handleAuthClick. onStart fills the header with the user's name and picture for a Google,
 * Facebook or email session, or shows a login prompt for guests. onCreateView has to run first,
 * because it sets the context, the GlobalClass instance and the views that the later methods use.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.AboutUsActivity;
import com.jaldeza.prestashopgenericapp.CategoryProductsActivity;
import com.jaldeza.prestashopgenericapp.LoginSignupActivity;
import com.jaldeza.prestashopgenericapp.MainActivity;
import com.jaldeza.prestashopgenericapp.OrderHistoryActivity;
import com.jaldeza.prestashopgenericapp.SellerAdminActivity;
import com.jaldeza.prestashopgenericapp.SellersListActivity;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.Item;
import com.jaldeza.prestashopgenericapp.classes.RoundedCornerTransform;
import com.jaldeza.prestashopgenericapp.customs.MenuExpandableAdapter;
import com.jaldeza.prestashopgenericapp.customs.NavigationAdapter;
import com.jaldeza.prestashopgenericapp.callbacks.MenuClickListener;
import com.jaldeza.prestashopgenericapp.models.home.Cms_links;
import com.jaldeza.prestashopgenericapp.models.home.Currency;
import com.jaldeza.prestashopgenericapp.models.home.Home;
import com.jaldeza.prestashopgenericapp.models.home.Lang_list;
import com.jaldeza.prestashopgenericapp.models.home.Menu_Categories;
import com.jaldeza.prestashopgenericapp.models.home.Menu_Category_Item;
import com.jaldeza.prestashopgenericapp.models.home.Second_children;
import com.jaldeza.prestashopgenericapp.models.splash.StoreItem;

import java.util.ArrayList;

/**
 * Fragment that shows the navigation drawer
 */
public class DrawerFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, MenuClickListener {
    /**
     * Set only by setUpDrawer. onMenuItemSelected calls closeDrawers on it without a null check,
     * so setUpDrawer has to run before any menu tap; toggleDrawer and closeDrawer tolerate it
     * being unset.
     */
    private DrawerLayout drawerLayout;

    /**
     * Holds the application context from onCreateView, not the activity. Picasso requests, toasts
     * and preference calls made with it are not tied to one activity instance.
     */
    private Context context;
    private Item profileItem;
    /**
     * Created lazily in onStart, and only for Google sessions. handleAuthClick signs out through
     * it, so a Google logout relies on onStart having built it first.
     */
    private GoogleApiClient googleApiClient;
    /**
     * The application object cast from the context. It holds the login flags and user details that
     * the header and the logout code read.
     */
    private GlobalClass globalClass;

    private ImageView profileImageView;
    private TextView userNameView;
    private MenuExpandableAdapter navAdapter;
    private ExpandableListView navListView;
    private LinearLayout upperSectionLayout;
    /**
     * Both start empty and are filled by applyHomeData. populateNavigation adds the contact entry
     * only when contactUsAvailable is "1", and onMenuItemSelected passes contactUsLink to the web
     * view.
     */
    private String contactUsAvailable = "";
    private String contactUsLink = "";
    // titles of the home and share entries
    private String homeTitle;
    /**
     * Stays null until populateNavigation sets it. Before that, the share branch in
     * onMenuItemSelected cannot match, because equalsIgnoreCase returns false for a null argument.
     */
    private String  shareLogTitle;
    /**
     * Kept as a field because the runnable posted in setUpDrawer calls syncState on it after the
     * layout pass.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onMenuItemSelected(int position) {
        // position indexes menuItems directly, which works because populateNavigation hands this
        // same list to NavigationAdapter. Routing goes by the entry's visible name compared with
        // localized strings; type is used only to tell CMS pages and categories apart.
        String id = menuItems.get(position).getId();
        String name = menuItems.get(position).getName();
        String type = menuItems.get(position).getType();
        String itemName = menuItems.get(position).getName();
        // Entries named login or logout skip this chain and go to handleAuthClick.
        if(!itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_login))
                && !itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_logout)))
        {
            // The type check stops a category or CMS page whose name happens to equal the home
            // title from being treated as home. Such an entry falls through to the cms or category
            // branch below.
            if (itemName.equalsIgnoreCase(homeTitle) && (!type.equalsIgnoreCase("cms") && !type.equalsIgnoreCase("category"))) {
                Intent intent = new Intent(context, MainActivity.class);
                // The current activity is finished before MainActivity starts, so no second home
                // screen is stacked on the old one.
                getActivity().finish();
                startActivity(intent);
            } else if (itemName.equalsIgnoreCase(shareLogTitle)) {
                shareApp();
            } else if (itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_account))) {
                startActivity(new Intent(context, OrderHistoryActivity.class));
            }  else if (itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_sellers))) {
                startActivity(new Intent(context, SellersListActivity.class));
            } else if (itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_seller_dashboard))) {
                startActivity(new Intent(context, SellerAdminActivity.class));
            } else if(itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_contact)))
            {
                // Contact us reuses the web view activity. Its link comes from the home data, not
                // from the menu entry.
                Intent intent = new Intent(context, AboutUsActivity.class);
                Bundle bb = new Bundle();
                bb.putString(AppConstants.keyWebViewPageName, CommonMethods.getLocalizedString(context, R.string.app_text_contact));
                bb.putString(AppConstants.keyWebViewPageLink, contactUsLink);
                intent.putExtras(bb);
                startActivity(intent);
            }
            else if (type.equalsIgnoreCase("cms")) {
                // For CMS entries, the id field carries the page link set in populateNavigation,
                // so it is passed as the web view link.
                Intent intent = new Intent(context, AboutUsActivity.class);
                Bundle bb = new Bundle();
                bb.putString(AppConstants.keyWebViewPageName, name);
                bb.putString(AppConstants.keyWebViewPageLink, id);
                intent.putExtras(bb);
                startActivity(intent);
            } else if (type.equalsIgnoreCase("category")) {
                // For category entries, the id is the store's category id and the name becomes the
                // heading of the product list.
                Intent intent = new Intent(context, CategoryProductsActivity.class);
                Bundle bb = new Bundle();
                bb.putString(AppConstants.keyCategoryId, id);
                bb.putString(AppConstants.extraCategoryHeading, name);
                intent.putExtras(bb);
                startActivity(intent);
            }
        }
        else
        {
            handleAuthClick(menuItems.get(position).getName());
        }

        // Every tap closes the drawer except a tap on an entry whose name equals the localized
        // category title.
        if (!itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_category))) {
            // close the drawer
            drawerLayout.closeDrawers();
        }
    }

    /* Opens the drawer if it is closed, closes it otherwise */
    public void toggleDrawer() {
        // drawerLayout is null until setUpDrawer runs; in that case the call does nothing.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerVisible(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        context = getActivity().getApplicationContext();

        // A header item whose title onStart switches to login or logout according to the session.
        profileItem = new Item("", "", "show",
                R.drawable.ic_launcher);

        // The cast requires the application object to be a GlobalClass, otherwise it throws
        // ClassCastException.
        globalClass = (GlobalClass)context;
        profileImageView = view.findViewById(R.id.imageViewProfileImage);
        userNameView = view.findViewById(R.id.textViewUserName);
        navListView = view.findViewById(R.id.navList);
        upperSectionLayout = view.findViewById(R.id.linearLayoutDrawerUpperSection);
        navRecyclerView = view.findViewById(R.id.recycler_view_navigation);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The Google block is a plain if. The Facebook, email and guest chain further down is
        // decided on its own, whatever this block did.
        if (globalClass.isLoggedIn() && globalClass.isGoogleLogin())
        {
            // DEFAULT_SIGN_IN plus the email request provides the email, display name and photo
            // that handleSignInResult copies into globalClass.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // The client is built once per fragment instance. enableAutoManage ties its connect
            // and disconnect to the activity lifecycle and reports failures to onConnectionFailed.
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }

            // Silent sign-in may already hold a cached result, which is handled at once. Otherwise
            // it finishes later, and the callback stores the account details when they arrive.
            OptionalPendingResult<GoogleSignInResult> optionalPendingResult =
                    Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            if (optionalPendingResult.isDone()) {
                GoogleSignInResult googleSignInResult = optionalPendingResult.get();
                handleSignInResult(googleSignInResult);
            } else {
                optionalPendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                });
            }

            if(globalClass.isGoogleLogin())
            {
                // Uses the stored login name, falling back to the customer name when that is null
                // or blank.
                if(globalClass.getLoginName() != null && !globalClass.getLoginName().trim().isEmpty())
                {
                    userNameView.setText(globalClass.getLoginName());
                }
                else
                {
                    userNameView.setText(globalClass.getCustomerName());
                }
                // An empty image URL is passed as null, so Picasso makes no request and shows the
                // default profile placeholder.
                Picasso.with(context)
                        .load(TextUtils.isEmpty(globalClass.getLoginImageUrl()) ? null : globalClass.getLoginImageUrl())
                        .transform(new RoundedCornerTransform(10, 0))
                        .placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile)
                        .fit()
                        .tag(context)
                        .into(profileImageView);
            }

        }
        if(globalClass.isLoggedIn() && globalClass.isFacebookLogin())
        {
            //Facebook Login
            com.facebook.FacebookSdk.setApplicationId(AppPreferences.getFacebookAppId(context));
            // The SDK gets the app id from preferences and is initialised before the current
            // profile is read.
            com.facebook.FacebookSdk.sdkInitialize(context);

            if(globalClass.isFacebookLogin())
            {
                com.facebook.Profile.getCurrentProfile();
                // A profile picture saved in preferences takes priority. The name then comes from
                // the saved profile name, or from the customer name when that is blank.
                if(AppPreferences.getProfileImageUrl(context) != null && !AppPreferences.getProfileImageUrl(context).trim().isEmpty()) {
                    Picasso.with(context)
                            .load(AppPreferences.getProfileImageUrl(context).trim())
                            .transform(new RoundedCornerTransform(10, 0))
                            .placeholder(R.drawable.default_profile)
                            .error(R.drawable.default_profile)
                            .fit()
                            .tag(context)
                            .into(profileImageView);

                    if(AppPreferences.getProfileName(context) != null && !AppPreferences.getProfileName(context).trim().isEmpty())
                    {
                        userNameView.setText(AppPreferences.getProfileName(context).trim());
                    }
                    else {
                        userNameView.setText(globalClass.getCustomerName());
                    }
                }
                else
                {
                    // Without a saved picture, the header falls back to the customer name and the
                    // shared login image URL.
                    userNameView.setText(globalClass.getCustomerName());
                    Picasso.with(context)
                            .load(TextUtils.isEmpty(globalClass.getLoginImageUrl()) ? null : globalClass.getLoginImageUrl())
                            .transform(new RoundedCornerTransform(10, 0))
                            .placeholder(R.drawable.default_profile)
                            .error(R.drawable.default_profile)
                            .fit()
                            .tag(context)
                            .into(profileImageView);
                }
            }
        }
        else if(globalClass.isLoggedIn() && globalClass.isEmailLogin())
        {
            // The header item's title follows the session, so signed-in email users see logout.
            // The adapter is asked to redraw only if one is set.
            if(profileItem != null)
            {
                profileItem.setTitle(CommonMethods.getLocalizedString(context, R.string.app_text_logout));
                if (navAdapter != null) {
                    navAdapter.notifyDataSetChanged();
                }
            }
            userNameView.setText(globalClass.getCustomerName());
            // An empty customer image URL loads the bundled default profile drawable instead of a
            // network image.
            if(!globalClass.getCustomerImageUrl().isEmpty()) {
                Picasso.with(context)
                        .load(globalClass.getCustomerImageUrl())
                        .transform(new RoundedCornerTransform(10, 0))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error)
                        .fit()
                        .tag(context)
                        .into(profileImageView);
            }
            else
            {
                Picasso.with(context)
                        .load(R.drawable.default_profile)
                        .transform(new RoundedCornerTransform(10, 0))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error)
                        .fit()
                        .tag(context)
                        .into(profileImageView);
            }
        }
        else if(!globalClass.isLoggedIn()) {
            // Guests see the login or sign-up prompt with the default picture, and the header item
            // is titled login.
            userNameView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_login_signup));
            Picasso.with(context)
                    .load(R.drawable.default_profile)
                    .transform(new RoundedCornerTransform(10, 0))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .fit()
                    .tag(context)
                    .into(profileImageView);
            if (profileItem != null) {
                profileItem.setTitle(CommonMethods.getLocalizedString(context, R.string.app_text_login));
            }
        }

    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Failed or cancelled results are ignored, leaving earlier globalClass values in place.
        // The photo URL is stored only when the account has one.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            globalClass.setUserEmail(acct.getEmail());
            globalClass.setGoogleUserName(acct.getDisplayName());
            if (acct.getPhotoUrl() != null)
                globalClass.setGoogleUserImage(acct.getPhotoUrl().toString());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private ArrayList<Menu_Category_Item> menuItems = new ArrayList<>();
    private RecyclerView navRecyclerView;
    private NavigationAdapter menuAdapter;

    /**
     * The host activity must call this before the drawer is used. It stores the layout, attaches
     * the hamburger toggle, and makes a tap anywhere on the toolbar open or close the drawer.
     */
    public void setUpDrawer(DrawerLayout dl, Toolbar toolbar) {
        drawerLayout = dl;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), dl,
                toolbar, com.github.paolorotolo.appintro.R.string.app_intro_done_button,
                com.github.paolorotolo.appintro.R.string.app_intro_done_button) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Asks the activity to rebuild its options menu each time the drawer settles open
                // or closed.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        //set the indicator image in the toolbar
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        // Shows the drawer indicator instead of an up arrow in the toolbar.
        drawerToggle.setDrawerIndicatorEnabled(true);

        // Calling sync state is necessary or else your hamburger icon
        // wont show
        // up
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
        // Registering the toggle as a drawer listener keeps its indicator in step with drags as
        // well as taps.
        drawerLayout.addDrawerListener(drawerToggle);

        // Posting defers syncState until the layout has run, so the indicator reflects the
        // drawer's actual state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

    }
    /**
     * Appends entries in a fixed order: home, account when logged in, sellers for marketplaces,
     * seller dashboard when enabled, then one entry per menu category. populateNavigation then
     * adds the rest and binds the list. menuItems is not cleared here, so each call adds to
     * whatever is already in it.
     */
    public void applyHomeData(Home home)
    {
        // The link is read only when availability is present. Both values are trimmed so
        // populateNavigation can compare availability with "1".
        if(home.getContact_us_available() != null) {
            contactUsAvailable = home.getContact_us_available().trim();
            contactUsLink = home.getContact_us_link().trim();
        }
        // The response sends flags as strings. Only "1" counts as true, and a missing flag stores
        // false.
        if(home.isMarketplace() != null && home.isMarketplace().equalsIgnoreCase("1"))
        {
            AppPreferences.setMarketplace(context, true);
        }
        else
        {
            AppPreferences.setMarketplace(context, false);
        }

        // Stored as true only for a logged-in user, so a guest never gets seller status from a
        // response.
        if(home.isCustomerSeller() != null && globalClass.isLoggedIn() && home.isCustomerSeller().equalsIgnoreCase("1"))
        {
            AppPreferences.setCustomerSeller(context, true);
        }
        else
        {
            AppPreferences.setCustomerSeller(context, false);
        }

        if(home.isSellerRegistrationEnabled() != null && home.isSellerRegistrationEnabled().equalsIgnoreCase("1"))
        {
            AppPreferences.setSellerRegistrationEnabled(context, true);
        }
        else
        {
            AppPreferences.setSellerRegistrationEnabled(context, false);
        }

        try {
            homeTitle = CommonMethods.getLocalizedString(context, R.string.app_text_home);

            addNavItem(homeTitle);
            if(globalClass.isLoggedIn())
            {
                addNavItem(CommonMethods.getLocalizedString(context, R.string.app_text_account));
            }

            // Reads the preference written a few lines above, so this response's marketplace flag
            // decides whether the sellers entry appears.
            if(AppPreferences.isMarketPlace(context))
            {
                addNavItem(CommonMethods.getLocalizedString(context, R.string.app_text_sellers));
            }

            if(AppPreferences.isSellerDashboardEnabled(context))
            {
                addNavItem(CommonMethods.getLocalizedString(context, R.string.app_text_seller_dashboard));
            }

            Menu_Categories[] menu_categories = home.getMenu_Categories();
            if (menu_categories != null && menu_categories.length > 0) {
                for (Menu_Categories category : menu_categories) {
                    Menu_Category_Item menuItem = new Menu_Category_Item();
                    menuItem.setId(category.getId());
                    menuItem.setName(category.getName());
                    menuItem.setType("category");
                    menuItem.setImageUrl(category.getImageUrl());

                    // i counts children so that a single "All" entry is inserted before the first
                    // child. "All" carries the parent's id, so choosing it opens the whole
                    // category. For example, a category with children A and B ends up with All, A,
                    // B.
                    int i = 0;
                    ArrayList<Menu_Category_Item> childItems = new ArrayList<>();
                    if (category.getSecond_children() != null) {
                        for (Second_children second_children : category.getSecond_children()) {
                            if (i == 0) {
                                Menu_Category_Item menu_category_item = new Menu_Category_Item();
                                menu_category_item.setId(category.getId());
                                menu_category_item.setCode("");
                                menu_category_item.setType("");
                                menu_category_item.setName(CommonMethods.getLocalizedString(context, R.string.app_text_all));
                                childItems.add(menu_category_item);
                            }
                            Menu_Category_Item menu_category_item = new Menu_Category_Item();
                            menu_category_item.setId(second_children.getId());
                            menu_category_item.setName(second_children.getName());
                            menu_category_item.setType("");
                            menu_category_item.setCode("");
                            menu_category_item.setImageUrl(second_children.getImageUrl());
                            // Each child also keeps its parent's full array of second-level
                            // children.
                            menu_category_item.setSecond_children(category.getSecond_children());
                            childItems.add(menu_category_item);
                            i++;
                        }
                    }

                    // A category without children gets an empty child list, not null.
                    menuItem.setmSecondLevelCategory(childItems);
                    menuItems.add(menuItem);
                }


            }

            populateNavigation(home);
        } catch (Exception ex) {
            // An exception anywhere above goes to handleException with the activity, and
            // populateNavigation is skipped if the failure comes before it.
            CommonMethods.handleException(getActivity(), ex);
        }
    }

    /**
     * Adds a top-level entry with an empty id and a type derived from its title. Matching trims
     * the title and ignores case, so lowercasing the localized strings does not change the result.
     * A title matching none of them, such as seller dashboard, keeps an empty type.
     */
    public void addNavItem(String title) {
        ArrayList<String> subChildItems = new ArrayList<>();
        Menu_Category_Item menu_category_item = new Menu_Category_Item();
        menu_category_item.setId("");
        menu_category_item.setName(title);
        menu_category_item.setType("");
        menu_category_item.setCode("");

        if(title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_account).toLowerCase()))
        {
            menu_category_item.setType("myaccount");
        }
        else if(title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_share_log).toLowerCase()))
        {
            menu_category_item.setType("sharelog");
        }
        else if(title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_home).toLowerCase()))
        {
            menu_category_item.setType("home");
        }
        else if(title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_category).toLowerCase()))
        {
            // The category title maps to an empty type, the same as an unmatched title.
            menu_category_item.setType("");
        }
        else if(title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_login).toLowerCase()))
        {
            menu_category_item.setType("login");
        }
        else if(title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_logout).toLowerCase()))
        {
            menu_category_item.setType("logout");
        }
        else if(title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_contact).toLowerCase()))
        {
            menu_category_item.setType("contactus");
        }
        else if(title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_sellers).toLowerCase()))
        {
            menu_category_item.setType("sellers");
        }
        menuItems.add(menu_category_item);
    }

    /* Closes the drawer */
    public void closeDrawer() {
        // Does nothing until setUpDrawer has supplied the layout.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /* Shares the log file */
    public void shareApp() {
        CommonMethods.sendLogFileByEmail(context, getActivity());
    }

    private void handleAuthClick(String itemName) {

        // Login opens the sign-in screen. Logout resets the session for whichever provider flags
        // are set.
        if (itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_login)))
        {
            startActivity(new Intent(context, LoginSignupActivity.class));
        }

        if (itemName.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_logout)))
        {
            // Google sign-out is asynchronous. Preferences and globalClass are reset and the
            // activity restarted only in the callback, after clearUserSession below has already
            // run.
            if (globalClass.isLoggedIn() && globalClass.isGoogleLogin()) //Google Authentication
            {
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                AppPreferences.setLoginStatus(context, false);
                                AppPreferences.setGoogleLogin(context, false);
                                globalClass.setGoogleUserName("");
                                globalClass.setUserEmail("");
                                globalClass.setGoogleLogin(false);
                                globalClass.setLoggedIn(false);
                                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
                                restartActivity();
                            }
                        });
            }
            if (globalClass.isLoggedIn() && globalClass.isFacebookLogin()) //Facebook Authentication
            {
                // Facebook and email logouts reset state synchronously. The toast uses the
                // application context, so it still shows after restartActivity finishes the
                // activity.
                LoginManager.getInstance().logOut();
                AppPreferences.setLoginStatus(context, false);
                AppPreferences.setFacebookLogin(context, false);
                globalClass.setFacebookLogin(false);
                globalClass.setLoggedIn(false);
                restartActivity();
                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
            }

            if (globalClass.isLoggedIn() && globalClass.isEmailLogin()) //Default/Simple Authentication
            {
                AppPreferences.setLoginStatus(context, false);
                AppPreferences.setEmailLogin(context, false);
                globalClass.setEmailLogin(false);
                globalClass.setLoggedIn(false);
                restartActivity();
                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
            }

            // Runs on every logout tap, whichever provider branch ran before it.
            CommonMethods.clearUserSession(context, globalClass, true);
        }
    }

    /**
     * Restarting with the same intent rebuilds the screen, and with it this drawer, in the new
     * login state.
     */
    private void restartActivity() {
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    /**
     * Builds one Currency header whose children are the available currencies. Each child carries
     * the currency id, its code and the type currency.
     */
    private void addCurrencyItems(ArrayList<Currency> currencyArrayList)
    {
        ArrayList<Menu_Category_Item> childItems = new ArrayList<>();
        for (Currency currency : currencyArrayList) {
            Menu_Category_Item menu_category_item = new Menu_Category_Item();
            menu_category_item.setId(currency.getId_currency());
            menu_category_item.setCode(currency.getCurrency_code());
            menu_category_item.setName(currency.getName());
            menu_category_item.setType("currency");
            childItems.add(menu_category_item);
        }
        Menu_Category_Item menu_category_item = new Menu_Category_Item();
        menu_category_item.setId("");
        menu_category_item.setName(CommonMethods.getLocalizedString(context, R.string.app_text_currency));
        menu_category_item.setType("currency");
        menu_category_item.setCode("");


        menu_category_item.setmSecondLevelCategory(childItems);
        menuItems.add(menu_category_item);
    }

    /**
     * Same shape for languages, except that each child's id holds the language ISO code and no
     * code is set.
     */
    private void addLanguageItems(Lang_list[] langLists)
    {
        ArrayList<Menu_Category_Item> childItems = new ArrayList<>();
        for (Lang_list lang_list : langLists) {
            Menu_Category_Item menu_category_item = new Menu_Category_Item();
            menu_category_item.setId(lang_list.getIso_code());
            menu_category_item.setName(lang_list.getName());
            menu_category_item.setType("lang");
            childItems.add(menu_category_item);
        }
        Menu_Category_Item menu_category_item = new Menu_Category_Item();
        menu_category_item.setId("");
        menu_category_item.setName(CommonMethods.getLocalizedString(context, R.string.app_text_languages));
        menu_category_item.setType("lang");
        menu_category_item.setmSecondLevelCategory(childItems);
        menuItems.add(menu_category_item);
    }

    /**
     * Store choices come from CommonMethods.getStoreItems, with the store URL put in both id and
     * code.
     */
    private void addStoreItems()
    {
        ArrayList<Menu_Category_Item> childItems = new ArrayList<>();
        ArrayList<StoreItem> storeItemsList = CommonMethods.getStoreItems(context);
        for (StoreItem storeItem : storeItemsList) {
            Menu_Category_Item menu_category_item = new Menu_Category_Item();
            menu_category_item.setId(storeItem.getStoreURL());
            menu_category_item.setCode(storeItem.getStoreURL());
            menu_category_item.setName(storeItem.getStoreName());
            menu_category_item.setType("store");
            childItems.add(menu_category_item);
        }
        Menu_Category_Item menu_category_item = new Menu_Category_Item();
        menu_category_item.setId("");
        menu_category_item.setName(CommonMethods.getLocalizedString(context, R.string.app_text_select_store));
        menu_category_item.setType("store");
        menu_category_item.setCode("");


        menu_category_item.setmSecondLevelCategory(childItems);
        menuItems.add(menu_category_item);
    }

    /**
     * Adds contact, CMS pages, languages, currencies, login or logout and share log in that order.
     * It then sizes the header and binds the whole list to the RecyclerView.
     */
    private void populateNavigation(Home home)
    {
        try {
            if(contactUsAvailable.equalsIgnoreCase("1"))
            {
                addNavItem(CommonMethods.getLocalizedString(context, R.string.app_text_contact));
            }
            Cms_links[] cms_links = home.getCms_links();
            if (cms_links != null && cms_links.length > 0) {
                for (Cms_links cmsLink : cms_links) {
                    Menu_Category_Item menuItem = new Menu_Category_Item();
                    menuItem.setId(cmsLink.getLink());
                    menuItem.setName(cmsLink.getName());
                    menuItem.setType("cms");
                    menuItem.setCode("");
                    menuItems.add(menuItem);
                }
            }

            // store selection is only offered in the demo build
            if("client".equalsIgnoreCase("demo"))
            {
                String currentStoreUrl = AppPreferences.getViewStoreUrl(context);
                boolean addStores = false;
                ArrayList<StoreItem> storeItemsList = CommonMethods.getStoreItems(context);
                for (StoreItem currentStoreItem : storeItemsList) {
                    if(currentStoreItem.getStoreURL().equalsIgnoreCase(currentStoreUrl))
                    {
                        addStores = true;
                        break;
                    }
                }
                if(addStores)
                {
                    addStoreItems();
                }
            }

            // A stored language is kept, and the server default is saved only when none is stored.
            // The language submenu appears only with two or more languages. With an empty list,
            // the default is stored unconditionally.
            if(home.getLanguages().getLang_list().length > 0) {
                if(!home.getLanguages().getDefault_lang().isEmpty() && (AppPreferences.getLanguageCode(context) == null || AppPreferences.getLanguageCode(context).isEmpty()))
                {
                    AppPreferences.setLanguageCode(context, home.getLanguages().getDefault_lang().trim());
                }
                if (home.getLanguages().getLang_list().length > 1) addLanguageItems(home.getLanguages().getLang_list());
            }
            else
            {
                AppPreferences.setLanguageCode(context, home.getLanguages().getDefault_lang().trim());
            }

            // Currencies follow the same rule: the default id and code fill only empty
            // preferences, and the submenu needs more than one currency. For example, three
            // currencies with nothing stored save the server defaults and add a Currency header
            // with three children.
            if(home.getCurrencies().getCurrencies().size() > 0)
            {
                if(!home.getCurrencies().getDefaultCurrencyId().isEmpty() && (AppPreferences.getCurrencyId(context) == null || AppPreferences.getCurrencyId(context).isEmpty()))
                {
                    AppPreferences.setCurrencyId(context, home.getCurrencies().getDefaultCurrencyId().trim());
                }
                if(!home.getCurrencies().getDefaultCurrencyCode().isEmpty() && (AppPreferences.getCurrencyCode(context) == null || AppPreferences.getCurrencyCode(context).isEmpty()))
                {
                    AppPreferences.setCurrencyCode(context, home.getCurrencies().getDefaultCurrencyCode().trim());
                }

                if (home.getCurrencies().getCurrencies().size() > 1) addCurrencyItems(home.getCurrencies().getCurrencies());
            }
            else
            {
                AppPreferences.setCurrencyId(context, home.getCurrencies().getDefaultCurrencyId().trim());
                AppPreferences.setCurrencyCode(context, home.getCurrencies().getDefaultCurrencyCode().trim());
            }

            // Set just before the share-log entry may be added, so onMenuItemSelected can
            // recognise taps on it.
            shareLogTitle = CommonMethods.getLocalizedString(context, R.string.app_text_share_log);

            // Exactly one of logout and login is added, matching the current session.
            if(globalClass.isLoggedIn()) {
                addNavItem(CommonMethods.getLocalizedString(context, R.string.app_text_logout));
            }
            else
            {
                addNavItem(CommonMethods.getLocalizedString(context, R.string.app_text_login));
            }

            // Share log is offered only when logging is enabled in preferences.
            if(AppPreferences.isLoggingEnabled(context)) {
                addNavItem(shareLogTitle);
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The header height is derived from the screen width. A 1080-pixel-wide screen gives
            // 1080 / 2.2 = 490.9, truncated to 490 pixels.
            int height = (int)((displaymetrics.widthPixels) / 2.2);
            LinearLayout.LayoutParams params =

                    new LinearLayout.LayoutParams(

                            RecyclerView.LayoutParams.MATCH_PARENT,

                            height

                    );
            upperSectionLayout.setLayoutParams(params);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            // Prefetching up to ten items lets the first rows be laid out ahead of scrolling.
            mLayoutManager.setItemPrefetchEnabled(true);
            mLayoutManager.setInitialPrefetchItemCount(10);
            navRecyclerView.setLayoutManager(mLayoutManager);
            navRecyclerView.setNestedScrollingEnabled(false);

            // The adapter receives the same menuItems list, which keeps positions aligned with
            // onMenuItemSelected. This fragment receives the clicks.
            menuAdapter = new NavigationAdapter(menuItems, getActivity());
            menuAdapter.setMenuClickListener(this);
            navRecyclerView.setAdapter(menuAdapter);
            // to improve performance
            navRecyclerView.setHasFixedSize(true);

            // Caches ten more views than there are entries, so every row can be kept rather than
            // rebound while the drawer scrolls.
            navRecyclerView.setItemViewCacheSize(menuItems.size() + 10);
            navRecyclerView.setDrawingCacheEnabled(true);
            navRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            menuAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // Any exception here is passed with the activity to handleException, and the steps
            // after the failing one do not run.
            CommonMethods.handleException(getActivity(), ex);
        }
    }
}
