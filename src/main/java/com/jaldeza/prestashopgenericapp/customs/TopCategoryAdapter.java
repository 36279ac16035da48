/*
 * Binds category tiles from a list of TopCategory; RecyclerView's create and bind calls pass on to
 * createHolder and bindHolder. Each bind loads the image, sizes the tile and its image from
 * itemSize, sets the scale type and title, and makes a click open CategoryProductsActivity for
 * that category.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.CategoryProductsActivity;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.models.home.TopCategory;

import java.util.ArrayList;

/**
 * Category tiles of the home "categories_top" section: image over title, itemSize pixels wide.
 */
public class TopCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<TopCategory> categories;
    /**
     * Pixel width of every tile and height of its image, so the image area is square and the title
     * sits below it.
     */
    private int itemSize;

    public TopCategoryAdapter(Context context, ArrayList<TopCategory> categories, int itemSize) {
        this.context = context;
        this.categories = categories;
        this.itemSize = itemSize;
    }

    public TopCategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.top_category_single_item_layout, parent, false);
        return new TopCategoryViewHolder(view);
    }

    public void bindHolder(TopCategoryViewHolder holder, int position) {
        final TopCategory category = this.categories.get(position);
        String imageSrc = category.getImageSrc();
        // Picasso rejects an empty path but accepts null, so a blank source, including one that is
        // only whitespace, is passed as null.
        if (imageSrc != null && imageSrc.trim().isEmpty()) imageSrc = null;
        Picasso.with(this.context).load(imageSrc).error(R.drawable.error).into(holder.image);

        // The width goes on the tile and the height only on the image; requestLayout applies the
        // changed params.
        holder.itemView.getLayoutParams().width = itemSize;
        holder.image.getLayoutParams().height = itemSize;
        holder.itemView.requestLayout();

        // Center-crop by default; "scaleAspectFit", compared ignoring case, fits the whole image
        // in the box instead.
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (category.getImageContentMode() != null && category.getImageContentMode().equalsIgnoreCase("scaleAspectFit")) {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        holder.title.setText(category.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the category's product list with its id, and with its title as the heading
                // extra.
                Intent intent = new Intent(context, CategoryProductsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keyCategoryId, category.getId());
                bundle.putString(AppConstants.extraCategoryHeading, category.getTitle());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TopCategoryViewHolder.
        bindHolder((TopCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class TopCategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;

        public TopCategoryViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.top_category_iv);
            this.title = (TextView) itemView.findViewById(R.id.top_category_tv);
        }
    }
}
