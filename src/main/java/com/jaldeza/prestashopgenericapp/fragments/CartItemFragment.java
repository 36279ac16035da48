/*
 * Builds one cart line from the Products passed as "productInfo" and wires its quantity box,
 * details area and remove button to the ShoppingBagActivity host, reached by casting
 * getActivity(). onAttach stores the context first, and onCreateView uses it for inflation and
 * localized strings. removeProduct sends a remove_product request through VolleyClient.
 * handleRemoveResponse passes the reply to the host, which redraws the cart or shows it empty. The
 * progress dialog shown before sending is hidden on both success and failure.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.ProductActivity;
import com.jaldeza.prestashopgenericapp.ShoppingBagActivity;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.cart.Products;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One cart line on ShoppingBagActivity: image, name, price, quantity and stock state, with a
 * remove button. The quantity box opens the host's quantity panel, the image and name open the
 * product page. The host must be ShoppingBagActivity: the remove reply is rendered through its
 * parseCartResponse / showEmptyCart and dialogs.
 */
public class CartItemFragment extends Fragment {

    /**
     * Set in onAttach before onCreateView runs; inflation, string lookups and the request's
     * application context all come from it.
     */
    private Context context;
    /**
     * Read from the arguments in onCreateView; the click listeners and removeProduct read it
     * later, so it is the line those buttons act on.
     */
    private Products product;

