/*
 * Fills a RecyclerView grid with product cards built from a list of ListItemData, each card
 * showing an image, name, price, discount, badges, rating, a wishlist heart and cart controls.
 * onCreateViewHolder inflates a GridItemHolder, which looks up and styles its views once.
 * onBindViewHolder then calls bindHolder, which rewrites each item-dependent view and attaches
 * fresh listeners, because holders are reused across positions. Cart actions go to the hosting
 * activity through the StringCallback and StringPairChecker it must implement, and wishlist calls
 * go to CommonMethods once GlobalClass reports a login. The getName value of each bound item is
 * collected into productIds, which is handed to ProductActivity.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.CategoryProductsActivity;
import com.jaldeza.prestashopgenericapp.LoginSignupActivity;
import com.jaldeza.prestashopgenericapp.ProductActivity;
import com.jaldeza.prestashopgenericapp.callbacks.BeginEndListener;
import com.jaldeza.prestashopgenericapp.callbacks.OpenCloseListener;
import com.jaldeza.prestashopgenericapp.callbacks.StringCallback;
import com.jaldeza.prestashopgenericapp.callbacks.StringPairChecker;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.ListItemData;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * <h>ExpandableGridAdapter</h>
 * <p>
 * The Class which implements the expandable grid item.
 */
