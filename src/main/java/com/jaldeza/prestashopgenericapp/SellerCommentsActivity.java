/*
 * Shows one seller's profile header and that seller's paged reviews, and offers a slide-up form
 * for posting a new review. onCreate binds and styles the views, then requests page 1 through
 * loadComments. The response goes through handleCommentsResponse to parseSellerResponse, which
 * fills the header on page 1 and hands each page's comments to appendComments. Scrolling calls
 * checkLoadMore, which requests later pages using the shared loading, previousTotal and
 * currentPage fields. The write button opens the form; Save validates both fields, then
 * saveUserComment posts the review and handleSaveResponse closes and clears the form on success.
 */
package com.jaldeza.prestashopgenericapp;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.SellerCommentAdapter;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.seller.Comments;
import com.jaldeza.prestashopgenericapp.models.seller.Main_Seller;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SellerCommentsActivity extends AppCompatActivity {
    private Context context;
    private RecyclerView commentsList;
    private SellerCommentAdapter commentsAdapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * The RecyclerView scroll listener refreshes these three values on every scroll event and
     * passes them straight to checkLoadMore.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    /**
     * Assigned in parseSellerResponse, and only when page 1 carries a non-empty seller name.
     */
    private Main_Seller seller;
    ProgressBar progressBar;
    RatingBar ratingBar;
    MaterialDialog progressDialog;
    ImageButton writeReviewButton;
    ScrollView scrollView;

    TextView userNameView;
    TextView addressView;
    TextView emptyView;
    TextView ratingNumberView;
    TextView writeReviewView;
    TextView ratingLabelView;
    ImageView profileImageView;
    ImageView bannerImageView;

    RelativeLayout writeReviewLayout;
    LinearLayout commentsLayout;
    LinearLayout emptyLayout;
    LinearLayout sellerDetailsLayout;
    LinearLayout addressButtonLayout;

    Button cancelButton;
    Button saveButton;

    EditText titleEditText;
    EditText commentEditText;
    TextInputLayout commentInputLayout;
    TextInputLayout titleInputLayout;

    GlobalClass globalClass;

    /**
     * Set by either outcome of a comments request, success or failure; until then
     * onOptionsItemSelected passes the up arrow to the superclass instead of finishing.
     */
    private boolean responseReceived = false;

    /**
     * Filled from the intent extra; if the extra is absent it stays empty and is still sent as
     * seller_id.
     */
    private String sellerId = "";
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private int currentPage = 0; // Sets the starting page index
    /**
     * Starts true, so the first check after page 1 arrives only records the new item count. Only a
     * growth in item count sets it back to false, so a page that adds no comments stops any
     * further requests.
     */
    private boolean loading = true; // True if we are still waiting for the last set of data to load
    /**
     * The next page is requested once the first visible position is within this many items of the
     * end of the list.
     */
    private int visibleThreshold = 5;

    String activityTag = "com.jaldeza.prestashopgenericapp.SellerCommentsActivity";
    ArrayList<Comments> comments = new ArrayList<>();
    private String initialTitle = "";
    /**
     * Holds a single space until page 1 supplies the seller name; it is shown only while the app
     * bar is fully collapsed.
     */
    private String toolbarTitle = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_seller_comments);
        context = getApplicationContext();
        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        globalClass = (GlobalClass) context;
        bannerImageView = (ImageView) findViewById(R.id.image_banner_seller_comments);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The stored color preference is a hex string without '#'. Color.parseColor throws
        // IllegalArgumentException if that value is not a valid color.
        findViewById(R.id.seller_comments_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        // The banner height is 27% of the screen width; for example, 1080 px wide gives 1080 *
        // 0.27 = 291.6, which is truncated to 291 px.
        int height = (int) ((displaymetrics.widthPixels) * 0.27);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        bannerImageView.setLayoutParams(params);


        toolbar = (Toolbar) findViewById(R.id.toolbar_seller_comments);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_seller_comments);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_seller_comments);
        setupToolbar(initialTitle);

        ViewGroup bottomNavigationView = (ViewGroup) findViewById(R.id.bottom_navigation_view_seller_comments_activity);
        CommonMethods.inflateBottomNavigation(this, bottomNavigationView, "Others");
        CommonMethods.applyBottomPadding(this, R.id.bottom_navigation_view_seller_comments_activity,new int[]{R.id.frameLayoutAboveBottomNavigationViewContainer, R.id.linearLayoutAddNewAddressButton});


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(AppConstants.keySellerId)) {
                sellerId = extras.getString(AppConstants.keySellerId);
            }
        }

        scrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
        commentsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSellerComment);
        emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
        sellerDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutSellerDetails);
        addressButtonLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);

        profileImageView = (ImageView) findViewById(R.id.imageViewProfileImage);
        cancelButton = (Button) findViewById(R.id.buttonCancelUserDetails);
        saveButton = (Button) findViewById(R.id.buttonSaveUserDetails);

        titleEditText = (EditText) findViewById(R.id.editTextTitle);
        commentEditText = (EditText) findViewById(R.id.editTextComment);

        titleInputLayout = (TextInputLayout) findViewById(R.id.textInputTitle);
        commentInputLayout = (TextInputLayout) findViewById(R.id.textInputComment);

        userNameView = (TextView) findViewById(R.id.textViewUserName);
        addressView = (TextView) findViewById(R.id.textViewAddress);
        emptyView = (TextView) findViewById(R.id.textViewEmptyProduct);
        ratingNumberView = (TextView) findViewById(R.id.textViewCommenterRatingNumber);
        writeReviewView = (TextView) findViewById(R.id.textViewWriteReview);
        ratingLabelView = (TextView) findViewById(R.id.textViewRating);

        emptyView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_no_data_found));
        writeReviewView.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
        ratingLabelView.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_rating));

        titleInputLayout.setHint(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_title));
        commentInputLayout.setHint(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_comment));

        saveButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_save));
        cancelButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cancel));
        writeReviewButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);

        commentsList = (RecyclerView) findViewById(R.id.list);
        // A staggered grid with a single span acts as a plain vertical list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        commentsList.setLayoutManager(layoutManager);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();


        // Styling
        CommonMethods.styleTextViewAlt(context, emptyView);
        CommonMethods.styleTextView(context, ratingNumberView);
        CommonMethods.animateView(cancelButton);
        CommonMethods.animateView(saveButton);
        CommonMethods.applyButtonDrawable(context, saveButton);
        CommonMethods.applyViewBackgroundResource(context, sellerDetailsLayout);
        saveButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(context)));

        // Until page 1 arrives, the write button and the list are hidden and only the spinner is
        // visible.
        addressButtonLayout.setVisibility(View.GONE);
        commentsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loadComments(1);

        setupCloseListener();
        setupCancelListener();
        setupSaveListener();
        setupWriteReviewListener();
        // Set the OnScrollListener to check what position of the RecyclerView
        layoutManager.setSpanCount(1);
        commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                RecyclerView rv = (RecyclerView) findViewById(R.id.list);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledDown = dy > 0;

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                int[] firstVisibleItems = null;
                // findFirstVisibleItemPositions allocates a new array when given null and returns
                // one position per span. With one span, element 0 is the first visible item.
                firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    firstVisibleItem = firstVisibleItems[0];
                }
                checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });


        // Add listener to AppBarLayout for the Collapsing icon
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean titleShown = false;
            // A value of -1 means not measured yet; the range is read on the first offset callback
            // and cached.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when the bar is expanded to -totalScrollRange when it
                // is collapsed. With a range of 300, an offset of -300 sums to 0 and shows the
                // seller name. titleShown makes the blank title get set only once, when the bar
                // leaves the collapsed state.
                if (totalScrollRange + verticalOffset == 0) {
                    toolbar.setTitle(toolbarTitle);
                    titleShown = true;
                } else if (titleShown) {
                    toolbar.setTitle(" ");
                    titleShown = false;
                }
            }
        });
    }

    // Perform network call to get the comments for the seller from the server
    private void loadComments(int pageNumber) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        // Page 1 sends an empty only_comments value and later pages send "1". Whatever the server
        // returns, parseSellerResponse reads seller details only when pageNumber is 1.
        if (pageNumber == 1) {
            params.put("only_comments", "");
        } else {
            params.put("only_comments", "1");
        }
        params.put("page_number", String.valueOf(pageNumber));
        // Each page asks for 10 comments, so the list grows in steps of up to 10.
        params.put("item_count", "10");


        // The callback captures pageNumber, so each response is parsed as the page that was
        // actually requested, even if requests overlap.
        NetworkModel networkObject = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.routeGetSellerReviews).setMessage("SellerCommentsActivity.java - showSellerComments - Show the comments for the seller").setHeaderParams(null).setParams(params).setVolleyCallback(new VolleyClient.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                handleCommentsResponse(result, pageNumber);
            }

            @Override
            public void onFailure(VolleyError result) {
                // A failed request still unlocks the up arrow and hides the spinner and list. If
                // there is no network connection and nothing has been loaded yet, the screen
                // closes; comments already on screen keep it open.
                responseReceived = true;
                addressButtonLayout.setVisibility(View.VISIBLE);
                commentsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (!CommonMethods.isNetworkConnected(context)) {
                    if (comments == null || comments.size() == 0) {
                        finish();
                    }
                }
            }
        });
        VolleyClient volleyObject = VolleyClient.getInstance(context);
        volleyObject.sendRequest(networkObject);
    }

    // Method to set up the toolbar.
    private void setupToolbar(String title) {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title starts blank; the app bar offset listener sets it only once the bar is fully
        // collapsed.
        getSupportActionBar().setTitle("");
        CommonMethods.applyToolbarScrimColor(getApplicationContext(), collapsingToolbar);
        CommonMethods.applyToolbarBackground(getApplicationContext(), collapsingToolbar);
        CommonMethods.applyTransparentStatusBar(toolbar, getWindow(), getResources());
        CommonMethods.applyToolbarTextFont(toolbar, getApplicationContext());
    }

    /**
     * Every page's comments go into the one shared comments list. Page 1 builds a new adapter over
     * that list; later pages only notify the existing one. That adapter is always present by then,
     * because checkLoadMore moves past page 1 only after items have arrived.
     */
    private void appendComments(Comments[] commentsToAppend, int pageNumber) {
        for (Comments newComment : commentsToAppend) {
            comments.add(newComment);
        }
        if (pageNumber > 1) {
            commentsAdapter.notifyDataSetChanged();
        } else {
            commentsAdapter = new SellerCommentAdapter(getApplicationContext(), this, comments);
            commentsList.setAdapter(commentsAdapter);
            layoutManager.setSpanCount(layoutManager.getSpanCount());
        }
    }

    /**
     * Whitespace-only input counts as empty. In that case the field shows a localized "required"
     * error and false is returned; otherwise the error is cleared.
     */
    private boolean validateRequired(EditText inputBox) {
        if (inputBox.getText().toString().trim().isEmpty()) {
            inputBox.setError(CommonMethods.getLocalizedString(context, R.string.app_text_required));
            return false;
        } else {
            inputBox.setError(null);
            return true;
        }
    }

    /**
     * A non-empty install_module value shows a warning and skips parsing. A missing
     * install_module, status or message key makes getString throw JSONException, which skips the
     * visibility updates at the end, so the spinner stays visible.
     */
    private void handleCommentsResponse(String response, int pageNumber) {
        try {
            responseReceived = true;
            JSONObject jsonObject = new JSONObject(response);
            // This key is read before status, so it must be present even in successful responses.
            String installError = jsonObject.getString("install_module");
            if (!installError.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, installError.toString().trim());
            } else {
                String resultStatus = jsonObject.getString("status");
                if (resultStatus.equalsIgnoreCase("success")) {
                    parseSellerResponse(response.toString(), pageNumber);
                } else if (resultStatus.equalsIgnoreCase("failure")) {
                    // Handling Failure response
                    String errorMessage = jsonObject.getString("message");
                    CommonMethods.showFailureDialog(this, context, errorMessage);
                } else {
                    // Handling unknown response received
                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
            // Reached on every path that does not throw, including the failure and warning
            // branches. This is also where the spinner shown by checkLoadMore is hidden.
            addressButtonLayout.setVisibility(View.VISIBLE);
            commentsLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Returns false for null and for strings that are empty after trimming.
     */
    private boolean isNotEmpty(String item) {
        return !(item == null || item.toString().trim().isEmpty());
    }

    private void handleSaveResponse(String response) {
        try {
            // The dialog is dismissed before parsing, so it closes even when the response is
            // malformed.
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String installError = jsonObject.getString("install_module");
            if (!installError.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, installError.toString().trim());
            } else {
                String resultStatus = jsonObject.getString("status");
                // The message is read before the status is checked, so a response without it
                // throws even on success.
                String resultMessage = jsonObject.getString("message");
                if (resultStatus.equalsIgnoreCase("success")) {
                    // Handling success response

                    Toast.makeText(context,resultMessage , Toast.LENGTH_SHORT).show();
                    // Only a successful save closes and clears the form. On failure the entries
                    // stay, so the user can edit and resend.
                    hideWriteReview();
                    clearReviewForm();
                } else if (resultStatus.equalsIgnoreCase("failure")) {
                    // Handling Failure response
                    Toast.makeText(context,resultMessage , Toast.LENGTH_SHORT).show();
                } else {
                    // Handling unknown response received
                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    private void setupCloseListener() {
        // Tapping the overlay hides the form but keeps the entered title, text and rating. Cancel
        // and the back button clear them as well.
        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWriteReview();
            }
        });
    }

    private void setupCancelListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWriteReview();
                clearReviewForm();
            }
        });
    }

    private void setupSaveListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The nested ifs stop at the first invalid field, so while the title is empty the
                // comment field is not checked and shows no error.
                if (validateRequired(titleEditText)) if (validateRequired(commentEditText))
                    saveUserComment();
            }
        });
    }

    private void setupWriteReviewListener() {
        writeReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWriteReview();
            }
        });
    }

    private void saveUserComment() {
        showProgressDialog();
        String storeUrl = AppPreferences.getViewStoreUrl(context) + AppConstants.routeSaveSellerReview;
        String supportEmail = CommonMethods.getStaticConfigValue(context);
        String fullUrl = storeUrl + supportEmail;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);

        params.put("title", titleEditText.getText().toString().trim());
        params.put("text", commentEditText.getText().toString().trim());
        // RatingBar.getRating returns a float, so four stars is sent as "4.0" and half steps as
        // values like "3.5".
        params.put("rating", String.valueOf(ratingBar.getRating()));

        // The shown progress dialog is closed by handleSaveResponse on success or by onFailure,
        // whichever runs.
        NetworkModel networkObject = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.routeSaveSellerReview).setMessage("SellerCommentsActivity.java - saveUserDetails -Saving User comments for the seller").setHeaderParams(null).setParams(params).setVolleyCallback(new VolleyClient.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                handleSaveResponse(result);

            }

            @Override
            public void onFailure(VolleyError result) {
                // A network failure only closes the dialog; the form stays open with its contents.
                hideProgressDialog();
            }
        });
        VolleyClient volleyObject = VolleyClient.getInstance(context);
        volleyObject.sendRequest(networkObject);
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // When no view has focus there is no window token to use, so the keyboard is left as it
        // is.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void clearReviewForm() {
        titleEditText.setText("");
        commentEditText.setText("");
        // The rating is reset to zero along with the two text fields, so a reopened form starts
        // empty.
        ratingBar.setRating(0);
    }

    public void showWriteReview() {
        // The floating write button is hidden while the form is up; hideWriteReview shows it
        // again.
        addressButtonLayout.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        writeReviewLayout.startAnimation(bottomUp);
        bottomUp.setDuration(AppConstants.durationLong);
    }

    /**
     * Example trace: page 1 brings 10 items, so 10 > previousTotal 0 clears loading and makes
     * currentPage 1. Once the first visible position reaches 5, 10 <= 5 + 5 holds and page 2 is
     * requested with loading set back to true. When page 2 brings the total to 20, currentPage
     * becomes 2, and so on.
     */
    public void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        if (!loading && (totalItemCount <= (firstVisibleItem + visibleThreshold))) {
            // End has been reached, load the next page
            loadComments(currentPage + 1);
            // The spinner stays visible until handleCommentsResponse hides it after the next
            // response.
            progressBar.setVisibility(View.VISIBLE);
            loading = true;
        }
    }

    public void parseSellerResponse(String result, int pageNumber) {
        try {
            // Quote entities become escaped quotes and ampersand entities become "&" before the
            // JSON is parsed.
            String tempResult = result.replace("&quot;", "\\\"");
            tempResult = tempResult.replaceAll("&amp;", "&");
            JSONObject jsonObject = new JSONObject(tempResult);
            Gson gson = new Gson();
            // The JSON is parsed once to check it and then serialized back to a string for Gson to
            // map onto Main_Seller.
            Main_Seller mainSeller = gson.fromJson(jsonObject.toString(), Main_Seller.class);

            if (pageNumber == 1) {
                // Set the seller details on the first page
                if (isNotEmpty(mainSeller.getSeller_info().getName())) {
                    userNameView.setText(mainSeller.getSeller_info().getName());
                    CommonMethods.styleTextView(context, userNameView);
                    toolbarTitle = mainSeller.getSeller_info().getName();
                    // Enabling write Review button for sellers
                    seller = mainSeller;
                    // The write button appears only for a logged-in user when the seller's flag
                    // equals "1", ignoring case.
                    if (globalClass.isLoggedIn() && seller.getSeller_info().isWriteReviewEnabled().equalsIgnoreCase("1")) {
                        writeReviewButton.setVisibility(View.VISIBLE);
                    } else {
                        writeReviewButton.setVisibility(View.GONE);
                    }

                }

                if (isNotEmpty(mainSeller.getSeller_info().getAddress())) {
                    addressView.setText(mainSeller.getSeller_info().getAddress());
                }

                if (isNotEmpty(mainSeller.getSeller_info().getRating())) {
                    // The rating is cut to three characters, not rounded: "4.6667" becomes "4.6"
                    // and "4.96" becomes "4.9". Values of three characters or fewer, such as "4",
                    // are shown as they are.
                    if (mainSeller.getSeller_info().getRating().trim().length() > 3) {
                        ratingNumberView.setText(mainSeller.getSeller_info().getRating().trim().substring(0, 3));
                    } else {
                        ratingNumberView.setText(mainSeller.getSeller_info().getRating().trim());
                    }
                }

                // Each image shows the placeholder drawable while it loads and the error drawable
                // if loading fails. The requests are tagged with the application context.
                Picasso.with(context).load(mainSeller.getSeller_info().getLogo()).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(context).into(profileImageView);
                Picasso.with(context).load(mainSeller.getSeller_info().getBanner()).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(context).into(bannerImageView);


            }

            // Add the comments if available
            if (mainSeller.getSeller_info().getComments().length > 0) {
                addressButtonLayout.setVisibility(View.VISIBLE);
                commentsLayout.setVisibility(View.VISIBLE);

                emptyLayout.setVisibility(View.GONE);
                emptyView.setText("");
                appendComments(mainSeller.getSeller_info().getComments(), pageNumber);
            } else {
                if (pageNumber == 1) {
                    addressButtonLayout.setVisibility(View.GONE);
                    commentsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_msg_no_comment_available));
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    public void hideWriteReview() {
        // The keyboard is hidden before the form is hidden, so it does not stay up over the list.
        hideKeyboard();
        addressButtonLayout.setVisibility(View.VISIBLE);
        writeReviewLayout.setVisibility(View.GONE);
        Animation bottomDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        writeReviewLayout.startAnimation(bottomDown);
        bottomDown.setDuration(AppConstants.durationLong);
    }

    public void showProgressDialog() {
        // Any earlier dialog is dismissed before a new one is built, so repeated saves do not stack
        // visible dialogs.
        hideProgressDialog();
        // Params-1: Set the context, Params-2 & Params-3: Font Face
        progressDialog = new MaterialDialog.Builder(this).typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", "")).title(CommonMethods.getLocalizedString(context, R.string.app_text_wait)).content(CommonMethods.getLocalizedString(context, R.string.app_text_loading)).progress(true, 0).build();
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog has been built or when it is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    // Hiding the write review layout when it is shown and the user presses the back button.
    @Override
    public void onBackPressed() {
        if (writeReviewLayout != null && writeReviewLayout.getVisibility() == View.VISIBLE) {
            hideWriteReview();
            clearReviewForm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so only the action bar's up arrow is
        // available.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Before the first comments response arrives, the up arrow does not finish the screen here
        // and falls through to the superclass.
        if (responseReceived && itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app locale is applied again each time the screen returns to the foreground, as in
        // onCreate.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }


}
