/*
 * Fills a spinner with language choices, each row showing a flag image and the language name in
 * the app's saved font. getView and getDropDownView both go through bindView. bindView inflates
 * the row only when no view is recycled, keeps its child views in a holder stored as the tag, and
 * on every bind looks up the flag drawable by name through resolveFlagId.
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
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.language.LanguageFlags;

import java.util.ArrayList;

public class LanguageFlagsAdapter extends ArrayAdapter<LanguageFlags> {

    LayoutInflater inflater;
    /**
     * Copied from the constructor argument. bindView reads only this copy, so later changes made
     * through the ArrayAdapter's own list do not appear here.
     */
    ArrayList<LanguageFlags> flags = new ArrayList<>();

    public LanguageFlagsAdapter(Context context, int xmlId, ArrayList<LanguageFlags> subLevels) {
        super(context, xmlId, subLevels);
        this.flags.addAll(subLevels);
    }

    /**
     * Turns a drawable name into its resource id in this app's package. It never returns 0,
     * because an unknown name and an exception both fall back to the bg drawable.
     */
    private int resolveFlagId(Context context, String flagName) {

        int resID;

        try {
            // getIdentifier returns 0 for an unknown name instead of throwing, so a missing flag
            // falls back to the default drawable as well as thrown errors.
            resID = context.getResources().getIdentifier(flagName, "drawable", context.getPackageName());
            if (resID == 0) {
                resID = R.drawable.bg;
            }
        } catch (Exception e) {
            resID = R.drawable.bg;
        }

        return resID;
    }

    private View bindView(View view, int position) {

        LanguageFlags flag = this.flags.get(position);

        LanguageFlagsViewHolder holder;

        if (view == null) {

            holder = new LanguageFlagsViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.language_dropdown, null, false);

            holder.nameView = (TextView) view.findViewById(R.id.textViewLanguageName);
            holder.flagView = (ImageView) view.findViewById(R.id.imageViewFlag);

            // The font comes from the saved preference and is the same for every row, so it is
            // applied once at inflation and recycled rows keep it.
            CommonMethods.applyTextViewFontFromPath(getContext(), holder.nameView, AppPreferences.getFontType(getContext()));

            view.setTag(holder);

        } else {

            holder = (LanguageFlagsViewHolder) view.getTag();
        }

        // Set on every bind, because a recycled row still holds the previous row's flag.
        holder.flagView.setImageResource(resolveFlagId(getContext(), flag.getFlagSrc()));
        holder.nameView.setText(flag.getLanguageName());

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

    private class LanguageFlagsViewHolder {

        TextView nameView;
        ImageView flagView;
    }
}