public final class ExpandableGridAdapter extends RecyclerView.Adapter {
    /**
     * Backing list read by position. It is stored by reference, so changes the caller makes show
     * up once the adapter is notified.
     */
    List<ListItemData> products;
    private final Context context;
    private final Activity activity;
    /**
     * Product IDs of the rows bound so far, in first-bind order. The list grows as the user
     * scrolls and never shrinks, so ProductActivity receives only the IDs seen up to that click.
     */
    ArrayList<String> productIds = new ArrayList<>();
    GlobalClass globalApp;
    /**
     * Adds the ID unless it is already present. contains is a linear scan, so each bind costs time
     * proportional to the list size.
     */
    private void addProductId(String productID){
        if(!productIds.contains(productID)){
            productIds.add(productID);
        }
    }
    /**
     * Read by GridItemHolder.onClick, which does nothing while this is null.
     */
    OnItemClickListener listener;
    /**
     * @param context  the context
     * @param activity the activity of the grid item
     * @param products the list of products
     */
    public ExpandableGridAdapter(Context context, Activity activity,
                                 List<ListItemData> products) {
        this.context = context;
        this.activity = activity;
        this.products = products;
        // The context must be the GlobalClass application, and the activity must implement both
        // StringCallback and StringPairChecker. Otherwise these casts throw ClassCastException
        // when the adapter is built.
        globalApp = (GlobalClass) context;
        cartListener = (StringCallback) this.activity;
        cartUpdateListener = (StringPairChecker) this.activity;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row itself. The parent is
     * still passed so that the layout's root parameters are applied.
     */
    public GridItemHolder createHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expandable_grid_item, parent,
                        false);
        return new GridItemHolder(itemView);
    }

    /**
     * Shows only the add to cart button and hides the quantity controls.
     * @param holder
     */
    public void showAddToCartOnly(final GridItemHolder holder) {
        // Changes the same five views that showQuantityControls changes, in the opposite
        // direction, so either call fully replaces the other's state on a recycled row.
        holder.addToCartButton.setVisibility(View.VISIBLE);
        holder.minusStepButton.setVisibility(View.GONE);
        holder.plusStepButton.setVisibility(View.GONE);
        holder.quantityEdit.setVisibility(View.GONE);
        holder.stepsLayout.setVisibility(View.GONE);
    }

    /**
     * Each visibility check below sets the view in both branches, because the holder may still
     * carry the previous item's state. Listeners are replaced on every bind so that they capture
     * this item and this holder.
     */
    public void bindHolder(final GridItemHolder holder, final int position) {
        final ListItemData item = products.get(position);
        // getName serves as the product ID sent with every intent and with every cart or wishlist
        // call in this method.
        addProductId(item.getName());
        // getType is passed to Picasso as the image path, and the load is skipped when it is
        // empty.
        if (!item.getType().isEmpty()) {
            // tag(context) groups the request under the context. centerCrop with fit sizes the
            // bitmap to the view's measured bounds.
            Picasso.with(context).load(item.getType()).centerCrop().fit().tag(context)
                    .into(holder.productImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // Removes the view's background once the image has loaded. On error
                            // the background is left as it is.
                            holder.productImage.setBackground(null);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
        // A positive getPosition shows the rating box with getFormat as its text. INVISIBLE,
        // unlike GONE, keeps the box's space in the card.
        if (item.getPosition() > 0) {
            holder.ratingLayout.setVisibility(View.VISIBLE);
            holder.averageRatingText.setText(item.getFormat());
        } else {
            holder.ratingLayout.setVisibility(View.INVISIBLE);
        }
        // getSortOrder is used as the image height in pixels. Changing the layout params does not
        // relayout the view on its own, hence requestLayout.
        holder.productImage.getLayoutParams().height = item.getSortOrder();
        holder.productImage.requestLayout();
        holder.productImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.productImage.setAdjustViewBounds(true);
        // getKey is shown as the product name and getLabel as the price.
        holder.productName.setText(item.getKey());
        holder.productPrice.setText(item.getLabel());
        holder.productName.setEllipsize(TextUtils.TruncateAt.END);
        // getDimension returns pixels already scaled for density, so sizes are set in
        // COMPLEX_UNIT_PX to avoid scaling twice. The price size is reset here on each bind
        // because the discount branch shrinks it.
        holder.productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                .getResources().getDimension(R.dimen._10sdp));
        holder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                .getResources().getDimension(R.dimen._11sdp));
        holder.discountPrice
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen._11sdp));
        holder.discountPercentage
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen._10sdp));

        // getTypeface keeps the current font family and only adds bold.
        holder.productName.setTextColor(Color.BLACK);
        holder.productName.setTypeface(holder.productName.getTypeface(), Typeface.BOLD);

        // The discount block appears only when getHint and getValue are both non-null and
        // isValidFlag accepts their trimmed values. For example, hint "9.99" with value "20" shows
        // "9.99" and "20" plus the localized percent-off text, while the regular price is shrunk,
        // greyed and struck through.
        if (item.getHint() != null && item.getValue() != null) {
            if (CommonMethods.isValidFlag(item.getHint().trim(),
                    item.getValue().trim())) {
                String discountPriceValue = item.getHint().trim();
                String discountPercentageValue = item.getValue().trim()
                        + CommonMethods.getLocalizedString(context,
                        R.string.app_text_percent_off);
                holder.discountPrice.setText(discountPriceValue);
                holder.discountPercentage.setText(discountPercentageValue);
                holder.discountLayout.setVisibility(View.VISIBLE);
                CommonMethods.styleTextView(context, holder.discountPrice);
                holder.productPrice.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(
                                R.dimen._10sdp));
                holder.productPrice.setTextColor(ContextCompat.getColor(context, R.color.dark_gary));
                // OR sets the strike-through bit and keeps the other paint flags. The else
                // branches clear only that bit with AND NOT, so a recycled row loses it.
                holder.productPrice.setPaintFlags(
                        holder.productPrice.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // If the pair is not accepted, the discount texts are blanked and the price loses
                // its strike-through.
                holder.discountPrice.setText("");
                holder.discountPercentage.setText("");
                // The discount branch shows discountLayout again, so a recycled row that hid it
                // still shows a later product's discount.
                holder.discountLayout.setVisibility(View.GONE);
                holder.productPrice.setPaintFlags(holder.productPrice
                        .getPaintFlags()
                        & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            holder.discountPrice
                    .setText("");
            holder.discountPercentage.setText("");
            holder.discountLayout
                    .setVisibility(View.GONE);
            holder.productPrice
                    .setPaintFlags(holder.productPrice.getPaintFlags()
                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // getCaption and getDescription equal to "1", in any case, turn on the new and sale labels
        // respectively. Null or any other value hides them.
        if (item.getCaption() != null
                && item.getCaption().equalsIgnoreCase(
                "1")) {
            holder.newProductLabel.setText(CommonMethods
                    .getLocalizedString(context,
                            R.string.app_text_new));
            holder.newProductLabel.setVisibility(View.VISIBLE);
        } else {
            holder.newProductLabel.setVisibility(View.GONE);
        }
        if (item.getDescription() != null
                && item.getDescription().equalsIgnoreCase(
                "1")) {
            holder.onSaleLabel.setText(CommonMethods
                    .getLocalizedString(context,
                            R.string.app_text_sale));
            holder.onSaleLabel.setVisibility(View.VISIBLE);
        } else {
            holder.onSaleLabel.setVisibility(View.GONE);
        }
        // The wishlist preference is read on every bind, so a change takes effect the next time a
        // row is bound.
        if (AppPreferences.getWishlistActiveStatus(context)
                .equalsIgnoreCase("1")) {
            holder.wishlistLayout.setVisibility(View.VISIBLE);
        } else {
            holder.wishlistLayout.setVisibility(View.GONE);
        }
        // The price is hidden only when getTag and getGroup are both "0" after trimming. INVISIBLE
        // keeps its space in the card.
        if (item.getTag() != null
                && item.getTag().trim().equalsIgnoreCase("0")
                && item.getGroup().trim().equalsIgnoreCase("0")) {
            holder.productPrice.setVisibility(View.INVISIBLE);
        } else {
            holder.productPrice.setVisibility(View.VISIBLE);
        }
        // Opens the product page with this ID plus the productIds collected so far.
        holder.productImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keyProductId,
                        item.getName());
                bundle.putStringArrayList("productIdsList", productIds);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // getIcon holds the wishlist state as a string. Only "true", in any case, shows the filled
        // heart; null or any other value shows the empty one.
        if (item.getIcon() != null) {
            if (item.getIcon().equalsIgnoreCase("true")) {
                holder.menuIcon.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
            } else {
                holder.menuIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
            }
        } else {
            holder.menuIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
        }

        if (AppPreferences.getWishlistActiveStatus(context)
                .equalsIgnoreCase("1")) {
            holder.menuIcon.setVisibility(View.VISIBLE);
        } else {
            holder.menuIcon.setVisibility(View.GONE);
        }

        // Toggles the wishlist state based on getIcon: "false" triggers an add, and any other
        // non-null value triggers a remove.
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isLoggedIn is the logged-in check here: if it is false, the
                // user goes to login and returns to WishlistActivity with this product ID.
                if(globalApp.isLoggedIn()){
                    // The pulse animation keeps running until one of the callbacks cancels and
                    // clears it.
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_up_down);
                    holder.menuIcon.startAnimation(animation);
                    if (item.getIcon() != null) {
                        if (item.getIcon().equalsIgnoreCase("false")) {
                            CommonMethods.addProductToWishlist(context, activity,
                                    item.getName(), new BeginEndListener() {
                                        @Override
                                        public void onBegin() {
                                            animation.cancel();
                                            animation.reset();
                                            holder.menuIcon.clearAnimation();
                                            // Updates the item itself, so a later rebind of this
                                            // position shows the filled heart without reloading
                                            // the list.
                                            item.setIcon("true");
                                            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();
                                            holder.menuIcon.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
                                            // optionsMenu is a static field of
                                            // CategoryProductsActivity, so badge counts are
                                            // refreshed only when that screen hosts the grid.
                                            if (activity instanceof CategoryProductsActivity) {
                                                CommonMethods.updateMenuBadges(context, CategoryProductsActivity.optionsMenu, activity);
                                            }
                                        }

                                        @Override
                                        public void onEnd() {
                                            // Stops the pulse only. The icon and the getIcon value
                                            // stay as onBegin left them.
                                            animation.cancel();
                                            animation.reset();
                                            holder.menuIcon.clearAnimation();
                                        }
                                    });
                        } else {
                            CommonMethods.removeProductFromWishlist(context, activity, item.getName(), "", "", new OpenCloseListener() {
                                @Override
                                public void onOpen() {
                                    animation.cancel();
                                    animation.reset();
                                    holder.menuIcon.clearAnimation();
                                    // Marks the item so that the next bind shows the empty heart.
                                    item.setIcon("false");
                                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
                                    holder.menuIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
                                    if (activity instanceof CategoryProductsActivity) {
                                        CommonMethods.updateMenuBadges(context, CategoryProductsActivity.optionsMenu, activity);
                                    }
                                }

                                @Override
                                public void onClose() {
                                    animation.cancel();
                                    animation.reset();
                                    holder.menuIcon.clearAnimation();
                                }
                            });
                            // The empty heart is set right after the remove request is sent,
                            // before onOpen runs.
                            holder.menuIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
                        }
                    }
                } else {
                    // The activity to open after login is passed as one string, built from
                    // appPackageName plus ".WishlistActivity".
                    Intent intent = new Intent(activity,
                            LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            AppConstants.keyActivityNameForSuccessfulLogin,
                            AppConstants.appPackageName + ".WishlistActivity");
                    bundle.putString(AppConstants.keyProductId,
                            item.getName());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });

        // A fresh animation is loaded on each touch. The overlay is hidden and the product image
        // re-enabled before the animation starts, and returning true consumes the event so it does
        // not reach views below.
        holder.animationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation animation = AnimationUtils
                        .loadAnimation(context, R.anim.bottom_down);
                holder.animationView
                        .setVisibility(View.GONE);
                holder.productImage.setEnabled(true);
                holder.animationView
                        .startAnimation(animation);
                animation
                        .setDuration(AppConstants.durationLong);
                return true;
            }
        });

        // These two listeners open the product page with only the product ID, without
        // productIdsList.
        holder.addToCartText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keyProductId,
                        item.getName());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        holder.addToCartIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keyProductId,
                        item.getName());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // Adds straight to the wishlist with empty callbacks, so neither the heart icon nor
        // getIcon changes here. Logged-out users take the same login route as the heart.
        holder.wishlistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(globalApp.isLoggedIn()){
                    CommonMethods.addProductToWishlist(context,
                            activity, item.getName(), new BeginEndListener() {
                                @Override
                                public void onBegin() {

                                }

                                @Override
                                public void onEnd() {

                                }
                            });
                }else {

                    Intent intent = new Intent(activity,
                            LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            AppConstants.keyActivityNameForSuccessfulLogin,
                            AppConstants.appPackageName + ".WishlistActivity");
                    bundle.putString(AppConstants.keyProductId,
                            item.getName());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });

        // Behaves the same as wishlistButton.
        holder.addToWishlistText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(globalApp.isLoggedIn()){
                    CommonMethods.addProductToWishlist(context, activity, item.getName(), new BeginEndListener() {
                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }else {

                    Intent intent = new Intent(activity,
                            LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            AppConstants.keyActivityNameForSuccessfulLogin,
                            AppConstants.appPackageName + ".WishlistActivity");
                    bundle.putString(AppConstants.keyProductId,
                            item.getName());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
        // A positive getMaxLength with getSummary "0" starts the row with quantity controls
        // showing that number; for example, 3 shows "3". Otherwise only the add-to-cart button
        // shows.
        if (item.getMaxLength() > 0 && item.getSummary() != null && item.getSummary().equalsIgnoreCase("0")) {
            showQuantityControls(holder);
            holder.quantityEdit.setText(String.valueOf(item.getMaxLength()));
        } else {
            showAddToCartOnly(holder);
        }
        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When getSummary is "0", the item is added to the cart in place: the controls
                // appear with "1" and the activity's onResult receives the product ID. Any other
                // value, or null, opens the product page instead.
                if (item.getSummary() != null && item.getSummary().equalsIgnoreCase("0")) {
                    showQuantityControls(holder);
                    holder.quantityEdit.setText("1");
                    cartListener.onResult(item.getName());
                } else {
                    Intent intent = new Intent(activity, ProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.keyProductId,
                            item.getName());
                    bundle.putStringArrayList("productIdsList", productIds);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
        holder.minusStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field or text shows an inline error. The cart is updated before the
                // field changes.
                int quantity;
                try {
                    quantity = Integer.parseInt(holder.quantityEdit.getText().toString().trim());
                } catch (NumberFormatException ex) {
                    holder.quantityEdit.setError("Quantity should be greater than 0");
                    return;
                }
                // For example, "2" sends "1" to onQuantityDecreased, and "1" sends "0", after
                // which the row falls back to the add-to-cart button.
                String newQuantity = String.valueOf(quantity - 1);
                cartUpdateListener.onQuantityDecreased(item.getName(), newQuantity);
                holder.quantityEdit.setText(String.valueOf(newQuantity));
                if (newQuantity.equalsIgnoreCase("0")) {
                    showAddToCartOnly(holder);
                }
            }
        });
        holder.plusStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no upper limit here, so 5 becomes "6" and is passed to onQuantityIncreased, and
                // any stock limit has to be enforced by the listener.
                int quantity;
                try {
                    quantity = Integer.parseInt(holder.quantityEdit.getText().toString().trim());
                } catch (NumberFormatException ex) {
                    // Empty or non-numeric text counts as 0, so the first press sends "1".
                    quantity = 0;
                }
                String newQuantity = String.valueOf(quantity + 1);
                cartUpdateListener.onQuantityIncreased(item.getName(), newQuantity);
                holder.quantityEdit.setText(String.valueOf(newQuantity));
            }
        });
        holder.quantityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Acts only on the Done action set in the holder. Returning false lets the editor
                // run its default handling as well.
                if(i == EditorInfo.IME_ACTION_DONE){
                    String quantityText = holder.quantityEdit.getText().toString().trim();
                    int quantity;
                    try {
                        quantity = Integer.parseInt(quantityText);
                    } catch (NumberFormatException ex) {
                        // Empty or non-numeric input is treated as an invalid quantity
                        quantity = 0;
                    }
                    if(quantity > 0){
                        // The trimmed text is passed on as typed, so "05" is checked as 5 but sent
                        // as "05".
                        cartUpdateListener.onQuantityEntered(item.getName(), quantityText);
                    } else {
                        // Zero, negative values and text that failed to parse show the error and
                        // leave the cart unchanged.
                        holder.quantityEdit.setError("Quantity should be greater than 0");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Reverses showAddToCartOnly over the same five views.
     */
    public void showQuantityControls(final GridItemHolder holder) {
        holder.addToCartButton.setVisibility(View.GONE);
        holder.minusStepButton.setVisibility(View.VISIBLE);
        holder.plusStepButton.setVisibility(View.VISIBLE);
        holder.quantityEdit.setVisibility(View.VISIBLE);
        holder.stepsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns a GridItemHolder.
        bindHolder((GridItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up and styles the card's views once per inflated row. Nothing item-specific is set
     * here, since bindHolder writes that on every bind.
     */
    public class GridItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        View centerLine;
        View gridLayout;
        LinearLayout wishlistLayout;
        LinearLayout addToCartLayout;
        LinearLayout discountLayout;

        RelativeLayout animationView;

        GifImageView productImage;
        ImageView menuIcon;

        TextView productName;
        TextView productPrice;
        TextView addToCartText;
        TextView addToWishlistText;
        TextView discountPrice;
        TextView discountPercentage;
        TextView newProductLabel;
        TextView onSaleLabel;

        Button addToCartButton;
        Button minusStepButton;
        Button plusStepButton;
        EditText quantityEdit;
        LinearLayout stepsLayout;

        ImageButton addToCartIconButton;
        ImageButton wishlistButton;

        TextView averageRatingText;
        View ratingLayout;



        public GridItemHolder(View view) {
            super(view);
            menuIcon = (ImageView) view.findViewById(R.id.iconMenu);
            addToCartIconButton = (ImageButton) view.findViewById(R.id.btnAddToCart);
            wishlistButton = (ImageButton) view.findViewById(R.id.btnAddToWishlist);

            centerLine = view.findViewById(R.id.viewCenterHorizontalLine);
            gridLayout = (LinearLayout) view.findViewById(R.id.linearlayoutGridView);
            wishlistLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWishlist);
            addToCartLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAddtoCart);
            discountLayout = (LinearLayout) view.findViewById(R.id.linearLayoutDiscountApplied);

            animationView = (RelativeLayout) view.findViewById(R.id.AnimationView);

            productImage = (GifImageView) view.findViewById(R.id.imageViewProductImageExpandableGridItem);
            productName = (TextView) view.findViewById(R.id.textViewProductNameExpandableGridItem);
            productPrice = (TextView) view.findViewById(R.id.textViewProductPriceExpandableGridItem);
            addToCartText = (TextView) view.findViewById(R.id.textViewAddToCart);
            addToWishlistText = (TextView) view.findViewById(R.id.textViewAddToWishlist);
            discountPrice = (TextView) view.findViewById(R.id.textViewDiscountPrice);
            discountPercentage = (TextView) view.findViewById(R.id.textViewDiscountPercentage);
            newProductLabel = (TextView) view.findViewById(R.id.textViewNewProduct);
            onSaleLabel = (TextView) view.findViewById(R.id.textViewOnSaleProduct);

            // Animations, styling, fixed text and accent colours are applied once here rather than
            // per bind, because they do not depend on the item.
            CommonMethods.animateView(productImage);
            CommonMethods.animateView(addToWishlistText);
            CommonMethods.animateView(addToCartText);

            CommonMethods.styleTextViewAlt(context, productName);
            CommonMethods.styleTextView(context, productPrice);
            CommonMethods.styleTextViewAlt(context, addToCartText);
            CommonMethods.styleTextViewAlt(context, addToWishlistText);

            addToCartText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_add_to_cart));
            addToWishlistText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_add_to_wishlist));

            addToCartButton = (Button)view.findViewById(R.id.buttonAddToCart);
            // The accent preference is prefixed with "#" for Color.parseColor, which throws
            // IllegalArgumentException if the result is not a valid colour string.
            addToCartButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(context)));
            addToCartButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_add_to_cart));

            minusStepButton = (Button)view.findViewById(R.id.addToCartMinusStepExpandableGridItem);
            plusStepButton = (Button)view.findViewById(R.id.addToCartPlusStepExpandableGridItem);
            minusStepButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(context)));
            plusStepButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(context)));
            quantityEdit = (EditText) view.findViewById(R.id.addToCartTextViewExpandableGridItem);
            // Makes the keyboard offer Done, the action the editor listener waits for.
            quantityEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            stepsLayout = (LinearLayout)view.findViewById(R.id.addToCartByStepsExpandableGridItem);

            ratingLayout = view.findViewById(R.id.average_rating_layout);
            // Searched inside the rating layout rather than the whole row.
            averageRatingText = (TextView) ratingLayout.findViewById(R.id.textViewAverageRating);
        }
        /**
         * Forwards the row view and its position to listener when one is set.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(itemView, getPosition());
            }
        }
    }
    /**
     * Callback for a row click, given the row view and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Both fields refer to the hosting activity and are set in the constructor. cartListener
     * receives the first add, and cartUpdateListener receives later quantity changes.
     */
    StringCallback cartListener;
    StringPairChecker cartUpdateListener;
}
