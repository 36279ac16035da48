package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.models.Payment.Payment_methods;

import java.util.List;

/**
 * Single-choice list of payment methods on PaymentMethodsActivity, in the same radio-button row
 * as the shipping methods of classes.CheckoutOptionAdapter. That adapter cannot serve here: it is
 * typed on ShopItem and a choice there stores a shipping code and reloads the review screen's
 * totals. A row shows the method name; its code sits in the hidden textBoxValue, where
 * PaymentMethodsActivity reads it from the checked row.
 */
public class PaymentMethodAdapter extends ArrayAdapter<Payment_methods> {

    private Context context;
    private List<Payment_methods> items;
    private LayoutInflater inflater;
    // -1 until a row is chosen; the radio of the chosen row is kept to uncheck it on a new choice.
    private int selectedPosition = -1;
    private RadioButton selectedRadio;

    /**
     * The layout argument is ignored; rows always use the radio-button row layout.
     */
    public PaymentMethodAdapter(Context context, int textViewResourceId, List<Payment_methods> objects) {
        super(context, R.layout.list_checkout_radiobutton_row, objects);
        this.context = context;
        this.items = objects;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_checkout_radiobutton_row, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textBoxName);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.textBoxValue);
            viewHolder.delayTimeView = (TextView) convertView.findViewById(R.id.textBoxDelayTime);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(items.get(position).getPayment_method_name());
        viewHolder.valueView.setText(items.get(position).getPayment_method_code());
        viewHolder.valueView.setVisibility(View.GONE);
        viewHolder.delayTimeView.setVisibility(View.GONE);
        // Recycled rows keep the previous row's radio state, so it is set on every bind.
        viewHolder.radioButton.setChecked(position == selectedPosition);
        if (position == selectedPosition) {
            selectedRadio = viewHolder.radioButton;
        }

        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedRadio != null && selectedRadio != v) {
                    selectedRadio.setChecked(false);
                }
                ((RadioButton) v).setChecked(true);
                selectedRadio = (RadioButton) v;
                selectedPosition = position;
            }
        });

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio button is the row's first child, as in CheckoutOptionAdapter.
                ((LinearLayout) v).getChildAt(0).performClick();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout itemLayout;
        TextView nameView, valueView, delayTimeView;
        RadioButton radioButton;
    }
}
