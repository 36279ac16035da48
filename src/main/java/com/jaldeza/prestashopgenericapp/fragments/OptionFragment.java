package com.jaldeza.prestashopgenericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.ProductActivity;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.models.product.Options;

/**
 * One product option (for example size or colour) on the product page: its title and a row that
 * opens a single-choice list of its values. The chosen value's id is kept in selectedValueId ("" until
 * one is chosen), which ProductActivity reads to find the combination and to build the cart request;
 * every choice is passed on through ProductActivity.updateSelectedCombination, which updates price
 * and stock and goes on with add to cart (opening the next option still to choose).
 */
public class OptionFragment extends Fragment {

    public View optionSelector;
    public String selectedValueId = "";

    private TextView selectedValueText;
    private Options.Items[] optionItems;
    private String headingPopup;
    private int selectedIndex = -1;
    private MaterialDialog optionDialog;

    public OptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_option, container, false);

        TextView headingView = (TextView) view.findViewById(R.id.textViewOptionHeading);
        optionSelector = view.findViewById(R.id.linearLayoutOptionSelector);
        selectedValueText = (TextView) view.findViewById(R.id.textViewSelectedOption);

        headingView.setText(getArguments().getString("headingFragment"));
        headingPopup = getArguments().getString("headingPopup");
        optionItems = (Options.Items[]) getArguments().getSerializable("optionItems");
        selectedValueText.setText(headingPopup);

        optionSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog();
            }
        });
        return view;
    }

    private void showOptionDialog() {
        // Add to cart opens every option that is still unchosen; an option whose list is already
        // open is not opened a second time.
        if (optionDialog != null && optionDialog.isShowing()) {
            return;
        }
        String[] values = new String[optionItems.length];
        for (int i = 0; i < optionItems.length; i++) {
            values[i] = optionItems[i].getValue();
        }
        optionDialog = new MaterialDialog.Builder(getActivity())
                .typeface(AppPreferences.getFontType(getActivity()).replace("fonts/", ""), AppPreferences.getFontType(getActivity()).replace("fonts/", ""))
                .title(headingPopup)
                .items(values)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        selectedIndex = which;
                        selectedValueId = optionItems[which].getId();
                        selectedValueText.setText(optionItems[which].getValue());
                        dialog.dismiss();
                        ((ProductActivity) getActivity()).updateSelectedCombination();
                        return true;
                    }
                })
                .show();
    }
}