    /**
     * Read by ShoppingBagActivity.showTutorial for its guided tour; both are set in onCreateView.
     */
    public View quantityView;
    public View detailsView;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_cart_item, container, false);

        // The arguments must carry a Products under "productInfo"; with no arguments this throws,
        // and a missing key leaves product null, which fails at the first getter below.
        product = (Products) getArguments().getSerializable("productInfo");

        ImageView productImage = (ImageView) view.findViewById(R.id.imageViewCartProduct);
        TextView nameView = (TextView) view.findViewById(R.id.textViewCartProductName);
        TextView priceView = (TextView) view.findViewById(R.id.textViewCartProductPrice);
        TextView quantityText = (TextView) view.findViewById(R.id.textViewCartProductQuantity);
        TextView stockView = (TextView) view.findViewById(R.id.textViewCartProductStock);
        ImageButton removeButton = (ImageButton) view.findViewById(R.id.imageButtonRemoveCartProduct);
        LinearLayout quantityLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCartProductQuantity);
        LinearLayout detailsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCartProductDetails);

        // Assigned before any listener is set, so the host can point its tour at these views once
        // this view is laid out.
        quantityView = quantityLayout;
        detailsView = detailsLayout;

        nameView.setText(product.getName());
        priceView.setText(product.getPrice());
        // With a localized label "Quantity" and a quantity of 3, this shows "Quantity: 3".
        quantityText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_quantity) + ": " + product.getQuantity());

        // Lines that the stock cannot cover carry the out-of-stock label; the host blocks checkout
        // for them.
        if (product.getStock()) {
            stockView.setVisibility(View.GONE);
        } else {
            stockView.setVisibility(View.VISIBLE);
            stockView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_outstock));
        }

        // A null or blank source leaves the layout's own image; otherwise Picasso shows the
        // placeholder while loading and again if the load fails.
        if (product.getSrc() != null && !product.getSrc().trim().isEmpty()) {
            Picasso.with(context)
                    .load(product.getSrc())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .fit()
                    .centerInside()
                    .into(productImage);
        }

        quantityLayout.setOnClickListener(new View.OnClickListener() {
            // Passes the shown quantity and the product, attribute and customization ids, so the
            // host's panel knows which line to change.
            @Override
            public void onClick(View v) {
                ((ShoppingBagActivity) getActivity()).showUpdateQuantityPanel(product.getQuantity(), product.getProduct_id(),
                        product.getId_product_attribute(), product.getId_customization_field());
            }
        });

        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the product and attribute ids are passed, so the product page opens on this
                // line's combination; the customization id is not sent.
                Intent productIntent = new Intent(context, ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keyProductId, product.getProduct_id());
                bundle.putString(AppConstants.keyProductAttributeId, product.getId_product_attribute());
                productIntent.putExtras(bundle);
                startActivity(productIntent);
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProduct();
            }
        });

        // The host keeps the first line's tag for its tour, so the tour starts once that line's
        // views exist.
        if (getTag() != null && getTag().equals(((ShoppingBagActivity) getActivity()).cartFragmentTag)) {
            // The check for isAdded covers the fragment being removed before the posted runnable
            // runs, when getActivity() would no longer be the host.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        ((ShoppingBagActivity) getActivity()).showTutorial();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Removes the whole line (appRemoveProduct). The cart_products entry has the same shape as
     * the list-tile removal: product id, quantity "1", attribute and customization ids.
     */
    private void removeProduct() {
        // Captured once as a final local, so both callbacks reach the same host object when the
        // reply arrives later.
        final ShoppingBagActivity shoppingBagActivity = (ShoppingBagActivity) getActivity();
        GlobalClass globalClass = (GlobalClass) context.getApplicationContext();

        JSONObject cartProductsJsonObject = new JSONObject();
        JSONArray cartProductsJsonArray = new JSONArray();
        JSONObject productJsonObject = new JSONObject();
        try {
            productJsonObject.put("product_id", product.getProduct_id());
            productJsonObject.put("quantity", "1");
            productJsonObject.put("id_product_attribute", product.getId_product_attribute());
            productJsonObject.put("id_customization_field", product.getId_customization_field());
            cartProductsJsonArray.put(productJsonObject);
            cartProductsJsonObject.put("cart_products", cartProductsJsonArray);
        } catch (Exception exception) {
            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_text_exception)
                    + " " + exception.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        shoppingBagActivity.showProgressDialog();

        HashMap<String, String> more = new HashMap<String, String>();
        more.put("cart_products", cartProductsJsonObject.toString());
        more.put("session_data", globalClass.getSessionData());
        // voucher and user_type are sent as empty strings, while request_type names the action.
        more.put("voucher", "");
        more.put("user_type", "");
        more.put("request_type", "remove_product");

        NetworkModel networkModel = new NetworkModel(context.getApplicationContext())
                .setActivity(shoppingBagActivity)
                .setContext(context.getApplicationContext())
                .setURL(AppConstants.routeRemoveProduct)
                .setMessage("CartItemFragment.java - removeProduct - Remove the product from the cart")
                .setHeaderParams(null)
                .setParams(more)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleRemoveResponse(shoppingBagActivity, result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // On a network error only the dialog is closed; the cart stays as drawn
                        // and no message is shown.
                        shoppingBagActivity.hideProgressDialog();
                    }
                });
        // The request is queued and answered asynchronously, so the callbacks run after
        // removeProduct has returned.
        VolleyClient.getInstance(context.getApplicationContext()).sendRequest(networkModel);
    }

    /**
     * Same handling as the host's quantity-update reply: a positive item count re-renders the
     * cart, zero shows the empty cart, and a non-blank message is shown either way.
     */
    private void handleRemoveResponse(ShoppingBagActivity shoppingBagActivity, String responseJson) {
        // The dialog is hidden before parsing, so a malformed reply, caught below, still closes
        // it.
        shoppingBagActivity.hideProgressDialog();
        try {
            JSONObject responseJObject = new JSONObject(responseJson);
            // A non-blank install_module wins: the warning is shown and status and message are not
            // read at all.
            String isInstalled = responseJObject.getString("install_module");

            if (!isInstalled.trim().isEmpty()) {
                CommonMethods.showWarningDialog(shoppingBagActivity, isInstalled.trim());
            } else {
                String status = responseJObject.getString("status");
                String message = responseJObject.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    // The count from the server sets the cart badge through setCartCount. For
                    // example, removing the last line returns 0, which leads to showEmptyCart
                    // instead of a redraw.
                    int totalCartItems = responseJObject.getJSONObject("cart").getInt("total_cart_items");

                    CommonMethods.setCartCount(shoppingBagActivity.getApplicationContext(), totalCartItems);

                    if (totalCartItems > 0) {
                        // The raw reply string is passed on, so parseCartResponse reads the new
                        // cart from this response.
                        shoppingBagActivity.parseCartResponse(responseJson);
                    } else {
                        shoppingBagActivity.showEmptyCart();
                    }
                    if (!message.trim().isEmpty()) {
                        shoppingBagActivity.showSuccessDialog(message);
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    if (!message.trim().isEmpty()) {
                        shoppingBagActivity.showFailureDialog(message);
                    }
                } else {
                    // Any status other than success or failure, an empty one included, ends in a
                    // generic localized toast.
                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Missing keys (install_module, status, message, cart, total_cart_items) or unparsable
            // JSON end here, in the host's exception handler.
            CommonMethods.handleException(shoppingBagActivity, e);
        }
    }
}
