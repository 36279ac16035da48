/*
 * Shows a list of sellers fetched from the server and opens a seller's detail screen on tap.
 * onCreate builds the toolbar, the themed background, the bottom navigation and an empty
 * RecyclerView, then loadSellers sends the request. The callback hides the spinner, and
 * handleSellersResponse fills the shared sellers list that SellerListAdapter reads by position.
 * The adapter is attached before any data arrives, so it starts with zero rows and is refreshed by
 * notifyDataSetChanged once the list is replaced. Each row's click passes its Seller_details to
 * openSeller, which starts SellerDetailActivity with the seller id.
 */
package com.jaldeza.prestashopgenericapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.product.Seller_details;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Marketplace sellers (drawer "Sellers"): appGetSellers lists every seller with logo, name,
 * address and rating; a tap opens the seller's shop in SellerDetailActivity.
 */
public class SellersListActivity extends AppCompatActivity {

    private Context context;
    private Toolbar toolbar;
    private RecyclerView sellersRecyclerView;
    private ProgressBar progressBar;
    private TextView emptyTextView;
    /**
     * Backing list for SellerListAdapter. It is cleared and refilled in place, never reassigned,
     * so the adapter always reads the same instance.
     */
    private List<Seller_details> sellers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so that the inflated layout and the localized
        // strings below use the saved language.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_sellers_list);
        context = getApplicationContext();

        toolbar = (Toolbar) findViewById(R.id.toolbar_sellers_list);
        setupToolbar(CommonMethods.getLocalizedString(context, R.string.app_text_sellers));

        // The stored background colour is a hex value without the leading '#', so one is prepended
        // before parsing; a malformed value makes parseColor throw.
        findViewById(R.id.sellers_list_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        CommonMethods.inflateBottomNavigation(this, (ViewGroup) findViewById(R.id.bottom_navigation_view_sellers_list_activity), "Others");
        CommonMethods.applyBottomPadding(this, R.id.bottom_navigation_view_sellers_list_activity, new int[]{R.id.frameLayoutAboveBottomNavigationViewContainer});

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyTextView = (TextView) findViewById(R.id.textViewEmptySellers);
        sellersRecyclerView = (RecyclerView) findViewById(R.id.list);
        sellersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sellersRecyclerView.setAdapter(new SellerListAdapter());

        emptyTextView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_no_data_found));
        // Until a response arrives only the spinner shows; whether the empty-list text appears is
        // decided in handleSellersResponse.
        emptyTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loadSellers();
    }

    private void setupToolbar(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        CommonMethods.applyViewBackgroundResource(getApplicationContext(), toolbar);
    }

    private void loadSellers() {
        // The request has no headers and an empty parameter map; the result arrives through the
        // VolleyCallback below.
        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(SellersListActivity.this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetSellers)
                .setMessage("SellersListActivity.java - loadSellers - Showing the sellers")
                .setHeaderParams(null)
                .setParams(new HashMap<String, String>())
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        progressBar.setVisibility(View.GONE);
                        handleSellersResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // On a network failure only the spinner is hidden, so the list stays empty
                        // and the empty-list text stays hidden.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleyClient.getInstance(context).sendRequest(networkModel);
    }

    private void handleSellersResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // getString throws when "install_module" is missing, which lands in the catch below. A
            // non-blank value is shown in a warning dialog instead of any list.
            String installMsg = jsonResponse.getString("install_module");
            if (!installMsg.trim().isEmpty()) {
                CommonMethods.showWarningDialog(SellersListActivity.this, installMsg.trim());
            } else {
                String status = jsonResponse.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    // The "sellers" array is serialized back to text and parsed by Gson into
                    // Seller_details objects; a missing array or a bad element throws into the
                    // catch.
                    Seller_details[] sellerArray = new Gson().fromJson(jsonResponse.getJSONArray("sellers").toString(), Seller_details[].class);
                    // Clearing before addAll replaces the rows rather than appending, so a
                    // repeated response never duplicates them.
                    sellers.clear();
                    sellers.addAll(Arrays.asList(sellerArray));
                    sellersRecyclerView.getAdapter().notifyDataSetChanged();
                    // Example: a success response with an empty "sellers" array leaves zero rows
                    // and shows the no-data text.
                    emptyTextView.setVisibility(sellers.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (status.equalsIgnoreCase("failure")) {
                    CommonMethods.showFailureDialog(SellersListActivity.this, context, jsonResponse.getString("message"));
                } else {
                    // Any status other than success or failure, compared without case, gets this
                    // generic toast.
                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(SellersListActivity.this, e);
        }
    }

    private void openSeller(Seller_details seller) {
        Intent intent = new Intent(context, SellerDetailActivity.class);
        Bundle bundle = new Bundle();
        // Only the seller id travels to SellerDetailActivity, stored under
        // AppConstants.keySellerId.
        bundle.putString(AppConstants.keySellerId, seller.getSeller_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated gives an empty options menu; only the Up button is
        // handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is applied again on resume so that a change made on another screen takes
        // effect on return.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }

    /**
     * One row per seller: logo, name, address and the rating cut to three characters like on the
     * seller screens.
     */
    private class SellerListAdapter extends RecyclerView.Adapter<SellerHolder> {

        @Override
        public SellerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sellers_list_item, parent, false);
            return new SellerHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SellerHolder holder, int position) {
            // Rows read the activity's sellers list directly by position, so the count and content
            // change only when that list does.
            final Seller_details seller = sellers.get(position);
            holder.nameText.setText(seller.getName());
            holder.addressText.setText(seller.getAddress());
            // A null rating shows as blank. Otherwise the trimmed rating keeps at most three
            // characters, e.g. "4.666" becomes "4.6" and "5" stays "5".
            String rating = seller.getRating() == null ? "" : seller.getRating().trim();
            holder.ratingText.setText(rating.length() > 3 ? rating.substring(0, 3) : rating);
            if (seller.getLogo() != null && !seller.getLogo().trim().isEmpty()) {
                Picasso.with(context)
                        .load(seller.getLogo())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error)
                        .into(holder.logoImage);
            } else {
                // With no logo, any pending load for this recycled view is cancelled, so an
                // earlier row's image cannot land here after the placeholder is set.
                Picasso.with(context).cancelRequest(holder.logoImage);
                holder.logoImage.setImageResource(R.drawable.placeholder);
            }
            // The listener is set on every bind, so a recycled row opens the seller it now shows,
            // captured through the final local.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSeller(seller);
                }
            });
        }

        @Override
        public int getItemCount() {
            return sellers.size();
        }
    }

    /**
     * Caches the four row views, found once at creation, so that binding does not search the
     * layout again.
     */
    private static class SellerHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        TextView nameText;
        TextView addressText;
        TextView ratingText;

        SellerHolder(View view) {
            super(view);
            logoImage = (ImageView) view.findViewById(R.id.imageViewSellerLogo);
            nameText = (TextView) view.findViewById(R.id.textViewSellerName);
            addressText = (TextView) view.findViewById(R.id.textViewSellerAddress);
            ratingText = (TextView) view.findViewById(R.id.textViewSellerRating);
        }
    }
}
