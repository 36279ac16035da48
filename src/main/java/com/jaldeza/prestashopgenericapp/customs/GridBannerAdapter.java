/*
 * Shows banners as square RecyclerView cells. onCreateViewHolder and onBindViewHolder only forward
 * to createHolder and bindHolder. Binding loads the image with Picasso, sizes the cell, sets image
 * scaling, wires the click to the banner's link target, and shows or hides the heading overlay.
 * The banner list is kept by reference, not copied, so the caller must notify the adapter after
 * changing it.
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
import com.jaldeza.prestashopgenericapp.models.home.GridBanner;

import java.util.ArrayList;

public class GridBannerAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<GridBanner> banners;
    /**
     * Side length in pixels of every cell; bindHolder writes it to both width and height.
     */
    private int itemSize;

    public GridBannerAdapter(Context context, ArrayList<GridBanner> banners, int itemSize) {
        this.context = context;
        this.banners = banners;
        this.itemSize = itemSize;
    }

    public GridBannerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.grid_banner_single_item_layout, parent, false);
        return new GridBannerViewHolder(view);
    }

    public void bindHolder(GridBannerViewHolder holder, int position) {
        final GridBanner banner = this.banners.get(position);
        // If loading fails, Picasso puts the error drawable in the image view.
        Picasso.with(this.context).load(banner.getSrc()).error(R.drawable.error).into(holder.image);

        holder.itemView.getLayoutParams().width = itemSize;
        holder.itemView.getLayoutParams().height = itemSize;
        // Needed because the layout params were changed in place, which alone does not start a new
        // layout pass.
        holder.itemView.requestLayout();

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The content mode must not be null, since equalsIgnoreCase is called on it. Any value
        // other than the two names leaves adjustViewBounds as an earlier bind of this holder set
        // it.
        if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFit")) {
            holder.image.setAdjustViewBounds(true);
        } else if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFill")) {
            holder.image.setAdjustViewBounds(false);
        }

        // Set again on each bind so that a recycled cell opens the banner it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.openLinkByType(context, banner.getClickTarget(), banner.getTargetId(), banner.getTitle());
            }
        });

        // The heading frame is hidden when the heading is null or blank, because a reused holder
        // may still show an earlier banner's heading.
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
        return this.banners.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GridBannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class GridBannerViewHolder extends RecyclerView.ViewHolder {

        FrameLayout frame;
        ImageView image;
        TextView heading;

        public GridBannerViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.grid_banner_iv);
            this.frame = (FrameLayout) itemView.findViewById(R.id.grid_banner_item_frame_layout);
            this.heading = (TextView) itemView.findViewById(R.id.grid_banner_item_heading_tv);
        }
    }
}
