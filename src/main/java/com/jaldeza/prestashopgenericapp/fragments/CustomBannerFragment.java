/*
 * Shows one home-screen section of custom banners, either as a horizontal strip or as a grid. In
 * the grid, each banner's width value sets how many of 100 columns it spans. onCreateView reads
 * the heading, sliding flag, banner list and device width from the fragment arguments, chooses the
 * layout manager from the flag and then attaches a CustomBannerAdapter. The heading strip is
 * hidden when the heading is blank.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.customs.CustomBannerAdapter;
import com.jaldeza.prestashopgenericapp.models.home.CustomBanner;

import java.util.ArrayList;

public class CustomBannerFragment extends Fragment {
    private Context context;
    private String heading;
    private String sliding;
    private int spanCount;
    private ArrayList<CustomBanner> banners;
    private int deviceWidth;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the context stored in onAttach, so onAttach must have run first.
        View rootView = LayoutInflater.from(context).inflate(R.layout.custom_banner_layout, container, false);
        heading = getArguments().getString("heading");
        sliding = getArguments().getString("isSliding");
        // A 100-span grid lets banner widths act as percentages of a row. Widths 50 and 50 share
        // one row, while 70 followed by 40 sends the 40 to the next row because it no longer fits.
        spanCount = 100;
        banners = (ArrayList<CustomBanner>) getArguments().getSerializable("bannersList");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView textView = (TextView) rootView.findViewById(R.id.banner_heading_tv);
        // The stored color is hex digits without the '#'. Color.parseColor throws if it is
        // malformed.
        textView.setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));
        // A blank heading hides the frame as well as the text view, so the section has no empty
        // heading band.
        if (heading.trim().isEmpty()) {
            ((FrameLayout) rootView.findViewById(R.id.banner_heading_frame_layout)).setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(heading.toUpperCase());
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.banner_recycler_view);
        // isSliding is a string flag. '1' or 'true', in any case, selects the horizontal list; any
        // other text selects the grid. A missing flag throws here.
        if (sliding.equalsIgnoreCase("1") || sliding.equalsIgnoreCase("true")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        } else {
            GridLayoutManager manager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each width must parse as a whole number from 1 to 100. Text that is not a
                    // number throws NumberFormatException during layout, and a width above
                    // spanCount is rejected by GridLayoutManager.
                    return Integer.parseInt(banners.get(position).getBannerWidth());
                }
            });
            recyclerView.setLayoutManager(manager);
        }
        recyclerView.setHasFixedSize(true);
        // The same list drives both the adapter and the span lookup, so adapter positions and
        // banner indices stay aligned.
        CustomBannerAdapter cstmAdapter = new CustomBannerAdapter(context, banners, deviceWidth);
        recyclerView.setAdapter(cstmAdapter);
        return rootView;
    }
}
