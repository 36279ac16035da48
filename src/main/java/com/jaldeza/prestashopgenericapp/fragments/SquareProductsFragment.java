/*
 * Builds one home section of product tiles in a vertical grid. onCreateView reads all five
 * arguments, tints the heading and fills or hides it, then hands SquareProductsAdapter the
 * products, the click target name and a width per column. It relies on the context saved in
 * onAttach, which the fragment lifecycle calls before onCreateView.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.customs.SquareProductsAdapter;
import com.jaldeza.prestashopgenericapp.models.home.Products;

import java.util.ArrayList;

/**
 * Home sections "products_square" (one column) and "products_grid" (two columns): an optional
 * heading over product tiles, from the arguments "headingFragment", "fproductDetails",
 * "activityNameForClickEvent", "spanCount" and "deviceWidth".
 */
public class SquareProductsFragment extends Fragment {

    private Context context;
    private String heading;
    /**
     * Home product model (models.home.Products), not the cart line class with the same simple
     * name.
     */
    private ArrayList<Products> products;
    /**
     * Passed unchanged to SquareProductsAdapter.
     */
    private String clickActivityName;
    private int spanCount;
    private int deviceWidth;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.square_products_layout, container, false);

        // The arguments are read again on each view creation. "headingFragment" must be present,
        // because a null heading fails at trim() below.
        heading = getArguments().getString("headingFragment");
        products = (ArrayList<Products>) getArguments().getSerializable("fproductDetails");
        clickActivityName = getArguments().getString("activityNameForClickEvent");
        spanCount = getArguments().getInt("spanCount");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView headingText = (TextView) view.findViewById(R.id.square_products_heading_tv);
        // The stored colour gets a '#' prefix. A value that Color.parseColor cannot read throws
        // IllegalArgumentException, and the view is not built.
        headingText.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        // Only the text is hidden here. A blank or whitespace-only heading such as "  " takes no
        // space.
        if (heading.trim().isEmpty()) {
            headingText.setVisibility(View.GONE);
        } else {
            headingText.setText(heading.toUpperCase());
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.square_products_recycler_view);
        // spanCount sets the column count and must not be zero, because the width is divided by it
        // below. For example, 1080 px with 2 columns gives 540 px per tile, and integer division
        // also turns 1081 px into 540.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false));
        // The section sits in the home scroll view, so the grid itself does not scroll.
        recyclerView.setNestedScrollingEnabled(false);
        // Each column gets an equal share of the device width.
        SquareProductsAdapter productsAdapter = new SquareProductsAdapter(context, products, clickActivityName, deviceWidth / spanCount);
        recyclerView.setAdapter(productsAdapter);

        return view;
    }
}
