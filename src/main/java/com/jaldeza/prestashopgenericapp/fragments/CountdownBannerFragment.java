/*
 * Shows one home-screen section of countdown banners. onCreateView reads the section position,
 * heading, banner list and device width from the fragment arguments, styles the heading strip and
 * hands the rest to a CountdownBannerAdapter in a vertical RecyclerView. The adapter is kept in a
 * field so that onDestroyView can reach it again. onAttach must run first because inflation uses
 * the stored context.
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
import com.jaldeza.prestashopgenericapp.customs.CountdownBannerAdapter;
import com.jaldeza.prestashopgenericapp.models.home.CountdownBanner;

import java.util.ArrayList;

public class CountdownBannerFragment extends Fragment {
    private Context context;
    private int position;
    private String heading;
    private View rootView;
    private ArrayList<CountdownBanner> countdownBanners;
    private int deviceWidth;
    private CountdownBannerAdapter countdownBannerAdapter;

    @Override
    public void onAttach(Context context) {
        // Stored for onCreateView, which inflates through this context instead of the inflater it
        // is given.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.countdown_banner_layout, container, false);
        // Arguments must be set before the fragment is shown. The heading and the banner list must
        // be present, because both are dereferenced below.
        position = getArguments().getInt("fragmentPosition");
        heading = getArguments().getString("heading");
        countdownBanners = (ArrayList<CountdownBanner>) getArguments().getSerializable("countdownBannersList");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView textView = (TextView) rootView.findViewById(R.id.countdown_banner_heading_tv);
        // The stored color is hex digits without the '#', for example 'FF5722' becomes '#FF5722'.
        // Color.parseColor throws on any other form.
        textView.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        // The frame and the text view are both hidden, so a blank heading or an empty list leaves
        // no heading space above the list.
        if (heading.trim().isEmpty() || countdownBanners.size() == 0) {
            ((FrameLayout) rootView.findViewById(R.id.countdown_banner_heading_frame_layout)).setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(heading.toUpperCase());
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.countdown_banner_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // The section position and device width are passed through to the adapter unchanged.
        countdownBannerAdapter = new CountdownBannerAdapter(position, context, countdownBanners,deviceWidth);
        recyclerView.setAdapter(countdownBannerAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The banners' timers would otherwise run on, and hide sections, after the screen is gone.
        countdownBannerAdapter.cancelTimers();
        super.onDestroyView();
    }
}
