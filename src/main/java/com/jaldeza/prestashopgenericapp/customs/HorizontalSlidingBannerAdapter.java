/*
 * Shows banners as RecyclerView cells that are itemSize pixels wide and two thirds of that tall.
 * onCreateViewHolder and onBindViewHolder only forward to createHolder and bindHolder. Binding
 * loads the image with Picasso, sizes the cell, sets image scaling, wires the click to the
 * banner's link target, and shows or hides the heading overlay. The item list is held by
 * reference, so changes to it need an adapter notification.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.home.HorizontalSlidingBanner;

import java.util.ArrayList;

public class HorizontalSlidingBannerAdapter extends RecyclerView.Adapter {

    private ArrayList<HorizontalSlidingBanner> items;
    private Context context;
    /**
     * Cell width in pixels; the height is derived from it on each bind.
     */
    private int itemSize;

    public HorizontalSlidingBannerAdapter(Context context, ArrayList<HorizontalSlidingBanner> items, int itemSize) {
        this.context = context;
        this.items = items;
        this.itemSize = itemSize;
    }

    public HorizontalSlidingBannerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.horizontal_sliding_banner_single_item_layout, parent, false);
        return new HorizontalSlidingBannerViewHolder(view);
    }

    public void bindHolder(HorizontalSlidingBannerViewHolder holder, int position) {
        final HorizontalSlidingBanner banner = this.items.get(position);
        // If loading fails, Picasso shows the error drawable instead.
        Picasso.with(this.context).load(banner.getSrc()).error(R.drawable.error).into(holder.image);

        holder.itemView.getLayoutParams().width = itemSize;
        // Multiplying before dividing keeps integer precision. An itemSize of 300 gives a 300 by
        // 200 cell, and 100 gives 200 / 3 = 66 pixels tall, where 100 * (2 / 3) would be 0.
        holder.itemView.getLayoutParams().height = itemSize*2/3;
        // The params object was changed in place, so a layout pass has to be requested for the new
        // size to take effect.
        holder.itemView.requestLayout();

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // equalsIgnoreCase is called on the content mode, so it must not be null. Unrecognised
        // modes keep the adjustViewBounds value from this holder's previous bind.
        if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFit")) {
            holder.image.setAdjustViewBounds(true);
        } else if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFill")) {
            holder.image.setAdjustViewBounds(false);
        }

        // Replaced on every bind so that a recycled cell's tap follows the banner it now displays.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.openLinkByType(context, banner.getClickTarget(), banner.getTargetId(), banner.getTitle());
            }
        });

        // Both branches are needed because holders are reused: without the else, a cell would keep
        // an earlier banner's heading.
        if(banner.getBannerHeading() != null && !banner.getBannerHeading().trim().isEmpty()) {
            holder.frame.setVisibility(View.VISIBLE);
            holder.heading.setText(banner.getBannerHeading());
        }
        else {
            holder.frame.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HorizontalSlidingBannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class HorizontalSlidingBannerViewHolder extends RecyclerView.ViewHolder {

        FrameLayout frame;
        ImageView image;
        TextView heading;

        public HorizontalSlidingBannerViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.horizontal_sliding_banner_iv);
            this.frame = (FrameLayout) itemView.findViewById(R.id.horizontal_sliding_banner_item_frame_layout);
            this.heading = (TextView) itemView.findViewById(R.id.horizontal_sliding_banner_item_heading_tv);
        }
    }
}
