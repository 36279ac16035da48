/*
 * Draws a two-column grid of banners under a heading, from values passed as fragment arguments: a
 * heading string, a serialized list of GridBanner items and the device width. The heading takes
 * the stored background colour and is hidden when blank. The width is halved so the adapter can
 * size each cell to one column.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.customs.GridBannerAdapter;
import com.jaldeza.prestashopgenericapp.models.home.GridBanner;

import java.util.ArrayList;

public class GridBannerFragment extends Fragment {

    private Context context;
    private String heading;
    private ArrayList<GridBanner> gridBanners;
    private int deviceWidth;


    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_banner_layout, container, false);

        // The arguments must hold a non-null heading, since it is trimmed below; the list is cast
        // back to ArrayList, so the caller must have stored that type under gridBannersList.
        heading = getArguments().getString("heading");
        gridBanners = (ArrayList<GridBanner>) getArguments().getSerializable("gridBannersList");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView gridBannerHeading = (TextView) view.findViewById(R.id.grid_banner_heading_tv);
        // The stored value gets a '#' in front, so it must be kept as bare hex digits;
        // Color.parseColor throws IllegalArgumentException on anything it cannot parse.
        gridBannerHeading.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));

        // A heading of only whitespace counts as empty, which hides both the frame and the text so
        // no blank strip is left above the grid.
        if(heading.trim().isEmpty()) {
            ((FrameLayout) view.findViewById(R.id.grid_banner_heading_frame_layout)).setVisibility(View.GONE);
            gridBannerHeading.setVisibility(View.GONE);
        } else {
            gridBannerHeading.setText(heading.toUpperCase());
        }

        RecyclerView gridBannerRecyclerView = (RecyclerView) view.findViewById(R.id.grid_banner_recycler_view);

        // The span count of 2 must match the divisor passed to the adapter below. For example, a
        // deviceWidth of 1080 gives 540 per cell, and an odd 1081 also gives 540 because of
        // integer division.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setReverseLayout(false);

        gridBannerRecyclerView.setLayoutManager(gridLayoutManager);
        // Tells the RecyclerView that changes in the adapter's content do not change its own size,
        // so it can skip laying itself out again when they happen.
        gridBannerRecyclerView.setHasFixedSize(true);

        // Two columns, so each banner gets half of the device width
        GridBannerAdapter gridBannerAdapter = new GridBannerAdapter(context, gridBanners, (deviceWidth)/2);
        gridBannerRecyclerView.setAdapter(gridBannerAdapter);

        return view;
    }
}
