/*
 * Shows a grid of store products for one category or search term, fetched from the server in pages
 * of 20 and extended as the user scrolls. Launch extras choose the mode, which lives in static
 * fields that other instances can overwrite, so a per-instance copy is taken in onCreate and
 * written back in onResume. loadProducts posts the query, onProductsLoaded checks the reply and
 * passes it to addProducts, which turns each product into a ListItemData row for the adapter; the
 * scroll listener drives checkLoadMore, which requests the following pages. Quantity changes
 * reported by the adapter go to the server through updateCartQuantity or a removal request, and
 * each cart reply refreshes the stored cart count and the menu badges. Choosing a sort order
 * empties the list and restarts paging from page 1.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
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
import com.jaldeza.prestashopgenericapp.models.home.Fproducts;
import com.jaldeza.prestashopgenericapp.models.home.Products;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quantity overrides below receive cart changes from the product rows and onResult receives a
 * status message; each quantity override sends its request and returns false.
 */
public class CategoryProductsActivity extends Activity implements StringPairChecker, StringCallback {

    private Context appContext;
    /**
     * Obtained by casting the application context, so the app's Application class must be
     * GlobalClass; it supplies session data, screen width, shared fragment items and the restart
     * flag.
     */
    private GlobalClass globalData;
    private float actionBarHeight;
    private ActionBar actionBar;
    private RecyclerView productList;
    private GridLayoutManager gridLayoutManager;
    private ExpandableGridAdapter productAdapter;
    private MaterialDialog progressDialog;

    ProgressBar progressBar;
    LinearLayout progressLayout;
    LinearLayout noProductLayout;
    LinearLayout overflowLayout;
    LinearLayout sortLayout;
    LinearLayout filterLayout;
    Button sortButton;
    Button filterButton;
    ImageButton gridListButton;
    TextView noDataText;

    /**
     * sortLabels is the CharSequence form of sortOptions handed to the sort dialog; a position in
     * either list selects the same entry of sortKeys.
     */
    CharSequence[] sortLabels;
    List<String> sortOptions;

    /**
     * These statics are shared by every instance of this activity. optionsMenu lets the cart
     * callbacks refresh badges, and resetFilters returns sort, filter, search and category to
     * their defaults.
     */
    public static Menu optionsMenu;
    public static Activity instance;
    public static String selectedSortLabel = "";
    public static boolean fromCategory = false;
    public static String categoryId = "";
    public static boolean searchMode = false;
    public static String searchTerm = "";
    public static String filterValue = "";
    /**
     * Dialog position 0 maps to "low" and any other position to "high", so sortBy starts as "low".
     */
    private static String[] sortKeys = {"low", "high"};
    public static String sortBy = sortKeys[0];

    /**
     * Written by the scroll listener just before each call to checkLoadMore.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    public String categoryTitle = "";
    String pendingQuery = "";
    ArrayList<ListItemData> products = new ArrayList<>();

    /**
     * Passed to every ListItemData built in addProducts.
     */
    String productActivityClass = "com.jaldeza.prestashopgenericapp.ProductActivity";
    private String pageTitle = "";
    private String extraTitle = "";
    private boolean searchFromExtra = false;

    private int loadedPage = 0;
    /**
     * Paging state for checkLoadMore: loadedItemCount is the item total seen when a page was last
     * counted, pageNumber the last page counted, canLoadMore whether a new total is still awaited,
     * and loadThreshold how close to the end of the list the next request fires.
     */
    private int loadedItemCount = 0;
    private int pageNumber = 0;
    private boolean canLoadMore = true;
    private int loadThreshold = 5;
    private String serverUrl = AppConstants.routeGetCategoryDetails;
    private int loadCounter = 0;

    /**
     * Set by the first product reply, success or failure; until then onOptionsItemSelected ignores
     * every menu action.
     */
    private boolean dataLoaded = false;
    private boolean openedFromPush = false;
    public String subCategoryId = "";
    /**
     * Snapshot of the static mode fields taken at the end of onCreate, written back in onResume so
     * this instance keeps its own category or search after another instance changes the statics.
     */
    private boolean ownSearchMode = false;
    private String ownSearchTerm = "";
    private String ownCategoryId = "";

