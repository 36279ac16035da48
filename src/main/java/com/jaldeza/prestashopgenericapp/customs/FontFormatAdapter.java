/*
 * Fills a spinner's rows, both the closed view and the dropdown, with font choices, and draws each
 * label in its own font. getView and getDropDownView both go through bindView. bindView inflates
 * the language dropdown row only when no view is recycled, hides its flag image, and keeps the
 * child views in a holder stored as the view's tag.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.FontFormat;

import java.util.ArrayList;
import java.util.List;

public class FontFormatAdapter extends ArrayAdapter<FontFormat> {

    LayoutInflater inflater;
    /**
     * Filled once from the constructor's list. bindView reads only this copy, so items later added
     * or removed through the ArrayAdapter do not show up here.
     */
    private ArrayList<FontFormat> fonts = new ArrayList<>();

    public FontFormatAdapter(Context context, int xmlId, List<FontFormat> subLevels) {
        super(context, xmlId, subLevels);
        fonts.addAll(subLevels);
    }

    private View bindView(View view, int position) {

        FontFormat font = fonts.get(position);

        FontFormatViewHolder holder;

        if (view == null) {
            holder = new FontFormatViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.language_dropdown, null, false);
            holder.titleView = (TextView) view.findViewById(R.id.textViewLanguageName);
            holder.flagView = (ImageView) view.findViewById(R.id.imageViewFlag);

            // Hidden only at inflation; a recycled row stays hidden because no bind shows it
            // again.
            holder.flagView.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            holder = (FontFormatViewHolder) view.getTag();
        }

        holder.titleView.setText(font.getTitle());

        // Applied on every bind, not just at inflation, since a recycled row may have been drawn
        // in another font.
        CommonMethods.applyTextViewFontFromPath(getContext(), holder.titleView, font.getFontType());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    private class FontFormatViewHolder {

        TextView titleView;
        ImageView flagView;
    }
}
