/*
 * Builds a titled horizontal carousel of banners from the fragment's arguments. The Context
 * captured in onAttach is used to inflate the layout and to read the stored background colour.
 * onCreateView reads the heading, the serialized banner list and the device width, then either
 * shows the heading or hides its whole frame. The list goes to a HorizontalSlidingBannerAdapter in
 * a horizontal RecyclerView, along with three quarters of the device width.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.customs.HorizontalSlidingBannerAdapter;
import com.jaldeza.prestashopgenericapp.models.home.HorizontalSlidingBanner;

import java.util.ArrayList;

/**
 * Home page fragment
 *
 */
public class HorizontalSlidingBannerFragment extends Fragment {

    /**
     * Set in onAttach, before onCreateView runs, so inflation and the adapter always get an
     * attached Context.
     */
    private Context context;
    private String heading;
    private ArrayList<HorizontalSlidingBanner> horizontalSlidingBanners;
    private int deviceWidth;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(context).inflate(R.layout.horizontal_sliding_banner_layout, container, false);

        // Arguments must have been set when the fragment was created; a missing "heading" key
        // gives null and the trim below then throws.
        heading = getArguments().getString("heading");

        horizontalSlidingBanners = (ArrayList<HorizontalSlidingBanner>) getArguments().getSerializable("horizontalSlidingBannersList");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView headingText = (TextView) v.findViewById(R.id.horizontal_sliding_banner_heading_tv);
        // The stored colour is kept without the leading '#', so one is prepended; a malformed
        // value makes parseColor throw IllegalArgumentException.
        headingText.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        // A heading of only spaces counts as empty, so both the frame and the text are removed
        // instead of leaving a blank strip.
        if(heading.trim().isEmpty()){
            FrameLayout headingFrameLayout = (FrameLayout) v.findViewById(R.id.horizontal_sliding_banner_heading_frame_layout);
            headingFrameLayout.setVisibility(View.GONE);
            headingText.setVisibility(View.GONE);
        }else {
            headingText.setText(heading.toUpperCase());
        }

        RecyclerView rv = (RecyclerView) v.findViewById(R.id.horizontal_sliding_banner_recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setHasFixedSize(true);

        // Integer arithmetic runs left to right: a width of 1080 gives 3240/4 = 810, and 1081
        // gives 3243/4 = 810 after truncation.
        HorizontalSlidingBannerAdapter horizontalSlidingBannerAdapter = new HorizontalSlidingBannerAdapter
                (context, horizontalSlidingBanners, deviceWidth * 3/4);
        rv.setAdapter(horizontalSlidingBannerAdapter);

        return v;
    }
}
