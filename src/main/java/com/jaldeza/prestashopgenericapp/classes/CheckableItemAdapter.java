/*
 * Binds CheckableItem rows to list_checkbox_row views, each with a checkbox, text and an optional
 * color swatch. Row views are reused through a ViewHolder tag, and checkbox toggles are written
 * straight back into the caller's list. A tap anywhere on the row is forwarded to its checkbox.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;

import java.util.List;

public class CheckableItemAdapter extends ArrayAdapter<CheckableItem> {

    Context context;
    /**
     * The same list passed to super. getView reads and changes it by position, so it must stay in
     * step with the adapter's contents.
     */
    private List<CheckableItem> items = null;

    public CheckableItemAdapter(Context context, int pos, List<CheckableItem> list) {
        super(context, pos, list);
        this.items = list;
        this.context = context;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        CheckableItem rowItem = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when the list view has no recycled row to offer; a recycled row already
        // carries its ViewHolder in its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_checkbox_row, null);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.textBoxOfList);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxOfList);
            holder.colorButton = (ImageButton) view.findViewById(R.id.imageButtonColor);
            holder.parentLayout = (LinearLayout) view.findViewById(R.id.linearLayoutParent);

            holder.checkBox.setTag(position);
            CommonMethods.applyButtonTint(context, holder.checkBox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The item's label is parsed as a color string. A null or empty label hides the swatch,
        // and so does a label that Color.parseColor rejects with IllegalArgumentException, instead
        // of failing the row.
        try {
            if ((items.get(position).getLabel() != null) && !items.get(position).getLabel().isEmpty()) {
                holder.colorButton.setVisibility(View.VISIBLE);
                holder.colorButton.setBackgroundColor(Color.parseColor(items.get(position).getLabel()));
            } else {
                holder.colorButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.colorButton.setVisibility(View.GONE);
        }

        // The old listener is detached first, because setChecked on a recycled row would otherwise
        // fire the listener bound to the previous position and overwrite that item's flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(items.get(position).isChecked());

        holder.label.setText(rowItem.getValue());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    items.get(position).setChecked(true);
                } else {
                    items.get(position).setChecked(false);
                }
            }
        });

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the clicked view to be the row's LinearLayout with the checkbox as its
                // first child. performClick toggles the box and so runs the listener above.
                LinearLayout mLinearLayout = (LinearLayout) v;
                CheckBox mCheckBox = (CheckBox) mLinearLayout.getChildAt(0);
                mCheckBox.performClick();
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView label;
        LinearLayout parentLayout;
        ImageButton colorButton;
        CheckBox checkBox;
    }

}
