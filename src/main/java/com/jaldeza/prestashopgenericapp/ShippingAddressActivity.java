/*
 * Lists the signed-in customer's addresses as fragments and lets the customer add one. onResume
 * calls fetchShippingAddresses on every visit; it shows the spinner and posts
 * user_type=registered. handleShippingAddressResponse parses the reply, removes the previous
 * address fragments through clearAddressFragments, and adds one ShippingAddressFragment per
 * address with addShippingAddressFragment. addressFragmentTags is the shared record linking those
 * two steps. It is saved and restored with the instance state, so fragments the FragmentManager
 * recreates after a configuration change can still be found and removed on the next reload.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.fragments.ShippingAddressFragment;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.shipping_address.Main_Shipping_Address;
import com.jaldeza.prestashopgenericapp.models.shipping_address.Shipping_address;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Checkout step "choose the delivery address". Opened without extras by
 * CommonMethods.fetchShippingAddresses (customer with addresses but no default) and by the
 * checkout login/sign-up/guest tabs. It lists the customer's addresses (appGetCustomerAddress),
 * one ShippingAddressFragment each in "Shipping Address" mode, whose Deliver button opens
 * ReviewCheckoutActivity; the Add button opens AddNewShippingAddress. The list is reloaded on
 * every resume, so an address added or edited elsewhere shows on return.
 */
public class ShippingAddressActivity extends FragmentActivity {

    private Context appContext;
    ProgressBar progressBar;
    ScrollView addressScrollView;
    LinearLayout addressContainer;
    TextView emptyAddressView;
    Button addAddressButton;

    // Tags of the address fragments now shown, so a reload can remove them first.
    ArrayList<String> addressFragmentTags = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address);
        appContext = getApplicationContext();
        // After a recreation the old tags come back from the saved state. Without them
        // clearAddressFragments would not find the restored fragments, and the next reload would
        // show each address twice.
        if (savedInstanceState != null) {
            ArrayList<String> savedTags = savedInstanceState.getStringArrayList("addressFragmentTags");
            if (savedTags != null) {
                addressFragmentTags.addAll(savedTags);
            }
        }

        ActionBar actionBar = getActionBar();
        CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(appContext, R.string.app_text_shipping_addresses));
        CommonMethods.applyActionBarColor(appContext, actionBar);

        findViewById(R.id.shipping_address_activity_top_main_layout)
                .setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(appContext)));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        addressScrollView = (ScrollView) findViewById(R.id.scrollViewShippingAddress);
        addressContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentShippingAddress);
        emptyAddressView = (TextView) findViewById(R.id.textViewEmptyShippingAddress);
        addAddressButton = (Button) findViewById(R.id.buttonAddNewAddress);

        addAddressButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_add_new_address));
        CommonMethods.applyViewBackgroundResource(appContext, addAddressButton);
        addAddressButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addAddress = new Intent(appContext, AddNewShippingAddress.class);
                Bundle bundle = new Bundle();
                // The same "fragmentActivity" value that the address fragments receive is passed
                // on. No result is awaited; a new address shows here through the reload in
                // onResume.
                bundle.putString("fragmentActivity", "Shipping Address");
                addAddress.putExtras(bundle);
                startActivity(addAddress);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate rebuilds the list on first start and again after
        // returning from any other screen.
        fetchShippingAddresses();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("addressFragmentTags", addressFragmentTags);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchShippingAddresses() {
        // The spinner is turned on and the empty text off before each request, so a stale empty
        // message is not shown while reloading.
        progressBar.setVisibility(View.VISIBLE);
        emptyAddressView.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<String, String>();
        // Only registered customers' addresses are requested; the parameter is fixed here.
        params.put("user_type", "registered");

        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(AppConstants.routeGetCustomerAddress)
                .setMessage("ShippingAddressActivity.java - fetchShippingAddresses - Get the customer's addresses")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleShippingAddressResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // On failure the spinner is hidden and any fragments from a previous load
                        // are left in place.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    private void handleShippingAddressResponse(String response) {
        // The spinner is hidden first so that it goes away even when parsing fails below.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject responseJson = new JSONObject(response);
            String isInstalled = responseJson.getString("install_module");
            // A non-blank install_module message is shown instead of any address, and the current
            // fragments are kept.
            if (!isInstalled.trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.trim());
            } else {
                // Gson parses the whole reply into Main_Shipping_Address. A null address array
                // makes the length check throw, and that goes to handleException.
                Main_Shipping_Address mainShippingAddress = new Gson().fromJson(responseJson.toString(), Main_Shipping_Address.class);
                // Old fragments are removed before new ones are added. Committed transactions run
                // in order, so the removal takes effect before the adds.
                clearAddressFragments();
                if (mainShippingAddress.getShipping_address().length > 0) {
                    for (Shipping_address address : mainShippingAddress.getShipping_address()) {
                        addShippingAddressFragment(address);
                    }
                    addressScrollView.setVisibility(View.VISIBLE);
                } else {
                    // With zero addresses, only the localized no-address message is made visible.
                    emptyAddressView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_shipping_address));
                    emptyAddressView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    private void addShippingAddressFragment(Shipping_address address) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment shippingAddressFragment = new ShippingAddressFragment();
        Bundle bundle = new Bundle();
        // Each fragment gets the mode string and its own Shipping_address as a Serializable
        // argument, so it can be recreated from its arguments alone.
        bundle.putString("fragmentActivity", "Shipping Address");
        bundle.putSerializable("shippingAddress", address);
        shippingAddressFragment.setArguments(bundle);
        // Example: address id 7 gives the tag "ShippingAddress_7". The tag is recorded before the
        // add so that clearAddressFragments can find it on the next load.
        String tag = "ShippingAddress_" + address.getId_shipping_address();
        addressFragmentTags.add(tag);
        fragmentTransaction.add(addressContainer.getId(), shippingAddressFragment, tag);
        // Each address is committed in its own transaction, and all are appended to the same
        // container in array order.
        fragmentTransaction.commit();
    }

    private void clearAddressFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tags whose fragment is no longer found are skipped. The list is emptied afterwards
        // either way, so it holds only the tags of the latest load.
        for (String tag : addressFragmentTags) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();
        addressFragmentTags.clear();
    }
}
