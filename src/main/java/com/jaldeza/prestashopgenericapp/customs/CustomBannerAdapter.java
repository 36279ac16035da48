/*
 * Binds a list of image banners into a RecyclerView. Each item is sized from the banner's own
 * width and height scaled by a percentage and padded by the banner's insets. Images load through
 * CommonMethods.loadImage, and the item's shimmer placeholder stops once the load succeeds or
 * fails. Tapping the image opens the banner's target through CommonMethods.openLinkByType, and a
 * non-blank title is shown as a heading.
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

import com.balysv.materialripple.MaterialRippleLayout;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.home.CustomBanner;

import java.util.ArrayList;

public class CustomBannerAdapter extends RecyclerView.Adapter
{

    private ArrayList<CustomBanner> banners;
    private Context context;
    /**
     * Percentage applied to each banner's pixel size; 100 keeps it unchanged.
     */
    private int scalePercent;

    public class CustomBannerViewHolder extends RecyclerView.ViewHolder
    {
        ImageView bannerImage;
        FrameLayout itemFrame;
        TextView headingText;

        public CustomBannerViewHolder(View itemView)
        {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_iv);
            itemFrame = itemView.findViewById(R.id.banner_item_frame_layout);
            headingText = itemView.findViewById(R.id.banner_item_heading_tv);

        }
    }

    public CustomBannerAdapter(Context context, ArrayList<CustomBanner> banners, int scalePercent)
    {
        this.context = context;
        // The caller's list itself is held, so getItemCount follows its current size.
        this.banners = banners;
        this.scalePercent = scalePercent;
    }

    public CustomBannerViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View rootView = LayoutInflater.from(context).inflate(R.layout.custom_banner_single_item_layout, parent, false);
        CustomBannerViewHolder viewHolder = new CustomBannerViewHolder(rootView);
        return viewHolder;
    }

    public void bindCustomBanner(final CustomBannerViewHolder holder, int position)
    {
        final CustomBanner banner = banners.get(position);
        // The same background goes on item and image, so any area the image leaves uncovered shows
        // the banner color.
        holder.itemView.setBackgroundColor(CommonMethods.parseColorSafe(banner.getBgColor()));
        holder.bannerImage.setBackgroundColor(CommonMethods.parseColorSafe(banner.getBgColor()));

        // Both outcomes stop the shimmer; the item layout's root must be a ShimmerFrameLayout for
        // these casts.
        CommonMethods.loadImage(context, banner.getSrc(), R.drawable.error, holder.bannerImage, new Callback() {
            @Override
            public void onSuccess()
            {
                ((ShimmerFrameLayout) holder.itemView).stopShimmerAnimation();

            }

            @Override
            public void onError()
            {
                ((ShimmerFrameLayout) holder.itemView).stopShimmerAnimation();

            }
        });

        // Insets and sizes arrive as strings; Integer.parseInt throws NumberFormatException on a
        // non-numeric value.
        holder.itemView.setPadding(Integer.parseInt(banner.getInsets().getLeft()), Integer.parseInt(banner.getInsets().getTop()), Integer.parseInt(banner.getInsets().getRight()), Integer.parseInt(banner.getInsets().getBottom()));
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Scaled with integer division, e.g. width "300" at 75 percent gives 225.
        params.width = (Integer.parseInt(banner.getBannerWidth()) * scalePercent) / 100;
        params.height = (Integer.parseInt(banner.getBannerHeight()) * scalePercent) / 100;
        holder.itemView.setLayoutParams(params);
        // CENTER_CROP is the default. "scaleAspectFit" switches to FIT_CENTER with adjusted
        // bounds, "scaleAspectFill" keeps the crop, and any other mode keeps the crop with the
        // recycled view's adjustViewBounds.
        holder.bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFit"))
        {
            holder.bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.bannerImage.setAdjustViewBounds(true);
        }
        else if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFill"))
            holder.bannerImage.setAdjustViewBounds(false);

        // Only add the ripple effect once
        if (!(holder.bannerImage.getParent() instanceof MaterialRippleLayout)) {
            CommonMethods.animateView(holder.bannerImage);
        }

        // The listener sits on the image, not the item, so taps on the item's padding do not open
        // the link.
        holder.bannerImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonMethods.openLinkByType(context, banner.getClickTarget(), banner.getTargetId(), banner.getTitle());
            }
        });

        // Showing the banner heading
        if (banner.getTitle() != null && !banner.getTitle().trim().isEmpty())
        {
            holder.itemFrame.setVisibility(View.VISIBLE);
            holder.headingText.setText(banner.getTitle());
        }
        else
            holder.itemFrame.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount()
    {
        return banners.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindCustomBanner((CustomBannerViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }
}
