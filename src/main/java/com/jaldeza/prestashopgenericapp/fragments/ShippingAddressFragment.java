/*
 * Renders one address card from the arguments. It picks the buttons by comparing the host name,
 * ignoring case, with two fixed strings; any other value leaves only Edit. Edit passes the host
 * name on to the address editor together with the address id. buildAddressText and appendPart
 * build the multi-line address and skip blank parts, so no stray separators appear.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.AddNewShippingAddress;
import com.jaldeza.prestashopgenericapp.ReviewCheckoutActivity;
import com.jaldeza.prestashopgenericapp.ShippingAddressActivity;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.shipping_address.Shipping_address;

/**
 * One customer address ("shippingAddress", Shipping_address). "fragmentActivity" names the host
 * and decides the buttons:
 * - "OrderHistoryShippingAddress" (My Account): Edit;
 * - "Shipping Address" (checkout address list): Edit and Deliver to this address, which opens the
 *   review screen for that address;
 * - "Review Checkout" (review screen): Change, which opens the checkout address list.
 */
public class ShippingAddressFragment extends Fragment {

    /**
     * Set in onAttach before onCreateView and reused for inflation, labels, colours and intents.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_shipping_address, container, false);

        // May be null if the key is missing. The comparisons below put the constant first, so a
        // null name falls through to the last branch.
        final String fragmentActivity = getArguments().getString("fragmentActivity");
        // Requires a serialized Shipping_address under "shippingAddress"; without it the calls
        // below throw.
        final Shipping_address address = (Shipping_address) getArguments().getSerializable("shippingAddress");

        TextView nameView = (TextView) view.findViewById(R.id.textViewAddressName);
        TextView addressView = (TextView) view.findViewById(R.id.textViewAddressLines);
        TextView phoneView = (TextView) view.findViewById(R.id.textViewAddressPhone);
        Button editButton = (Button) view.findViewById(R.id.buttonEditAddress);
        Button selectButton = (Button) view.findViewById(R.id.buttonSelectAddress);

        nameView.setText(address.getFirstname() + " " + address.getLastname());
        addressView.setText(buildAddressText(address));
        // A null or blank mobile number hides the phone line entirely.
        if (address.getMobile_no() != null && !address.getMobile_no().trim().isEmpty()) {
            phoneView.setText(address.getMobile_no());
        } else {
            phoneView.setVisibility(View.GONE);
        }

        editButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_edit));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editAddress = new Intent(context, AddNewShippingAddress.class);
                Bundle bundle = new Bundle();
                // The host name is passed to the editor unchanged along with the address id, and
                // it may be null.
                bundle.putString("fragmentActivity", fragmentActivity);
                bundle.putString(AppConstants.keyShippingAddressId, address.getId_shipping_address());
                editAddress.putExtras(bundle);
                startActivity(editAddress);
            }
        });

        // The styling is applied before the branch below, so it is set even when the button ends
        // up hidden.
        CommonMethods.applyViewBackgroundResource(context, selectButton);
        selectButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(context)));

        // The checkout address list branch: this card both stays editable and can be chosen for
        // delivery.
        if ("Shipping Address".equalsIgnoreCase(fragmentActivity)) {
            selectButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_deliver_to_this_address));
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent reviewCheckout = new Intent(context, ReviewCheckoutActivity.class);
                    Bundle bundle = new Bundle();
                    // The review screen receives only this card's address id.
                    bundle.putString(AppConstants.keyShippingAddressId, address.getId_shipping_address());
                    reviewCheckout.putExtras(bundle);
                    startActivity(reviewCheckout);
                }
            });
        } else if ("Review Checkout".equalsIgnoreCase(fragmentActivity)) {
            // The review screen offers a change of address instead of editing this one.
            editButton.setVisibility(View.GONE);
            selectButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_change_address));
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the address list with no extras.
                    startActivity(new Intent(context, ShippingAddressActivity.class));
                }
            });
        } else {
            // Any other host name, including My Account, shows only Edit.
            selectButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Joins the non-blank address parts, e.g. "12 Main St, Apt 3\nParis 75001\nIle-de-France, France".
     */
    private String buildAddressText(Shipping_address address) {
        // A part's separator is written only when text already precedes it. With address2 blank,
        // city follows address1 after "\n". With address1 blank, address2 starts the text without
        // its ", ".
        StringBuilder text = new StringBuilder();
        appendPart(text, address.getAddress1(), "");
        appendPart(text, address.getAddress2(), ", ");
        appendPart(text, address.getCity(), "\n");
        appendPart(text, address.getPostcode(), " ");
        appendPart(text, address.getState(), "\n");
        appendPart(text, address.getCountry(), ", ");
        return text.toString().trim();
    }

    /**
     * Null or blank parts are skipped entirely, together with their separator. Kept parts are
     * trimmed before they are appended.
     */
    private void appendPart(StringBuilder text, String part, String separator) {
        if (part != null && !part.trim().isEmpty()) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(part.trim());
        }
    }
}
