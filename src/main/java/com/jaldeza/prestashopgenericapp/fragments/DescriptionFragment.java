/*
 * Fills the product description block from its arguments: the heading, two HTML texts passed
 * through showHtml, and one row per entry of the "attributesHashMap" map, added to the attributes
 * layout.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;

import java.util.HashMap;
import java.util.Map;

/**
 * "Product info and care" block of the product page: the short and the full description (HTML)
 * and one name/value row per product attribute. The minimal-quantity value is tagged
 * "Minimal Quantity", so ProductActivity can update it when a combination changes it.
 */
public class DescriptionFragment extends Fragment {

    public DescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description, container, false);

        TextView headingView = (TextView) view.findViewById(R.id.textViewDescriptionHeading);
        TextView shortDescriptionView = (TextView) view.findViewById(R.id.textViewShortDescription);
        TextView descriptionView = (TextView) view.findViewById(R.id.textViewDescription);
        LinearLayout attributesLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAttributes);

        headingView.setText(getArguments().getString("headingFragment"));
        showHtml(shortDescriptionView, getArguments().getString("shortTextDescription"));
        showHtml(descriptionView, getArguments().getString("textDescription"));

        // The map may be absent, and then no rows are added; because it is a HashMap, rows appear
        // in hash order, not in the order the server sent them.
        HashMap<String, String> attributes = (HashMap<String, String>) getArguments().getSerializable("attributesHashMap");
        // The localized label is looked up once, so each row's key can be compared with it; only a
        // row whose name equals it exactly gets the tag.
        String minimalQuantityName = CommonMethods.getLocalizedString(getActivity(), R.string.app_text_minimal_quantity);
        if (attributes != null) {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                // Inflated with attributesLayout as parent to get its layout params, but not
                // attached; addView below adds it.
                View row = inflater.inflate(R.layout.description_attribute_row, attributesLayout, false);
                TextView nameView = (TextView) row.findViewById(R.id.textViewAttributeName);
                TextView valueView = (TextView) row.findViewById(R.id.textViewAttributeValue);
                nameView.setText(attribute.getKey());
                nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                valueView.setText(attribute.getValue());
                // The null check keeps a row with no name from throwing here; such a row is still
                // added, untagged.
                if (attribute.getKey() != null && attribute.getKey().equals(minimalQuantityName)) {
                    valueView.setTag("Minimal Quantity");
                }
                attributesLayout.addView(row);
            }
        }
        return view;
    }

    // Blank texts hide their view
    private void showHtml(TextView textView, String html) {
        // Null, empty and whitespace-only texts are all treated the same way, so for example "  "
        // also hides the view.
        if (html == null || html.trim().isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            // Markup such as paragraphs or bold tags is rendered as styled text, not shown as
            // literal tags.
            textView.setText(Html.fromHtml(html));
        }
    }
}
