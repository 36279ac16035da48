/*
 * Binds each ListItemData to a reusable grid cell that shows a product image, name, price, an
 * optional discount, new and sale badges, an average rating, a wishlist heart, and either an add
 * button or a quantity stepper. getView inflates a cell once and caches its child views in a
 * GridItemHolder stored as the view's tag. On every call it rebinds text, visibility and click
 * listeners for the current item. Cart and quantity actions go to the hosting activity, which the
 * constructor casts to StringCallback and StringPairChecker. Taps that open a product screen pass
 * along the ids that addProductId has collected so far. Wishlist taps go through CommonMethods and
 * update both the item's icon flag and the menu badges.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.LoginSignupActivity;
import com.jaldeza.prestashopgenericapp.MainActivity;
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

public final class ProductGridAdapter extends ArrayAdapter<ListItemData> {

    private final Context context;

    GlobalClass app;

    private final android.app.Activity activity;

    /**
     * Receives quantity changes from the stepper buttons and from the Enter key, each as a product
     * id and a quantity string.
     */
    StringPairChecker actionListener;

    /**
     * Told the product id when the add button puts an item straight into the cart.
     */
    StringCallback cartListener;

    /**
     * Holds the product ids (item.getName()) in the order getView first bound them, without
     * duplicates, and is sent whole to any product screen opened from a cell.
     */
    ArrayList<String> productIds = new ArrayList<>();

    /**
     * The activity is cast to both listener types, so it must implement StringCallback and
     * StringPairChecker or a ClassCastException is thrown here. The application object must
     * likewise be a GlobalClass.
     */
    public ProductGridAdapter(Context context, android.app.Activity activity, int resource, List<ListItemData> objects) {
        super(context, resource, objects);
        this.context = context;
        this.activity = activity;
        this.app = (GlobalClass) getContext().getApplicationContext();
        cartListener = (StringCallback) activity;
        actionListener = (StringPairChecker) activity;
    }

    /**
     * The contains check keeps the list free of duplicates, so scrolling back over an item does
     * not add its id twice.
     */
    private void addProductId(String productId) {
        if (!productIds.contains(productId)){
            productIds.add(productId);
        }
    }

    /**
     * Caches a cell's child views so that findViewById runs only when a new cell is inflated.
     * priceColors keeps the layout's own price colours, so a recycled cell can restore them after
     * a discount has greyed the price.
     */
    private class GridItemHolder {
        ImageView icon;
        View centerLine;
        View ratingLayout;
        RelativeLayout animationView;
        LinearLayout wishlistLayout;
        LinearLayout addToCartLayout;
        LinearLayout discountLayout;
        ImageButton addToCartIcon;
        ImageButton wishlistIcon;
        TextView productName;
        TextView addToCartText;
        TextView addToWishlistText;
        TextView productPrice;
        TextView discountPrice;
        TextView discountPercent;
        ColorStateList priceColors;
        GifImageView productImage;
        TextView newBadge;
        TextView saleBadge;
        Button addToCartButton;
        Button minusButton;
        Button plusButton;
        EditText quantityInput;
        LinearLayout stepperLayout;
        View gridLayout;
    }

    /**
     * Shows only the add button and hides every stepper control. It is the exact inverse of
     * showStepper, so a cell always ends in one of the two states whichever state it was recycled
     * from.
     */
    public void showAddButton(GridItemHolder holder) {
        holder.addToCartButton.setVisibility(View.VISIBLE);
        holder.minusButton.setVisibility(View.GONE);
        holder.plusButton.setVisibility(View.GONE);
        holder.quantityInput.setVisibility(View.GONE);
        holder.stepperLayout.setVisibility(View.GONE);
    }

    public void showStepper(GridItemHolder holder) {
        holder.addToCartButton.setVisibility(View.GONE);
        holder.minusButton.setVisibility(View.VISIBLE);
        holder.plusButton.setVisibility(View.VISIBLE);
        holder.quantityInput.setVisibility(View.VISIBLE);
        holder.stepperLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GridItemHolder holder;
        RelativeLayout layoutAnimationView = null;
        final ListItemData item = getItem(position);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The id is recorded at bind time, so the list holds only the items that have been
        // scrolled into view so far.
        addProductId(item.getName());

        // Views are looked up only on first inflation; listeners and the stepper-or-button choice
        // are set on every bind for the current item.
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // resolved against the grid.
            convertView = vi.inflate(R.layout.expandable_grid_item, null);
            holder = new GridItemHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iconMenu);

            holder.addToCartIcon = (ImageButton) convertView.findViewById(R.id.btnAddToCart);

            holder.wishlistIcon = (ImageButton) convertView.findViewById(R.id.btnAddToWishlist);

            holder.centerLine = (View) convertView.findViewById(R.id.viewCenterHorizontalLine);

            holder.gridLayout = (LinearLayout)convertView.findViewById(R.id.linearlayoutGridView);

            holder.addToCartLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutAddtoCart);

            holder.wishlistLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutWishlist);

            holder.discountLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutDiscountApplied);

            holder.animationView = (RelativeLayout) convertView.findViewById(R.id.AnimationView);

            // Refers to the same view as holder.animationView. This local is what the touch
            // listener at the end closes over.
            layoutAnimationView = (RelativeLayout) convertView.findViewById(R.id.AnimationView);

            holder.productImage = (GifImageView) convertView.findViewById(R.id.imageViewProductImageExpandableGridItem);

            holder.productName = (TextView) convertView.findViewById(R.id.textViewProductNameExpandableGridItem);

            holder.productPrice = (TextView) convertView.findViewById(R.id.textViewProductPriceExpandableGridItem);
            // Read before any discount styling is applied, so it captures the layout's default
            // colours rather than the grey set for discounted items.
            holder.priceColors = holder.productPrice.getTextColors();

            holder.addToCartText = (TextView) convertView.findViewById(R.id.textViewAddToCart);

            holder.addToWishlistText = (TextView) convertView.findViewById(R.id.textViewAddToWishlist);

            holder.discountPrice = (TextView) convertView.findViewById(R.id.textViewDiscountPrice);

            holder.discountPercent = (TextView) convertView.findViewById(R.id.textViewDiscountPercentage);

            holder.newBadge = (TextView) convertView.findViewById(R.id.textViewNewProduct);

            holder.saleBadge = (TextView) convertView.findViewById(R.id.textViewOnSaleProduct);

            holder.addToCartButton = (Button) convertView.findViewById(R.id.buttonAddToCart);

            // The accent colour preference is stored without a leading '#', which is prepended
            // here. A string that Color.parseColor rejects throws IllegalArgumentException.
            holder.addToCartButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(context)));

            holder.addToCartButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_add_to_cart));

            holder.minusButton = (Button) convertView.findViewById(R.id.addToCartMinusStepExpandableGridItem);

            holder.plusButton = (Button) convertView.findViewById(R.id.addToCartPlusStepExpandableGridItem);

            holder.quantityInput = (EditText) convertView.findViewById(R.id.addToCartTextViewExpandableGridItem);

            holder.stepperLayout = (LinearLayout) convertView.findViewById(R.id.addToCartByStepsExpandableGridItem);

            holder.plusButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(context)));

            holder.minusButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(context)));

            convertView.setTag(holder);

            // Runs once per inflated cell, not on every rebind of a recycled one.
            CommonMethods.animateView(holder.addToCartText);
            CommonMethods.animateView(holder.addToWishlistText);
            CommonMethods.animateView(holder.productImage);
        } else {
            holder = (GridItemHolder) convertView.getTag();

            layoutAnimationView = (RelativeLayout) convertView.findViewById(R.id.AnimationView);
        }

            // The stepper is shown only when getMaxLength() is positive and getSummary() is "0",
            // and the field is then filled with that count. For example, a count of 3 with summary
            // "0" shows the stepper reading 3, while a count of 0 or any other summary shows the
            // add button.
            if (item.getMaxLength() > 0 && item.getSummary() != null && item.getSummary().equalsIgnoreCase("0")) {
                showStepper(holder);
                holder.quantityInput.setText(String.valueOf(item.getMaxLength()));
            } else {
                showAddButton(holder);
            }

            // Listeners are replaced on every bind so that they capture the current item and
            // holder rather than those of a previous position.
            holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A summary of "0" adds to the cart in place: the stepper appears reading 1
                    // and the activity receives the id. Any other summary opens ProductActivity
                    // instead.
                    if (item.getSummary() != null && item.getSummary().equalsIgnoreCase("0")) {
                        showStepper(holder);
                        holder.quantityInput.setText("1");
                        cartListener.onResult(item.getName());
                    } else {
                        Intent productIntent = new Intent(context, ProductActivity.class);
                        Bundle productBundle = new Bundle();
                        productBundle.putString(AppConstants.keyProductId, item.getName());
                        // Sends the ids collected up to this tap, which the product screen
                        // receives under the "productIdsList" key.
                        productBundle.putStringArrayList("productIdsList", productIds);
                        productIntent.putExtras(productBundle);
                        context.startActivity(productIntent);
                    }
                }
            });

            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or non-numeric field shows an inline error. The decrement goes to
                    // onQuantityDecreased first, and at 0 the add button returns.
                    int current;
                    try {
                        // Trimming first lets " 2 " parse as 2. An empty field or text such as
                        // "abc" throws and is caught below.
                        current = Integer.parseInt(holder.quantityInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        holder.quantityInput.setError("Quantity should be greater than 0");
                        return;
                    }
                    // For example, a field of "2" reports "1" and keeps the stepper, while a field
                    // of "1" reports "0" and the add button returns.
                    String quantity = String.valueOf(current - 1);
                    actionListener.onQuantityDecreased(item.getName(), quantity);
                    holder.quantityInput.setText(String.valueOf(quantity));
                    if (quantity.equalsIgnoreCase("0")) {
                        showAddButton(holder);
                    }
                }
            });

            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Has no upper bound; each increment is reported through onQuantityIncreased before
                    // the field shows it.
                    int current;
                    try {
                        current = Integer.parseInt(holder.quantityInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // Unparsable text counts as 0 here, so pressing plus on an empty field
                        // gives 1 instead of showing an error the way minus does.
                        current = 0;
                    }
                    String quantity = String.valueOf(current + 1);
                    // The listener is told before the field changes, and it receives the new
                    // total, not the step size.
                    actionListener.onQuantityIncreased(item.getName(), quantity);
                    holder.quantityInput.setText(String.valueOf(quantity));
                }
            });

            holder.quantityInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    // Enter is consumed whether or not the quantity is valid, so it never reaches
                    // the default handling; only values above 0 go to onQuantityEntered.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        int entered;
                        try {
                            // Parsed only to test that the value is above 0. The value actually
                            // sent is the trimmed text.
                            entered = Integer.parseInt(holder.quantityInput.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            entered = 0;
                        }
                        if (entered > 0) {
                            // Sends the trimmed text rather than the parsed number, so an entry of
                            // "07" is reported as "07".
                            actionListener.onQuantityEntered(item.getName(), holder.quantityInput.getText().toString().trim());
                            consumed = true;
                        } else {
                            holder.quantityInput.setError("Quantity should be greater than 0");
                            consumed = true;
                        }
                    }
                    return consumed;
                }
            });

            // The rating row is decided on every bind for the current item.
            holder.ratingLayout = (View) convertView.findViewById(R.id.average_rating_layout);
            // A positive getPosition() shows the row with getFormat() as its text. Otherwise
            // INVISIBLE hides the row but keeps its space in the layout.
            TextView ratingText = (TextView) holder.ratingLayout.findViewById(R.id.textViewAverageRating);
            if (item.getPosition() > 0) {
                ratingText.setText(item.getFormat());
                holder.ratingLayout.setVisibility(View.VISIBLE);
            } else {
                holder.ratingLayout.setVisibility(View.INVISIBLE);
            }

        final ImageView imageView = (ImageView) holder.productImage;
        // getType() is used as the image URL, and the request is tagged with the context so
        // Picasso can group or cancel requests by that tag.
        if (item.getType() != null && !item.getType().toString().isEmpty()) {
            Picasso.with(context).load(item.getType()).tag(context).into(holder.productImage,new Callback() {
                @Override
                public void onSuccess() {
                    // Clearing the background once the image has loaded removes whatever the
                    // layout drew behind it.
                    imageView.setBackground(null);
                }

                @Override
                public void onError() {

                }
            });
        }

        // getSortOrder() sets both width and height in pixels, making a square image, and
        // requestLayout makes the new size take effect.
        imageView.getLayoutParams().width = item.getSortOrder();
        imageView.getLayoutParams().height = item.getSortOrder();
        imageView.requestLayout();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getSubtitle() selects bounds adjustment; any other value leaves the setting as it was.
        if (item.getSubtitle().equalsIgnoreCase("scaleAspectFit")) {
            imageView.setAdjustViewBounds(true);
        } else if (item.getSubtitle().equalsIgnoreCase("scaleAspectFill")) {
            imageView.setAdjustViewBounds(false);
        }
        holder.productName.setText(item.getKey());
        holder.productPrice.setText(item.getLabel());
        holder.productName.setEllipsize(TextUtils.TruncateAt.END);

        // Dimension resources are already in pixels, so COMPLEX_UNIT_PX stops them being scaled a
        // second time.
        holder.productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));
        holder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._11sdp));

        CommonMethods.styleTextViewAlt(context, holder.productName);
        CommonMethods.styleTextView(context, holder.productPrice);
        CommonMethods.styleTextViewAlt(context, holder.addToCartText);
        CommonMethods.styleTextViewAlt(context, holder.addToWishlistText);
        holder.addToCartText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_add_to_cart));
        holder.addToWishlistText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_add_to_wishlist));

        holder.newBadge.setBackgroundColor(ContextCompat.getColor(context, R.color.new_strip_color));
        holder.saleBadge.setBackgroundColor(ContextCompat.getColor(context, R.color.sale_strip_color));

        holder.newBadge.setText(CommonMethods.getLocalizedString(context, R.string.app_text_new));
        holder.saleBadge.setText(CommonMethods.getLocalizedString(context, R.string.app_text_sale));

        holder.discountPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._11sdp));
        holder.discountPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));

        holder.productName.setTextColor(Color.BLACK);
        holder.productName.setTypeface(holder.productName.getTypeface(), Typeface.BOLD);

        // The discount branch runs when isValidFlag accepts the trimmed discount price (getHint)
        // and percentage (getValue). For example, a value of "20" is shown as "20" followed by the
        // localized percent-off text.
        if(item.getHint()!= null && item.getValue()!=null && CommonMethods.isValidFlag(item.getHint().trim(), item.getValue().trim())){
            holder.discountPrice.setText(item.getHint().trim());
            String offerText = item.getValue().trim()+CommonMethods.getLocalizedString(context, R.string.app_text_percent_off);
            holder.discountPercent.setText(offerText);

            CommonMethods.styleTextView(context, holder.discountPrice);
            // The 11sdp size is set again on every bind above, so this smaller size never carries
            // over to a cell without a discount.
            holder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));
            holder.productPrice.setTextColor(ContextCompat.getColor(context, R.color.dark_gary));
            // OR adds the strike-through flag without clearing any other paint flags; the else
            // branch removes only that bit with AND NOT.
            holder.productPrice.setPaintFlags(holder.productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.centerLine.setVisibility(View.VISIBLE);

        }else{
            // Discount text is cleared so a recycled cell carries none over; the strike-through
            // and the price colour are undone too.
            holder.productPrice.setTextColor(holder.priceColors);
            holder.productPrice.setPaintFlags(holder.productPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discountPrice.setText("");
            holder.discountPercent.setText("");
            holder.centerLine.setVisibility(View.GONE);
        }

        // A caption of "1" shows the new badge and a description of "1" shows the sale badge. null
        // or any other value hides them.
        if (item.getCaption()!=null && item.getCaption().equalsIgnoreCase("1")) {

            holder.newBadge.setVisibility(View.VISIBLE);

        } else {

            holder.newBadge.setVisibility(View.GONE);
        }

        if (item.getDescription()!=null && item.getDescription().equalsIgnoreCase("1")) {
            holder.saleBadge.setVisibility(View.VISIBLE);
        } else {
            holder.saleBadge.setVisibility(View.GONE);
        }

        // The heart is filled only when getIcon() is "true" (case ignored); null or any other
        // value shows the outline.
        if (item.getIcon() != null) {

            if (item.getIcon().equalsIgnoreCase("true")) {
                holder.icon.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
            } else {
                holder.icon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
            }

        } else {
            holder.icon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
        }
        // The heart is shown only when the wishlist feature preference is "1".
        if (AppPreferences.getWishlistActiveStatus(context).equalsIgnoreCase("1")) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // Price and discount are hidden only when both flags are "0", and are shown again
        // otherwise.
        if (item.getTag() != null && item.getTag().trim().equalsIgnoreCase("0") && item.getGroup().trim().equalsIgnoreCase("0")) {
            holder.productPrice.setVisibility(View.INVISIBLE);
            holder.centerLine.setVisibility(View.INVISIBLE);
            holder.discountLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.discountLayout.setVisibility(View.VISIBLE);
        }

        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the activity class that CommonMethods.loadClass resolves from
                // getPlaceholder(), with the same extras as the add button.
                Intent productIntent = new Intent(context, CommonMethods.loadClass(item.getPlaceholder()));
                Bundle productBundle = new Bundle();
                productBundle.putString(AppConstants.keyProductId, item.getName());
                productBundle.putStringArrayList("productIdsList", productIds);
                productIntent.putExtras(productBundle);
                context.startActivity(productIntent);
            }
        });

        // A final alias that the anonymous wishlist callbacks below reference.
        final GridItemHolder finalHolder = holder;
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user is sent to login instead, with WishlistActivity named as the
                // screen to open after a successful login, plus the product id.
                if (app.isLoggedIn()) {

                    // The pulse keeps running until one of the wishlist callbacks below cancels
                    // and clears it.
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_up_down);
                    finalHolder.icon.startAnimation(animation);

                    if (item.getIcon() != null) {

                        // Only "false" adds the item; any other non-null value removes it.
                        if (item.getIcon().equalsIgnoreCase("false")) {
                            //Add to wishlist
                            CommonMethods.addProductToWishlist(getContext().getApplicationContext(), activity, item.getName(), new BeginEndListener() {
                                @Override
                                public void onBegin() {
                                    animation.cancel();
                                    animation.reset();
                                    finalHolder.icon.clearAnimation();
                                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();
                                    finalHolder.icon.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
                                    item.setIcon("true");
                                    CommonMethods.updateMenuBadges(getContext().getApplicationContext(), MainActivity.optionsMenu, activity);
                                }

                                @Override
                                public void onEnd() {
                                    animation.cancel();
                                    animation.reset();
                                    finalHolder.icon.clearAnimation();
                                }
                            });
                        } else {
                            //Remove from wishlist
                            CommonMethods.removeProductFromWishlist(getContext().getApplicationContext(), activity, item.getName(), "", "", new OpenCloseListener() {
                                @Override
                                public void onOpen() {
                                    animation.cancel();
                                    animation.reset();
                                    finalHolder.icon.clearAnimation();
                                    item.setIcon("false");
                                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
                                    finalHolder.icon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
                                    CommonMethods.updateMenuBadges(getContext().getApplicationContext(), MainActivity.optionsMenu, activity);
                                }

                                @Override
                                public void onClose() {
                                    animation.cancel();
                                    animation.reset();
                                    finalHolder.icon.clearAnimation();
                                }
                            });

                        }
                    }


                } else {

                    Intent loginIntent = new Intent(context, LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.keyActivityNameForSuccessfulLogin, AppConstants.appPackageName +".WishlistActivity");
                    bundle.putString(AppConstants.keyProductId, item.getName());
                    loginIntent.putExtras(bundle);
                    context.startActivity(loginIntent);
                }
            }
        });

        final RelativeLayout finalAnimationLayout = layoutAnimationView;

        // Runs on every touch event, because returning true consumes the gesture's first
        // ACTION_DOWN. Each event hides the overlay, re-enables the image and starts the
        // bottom_down animation on it.
        holder.animationView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Animation bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
                finalAnimationLayout.setVisibility(View.GONE);
                imageView.setEnabled(true);
                finalAnimationLayout.startAnimation(bottomDown);
                bottomDown.setDuration(AppConstants.durationLong);
                return true;
            }
        });


        return convertView;
    }

}
