/*
 * Fills one order row from the Order_history in the arguments and wires its Reorder button to the
 * cart screen. The context captured in onAttach is reused for inflation, localized labels and the
 * intent. The order is final so the click listener can read its id after onCreateView returns.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.ShoppingBagActivity;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.order_history.Order_history;

/**
 * One order in the My Account list ("orderDetails", Order_history): reference, date, status and
 * total, with a Reorder button that opens the cart with the order id, where appReorder copies the
 * order's lines into the cart.
 */
public class OrderHeadingFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the view is built.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_order_heading, container, false);

        // Requires arguments holding a serialized Order_history under "orderDetails". If the entry
        // is missing, order is null and the calls below throw.
        final Order_history order = (Order_history) getArguments().getSerializable("orderDetails");

        TextView referenceView = (TextView) view.findViewById(R.id.textViewOrderReference);
        TextView dateView = (TextView) view.findViewById(R.id.textViewOrderDate);
        TextView statusView = (TextView) view.findViewById(R.id.textViewOrderStatus);
        TextView totalView = (TextView) view.findViewById(R.id.textViewOrderTotal);
        Button reorderButton = (Button) view.findViewById(R.id.buttonReorder);

        // Example: order id 42 with reference ABC becomes "Order #42 - ABC", with the localized
        // word in place of "Order".
        referenceView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_order) + " #" + order.getOrder_id()
                + " - " + order.getOrder_reference());
        dateView.setText(order.getDate_added());
        statusView.setText(order.getStatus());
        totalView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_order_total) + ": " + order.getTotal());

        reorderButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_reorder));
        CommonMethods.applyViewBackgroundResource(context, reorderButton);
        // The stored colour lacks the '#', so one is prefixed before parsing.
        reorderButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(context)));
        reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cartIntent = new Intent(context, ShoppingBagActivity.class);
                Bundle bundle = new Bundle();
                // Only the order id travels in the extras, under AppConstants.keyOrderId.
                bundle.putString(AppConstants.keyOrderId, order.getOrder_id());
                cartIntent.putExtras(bundle);
                startActivity(cartIntent);
            }
        });

        return view;
    }
}
