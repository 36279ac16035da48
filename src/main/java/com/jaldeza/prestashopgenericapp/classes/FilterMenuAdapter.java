/*
 * Binds each filter menu entry to a reused row showing its name and a count badge. getView
 * inflates the row layout only when no view is recycled, and caches the text views in a holder. It
 * then shows the badge with the count only when the count is above zero and hides it otherwise.
 * Last, it applies a background to the badge through CommonMethods.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.fragments.FilterFragment;

import java.util.List;

public class FilterMenuAdapter extends ArrayAdapter<FilterFragment.FilterItem> {

    private Context context;
    private List<FilterFragment.FilterItem> items;
 
    private LayoutInflater inflater;
    public static boolean showBadges = true;

    /**
     * textViewResourceId is ignored; rows always use the list_row_filter_left_menu layout.
     */
    public FilterMenuAdapter(Context context, int textViewResourceId,
                         List<FilterFragment.FilterItem> objects) {
        super(context, R.layout.list_row_filter_left_menu, objects);
        this.context = context;
        this.items = objects;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.list_row_filter_left_menu, parent,
                    false);
            viewHolder.menuNameView = (TextView) convertView.findViewById(R.id.textViewNameOfMenu);
            viewHolder.badgeView = (TextView) convertView.findViewById(R.id.textViewItemBadge);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Example: a count of 3 shows the badge with text 3, while a count of 0 or below hides it.
        if (items.get(position).getBadgeCount() > 0) {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setText(String.valueOf(items.get(position).getBadgeCount()));
        } else {
            viewHolder.badgeView.setVisibility(View.GONE);
            // The text is reset as well as hidden, so a recycled row carries no stale count into a
            // later bind.
            viewHolder.badgeView.setText("0");
        }

        viewHolder.menuNameView.setText(items.get(position).getName());

        if (viewHolder.badgeView != null) {
            // Applied on every bind, so a recycled badge gets the same background as a new one.
            CommonMethods.applyViewBackgroundResource(context, (View) viewHolder.badgeView);
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout itemLayout;
        TextView menuNameView;
        TextView badgeView;
    }

}
