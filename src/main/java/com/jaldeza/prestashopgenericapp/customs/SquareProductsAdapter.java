/*
 * Binds product tiles from a list of Products; RecyclerView's create and bind calls pass on to
 * createHolder and bindHolder. The constructor collects the section's product ids once. Each bind
 * sizes the image, sets the name and price, then decides on the discount and finally on hiding the
 * price, so the later step can undo the first. A click resolves clickActivityName to a class and
 * starts it with the tapped id and the collected id list.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.home.Products;

import java.util.ArrayList;

/**
 * Product tiles of the square and grid home sections: image, name, price and discount. A tile
 * opens the activity named by clickActivityName with the product id and the ids of the whole
 * section, so the product screen can step through them.
 */
public class SquareProductsAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Products> products;
    /**
     * A fully qualified class name, resolved with Class.forName on each click; a null or unknown
     * name makes tile clicks do nothing.
     */
    private String clickActivityName;
    private int itemWidth;
    /**
     * Ids of the products in list order with duplicates removed, built once in the constructor and
     * sent whole with every click.
     */
    private ArrayList<String> productIds = new ArrayList<>();

    public SquareProductsAdapter(Context context, ArrayList<Products> products, String clickActivityName, int itemWidth) {
        this.context = context;
        this.products = products;
        this.clickActivityName = clickActivityName;
        this.itemWidth = itemWidth;
        // Example: products with ids 5, 7, 5 give productIds [5, 7].
        for (Products product : products) {
            if (!productIds.contains(product.getId())) {
                productIds.add(product.getId());
            }
        }
    }

    public SquareProductViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.square_products_single_item_layout, parent, false);
        return new SquareProductViewHolder(view);
    }

    public void bindHolder(SquareProductViewHolder holder, int position) {
        final Products product = this.products.get(position);

        // A one-column tile would be as tall as the screen is wide, so the image height is capped
        // at half the width in that case.
        holder.image.getLayoutParams().height = Math.min(itemWidth, context.getResources().getDisplayMetrics().widthPixels / 2);
        // Example on a screen 1080 pixels wide: a 400-pixel tile keeps a 400-pixel image, while a
        // 1080-pixel tile gets 540. requestLayout applies the changed params.
        holder.image.requestLayout();
        Picasso.with(this.context).load(product.getSrc()).error(R.drawable.error).into(holder.image);
        // Images fit inside their box by default; only "scaleAspectFill", compared ignoring case,
        // crops them to fill it.
        holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (product.getImageContentMode() != null && product.getImageContentMode().equalsIgnoreCase("scaleAspectFill")) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        holder.name.setText(product.getName());
        holder.price.setText(product.getPrice());
        // The strike-through is cleared before the discount check so a recycled holder does not
        // keep it from a discounted product.
        holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // Same rule as the horizontal product row: the discount shows only when both values are
        // present and the shared check accepts them; the old price is then struck through.
        if (product.getDiscount_price() != null && product.getDiscount_percentage() != null
                && CommonMethods.isValidFlag(product.getDiscount_price().trim(), product.getDiscount_percentage().trim())) {
            // The values are trimmed only for the check; the untrimmed values are shown, with the
            // percentage followed by the localized off text.
            holder.discountPrice.setText(product.getDiscount_price());
            holder.discountPercentage.setText(product.getDiscount_percentage() + CommonMethods.getLocalizedString(context, R.string.app_text_percent_off));
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discountLayout.setVisibility(View.VISIBLE);
        } else {
            // Clearing the texts keeps a recycled holder from showing an earlier product's
            // discount.
            holder.discountPrice.setText("");
            holder.discountPercentage.setText("");
            holder.discountLayout.setVisibility(View.GONE);
        }

        // Prices are hidden only when the product is not available for order and its price is
        // not to be shown.
        if (product.getAvailable_for_order() != null && product.getAvailable_for_order().trim().equalsIgnoreCase("0")
                && product.getShow_price() != null && product.getShow_price().trim().equalsIgnoreCase("0")) {
            // INVISIBLE keeps the price's space in the tile. The discount is hidden here even if
            // the block above showed it, so this block must stay after it. Example:
            // available_for_order "0" with show_price "1" keeps the price visible.
            holder.price.setVisibility(View.INVISIBLE);
            holder.discountLayout.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity class is resolved on each click; a missing class prints its stack
                // trace and the click is dropped.
                Class<?> cls = null;
                if (clickActivityName != null) {
                    try {
                        cls = Class.forName(clickActivityName);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (cls == null) {
                    return;
                }
                Intent intent = new Intent(context, cls);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keyProductId, product.getId());
                // All the section's ids go under "productIdsList", next to the tapped product's
                // id.
                bundle.putStringArrayList("productIdsList", productIds);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SquareProductViewHolder.
        bindHolder((SquareProductViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class SquareProductViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView price;
        TextView discountPrice;
        TextView discountPercentage;
        LinearLayout discountLayout;

        public SquareProductViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.square_products_iv);
            this.name = (TextView) itemView.findViewById(R.id.square_products_name_tv);
            this.price = (TextView) itemView.findViewById(R.id.square_products_price_tv);
            this.discountPrice = (TextView) itemView.findViewById(R.id.square_products_discount_price_tv);
            this.discountPercentage = (TextView) itemView.findViewById(R.id.square_products_discount_percentage_tv);
            this.discountLayout = (LinearLayout) itemView.findViewById(R.id.square_products_discount_ll);
        }
    }
}
