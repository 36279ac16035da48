/*
 * Shows one wishlist product from the serialized "productInfo" argument and runs the actions on
 * it. Remove goes straight to CommonMethods.removeProductFromWishlist. Move-to-cart first posts an
 * add request with the stored session through VolleyClient; handleMoveToCartResponse then stores
 * the new session and cart count and calls the same removal without a toast. Tapping the details
 * opens ProductActivity with the product and combination ids. Every path uses the context saved in
 * onAttach and the host from getActivity().
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.ProductActivity;
import com.jaldeza.prestashopgenericapp.callbacks.OpenCloseListener;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.Wishlist.Wishlist_products;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product row of WishlistActivity: image, name and price, a remove button and a move-to-cart
 * button. The image and name open the product page. The host must be WishlistActivity: a removal
 * reaches WishlistActivity.removeWishlistFragment through CommonMethods.removeProductFromWishlist
 * with this fragment's tag.
 */
public class WishlistItemFragment extends Fragment {

    /**
     * Saved in onAttach and used later by the click listeners and network callbacks, not only
     * while the view is built.
     */
    private Context context;
    /**
     * Read from the "productInfo" argument. Its ids are sent by the details click, the removal and
     * the cart request.
     */
    private Wishlist_products product;
    /**
     * Tag under which WishlistActivity added this fragment ("fragmentActivity" argument).
     */
    private String fragmentTag = "";

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wishlist_item, container, false);

        product = (Wishlist_products) getArguments().getSerializable("productInfo");
        // Passed to the removal so that WishlistActivity can find this row. If the argument is
        // missing, Bundle.getString returns null, which replaces the empty default.
        fragmentTag = getArguments().getString("fragmentActivity");

        ImageView productImage = (ImageView) view.findViewById(R.id.imageViewWishlistProduct);
        TextView nameView = (TextView) view.findViewById(R.id.textViewWishlistProductName);
        TextView priceView = (TextView) view.findViewById(R.id.textViewWishlistProductPrice);
        ImageButton removeButton = (ImageButton) view.findViewById(R.id.imageButtonRemoveWishlistProduct);
        Button moveToCartButton = (Button) view.findViewById(R.id.buttonWishlistMoveToCart);
        LinearLayout detailsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWishlistProductDetails);

        nameView.setText(product.getName());
        // A discounted product shows its reduced price.
        if (product.getDiscount_price() != null && !product.getDiscount_price().trim().isEmpty()) {
            priceView.setText(product.getDiscount_price());
        } else {
            priceView.setText(product.getPrice());
        }
        moveToCartButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_move_to_cart));

        // With no image URL, Picasso is not called and the ImageView keeps what the layout gives
        // it.
        if (product.getSrc() != null && !product.getSrc().trim().isEmpty()) {
            // fit() waits until the ImageView is measured and resizes the image to its bounds. The
            // placeholder shows while loading and on error.
            Picasso.with(context)
                    .load(product.getSrc())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .fit()
                    .centerInside()
                    .into(productImage);
        }

        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent productIntent = new Intent(context, ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keyProductId, product.getProduct_id());
                bundle.putString(AppConstants.keyProductAttributeId, product.getId_product_attribute());
                // ProductActivity drops the product from the wishlist after adding it to the cart
                // when opened from this screen.
                bundle.putString(AppConstants.keyActivityNameForSuccessfulLogin, getArguments().getString("activityNameForClickEvent"));
                productIntent.putExtras(bundle);
                startActivity(productIntent);
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a message, unlike the move-to-cart path, so the user gets a confirmation
                // toast.
                removeFromWishlist(CommonMethods.getLocalizedString(context, R.string.app_text_wishlist_item_removed));
            }
        });

        moveToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCart();
            }
        });

        return view;
    }

    /**
     * On success WishlistActivity drops this row and stores the new count; a non-null message is
     * toasted then.
     */
    private void removeFromWishlist(final String successMessage) {
        // fragmentTag identifies the row that WishlistActivity drops on success. The application
        // context and the host activity go along with the ids.
        CommonMethods.removeProductFromWishlist(context.getApplicationContext(), getActivity(), product.getProduct_id(),
                product.getId_product_attribute(), fragmentTag, new OpenCloseListener() {
                    @Override
                    public void onOpen() {
                        // The message is null after a move to cart, whose own reply message was
                        // already toasted, so only one toast appears.
                        if (successMessage != null) {
                            Toast.makeText(context.getApplicationContext(), successMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onClose() {

                    }
                });
    }

    /**
     * Adds one unit (with the wishlist's combination) to the cart through appAddToCart, and only
     * when the shop accepted it removes the product from the wishlist. The cart reply is handled
     * like CommonMethods.addProductToCart: new cart session and cart count are stored, its message
     * toasted.
     */
    private void moveToCart() {
        // Requires the application class to be GlobalClass, which holds the session and the
        // progress indicator used below.
        final GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
        JSONObject cartObject = new JSONObject();
        try {
            // The body becomes {"cart_products":[{product_id, quantity "1", minimal_quantity "",
            // id_product_attribute, option []}], "request_type":"add"}.
            JSONArray cartProducts = new JSONArray();
            JSONObject productObject = new JSONObject();
            productObject.put("product_id", product.getProduct_id());
            // Always one unit, sent as a string.
            productObject.put("quantity", "1");
            productObject.put("minimal_quantity", "");
            productObject.put("id_product_attribute", product.getId_product_attribute());
            // No customization options are sent, only an empty array.
            productObject.put("option", new JSONArray());
            cartProducts.put(productObject);
            cartObject.put("cart_products", cartProducts);
            cartObject.put("request_type", "add");
        } catch (Exception exception) {
            // If building the JSON fails, the error is toasted and no request is sent, so the
            // progress indicator is never shown.
            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_text_exception)
                    + " " + exception.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before sending and hidden in both callbacks, so every reply path closes it.
        globalClass.showProgress(getActivity());

        HashMap<String, String> params = new HashMap<String, String>();
        // The whole cart object travels as one JSON string form field, next to the current
        // session.
        params.put("cart_products", cartObject.toString());
        params.put("session_data", globalClass.getSessionData());

        // setShowNetworkError is not called, so network errors keep the model's default of being
        // shown.
        NetworkModel networkModel = new NetworkModel(context.getApplicationContext())
                .setActivity(getActivity())
                .setContext(context.getApplicationContext())
                .setURL(AppConstants.routeAddToCart)
                .setMessage("WishlistItemFragment.java - moveToCart - Move the wishlist product to the cart")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        globalClass.hideProgress();
                        handleMoveToCartResponse(globalClass, result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // On a network failure the wishlist is left unchanged.
                        globalClass.hideProgress();
                    }
                });
        VolleyClient.getInstance(context.getApplicationContext()).sendRequest(networkModel);
    }

    /**
     * Parses the add-to-cart reply. Status is compared without regard to case, so "SUCCESS" also
     * counts.
     */
    private void handleMoveToCartResponse(GlobalClass globalClass, String result) {
        try {
            JSONObject mainObject = new JSONObject(result);
            // status and message are required. A missing key throws JSONException, which goes to
            // handleException.
            String status = mainObject.getString("status");
            String message = mainObject.getString("message");
            if (status.equalsIgnoreCase("success")) {
                // The new session is kept in GlobalClass for later requests and also saved to the
                // preferences.
                String sessionData = mainObject.getString("session_data");
                globalClass.setSessionData(sessionData);
                AppPreferences.saveCartSessionWithoutActivity(context.getApplicationContext(), sessionData);
                // total_cart_items arrives as a string and is parsed. A non-number such as ""
                // throws after the session was already saved, which skips the toast and the
                // removal.
                CommonMethods.setCartCount(context.getApplicationContext(), Integer.parseInt(mainObject.getString("total_cart_items")));
                if (!message.trim().isEmpty()) {
                    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                // The removal runs only on a success reply.
                removeFromWishlist(null);
            } else if (status.equalsIgnoreCase("failure")) {
                if (!message.trim().isEmpty()) {
                    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other status, such as "error", gets the generic went-wrong toast.
                Toast.makeText(context.getApplicationContext(), CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Covers both JSON and number parsing failures in this reply.
            CommonMethods.handleException(getActivity(), e);
        }
    }
}
