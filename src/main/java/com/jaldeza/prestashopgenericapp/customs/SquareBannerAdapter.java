/*
 * Shows one image tile per SquareBanner. bindHolder loads the image with Picasso, forces the tile
 * to itemSize by itemSize pixels, sets the heading overlay and sends clicks to
 * CommonMethods.openLinkByType with the banner's target. The RecyclerView overrides only pass on
 * to createHolder and bindHolder.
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
import com.jaldeza.prestashopgenericapp.models.home.SquareBanner;

import java.util.ArrayList;

/**
 * Vertical list of square banner tiles, each itemSize pixels on both sides.
 */
public class SquareBannerAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<SquareBanner> banners;
    /**
     * Pixel size applied to both the width and the height of every tile.
     */
    private int itemSize;

    public SquareBannerAdapter(Context context, ArrayList<SquareBanner> banners, int itemSize) {
        this.context = context;
        this.banners = banners;
        this.itemSize = itemSize;
    }

    public SquareBannerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.square_banner_single_item_layout, parent, false);
        return new SquareBannerViewHolder(view);
    }

    public void bindHolder(SquareBannerViewHolder holder, int position) {
        final SquareBanner banner = this.banners.get(position);
        // A failed load shows the error drawable; binding a new request to the same ImageView
        // replaces the earlier load a recycled row may still have running.
        Picasso.with(this.context).load(banner.getSrc()).error(R.drawable.error).into(holder.image);

        // The layout params are changed in place, so requestLayout is needed before the new size
        // takes effect.
        holder.itemView.getLayoutParams().width = itemSize;
        holder.itemView.getLayoutParams().height = itemSize;
        holder.itemView.requestLayout();

        // The scale type is always center-crop; "scaleAspectFit", compared ignoring case, only
        // turns on adjustViewBounds.
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (banner.getImageContentMode() != null && banner.getImageContentMode().equalsIgnoreCase("scaleAspectFit")) {
            holder.image.setAdjustViewBounds(true);
        } else {
            holder.image.setAdjustViewBounds(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner's target type, target id and title go to the shared link opener,
                // which picks the screen.
                CommonMethods.openLinkByType(context, banner.getClickTarget(), banner.getTargetId(), banner.getTitle());
            }
        });

        // The heading overlay is shown only for a non-blank heading.
        if (banner.getBannerHeading() != null && !banner.getBannerHeading().trim().isEmpty()) {
            holder.frame.setVisibility(View.VISIBLE);
            holder.heading.setText(banner.getBannerHeading());
        } else {
            // Visibility is set in both branches because a recycled holder may still show an
            // earlier banner's heading.
            holder.frame.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.banners.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SquareBannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class SquareBannerViewHolder extends RecyclerView.ViewHolder {

        FrameLayout frame;
        ImageView image;
        TextView heading;

        public SquareBannerViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.square_banner_iv);
            this.frame = (FrameLayout) itemView.findViewById(R.id.square_banner_item_frame_layout);
            this.heading = (TextView) itemView.findViewById(R.id.square_banner_item_heading_tv);
        }
    }
}