    // Interface to load the category products
    private void loadProducts(final int pageCount, final boolean clear) {

        // Hidden again by the failure callback, or by onProductsLoaded once a reply without an
        // install_module warning has been handled.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // Exactly one of category_id and search_term carries a value; the other is sent as an
        // empty string.
        if(searchMode) {
            params.put("category_id", "");
            params.put("search_term", searchTerm);
        } else {
            params.put("category_id", categoryId);
            params.put("search_term", "");
        }
        // pageCount is 1-based: the first load and a sorted reload pass 1, and checkLoadMore
        // passes the next page.
        params.put("page_number", String.valueOf(pageCount));
        params.put("item_count", "20");
        params.put("sort_by", sortBy);
        params.put("filter", filterValue);

        // session_data is sent only when a session exists.
        if(globalData.hasSession()) {
            params.put("session_data", globalData.getSessionData());
        }

        NetworkModel loadProductModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setURL(AppConstants.routeGetCategoryDetails)
                .setMessage("CategoryProductActivity.java - fillProductsList - Fetching list of products from the category")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {onProductsLoaded(response, pageCount, clear);}
                    @Override
                    public void onFailure(VolleyError error) {dataLoaded=true; progressBar.setVisibility(View.GONE);}
                });

        VolleyClient.getInstance(appContext).sendRequest(loadProductModel);
    }

    // Callback after products loaded
    private void onProductsLoaded(String networkResponse, final int pageCount, boolean clear) {

        try {
            // Set before parsing so the menu unlocks even when the reply turns out to be
            // malformed.
            dataLoaded = true;
            JSONObject jsonObject = new JSONObject(networkResponse);
            // getString throws when install_module is missing, sending the reply to
            // handleException. A non-empty value is shown as a warning, and none of that reply's
            // products are added.
            String warningMessage = jsonObject.getString("install_module");

            if(!warningMessage.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, warningMessage.toString().trim());
            } else {
                addProducts(networkResponse.toString(), pageCount, clear);
                // The title from the reply replaces the title taken from the launch extras.
                pageTitle = jsonObject.getJSONObject("fproducts").getString("title");
                CommonMethods.setupActionBarWithTitle(getActionBar(), this, pageTitle);

                progressBar.setVisibility(View.GONE);
                gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());

                // products holds every page loaded so far, so an empty later page leaves the list
                // showing; the no-product view appears only when nothing at all has been loaded.
                if(products.size() > 0) {
                    noProductLayout.setVisibility(View.GONE);
                    // Image search results keep the sort, filter and layout buttons hidden.
                    if(!categoryTitle.equalsIgnoreCase(AppConstants.keyImageSearchText)) {
                        overflowLayout.setVisibility(View.VISIBLE);
                    }

                    if(loadCounter == 0) {
                        loadCounter++;
                    }
                } else {                                                        // When no data found
                    noProductLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    // Call interface to remove the product from the cart
    private void addToCart(String productQty, String productId, String productCombinationId, String productOptionId) {

        // Builds {"cart_products":[{...}]} with a single entry and sends it as the string value of
        // the cart_products parameter.
        JSONObject packet = new JSONObject();
        JSONArray data = new JSONArray();
        JSONObject product = new JSONObject();

        try {

            // The store type picks the id key, product_id for Prestashop and cart_id for Magento;
            // for any other type no id key is sent.
            if(AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsPrestashop)) {
                product.put("product_id", productId);
            } else if(AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsMagento)) {
                product.put("cart_id", productId);
            }

            product.put("quantity", productQty);
            product.put("id_product_attribute", productCombinationId);
            product.put("id_customization_field", productOptionId);
            data.put(product);
            packet.put("cart_products", data);

            String cartJsonData = packet.toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("cart_products", cartJsonData);
            params.put("session_data", globalData.getSessionData());
            params.put("voucher", "");
            params.put("user_type", "");
            // Posts request_type remove_product to the removal route; the reply goes to
            // onCartRemoved.
            params.put("request_type", "remove_product");

            NetworkModel removeProductModel = new NetworkModel(appContext)
                    .setURL(AppConstants.routeRemoveProduct)
                    .setActivity(this)
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage("FragmentCartItem.java - removeProductFromCart - Remove products from Cart")
                    .setVolleyCallback(new VolleyClient.VolleyCallback() {
                        @Override
                        public void onSuccess(String networkResponse) {onCartRemoved(networkResponse);}

                        @Override
                        public void onFailure(VolleyError error) {}
                    });
            VolleyClient.getInstance(appContext.getApplicationContext()).sendRequest(removeProductModel);

        } catch (Exception e) {
            // Reached when building the JSON throws; the message is shown and no request is sent.
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception)
                    + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // Callback which is called after updating the product quantity in the cart
    private void onCartUpdated(String networkResponse) {

        try
        {
            JSONObject jsonObject = new JSONObject(networkResponse);
            // Same install_module check as in onProductsLoaded; a warning stops all further
            // handling of the reply.
            String warningMessage = jsonObject.getString("install_module");
            if(!warningMessage.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, warningMessage.toString().trim());
            } else {

                String statusMessage = jsonObject.getString("status");
                String alertMessage = jsonObject.getString("message");

                // Three outcomes: "success" stores the new cart total, refreshes the badges and
                // toasts any message; "failure" only toasts the message; any other status shows
                // the generic error text.
                if(statusMessage.equalsIgnoreCase("success")) {

                    // On success the reply must contain cart.total_cart_items, or the JSON
                    // exception goes to handleException.
                    int totalCartItems = jsonObject.getJSONObject("cart").getInt("total_cart_items");
                    CommonMethods.setCartCount(appContext, totalCartItems);
                    CommonMethods.updateMenuBadges(appContext, optionsMenu, this);

                    if(totalCartItems > 0) {

                        if(!alertMessage.trim().isEmpty()) {
                            Toast.makeText(appContext, alertMessage, Toast.LENGTH_SHORT).show();
                        }


                    } else {

                        // When the cart is empty the stored count is set to 0 a second time.
                        CommonMethods.setCartCount(appContext, 0);
                        if(!alertMessage.trim().isEmpty()) {
                            Toast.makeText(appContext, alertMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if(statusMessage.equalsIgnoreCase("failure")) {
                    if(!alertMessage.trim().isEmpty()) {
                        Toast.makeText(appContext, alertMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    // Function to restructure the list of products
    private void addProducts(String jsonResponse, int pageNumber, boolean clearOldProducts) {

        try {
            JSONObject response = new JSONObject(jsonResponse);
            // optJSONObject gives null when fproducts is absent; json.toString() then throws, and
            // the inner catch hands that to handleException.
            JSONObject json = response.optJSONObject("fproducts");

            try {

                Gson gson = new Gson();
                Fproducts data = gson.fromJson(json.toString(), Fproducts.class);

                // Each product's image width is half the screen width, matching the two-column
                // grid.
                for(Products p: data.getProducts()) {

                    // The converted rows are appended to products, so successive pages accumulate
                    // in one list shared with the adapter.
                    ListItemData product = new ListItemData(p.getId(), p.getSrc(), p.getName(), p.getPrice(),
                            productActivityClass, p.getDiscount_price(), p.getDiscount_percentage(),
                            p.getNew_products(), p.getOn_sale_products(), p.getAvailable_for_order(), p.getShow_price(),
                            p.getIs_in_wishlist(), globalData.getScreenWidth() / 2, null,
                            p.getHasAttributes(), p.getCartQuantity(), p.getAveragecomments(), p.getNumberOfReviews());

                    products.add(product);
                }

                // When loading more sub category products (including previous category products)
                if(pageNumber > 1) {
                    productAdapter.notifyDataSetChanged();
                } else if(clearOldProducts) {
                    productAdapter.notifyDataSetChanged();


                } else {
                    // Only a page-1 load without clearing creates and attaches a new adapter.
                    // Example: the first loadProducts(1,false) creates it, a scroll-triggered
                    // loadProducts(3,false) only notifies it, and a sorted reload
                    // loadProducts(1,true) notifies the adapter that clearProducts already
                    // emptied.
                    productAdapter = new ExpandableGridAdapter(getApplicationContext(), this, products);
                    productList.setAdapter(productAdapter);
                }

            } catch (Exception e) {
                // The inner catch covers Gson mapping and adapter errors; the outer one covers a
                // reply that is not valid JSON.
                CommonMethods.handleException(this, e);
            }

        } catch (JSONException exception) {
            CommonMethods.handleException(this, exception);
        }
    }

    // Callback which is called on successfully remove a product from the cart
    private void onCartRemoved(String networkResponse) {

        try
        {
            JSONObject jsonObject = new JSONObject(networkResponse);
            String warningMessage = jsonObject.getString("install_module");
            if(!warningMessage.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, warningMessage.toString().trim());
            } else {

                String statusMessage = jsonObject.getString("status");
                String alertMessage = jsonObject.getString("message");

                // Same handling as onCartUpdated, except that an empty cart does not store the
                // count separately; the stored total comes from total_cart_items, which is 0 after
                // the last item is removed.
                if(statusMessage.equalsIgnoreCase("success")) {

                    int totalCartItems = jsonObject.getJSONObject("cart").getInt("total_cart_items");
                    CommonMethods.setCartCount(appContext.getApplicationContext(), totalCartItems);
                    CommonMethods.updateMenuBadges(appContext, optionsMenu, this);

                    if(totalCartItems > 0) {

                        if (!alertMessage.trim().isEmpty()) {
                            Toast.makeText(appContext, alertMessage, Toast.LENGTH_SHORT).show();
                        }


                    } else {

                        if (!alertMessage.trim().isEmpty()) {
                            Toast.makeText(appContext, alertMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if(statusMessage.equalsIgnoreCase("failure")) {
                    if(!alertMessage.trim().isEmpty()) {
                        Toast.makeText(appContext, alertMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    // Function/Interface to update product quantity in the cart
    private void updateCartQuantity(String productId, String productQty) {

        // The dialog cannot be cancelled, so further quantity taps are blocked until either
        // callback closes it.
        showProgressDialog();
        String cartJsonData = buildCartJson(productId, productQty);

        HashMap<String, String> params = new HashMap<>();
        params.put("cart_products", cartJsonData);
        params.put("session_data", globalData.getSessionData());
        params.put("voucher", "");
        params.put("user_type", "");
        params.put("request_type", "update_product");
        // pp_shippings is always sent as an empty JSON array.
        params.put("pp_shippings", "[]");

        NetworkModel updateProductModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeUpdateCartQuantity)
                .setMessage("ShoppingBagActivity.java - onUpdateQuantity_Click - Update quantity of the product")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String networkResponse) {
                        hideProgressDialog();
                        onCartUpdated(networkResponse);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        hideProgressDialog();
                    }
                });

        VolleyClient.getInstance(appContext).sendRequest(updateProductModel);
    }

    // Function to build the cart JSON to update the cart quantity
    private String buildCartJson(String cartId, String newQty) {

        // Example: buildCartJson("12","3") on a Prestashop store returns
        // {"cart_products":[{"product_id":"12","quantity":"3","id_product_attribute":"0","id_customization_field":""}]};
        // the attribute id is always "0".
        JSONObject packet = new JSONObject();
        JSONArray productSets = new JSONArray();
        JSONObject productSet = new JSONObject();
        String cartJsonData = "";

        try {

            if(AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsPrestashop)) {
                productSet.put("product_id", cartId);
            }

            if(AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsMagento)) {
                productSet.put("cart_id", cartId);
            }

            productSet.put("quantity", newQty);
            productSet.put("id_product_attribute", "0");
            productSet.put("id_customization_field", "");
            productSets.put(productSet);
            packet.put("cart_products", productSets);
            cartJsonData = packet.toString();

        } catch (Exception e) {
            // On an exception the method returns the empty string, and updateCartQuantity still
            // sends the request with that value.
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception)
                    + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return cartJsonData;
    }

    // Build the sorting options
    private void buildSortOptions() {

        // Order matters: ascending price must come first so that position 0 maps to the "low" sort
        // key.
        sortOptions = new ArrayList<String>();
        ArrayList<String> sortOptionList = new ArrayList<>();
        sortOptionList.add(CommonMethods.getLocalizedString(appContext, R.string.app_text_price_asce));
        sortOptionList.add(CommonMethods.getLocalizedString(appContext, R.string.app_text_price_desc));

        for(String x: sortOptionList) {
            sortOptions.add(x);
        }

        // Converted to an array because the dialog's items() takes CharSequence values.
        sortLabels = sortOptions.toArray(new CharSequence[sortOptions.size()]);
    }

    // Clears all the products in the product list
    public void clearProducts() {

        // Removes the front element size times, then sends one range-removed notification for
        // positions 0 to size-1; an empty list leaves the adapter untouched, so this also works
        // before any adapter exists.
        int size = products.size();
        if(size > 0) {

            for(int i = 0; i < size; i++) {
                products.remove(0);
            }

            productAdapter.notifyItemRangeRemoved(0, size);
        }
    }

    // Function for infinite scrolling
    public void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // A grown item total starts a new page count. Example: after page 1 arrives, total 20 > 0
        // sets loadedItemCount to 20, pageNumber to 1 and canLoadMore to false; while the total
        // stays 20 this branch does nothing.
        if(canLoadMore && totalItemCount > loadedItemCount) {
            canLoadMore = false;
            loadedItemCount = totalItemCount;
            pageNumber++;
        }

        // Fires once the items left below the screen are within loadThreshold. Example: total 20,
        // visible 6, first 10 gives 14 <= 15, so page 2 is requested and canLoadMore becomes true
        // again, waiting for the total to grow. If the next page brings no new items, the total
        // never grows and no further pages are requested.
        if(!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold)) {
            loadProducts(pageNumber + 1, false);
            progressLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            progressBar.setVisibility(View.VISIBLE);
            canLoadMore = true;
        }
    }

    // Callback when showing error messages
    @Override
    public void onResult(String statusMessage) {
        // Hands the message and the static menu to the shared CommonMethods.addToCart routine.
        CommonMethods.addToCart(getApplicationContext(), this, statusMessage, optionsMenu);
    }

    // Call the function to update cart quantity
    @Override
    public boolean onQuantityIncreased(String cartId, String cartQty) {
        updateCartQuantity(cartId, cartQty);
        return false;
    }

    // Function to open progress dialog
    public void showProgressDialog() {

        // Closes any earlier dialog first so that at most one progress dialog is open.
        hideProgressDialog();
        progressDialog = new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(appContext, R.string.app_text_wait))
                .cancelable(false)
                .content(CommonMethods.getLocalizedString(appContext, R.string.app_text_loading))
                .progress(true, 0)
                .build();
        progressDialog.show();
    }

    // Remove the product from the cart when the quantity is zero, else update the cart quantity
    @Override
    public boolean onQuantityDecreased(String cartId, String cartQty) {
        // A quantity of "0" sends a removal request with quantity "1" and empty attribute and
        // customization ids; any other value is sent as a quantity update.
        if(cartQty.equalsIgnoreCase("0"))
            addToCart("1", cartId, "", "");
        else
            updateCartQuantity(cartId, cartQty);
        return false;
    }

    // Function to close the progress dialog
    public void hideProgressDialog() {

        // dismiss() releases the dialog window, and the next show builds a new one.
        if(progressDialog != null) {
            // Dismisses only a dialog that is still showing.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    // Call the function to update cart quantity
    @Override
    public boolean onQuantityEntered(String cartId, String cartQty) {
        updateCartQuantity(cartId, cartQty);
        return false;
    }

    // Overriding onBackPressed method
    @Override
    public void onBackPressed() {

        // super runs first and finishes this activity; the cleanup below still runs after that.
        super.onBackPressed();

        // To remove the filter activity if it is running
        if(FilterActivity.currentActivity != null) {
            FilterActivity.currentActivity.finish();
            globalData.setFragmentItems(null);
        }

        // Reset the loaded products etc. for next activity
        resetFilters();
        // When launched from a push notification, the main screen is opened after this one closes.
        if(openedFromPush) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    // OnCreate Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The stored language is applied before the layout is inflated.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_category_products);
        appContext = getApplicationContext();
        globalData = (GlobalClass)appContext;
        // Static reference to the most recently created instance.
        instance = this;
        // Set title for action bar, layout view and button captions
        pageTitle = CommonMethods.getLocalizedString(appContext, R.string.app_text_all);
        findViewById(R.id.category_products_activity_top_main_layout).setBackgroundColor(Color.parseColor("#"+AppPreferences.getBackgroundColor(appContext)));
        CommonMethods.inflateBottomNavigation(this, (ViewGroup) findViewById(R.id.bottom_navigation_view_category_products_activity), "Others");
        CommonMethods.applyBottomPadding(this, R.id.bottom_navigation_view_category_products_activity, new int[]{R.id.list});

        // The extras are checked in order and later ones win: a search text overrides a category
        // id, and an image search clears all three mode flags.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Fetching the category title from the previous activity.
            if (extras.containsKey(AppConstants.extraCategoryHeading)) {
                pageTitle = extras.getString(AppConstants.extraCategoryHeading);
            }

            // Fetching the category id from the previous activity.
            if (extras.containsKey(AppConstants.keyCategoryId)) {
                // The category id extra becomes both extraTitle and the static categoryId used in
                // requests.
                extraTitle = extras.getString(AppConstants.keyCategoryId);
                categoryId = extraTitle;
                fromCategory = true;
                searchMode = false;
            }

            if (extras.containsKey(AppConstants.keySearchText)) {
                pageTitle = extras.getString(AppConstants.keySearchText);
                searchFromExtra = true;
                searchMode = true;
                fromCategory = false;
                categoryTitle = extras.getString(AppConstants.keySearchText);
                searchTerm = categoryTitle;
            }

            // The push flag is set only when the extra equals "Push_Notification" exactly.
            if (extras.containsKey(AppConstants.keyPushNotification)) {
                if(extras.getString(AppConstants.keyPushNotification).equals("Push_Notification"))
                    openedFromPush=true;
            }

            if(extras.containsKey (AppConstants.keyImageSearchText)) {
                pageTitle = CommonMethods.getLocalizedString(appContext, R.string.app_text_all);
                searchFromExtra = false;
                searchMode = false;
                fromCategory = false;
                // For an image search, categoryTitle holds the extra's value, and subCategoryId
                // holds the keySearchResult extra, which is later parsed as a complete product
                // reply.
                categoryTitle = extras.getString(AppConstants.keyImageSearchText);
                searchTerm = categoryTitle;
                subCategoryId = extras.getString(AppConstants.keySearchResult);

            }
        }
        // Taken after every extra is applied, so the snapshot reflects this launch's final mode.
        ownSearchMode = searchMode;
        ownSearchTerm = searchTerm;
        ownCategoryId = categoryId;

        // Display the title of activity
        ActionBar bar = getActionBar();
        CommonMethods.setupActionBarWithTitle(bar, this, pageTitle);
        CommonMethods.applyActionBarColor(appContext, bar);

        // Getting the buttons, layouts and views
        sortButton = (Button)findViewById(R.id.buttonSort);
        filterButton = (Button)findViewById(R.id.buttonFilter);
        gridListButton = (ImageButton)findViewById(R.id.buttonGridListView);
        progressLayout = (LinearLayout)findViewById(R.id.linearLayoutProgressBar);
        noProductLayout = (LinearLayout)findViewById(R.id.linearLayoutNoProductFound);
        overflowLayout = (LinearLayout)findViewById(R.id.linearLayoutOverFlowButtons);
        filterLayout = (LinearLayout)findViewById(R.id.linearLayoutFilter);
        sortLayout = (LinearLayout)findViewById(R.id.linearLayoutSort);
        noDataText = (TextView) findViewById(R.id.textViewNoData);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressLayout.setGravity(Gravity.CENTER);
        progressBar.setVisibility(View.VISIBLE);

        CommonMethods.animateView(sortLayout);
        CommonMethods.animateView(filterLayout);
        CommonMethods.animateView(gridListButton);
        CommonMethods.styleButton(sortButton);
        CommonMethods.styleButton(filterButton);

        sortButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_sort));
        filterButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_filter));
        noDataText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_data_found));


        // Resolves the theme's action bar size to pixels; the TypedArray is recycled right after
        // the read.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        actionBarHeight = styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        actionBar = getActionBar();

        productList = (RecyclerView) findViewById(R.id.list);
        // The grid starts with two columns, the width assumed by the half-screen image size in
        // addProducts.
        gridLayoutManager = new GridLayoutManager(this, 2);
        productList.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanCount(2);

        // Disabling the filter, sort and grid / list buttons if the view callback is image search
        if(categoryTitle.equalsIgnoreCase(AppConstants.keyImageSearchText)) {
            // In the image search branch the passed result is parsed directly as page 1 with no
            // network call, and no sort or filter listeners or scroll paging are set up.
            overflowLayout.setVisibility(View.GONE);
            // Show the products passed with the image search result
            onProductsLoaded(subCategoryId, 1, false);
        } else {

            // Build the sort options for the category products
            buildSortOptions();
            setSortClickListener();
            setFilterClickListener();
            // Set the click listener for the grid / list button

            setGridToggleListener();

            serverUrl = AppPreferences.getViewStoreUrl(appContext) + serverUrl + CommonMethods.getStaticConfigValue(appContext);
            // Loading products into products array list
            // Loading the first page of `20` products by default
            loadProducts(1, false);

            // After every scroll event, upward ones included, the listener reads the counts from
            // the layout manager and calls checkLoadMore.
            productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scrolledDown;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if(dy > 0){
                        scrolledDown = true;
                    }else{
                        scrolledDown = false;
                    }
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                    checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
    }

    private void showSortDialog() {

        int selectedIndex = 0;
        if(!selectedSortLabel.equalsIgnoreCase("")) {
            // indexOf returns -1 when the stored label is not in the current list of options.
            selectedIndex = sortOptions.indexOf(selectedSortLabel);
        }

        // Setup the dialog box
        new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(appContext, R.string.app_text_sort_order))
                .items(sortLabels)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        selectedSortLabel = sortOptions.get(which);
                        // Position 0 selects the "low" key and every other position selects
                        // "high".
                        if(which == 0) {
                            sortBy = sortKeys[0];
                        }else {
                            sortBy = sortKeys[1];
                        }

                        // Filter data for the above selected sort order
                        loadedItemCount = 0;
                        pageNumber = 0;
                        clearProducts();
                        canLoadMore = true;

                        loadProducts(1, true);
                        dialog.dismiss();
                        return true;
                    }
                })
                .show();
    }

    // Reset the selected filter values and its dependent variables
    private void resetFilters() {
        // Reset the filter value and the selected filters
        filterValue = "";
        // Clearing these statics lets the next instance start from the defaults; the own*
        // snapshots are not touched.
        globalData.setFragmentItems(null);

        // Reset the sort value and the selected sort label
        sortBy = sortKeys[0];
        selectedSortLabel = "";
        searchTerm = "";
        categoryId = "";
    }

    private void setSortClickListener() {

        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
    }

    private void setFilterClickListener() {

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the filter screen without passing any extras.
                Intent filterIntent = new Intent(CategoryProductsActivity.this, FilterActivity.class);
                startActivity(filterIntent);
            }
        });
    }

    private void setGridToggleListener() {

        gridListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than one column switches to a single-column list; otherwise the grid goes
                // back to two columns, and the button icon changes each time.
                if(gridLayoutManager.getSpanCount() > 1) {
                    gridLayoutManager.setSpanCount(1);
                    gridListButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_laptop_windows_white_24dp));
                } else {
                    gridLayoutManager.setSpanCount(2);
                    gridListButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
                }
            }
        });
    }

    // OnCreate options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        // Kept in a static field so cart replies can refresh the badges on this menu.
        optionsMenu = menu;

        menu.findItem(R.id.action_search).setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_search));
        menu.findItem(R.id.action_wishlist).setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_wishlist));
        menu.findItem(R.id.action_cart).setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_cart));
        CommonMethods.updateMenuBadges(appContext, optionsMenu, this);

        return true;
    }

    // Option menu item selected method.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // On clicking back icon
        if(dataLoaded) {
            if (id == android.R.id.home) {
                // Go back to the previous screen
                finish();
                // The up button finishes this activity and resets the shared filters, without
                // closing a filter screen the way onBackPressed does.
                resetFilters();
                return true;
            }
        }

        // Search button
        if(dataLoaded) {
            if (id == R.id.action_search) {
                startActivity(new Intent(this, SearchActivity.class));
            }
        }

        // Wishlist button
        if(dataLoaded) {
            if (id == R.id.action_wishlist) {
                startActivity(new Intent(this, WishlistActivity.class));
            }
        }

        // Cart button in the menu bar
        if(dataLoaded) {
            if (id == R.id.action_cart) {
                startActivity(new Intent(this, ShoppingBagActivity.class));
            }
        }
        // super is called for every item that did not return early, including search, wishlist and
        // cart.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores this instance's mode into the statics, since another instance may have changed
        // them while this one was in the background.
        searchMode = ownSearchMode;
        searchTerm = ownSearchTerm;
        categoryId = ownCategoryId;
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
    }

    // On start method
    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before the restart so the restarted activity's onStart does not
        // restart it again.
        if(globalData.isRestartRequired())
        {
            globalData.setRestartRequired(false);
            CommonMethods.restartActivity(this);
        }
        // Rebuilds the menu so onCreateOptionsMenu sets the titles and badges again.
        if(optionsMenu != null) {
            invalidateOptionsMenu();
        }
    }
}
