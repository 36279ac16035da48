/*
 * Shows one seller's profile and a paged two-column product grid. From the same screen the user
 * can filter and sort the products, write a review, open the seller's return or shipping policy,
 * and change cart quantities. onCreate wires the views and calls loadProducts for page 1 with the
 * header included. The response goes through handleSellerResponse to showSellerDetails and then to
 * addProducts, which builds the adapter on page 1 and refreshes it on later pages. The scroll
 * listener feeds checkLoadMore, which requests further pages using the shared paging counters and
 * the filterCleared flag. Spinner labels are turned into request values through filterValueMap,
 * and the static optionsMenu holds the menu of whichever instance last created or resumed it.
 */
package com.jaldeza.prestashopgenericapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.callbacks.StringCallback;
import com.jaldeza.prestashopgenericapp.callbacks.StringPairChecker;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.ListItemData;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.customs.ExpandableGridAdapter;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.home.Products;
import com.jaldeza.prestashopgenericapp.models.seller.Category;
import com.jaldeza.prestashopgenericapp.models.seller.Main_Seller;
import com.jaldeza.prestashopgenericapp.models.seller.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements StringPairChecker for the three quantity callbacks and StringCallback for onResult.
 * The activity itself is passed into ExpandableGridAdapter's constructor beside the product list.
 */
public class SellerDetailActivity extends AppCompatActivity implements StringPairChecker, StringCallback {

    /*
    ** Variables
     */
    private Context context;
    Button cancelReviewButton;
    /**
     * Index of the first visible item in the first span column, updated on each scroll event; it
     * keeps its previous value when the layout manager reports no positions.
     */
    private int firstVisibleItem;
    ScrollView productInfoScrollView;
    private RecyclerView productsRecyclerView;
    private ExpandableGridAdapter productAdapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * visibleItemCount and totalItemCount are written by the scroll listener just before being
     * passed to checkLoadMore.
     */
    private int visibleItemCount;
    private int totalItemCount;
    EditText titleEditText;
    EditText commentEditText;
    RatingBar ratingBar;
    GlobalClass globalClass;
    Spinner categorySpinner;
    Spinner sortSpinner;
    Button saveReviewButton;
    Button clearFilterButton;
    Button applyFilterButton;
    TextView userNameTextView;
    TextView addressTextView;
    TextView emptyProductTextView;
    TextView filterTextView;
    TextView updatePersonalDetailTextView;
    TextView ratingNumberTextView;
    TextView writeReviewTextView;
    TextView ratingTextView;
    TextView selectCategoryTextView;
    TextView selectSortTextView;
    TextInputLayout commentInputLayout;
    TextInputLayout titleInputLayout;
    MaterialDialog progressDialog;
    /**
     * Maps spinner labels to request values: a category name maps to its category id, and a sort
     * label maps to "orderBy-orderWay". Entries from both spinners share this one map, and this
     * class only ever adds entries to it.
     */
    HashMap<String, String> filterValueMap = new HashMap<String, String>();
    HashMap<String, String> optionMap = new HashMap<String, String>();
    /**
     * The three selected* values are only overwritten with non-empty values in loadProducts, so an
     * earlier choice persists when the current spinner entry has no mapped value.
     */
    private String selectedCategoryId = "";
    private String selectedOrderBy = "";
    private String selectedSortWay = "";
    ImageButton filterButton;
    /**
     * Static menu reference read by onResult and the cart response handlers; onCreateOptionsMenu
     * and onResume point it at this instance's menu, and onDestroy clears it only while it is
     * still this instance's.
     */
    public static Menu optionsMenu;
    /**
     * This instance's own menu, kept so the static reference can be restored on resume and
     * compared on destroy.
     */
    private Menu ownOptionsMenu;
    /**
     * Set when any product response arrives; until then the Up button is not handled here and
     * falls through to the superclass.
     */
    private boolean responseLoaded = false;
    private String sellerId = "";
    /**
     * Starts as a single space so a fully collapsed toolbar shows a blank title before the seller
     * has loaded.
     */
    private String sellerName = " ";
    /**
     * Item count seen when the last page arrived; checkLoadMore compares the adapter's total
     * against it to detect that a requested page has landed.
     */
    private int previousTotalItems = 0;
    /**
     * Number of pages received so far; the next request asks for currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Starts true so scroll events before page 1 arrives cannot trigger another request;
     * checkLoadMore flips it when the item count grows.
     */
    private boolean isLoading = true;
    // Whether the products shown were loaded without the filter, so later pages match them.
    private boolean filterCleared = true;
    /**
     * A new page is requested once the first visible index comes within this many items of the
     * total, e.g. 10 items loaded and first visible index 4 gives 10 <= 4 + 6, which triggers a
     * load.
     */
    private int visibleThreshold = 6;
    /**
     * Passed into every ListItemData built for the grid.
     */
    String TAG = "com.jaldeza.prestashopgenericapp.SellerDetailActivity";
    ArrayList<ListItemData> productList = new ArrayList<>();
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private String initialTitle = "";
    ProgressBar progressBar;
    /**
     * Assigned only when the response carries a non-empty seller name, at the same moment the
     * popup menu is wired, so the menu's handlers can read it.
     */
    private Main_Seller seller;
    RelativeLayout writeReviewLayout;
    RelativeLayout filterLayout;
    LinearLayout productsLayout;
    LinearLayout emptyOrderLayout;
    LinearLayout sellerDetailsLayout;
    LinearLayout contentLayout;
    ImageView menuIcon;
    ImageView profileImageView;
    ImageView bannerImageView;
    /*
    ** methods
     */

