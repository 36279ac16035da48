/*
 * Shows a list of ShopItem rows, each with a radio button and three text lines, and keeps exactly
 * one row selected. getView binds an item's id, name and description to a reused row and remembers
 * which radio button is checked. A tap clears the old selection and all other selected flags, then
 * marks the tapped item. It refreshes the list, stores a code in the shared GlobalClass and asks
 * the host screen to reload its totals. A tap anywhere on the row is forwarded to its radio
 * button.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.ReviewCheckoutActivity;

import java.util.List;

public class CheckoutOptionAdapter extends ArrayAdapter<ShopItem> {

    private Context context;
    private List<ShopItem> items;
 
    private LayoutInflater inflater;
    private RadioButton selectedRadio;
    /**
     * -1 marks that no row has been remembered as selected yet; it is an index only together with
     * a non-null selectedRadio.
     */
    private int selectedPosition = -1;
    GlobalClass globalClass;

    /**
     * textViewResourceId is ignored; the superclass always gets the list_checkout_radiobutton_row
     * layout.
     */
    public CheckoutOptionAdapter(Context context, int textViewResourceId,
                         List<ShopItem> objects) {
        super(context, R.layout.list_checkout_radiobutton_row, objects);
        this.context = context;
        // The cast throws ClassCastException unless the application object is a GlobalClass.
        globalClass = (GlobalClass) context.getApplicationContext();
        this.items = objects;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.list_checkout_radiobutton_row, parent,
                    false);
            viewHolder.itemLayoutOrNameView = (TextView) convertView.findViewById(R.id.textBoxName);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.textBoxValue);
            viewHolder.delayTimeView = (TextView) convertView.findViewById(R.id.textBoxDelayTime);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the first selected item met while binding is remembered, because later ones find
        // selectedRadio already set. A click elsewhere then uses it to uncheck that row.
        if (items.get(position).isSelected()) {
            if (selectedRadio == null) {
                selectedPosition = position;
                selectedRadio = viewHolder.radioButton;
            }
        }
        // Set on every bind, since a recycled row still holds the checked state of the item it
        // showed before.
        viewHolder.radioButton.setChecked(items.get(position).isSelected());
        viewHolder.itemLayoutOrNameView.setText(items.get(position).getId());
        viewHolder.valueView.setText(items.get(position).getName());
        viewHolder.delayTimeView.setText(items.get(position).getDescription());
        CommonMethods.styleTextViewAlt(context, viewHolder.itemLayoutOrNameView);
        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                // Example: A is selected and remembered at 0, with B and C unselected. Tapping C
                // at 2 unchecks A, the loop clears any other flag, C is marked and
                // selectedPosition becomes 2. Tapping the remembered row skips this branch.
                if (selectedRadio != null && position != selectedPosition) {
                    selectedRadio.setChecked(false);
                    items.get(selectedPosition).setSelected(false);
                    notifyDataSetChanged(); // This refreshes the radio
                }
                // Clears every other selected flag, so at most one item stays selected even if
                // several arrived selected.
                for (int i = 0; i < items.size(); i++) {
                    if (i != position && items.get(i).isSelected()) {
                        items.get(i).setSelected(false);
                    }
                }
                items.get(position).setSelected(true);
                notifyDataSetChanged();

                selectedPosition = position;
                selectedRadio = rb;

                // The item's image URL field carries the shipping method code here, and the cast
                // requires the host context to be a ReviewCheckoutActivity.
                globalClass.setShippingMethodCode(items.get(position).getImageUrl());
                (((ReviewCheckoutActivity) context)).loadTotalDetails("");
            }
        });

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the radio button being the first child of the row layout; any other
                // first child makes this cast fail.
                RadioButton r = (RadioButton) ((LinearLayout) v).getChildAt(0);
                r.performClick();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout itemLayout;
        TextView itemLayoutOrNameView, valueView, delayTimeView;
        RadioButton radioButton;
    }

}
