package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.cart.Total;
import com.jaldeza.prestashopgenericapp.models.cart.Vouchers;

import java.util.ArrayList;

/**
 * The totals panel of the cart and the review screen: one "name  value" row per total line
 * ("attributesHashMap", ArrayList of Total) and one row per applied voucher or discount
 * ("discountsHashMap", Vouchers array) in the discount colour, placed above the last total line.
 */
public class CartTotalAmountFragment extends Fragment {

    private Context context;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_cart_total_amount, container, false);

        ArrayList<Total> totals = (ArrayList<Total>) getArguments().getSerializable("attributesHashMap");
        Vouchers[] vouchers = (Vouchers[]) getArguments().getSerializable("discountsHashMap");

        TextView headingView = (TextView) view.findViewById(R.id.textViewCartTotalHeading);
        LinearLayout totalRowsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCartTotalRows);
        headingView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_price_details));

        // The last total line is the amount to pay, so the discount rows go just above it.
        int totalCount = (totals != null) ? totals.size() : 0;
        for (int i = 0; i < totalCount - 1; i++) {
            addRow(totalRowsLayout, totals.get(i).getName(), totals.get(i).getValue(), false);
        }
        if (vouchers != null) {
            for (Vouchers voucher : vouchers) {
                addRow(totalRowsLayout, voucher.getName(), voucher.getValue(), true);
            }
        }
        if (totalCount > 0) {
            addRow(totalRowsLayout, totals.get(totalCount - 1).getName(), totals.get(totalCount - 1).getValue(), false);
        }

        return view;
    }

    private void addRow(LinearLayout parent, String name, String value, boolean discount) {
        View row = LayoutInflater.from(context).inflate(R.layout.list_cart_total_row, parent, false);
        TextView nameView = (TextView) row.findViewById(R.id.textViewTotalName);
        TextView valueView = (TextView) row.findViewById(R.id.textViewTotalValue);
        nameView.setText(name);
        valueView.setText(value);
        if (discount) {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.in_stock_color));
            valueView.setTextColor(ContextCompat.getColor(context, R.color.in_stock_color));
        }
        parent.addView(row);
    }
}
