package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.customs.TopCategoryAdapter;
import com.jaldeza.prestashopgenericapp.models.home.TopCategory;

import java.util.ArrayList;

/**
 * Home section "categories_top": a horizontal strip of category tiles taken from the arguments
 * "topCategoryList" and "deviceWidth". A tile opens the products of its category.
 */
public class TopCategoryFragment extends Fragment {

    private Context context;
    private ArrayList<TopCategory> topCategories;
    private int deviceWidth;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.top_category_layout, container, false);

        topCategories = (ArrayList<TopCategory>) getArguments().getSerializable("topCategoryList");
        deviceWidth = getArguments().getInt("deviceWidth");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.top_category_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // Four tiles fit across the screen, e.g. 1080 px gives 270 px per tile.
        TopCategoryAdapter topCategoryAdapter = new TopCategoryAdapter(context, topCategories, deviceWidth / 4);
        recyclerView.setAdapter(topCategoryAdapter);

        return view;
    }
}
