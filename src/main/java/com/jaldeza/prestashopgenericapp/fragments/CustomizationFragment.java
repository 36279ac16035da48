package com.jaldeza.prestashopgenericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.models.product.Customizable_items;

/**
 * Customization block of the product page: one text field per text customization of the product.
 * Each field is tagged "<id_customization_field>_<required>", the tag ProductActivity looks the
 * fields up by when it checks required fields and builds "customization_details". File
 * customizations (type "file" or "0") get no field; such products cannot be added from the app.
 */
public class CustomizationFragment extends Fragment {

    public Customizable_items[] customizableItems;

    public CustomizationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customization, container, false);

        TextView headingView = (TextView) view.findViewById(R.id.textViewCustomizationHeading);
        LinearLayout fieldsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCustomizationFields);

        String heading = getArguments().getString("headingFragment");
        headingView.setText(heading);
        customizableItems = (Customizable_items[]) getArguments().getSerializable("customizableItems");

        for (int i = 0; i < customizableItems.length; i++) {
            Customizable_items item = customizableItems[i];
            if ("file".equalsIgnoreCase(item.getType()) || "0".equals(item.getType())) {
                continue;
            }
            EditText field = new EditText(getActivity());
            field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            field.setTag(item.getId_customization_field() + "_" + item.getRequired());
            // The field has no label of its own in the reply, so it is numbered; "*" marks the
            // required ones.
            String hint = heading + " " + (i + 1);
            if ("1".equals(item.getRequired())) {
                hint = hint + " *";
            }
            field.setHint(hint);
            fieldsLayout.addView(field);
        }
        return view;
    }
}
