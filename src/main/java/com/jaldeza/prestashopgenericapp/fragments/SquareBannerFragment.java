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
import com.jaldeza.prestashopgenericapp.customs.SquareBannerAdapter;
import com.jaldeza.prestashopgenericapp.models.home.SquareBanner;

import java.util.ArrayList;

/**
 * Home section "banners_square": an optional heading over a vertical list of full-width square
 * banners, all taken from the arguments "heading", "squareBannersList" and "deviceWidth".
 */
public class SquareBannerFragment extends Fragment {

    private Context context;
    private String heading;
    private ArrayList<SquareBanner> squareBanners;
    private int deviceWidth;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.square_banner_layout, container, false);

        heading = getArguments().getString("heading");
        squareBanners = (ArrayList<SquareBanner>) getArguments().getSerializable("squareBannersList");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView headingText = (TextView) view.findViewById(R.id.square_banner_heading_tv);
        // The stored background colour has no leading '#'.
        headingText.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        // A blank heading hides both the frame and the text.
        if (heading.trim().isEmpty()) {
            ((FrameLayout) view.findViewById(R.id.square_banner_heading_frame_layout)).setVisibility(View.GONE);
            headingText.setVisibility(View.GONE);
        } else {
            headingText.setText(heading.toUpperCase());
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.square_banner_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // Each banner is as wide as the device and as tall as it is wide.
        SquareBannerAdapter squareBannerAdapter = new SquareBannerAdapter(context, squareBanners, deviceWidth);
        recyclerView.setAdapter(squareBannerAdapter);

        return view;
    }
}