    @Override
    public void onResult(String result) {
        if(SellerDetailActivity.optionsMenu.findItem(R.id.action_cart)!=null)
        {
            CommonMethods.addToCart(getApplicationContext(),SellerDetailActivity.this,result,SellerDetailActivity.optionsMenu);
        }
    }

    /**
     * Parses a successful seller response with Gson into Main_Seller. With onlyProducts 0 (the
     * first load) it also fills the header: name, address, rating, logo, banner and both filter
     * spinners. With 1 (paging or filtering) it only appends products. Any parse failure or
     * missing nested object ends in CommonMethods.handleException, leaving the views as they were.
     */
    public void showSellerDetails(String response, int pageNumber, int onlyProducts) {
        try {

            // Entities are unescaped before parsing. &quot; is replaced by an escaped quote so the
            // JSON stays valid, and &amp; becomes "&".
            String str = response.replace("&quot;", "\\\"");
            str = str.replaceAll("&amp;", "&");
            // Parsing into JSONObject first makes malformed text throw before Gson runs; Gson then
            // maps the re-serialised text.
            JSONObject jsonResponse = new JSONObject(str);
            Gson gson = new Gson();
            // This local shadows the seller field; the field is only replaced when a name is
            // present.
            Main_Seller seller = gson.fromJson(jsonResponse.toString(), Main_Seller.class);
            if(onlyProducts == 0)
            {
                if(isNotEmpty(seller.getSeller_info().getName()))
                {
                    userNameTextView.setText(seller.getSeller_info().getName());
                    CommonMethods.styleTextView(context, userNameTextView);
                    // Storing the seller and attaching the menu listener happen together, so the
                    // popup menu is wired only for a seller whose name is non-empty.
                    this.seller = seller;
                    sellerName = seller.getSeller_info().getName();
                    setupMenuButton();
                }
                if(isNotEmpty(seller.getSeller_info().getAddress()))
                {
                    addressTextView.setText(seller.getSeller_info().getAddress());
                }

                if(isNotEmpty(seller.getSeller_info().getRating())) {
                    // Ratings longer than three characters after trimming are cut to three, so
                    // "4.3333" shows as "4.3" while "5" is shown unchanged.
                    if(seller.getSeller_info().getRating().trim().length() > 3)
                    {
                        ratingNumberTextView.setText(seller.getSeller_info().getRating().trim().substring(0,3));
                    }
                    else
                    {
                        ratingNumberTextView.setText(seller.getSeller_info().getRating().trim());
                    }

                }

                // Logo and banner load asynchronously with Picasso, tagged with the application
                // context, showing the placeholder drawable while loading and the error drawable
                // on failure.
                Picasso.with(context)
                        .load(seller.getSeller_info().getLogo())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error)
                        .tag(context)
                        .into(profileImageView);
                Picasso.with(context)
                        .load(seller.getSeller_info().getBanner())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error)
                        .tag(context)
                        .into(bannerImageView);
                // A spinner is only given an adapter when the response lists at least one entry;
                // otherwise it has no selection and loadProducts finds no mapped value for it.
                if(seller.getSeller_info().getFilters().getCategory().length > 0)
                {
                    populateCategoryFilter(seller.getSeller_info().getFilters().getCategory());
                }
                if(seller.getSeller_info().getFilters().getSort().length > 0)
                {
                    populateSortFilter(seller.getSeller_info().getFilters().getSort());
                }
            }

            // Products are appended whenever a page has any. An empty page shows the no-product
            // message only when nothing has been loaded yet, so an empty later page leaves the
            // existing grid untouched.
            if(seller.getSeller_info().getProducts().length > 0)
            {
                contentLayout.setVisibility(View.VISIBLE);
                productsLayout.setVisibility(View.VISIBLE);
                emptyOrderLayout.setVisibility(View.GONE);
                emptyProductTextView.setText("");
                addProducts(seller.getSeller_info().getProducts(), pageNumber);
            }
            else if(productList.size() <= 0)
            {
                //No data Found message
                contentLayout.setVisibility(View.GONE);
                productsLayout.setVisibility(View.GONE);
                emptyOrderLayout.setVisibility(View.VISIBLE);
                emptyProductTextView.setText(CommonMethods.getLocalizedString(context,
                        R.string.app_text_msg_no_product));
            }

        } catch (Exception e) {
            CommonMethods.handleException(SellerDetailActivity.this,e);
        }
    }


    /**
     * Closes an open review or filter panel before leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (writeReviewLayout.getVisibility() == View.VISIBLE) {
            hideWriteReviewPanel();
            // Back also discards the draft, unlike tapping the panel's background, which only
            // hides it and keeps the typed text.
            resetReviewForm();
        } else if (filterLayout.getVisibility() == View.VISIBLE) {
            hideFilterPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This is the first method get called when the activity starts. Here we set up the views of
     * the activity and load the seller details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before the layout is inflated so the inflated views are created under
        // the chosen language.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_seller_detail);

        // The cast requires the application object to be a GlobalClass; it is used later for login
        // state, session data and screen width.
        context = getApplicationContext();
        globalClass = (GlobalClass) context;

        this.bannerImageView = findViewById(R.id.image_banner_seller_detail);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        View layout = findViewById(R.id.seller_detail_activity_top_main_layout);
        // The stored background colour has no leading '#', so one is prefixed; Color.parseColor
        // throws on a value it cannot parse.
        layout.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        // Banner height is 27 percent of the screen width, truncated to int, e.g. 1080 px wide
        // gives 291.6, stored as 291 px.
        int height = (int) (metrics.widthPixels * 0.27);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        bannerImageView.setLayoutParams(params);

        toolbar = findViewById(R.id.toolbar_seller_detail);
        appBarLayout = findViewById(R.id.appbar_seller_detail);
        collapsingToolbar = findViewById(R.id.toolbar_layout_seller_detail);
        setupToolbar(initialTitle);
        CommonMethods.inflateBottomNavigation(SellerDetailActivity.this,
                (ViewGroup) findViewById(R.id.bottom_navigation_view_seller_detail_activity), "Others");
        // Pads the listed containers so their content is not hidden behind the bottom navigation
        // view.
        CommonMethods.applyBottomPadding(SellerDetailActivity.this,
                R.id.bottom_navigation_view_seller_detail_activity,
                new int[]{R.id.frameLayoutAboveBottomNavigationViewContainer,
                        R.id.linearLayoutAddNewAddressButton});
        // sellerId stays "" when the intent carries no extras or no seller id key, and that empty
        // id is what gets sent.
        Bundle extrasAdd = getIntent().getExtras();
        if (extrasAdd != null) {
            if (extrasAdd.containsKey(AppConstants.keySellerId)) {
                sellerId = extrasAdd.getString(AppConstants.keySellerId);
            }
        }



        productInfoScrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
        filterLayout = (RelativeLayout) findViewById(R.id.relativeLayoutFilter);
        productsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSellerProduct);
        emptyOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
        sellerDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutSellerDetails);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
        menuIcon = (ImageView) findViewById(R.id.iconMenu);
        profileImageView = (ImageView) findViewById(R.id.imageViewProfileImage);
        cancelReviewButton = (Button) findViewById(R.id.buttonCancelUserDetails);
        saveReviewButton = (Button) findViewById(R.id.buttonSaveUserDetails);
        clearFilterButton = (Button) findViewById(R.id.buttonClearFilter);
        applyFilterButton = (Button) findViewById(R.id.buttonApplyFilter);
        titleEditText = (EditText) findViewById(R.id.editTextTitle);
        commentEditText = (EditText) findViewById(R.id.editTextComment);
        titleInputLayout = (TextInputLayout) findViewById(R.id.textInputTitle);
        commentInputLayout = (TextInputLayout) findViewById(R.id.textInputComment);
        categorySpinner = (Spinner) findViewById(R.id.sellerProductCategory);
        sortSpinner = (Spinner) findViewById(R.id.sellerProductSort);
        userNameTextView = (TextView) findViewById(R.id.textViewUserName);
        addressTextView = (TextView) findViewById(R.id.textViewAddress);
        emptyProductTextView = (TextView) findViewById(R.id.textViewEmptyProduct);
        filterTextView = (TextView) findViewById(R.id.textViewFilter);
        updatePersonalDetailTextView = (TextView) findViewById(R.id.textViewUpdatePersonalDetail);
        ratingNumberTextView = (TextView) findViewById(R.id.textViewCommenterRatingNumber);
        filterButton = findViewById(R.id.buttonAddNewAddress);
        writeReviewTextView = (TextView) findViewById(R.id.textViewWriteReview);
        ratingTextView = (TextView) findViewById(R.id.textViewRating);
        selectCategoryTextView = (TextView) findViewById(R.id.text_select_category);
        selectSortTextView = (TextView) findViewById(R.id.text_select_sort);

        writeReviewTextView.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_write_review));
        ratingTextView.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_review_rating));
        filterTextView.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_filter_products));
        selectCategoryTextView.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_select_category));
        selectSortTextView.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_select_sort));
        titleInputLayout.setHint(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_review_title));
        commentInputLayout.setHint(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_review_comment));

        saveReviewButton.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_save));
        cancelReviewButton.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_cancel));
        clearFilterButton.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_clear));
        applyFilterButton.setText(CommonMethods.getLocalizedString(getApplicationContext(),
                R.string.app_text_apply));
        emptyProductTextView.setText(CommonMethods.getLocalizedString(context,
                R.string.app_text_no_data_found));
        productsRecyclerView = (RecyclerView) findViewById(R.id.list);
        // Two columns, scrolling vertically; item heights may differ, so each column reports its
        // own first visible position.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        productsRecyclerView.setLayoutManager(layoutManager);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        LayerDrawable stars = (LayerDrawable) ((RatingBar) findViewById(R.id.ratingBar)).getProgressDrawable();

        CommonMethods.styleTextViewAlt(context, emptyProductTextView);
        CommonMethods.styleTextView(context, filterTextView);
        CommonMethods.styleTextView(context, updatePersonalDetailTextView);
        CommonMethods.styleTextView(context, ratingNumberTextView);
        CommonMethods.styleButton(cancelReviewButton);
        CommonMethods.styleButton(saveReviewButton);
        CommonMethods.styleButton(clearFilterButton);
        CommonMethods.styleButton(applyFilterButton);
        CommonMethods.applyButtonDrawable(context, saveReviewButton);
        saveReviewButton.setTextColor(Color.parseColor("#"+AppPreferences.getButtonTextColor(context)));

        // Content stays hidden while the first request runs; handleSellerResponse makes it visible
        // again whatever the outcome.
        contentLayout.setVisibility(View.GONE);
        productsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // First load: page 1, header included (onlyProduct 0), filter ignored. The spinners have
        // no adapters yet, so their selected item is null and the map lookups in loadProducts find
        // nothing.
        loadProducts(1, 0, true);
        setupWriteReviewClose();
        setupCancelReviewButton();
        setupSaveReviewButton();
        setupFilterButton();
        setupApplyFilterButton();
        setupClearFilterButton();
        setupFilterClose();

        layoutManager.setSpanCount(2);
        // Infinite scrolling: every scroll event, in either direction, recomputes the counts and
        // asks checkLoadMore whether the next page is due.
        productsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean scrolledDown;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                final RecyclerView listRecyclerView = (RecyclerView) findViewById(R.id.list);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledDown = dy > 0;
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                // The staggered grid returns one first-visible position per span; only the first
                // span's value is used.
                int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);

                if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                    firstVisibleItem = firstVisibleItemPositions[0];
                }

                checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // Show the seller name as toolbar title only while the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            // The scroll range is read once on the first offset event; -1 marks that it has not
            // been read yet.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range, so the
                // sum is 0 only when fully collapsed, e.g. range 300 and offset -300.
                if (totalScrollRange + verticalOffset == 0) {
                    toolbar.setTitle(sellerName);
                    isCollapsed = true;
                } else if (isCollapsed) {
                    toolbar.setTitle(" ");
                    isCollapsed = false;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Both references point at the same menu; onResume and onDestroy use the instance copy to
        // manage the static one.
        optionsMenu = menu;
        ownOptionsMenu = menu;
        menu.findItem(R.id.action_search).setTitle(CommonMethods.getLocalizedString(context,
                R.string.app_text_search));
        menu.findItem(R.id.action_wishlist).setTitle(CommonMethods.getLocalizedString(context,
                R.string.app_text_wishlist));
        menu.findItem(R.id.action_cart).setTitle(CommonMethods.getLocalizedString(context,
                R.string.app_text_cart));
        // Refreshes the wishlist and cart badges as soon as the menu exists.
        CommonMethods.updateMenuBadges(context, optionsMenu, SellerDetailActivity.this);

        return true;
    }

    private void resetReviewForm() {
        titleEditText.setText("");
        commentEditText.setText("");
        ratingBar.setRating((float) 0);
    }

    private void hideKeyboard() {
        // The soft keyboard is hidden only when some view has focus; its window token identifies
        // the keyboard's target window.
        View view = SellerDetailActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The review and filter panels replace the content area: content is set to GONE while the
     * panel slides up with the bottom_up animation.
     */
    public void showWriteReviewPanel() {
        contentLayout.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        writeReviewLayout.startAnimation(animation);
        animation.setDuration(AppConstants.durationLong);
    }

    public void showFilterPanel() {
        contentLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        filterLayout.startAnimation(animation);
        animation.setDuration(AppConstants.durationLong);
    }

    /**
     * The keyboard is hidden before the panel leaves, so it does not stay open over the restored
     * content.
     */
    public void hideWriteReviewPanel() {
        hideKeyboard();
        contentLayout.setVisibility(View.VISIBLE);
        writeReviewLayout.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        writeReviewLayout.startAnimation(animation);
        animation.setDuration(AppConstants.durationLong);

    }

    public void hideFilterPanel() {
        hideKeyboard();
        contentLayout.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        filterLayout.startAnimation(animation);
        animation.setDuration(AppConstants.durationLong);

    }

    private void setupFilterButton() {
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPanel();
            }
        });
    }

    private void setupWriteReviewClose() {
        // Tapping the panel's root view hides it but keeps the typed title, comment and rating.
        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWriteReviewPanel();
            }
        });

    }

    private void setupCancelReviewButton() {
        cancelReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWriteReviewPanel();
                resetReviewForm();
            }
        });
    }

    private void setupSaveReviewButton() {
        saveReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The && short-circuits, so when the title is empty the comment field is not
                // checked and gets no error mark. The rating is checked only after both text
                // fields pass, and the request is sent only if all three pass.
                if (validateRequiredField(titleEditText) && validateRequiredField(commentEditText)) {
                    if (validateRating()) {
                        submitReview();
                    }
                }
            }
        });
    }

    private void setupApplyFilterButton() {
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is emptied before page 1 is requested so that addProducts rebuilds the
                // adapter from scratch. The load-more counters are reset as well.
                previousTotalItems = 0;
                currentPage = 0;
                isLoading = true;
                productList.clear();
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                // onlyProduct 1 skips the header, and clearFilter false sends the spinners'
                // current selections.
                loadProducts(1, 1, false);
                hideFilterPanel();
            }
        });
    }

    private void setupClearFilterButton() {
        clearFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both spinners to their first, alphabetically lowest entry. The request
                // still sends empty filter values because clearFilter is true, though loadProducts
                // recomputes the selected values from those first entries.
                categorySpinner.setSelection(0);
                sortSpinner.setSelection(0);
                previousTotalItems = 0;
                currentPage = 0;
                isLoading = true;
                productList.clear();
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                // Records filterCleared as true, so later pages fetched by scrolling are requested
                // without filters as well.
                loadProducts(1, 1, true);
                hideFilterPanel();
            }
        });
    }

    private void setupFilterClose() {
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterPanel();
            }
        });

    }

    private boolean validateRating() {
        // A rating of 0 means no star was chosen.
        if (ratingBar.getRating() == 0) {
            Toast.makeText(context, CommonMethods.getLocalizedString(context,
                    R.string.app_text_msg_rating), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Whitespace-only text counts as empty. A valid field has any earlier error cleared, so the
     * error mark disappears once the user fixes it.
     */
    private boolean validateRequiredField(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(CommonMethods.getLocalizedString(context, R.string.app_text_required));
            return false;
        } else {
            editText.setError(null);
        }
        return true;
    }

    /**
     * Shows the progress dialog and posts the review. The rating is sent as a float string, e.g.
     * "4.0". A network failure only dismisses the dialog, keeping the panel and its text for
     * another try.
     */
    private void submitReview() {
        showProgressDialog();
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        params.put("title", titleEditText.getText().toString().trim());
        params.put("text", commentEditText.getText().toString().trim());
        params.put("rating", String.valueOf(ratingBar.getRating()));

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(SellerDetailActivity.this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeSaveSellerReview)
                .setMessage("SellerDetailActivity.java - saveUserDetails - Saving User comments")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(String message) {
                        handleReviewResponse(message);
                    }
                });
        VolleyClient.getInstance(context).sendRequest(networkModel);
    }

    /**
     * A non-empty install_module message takes priority and is shown as a warning instead of the
     * status. On success the panel closes and the form is cleared; on failure it stays open with
     * the text intact. Missing keys make getString throw, which goes to handleException.
     */
    private void handleReviewResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject jsonResponse = new JSONObject(response);
            String installMsg = jsonResponse.getString("install_module");
            if (!installMsg.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(SellerDetailActivity.this, installMsg.toString().trim());
            } else {
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    hideWriteReviewPanel();
                    resetReviewForm();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, CommonMethods.getLocalizedString(context,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(SellerDetailActivity.this, e);
        }
    }

    /**
     * Shows a seller policy in a cancelable dialog whose custom view holds a WebView, with the
     * description inserted as HTML body content.
     */
    private void showPolicyDialog(String title, String description)
    {
        MaterialDialog aboutDialog = new MaterialDialog.Builder(SellerDetailActivity.this)
                .title(title)
                .typeface(AppPreferences.getFontType(context).replace("fonts/",""), AppPreferences.getFontType(context).replace("fonts/",""))
                .customView(R.layout.layout_dialog_webview, true)
                .positiveText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_okay))
                .typeface("DIN-Regular.otf",
                        "DIN-Light.otf")
                .cancelable(true)
                .build();

        WebView webView = (WebView) aboutDialog.getCustomView().findViewById(R.id.webview_layout_dialog_webview);

        String mimeType = "text/html; charset=utf-8";
        String encoding = "UTF-8";
        String html = "";

        // In right-to-left layouts the body carries dir="rtl" so the policy text runs from the
        // right; both branches justify the text.
        if (CommonMethods.isRtlLayout(getApplicationContext())) {
            html = "<html><body dir=\"rtl\"; style=\"text-align:justify;\">" + description;
            html += "</body></html>";
        } else {
            html = "<html><body  style=\"text-align:justify;\">" + description;
            html += "</body></html>";
        }

        // JavaScript is switched off before the HTML is loaded into the WebView.
        webView.getSettings().setJavaScriptEnabled(false);
        // A null base URL means the HTML is loaded with no base for relative links, using the
        // given MIME type and UTF-8 encoding.
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);

        aboutDialog.show();
    }

    /**
     * True only for a non-null value containing at least one non-whitespace character.
     */
    private boolean isNotEmpty(String value) {
        return value != null && !value.toString().trim().isEmpty();
    }

    /**
     * Each tap builds a fresh popup with localized titles, so enabling "write review" reflects the
     * login state and the seller's setting at the time of the tap.
     */
    private void setupMenuButton() {
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, menuIcon);
                popup.getMenuInflater().inflate(R.menu.popup_menu_seller,
                        popup.getMenu());
                popup.getMenu().findItem(R.id.writeReview).setTitle(CommonMethods.getLocalizedString(getApplicationContext(),
                        R.string.app_text_write_review));
                popup.getMenu().findItem(R.id.viewReview).setTitle(CommonMethods.getLocalizedString(getApplicationContext(),
                        R.string.app_text_view_review));
                popup.getMenu().findItem(R.id.viewRetrunPolicy).setTitle(CommonMethods.getLocalizedString(getApplicationContext(),
                        R.string.app_text_seller_return_policy));
                popup.getMenu().findItem(R.id.viewShippingPolicy).setTitle(CommonMethods.getLocalizedString(getApplicationContext(),
                        R.string.app_text_seller_shipping_policy));

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.writeReview) {
                            showWriteReviewPanel();
                            
                        }
                        else if(item.getItemId() == R.id.viewRetrunPolicy) {
                            // Policy dialogs show the return or shipping policy text from the
                            // stored seller, under a localized title.
                            showPolicyDialog(CommonMethods.getLocalizedString(getApplicationContext(),
                                    R.string.app_text_seller_return_policy), seller.getSeller_info().getReturnPolicy());
                        }
                        else if(item.getItemId() == R.id.viewShippingPolicy) {
                            showPolicyDialog(CommonMethods.getLocalizedString(getApplicationContext(),
                                    R.string.app_text_seller_shipping_policy), seller.getSeller_info().getShippingPolicy());
                        }
                        else if(item.getItemId() == R.id.viewReview)
                        {
                            // Opens the seller's reviews in SellerCommentsActivity, passing the
                            // same seller id key this activity was started with.
                            Intent in = new Intent(context,
                                    SellerCommentsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.keySellerId, sellerId);
                            in.putExtras(bundle);
                            startActivity(in);
                        }
                        return true;
                    }
                });

                Menu menu = popup.getMenu();
                // enable writing a review only when the settings allow it
                if (menu != null && globalClass.isLoggedIn() &&
                        seller.getSeller_info().isWriteReviewEnabled().equalsIgnoreCase("1")) {
                    menu.findItem(R.id.writeReview).setEnabled(true);
                } else {
                    menu.findItem(R.id.writeReview).setEnabled(false);
                }
                popup.show();
            }
        });
    }

    /**
     * To execute some operations / methods when the activity is to be displayed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Another instance may have replaced the static menu while this one was in the background;
        // resuming points it back at this instance's menu.
        if (ownOptionsMenu != null) {
            optionsMenu = ownOptionsMenu;
        }

        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still belongs to this instance, so a menu owned
        // by a newer instance is left in place.
        if (optionsMenu == ownOptionsMenu) {
            optionsMenu = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the quantity-update response. On success it stores the new cart item count from
     * cart.total_cart_items and refreshes the badges, and the server message is shown as a toast
     * only when it is non-blank. Any other status than success or failure shows a generic error
     * toast.
     */
    private void handleUpdateResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String installMsg = jsonResponse.getString("install_module");
            if (!installMsg.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(SellerDetailActivity.this,
                        installMsg.toString().trim());
            } else {
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    int cartItems = jsonResponse.getJSONObject("cart").getInt(
                            "total_cart_items");
                    CommonMethods.setCartCount(context, cartItems);
                    CommonMethods.updateMenuBadges(context, SellerDetailActivity.optionsMenu,
                            SellerDetailActivity.this);

                    if (cartItems > 0) {
                        if(!message.trim().isEmpty())
                        {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // With zero items the stored count is set to 0 once more before the
                        // optional message is shown.
                        CommonMethods.setCartCount(context, 0);
                        if(!message.trim().isEmpty())
                        {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (status.equalsIgnoreCase("failure")) {
                    if(!message.trim().isEmpty())
                    {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, CommonMethods.getLocalizedString(context,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }

            }

        } catch (Exception e) {
            CommonMethods.handleException(SellerDetailActivity.this,e);
        }
    }

    /**
     * Builds {"cart_products":[{...}]} for a single product. The id goes under product_id or
     * cart_id depending on how AppConstants.storeTypePrestashop compares with the cms constants,
     * and is omitted if neither matches. Attribute id is fixed at "0" and customization field at
     * "". If a put throws, a toast appears and "" is returned.
     */
    private String buildCartProductsJson(String productId,String quantity)
    {
        String cartProductsJson = "";
        JSONObject cartJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject product = new JSONObject();

        try {

            if(AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsPrestashop))
            {
                product.put("product_id",productId);
            }
            if(AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsMagento))
            {
                product.put("cart_id",productId);
            }
            product.put("quantity",quantity );
            product.put("id_product_attribute", "0");
            product.put("id_customization_field", "");

            jsonArray.put(product);
            cartJson.put("cart_products",jsonArray );
            cartProductsJson = cartJson.toString();

        }
        catch (Exception e)
        {
            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return cartProductsJson;
    }

    /**
     * Sends an update_product request for one product with an empty voucher and user type and an
     * empty pp_shippings array. The progress dialog is dismissed on both outcomes, and before a
     * success response is handled.
     */
    private void updateCartQuantity(String productId, String quantity)
    {
        showProgressDialog();

        final String cartProductsJson = buildCartProductsJson(productId , quantity);

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("cart_products", cartProductsJson);
        params.put("session_data", globalClass.getSessionData());
        params.put("voucher", "");
        params.put("user_type", "");
        params.put("request_type", "update_product");
        params.put("pp_shippings", "[]");

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(SellerDetailActivity.this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeUpdateCartQuantity)
                .setMessage("ShoppingBagActivity.java - onUpdateQuantity_Click - Update quantity of the product")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(String message) {
                        hideProgressDialog();
                        handleUpdateResponse(message);
                    }
                });
        VolleyClient.getInstance(context).sendRequest(networkModel);
    }

    /**
     * Handles a removal response like the update handler: on success it stores the cart count and
     * refreshes the badges. Both count branches show the non-blank message the same way.
     */
    private void handleRemoveResponse(String response)
    {

        try {
            JSONObject jsonResponse = new JSONObject(response);
            String installMsg = jsonResponse.getString("install_module");
            if (!installMsg.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(SellerDetailActivity.this,
                        installMsg.toString().trim());
            } else {

                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    int cartItems = jsonResponse.getJSONObject("cart").getInt(
                            "total_cart_items");
                    CommonMethods.setCartCount(context.getApplicationContext(),
                            cartItems);
                    CommonMethods.updateMenuBadges(context, SellerDetailActivity.optionsMenu,
                            SellerDetailActivity.this);
                    if(cartItems > 0)
                    {
                        if(!message.trim().isEmpty())
                        {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        if(!message.trim().isEmpty())
                        {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (status.equalsIgnoreCase("failure")) {
                    if(!message.trim().isEmpty())
                    {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, CommonMethods.getLocalizedString(context,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            CommonMethods.handleException(SellerDetailActivity.this,e);
        }
    }

    /**
     * Builds the same cart_products JSON as buildCartProductsJson, but with caller-supplied
     * attribute and customization ids, and sends a remove_product request. No progress dialog is
     * shown, and a network failure does nothing. An exception while building the JSON shows a
     * toast and sends nothing.
     */
    private void removeProductFromCart(String quantity, String productId, String productAttributeId, String customizationFieldId)
    {
        String cartProductsJson = "";
        JSONObject cartJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject product = new JSONObject();

        try
        {

            if(AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsPrestashop))
            {
                product.put("product_id",productId);
            }
            else if(AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsMagento))
            {
                product.put("cart_id",productId);
            }
            product.put("quantity",quantity);
            product.put("id_product_attribute",productAttributeId);
            product.put("id_customization_field",customizationFieldId);

            jsonArray.put(product);
            cartJson.put("cart_products",jsonArray);
            cartProductsJson = cartJson.toString();

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("cart_products", cartProductsJson);
            params.put("session_data", globalClass.getSessionData());
            params.put("voucher", "");
            params.put("user_type", "");
            params.put("request_type", "remove_product");

            NetworkModel networkModel = new NetworkModel(context)
                    .setURL(AppConstants.routeRemoveProduct)
                    .setActivity(SellerDetailActivity.this)
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage("FragmentCartItem.java - removeProductFromCart - Remove products from Cart")
                    .setVolleyCallback(new VolleyClient.VolleyCallback() {
                        @Override
                        public void onFailure(VolleyError volleyError) {

                        }

                        @Override
                        public void onSuccess(String message) {
                            handleRemoveResponse(message);
                        }
                    });
            VolleyClient.getInstance(context.getApplicationContext()).sendRequest(networkModel);
        }
        catch (Exception e)
        {
            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * All three quantity callbacks return false after starting their request.
     */
    @Override
    public boolean onQuantityIncreased(String productId,String quantity) {
        updateCartQuantity(productId,quantity);
        return false;
    }

    @Override
    public boolean onQuantityDecreased(String productId,String quantity) {
        // A quantity of "0" removes the product, sending quantity "1" with empty attribute and
        // customization ids; any other value goes through the quantity update.
        if(quantity.equalsIgnoreCase("0")){
            removeProductFromCart("1",productId,"","");
        }
        else {
            updateCartQuantity(productId,quantity);
        }
        return false;
    }

    @Override
    public boolean onQuantityEntered(String productId,String quantity) {
        updateCartQuantity(productId,quantity);
        return false;
    }

    /**
     * Appends each product to productList as a ListItemData. On page 1 a new adapter is created
     * over the same list and set on the grid; on later pages the existing adapter is only
     * notified. Later pages therefore require an adapter created by an earlier page 1, which apply
     * and clear guarantee by requesting page 1 after emptying the list.
     */
    private void addProducts(Products[] products, int pageNumber) {
        for (Products singleProduct : products) {

            // The screen width is divided by two with integer division, so for example 5 becomes 2.
            final ListItemData listItem = new ListItemData(singleProduct.getId(), singleProduct.getSrc(),
                    singleProduct.getName(), singleProduct.getPrice(), TAG, singleProduct.getDiscount_price(),
                    singleProduct.getDiscount_percentage(), singleProduct.getNew_products(), singleProduct.getOn_sale_products(),
                    singleProduct.getAvailable_for_order(),singleProduct.getShow_price(),
                    singleProduct.getIs_in_wishlist(),(globalClass.getScreenWidth() / 2), null, singleProduct.getHasAttributes(), singleProduct.getCartQuantity(),singleProduct.getAveragecomments(),singleProduct.getNumberOfReviews());
            productList.add(listItem);
        }
        if (pageNumber > 1) {
            productAdapter.notifyDataSetChanged();
        } else {
            productAdapter = new ExpandableGridAdapter(getApplicationContext(),
                    SellerDetailActivity.this, productList);
            productsRecyclerView.setAdapter(productAdapter);
        }
    }

    /**
     * Fills the category spinner: empty names and repeated names are skipped, so a repeated name
     * keeps the id of its first occurrence. Names are sorted case-insensitively, e.g. "shoes" and
     * "Bags" become "Bags", "shoes". The spinner then selects the first entry.
     */
    private void populateCategoryFilter(Category[] categoriesList) {
        ArrayList<String> categories = new ArrayList<>();
        for (Category category : categoriesList) {
            if (category.getName().length() > 0 && !categories.contains(category.getName())) {
                categories.add(category.getName());
                filterValueMap.put(category.getName(), category.getId_category());
            }
        }

        Collections.sort(categories, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, categories);
        categorySpinner.setAdapter(dataAdapter);
    }

    /**
     * Sort entries are labelled "label   (order label)" and map to "orderBy-orderWay", e.g.
     * order_by "price" with order_way "asc" gives "price-asc". Repeated labels keep their first
     * value, and the labels are sorted case-insensitively.
     */
    private void populateSortFilter(Sort[] sortList) {
        ArrayList<String> sort = new ArrayList<>();
        for (Sort option : sortList) {

            String key = option.getLabel() + "   (" + option.getOrder_by_label() + ")";
            if (key.length() > 0 && !sort.contains(key)) {
                sort.add(key);
                String value = option.getOrder_by() + "-" + option.getOrder_way();
                filterValueMap.put(key, value);
            }
        }

        Collections.sort(sort, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, sort);
        sortSpinner.setAdapter(dataAdapter);
    }

    /**
     * Records whether this request ignores the filter, reads the spinner selections into the
     * selected* fields, then requests one page of 10 items. The spinners are read even when
     * clearFilter is true, but the values are only sent when it is false.
     */
    private void loadProducts(int pageNumber, int onlyProduct, boolean clearFilter) {
        filterCleared = clearFilter;
        if (filterValueMap.get(categorySpinner.getSelectedItem()) != null) {
            if (!filterValueMap.get(categorySpinner.getSelectedItem()).trim().isEmpty()) {
                selectedCategoryId = filterValueMap.get(categorySpinner.getSelectedItem());
            }
        }

        if (filterValueMap.get(sortSpinner.getSelectedItem()) != null) {
            if (!filterValueMap.get(sortSpinner.getSelectedItem()).trim().isEmpty()) {
                String orderValue = filterValueMap.get(sortSpinner.getSelectedItem());
                // The stored value is split at "-" into order-by and sort direction, e.g.
                // "price-asc" gives "price" and "asc"; only the first two parts are read.
                String[] values = orderValue.split("-");
                if (!values[0].trim().isEmpty()) {
                    selectedOrderBy = values[0];
                }
                if (!values[1].trim().isEmpty()) {
                    selectedSortWay = values[1];
                }
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("seller_id", sellerId);
        params.put("only_products", String.valueOf(onlyProduct));
        if (clearFilter) {
            params.put("filter_category_id", "");
            params.put("order_by", "");
            params.put("sort_by", "");
        } else {
            params.put("filter_category_id", selectedCategoryId);
            params.put("order_by", selectedOrderBy);
            params.put("sort_by", selectedSortWay);
        }
        // page_number is 1-based: the first load, apply and clear all ask for page 1, and
        // checkLoadMore asks for currentPage + 1.
        params.put("page_number", String.valueOf(pageNumber));
        params.put("item_count", "10");
        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(SellerDetailActivity.this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetSellerProducts)
                .setMessage("SellerDetailActivity.java - showSellerProducts - Showing seller products")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // On failure the spinner is hidden. The activity closes only when there is
                        // no network connection and nothing has been loaded yet, so a failed later
                        // page keeps the existing grid.
                        progressBar.setVisibility(View.GONE);

                        if (!CommonMethods.isNetworkConnected(context)) {
                            if (productList == null || productList.size() == 0) {
                                SellerDetailActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        // pageNumber and onlyProduct are captured here so the response is applied
                        // with the same paging and header mode it was requested with.
                        handleSellerResponse(message, pageNumber, onlyProduct);
                    }
                });
        VolleyClient.getInstance(context).sendRequest(networkModel);

    }

    /**
     * Routes a product response by its install_module and status fields, and passes the raw text
     * on to showSellerDetails, which parses it again after unescaping entities.
     */
    private void handleSellerResponse(String response, int pageNumber, int onlyProduct) {
        try {
            // Set before parsing, so the Up button works even when this response turns out to be a
            // failure or cannot be parsed.
            responseLoaded = true;
            JSONObject jsonResponse = new JSONObject(response);
            String installMsg = jsonResponse.getString("install_module");
            if (!installMsg.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(SellerDetailActivity.this, installMsg.toString().trim());
            } else {
                String status = jsonResponse.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    showSellerDetails(response.toString(), pageNumber, onlyProduct);
                } else if (status.equalsIgnoreCase("failure")) {
                    String message = jsonResponse.getString("message");
                    CommonMethods.showFailureDialog(SellerDetailActivity.this, context, message);
                } else {
                    Toast.makeText(context, CommonMethods.getLocalizedString(context,
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(SellerDetailActivity.this, e);
        }
        // Content and products are made visible and the spinner hidden in every outcome, including
        // failure dialogs and exceptions.
        contentLayout.setVisibility(View.VISIBLE);
        productsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Trace: page 1 brings 10 items. On the next scroll isLoading is true and 10 > 0, so isLoading
     * becomes false, previousTotalItems 10 and currentPage 1. With first visible index 4, 10 <= 4
     * + 6, so page 2 is requested and isLoading set again. No further request goes out until the
     * count exceeds 10. If a page comes back empty the count never grows, isLoading stays true and
     * loading stops.
     */
    public void checkLoadMore(
            int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isLoading) {
            if (totalItemCount > previousTotalItems) {
                isLoading = false;
                previousTotalItems = totalItemCount;
                currentPage++;
            }
        }
        if (!isLoading && (totalItemCount <= (firstVisibleItem + visibleThreshold))) {
            // End has been reached
            loadProducts(currentPage + 1, 1, filterCleared);
            progressBar.setVisibility(View.VISIBLE);
            isLoading = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up finishes the activity only after a response has arrived; before that the
            // superclass handles the item.
            if (responseLoaded) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog() {

        // Any dialog already showing is dismissed first, so repeated calls never stack two
        // progress dialogs.
        hideProgressDialog();

        progressDialog = new MaterialDialog.Builder(this).typeface(AppPreferences.getFontType(context).replace("fonts/",""), AppPreferences.getFontType(context).replace("fonts/",""))
                .title(CommonMethods.getLocalizedString(context, R.string.app_text_wait))
                .content(CommonMethods.getLocalizedString(context, R.string.app_text_loading))
                .progress(true, 0).build();
        progressDialog.show();

    }

    public void hideProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss() releases the dialog's window; this reference stays set until
            // showProgressDialog replaces it.
            progressDialog.dismiss();
        }
    }

    /**
     * Installs the toolbar as the action bar with an Up arrow and an empty title; the seller name
     * appears only when the offset listener sees the app bar fully collapsed.
     */
    private void setupToolbar(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        CommonMethods.applyToolbarScrimColor(getApplicationContext(), collapsingToolbar);

        CommonMethods.applyToolbarBackground(getApplicationContext(), collapsingToolbar);

        CommonMethods.applyTransparentStatusBar(toolbar, getWindow(), getResources());

        CommonMethods.applyToolbarTextFont(toolbar, getApplicationContext());
    }

}
