/*
 * Backs an expandable drawer menu. Each group is a menu item, and its children are looked up in
 * childrenMap under the group's name. getGroupView draws the header with separator lines, an icon
 * chosen by the item's type and an expand chevron, and shows logout in place of login while signed
 * in. getChildView draws each child's name and shows a check image when the child matches the
 * saved currency or language. Ids are plain positions. Every group name needs an entry in
 * childrenMap, since getChildrenCount reads it for each header.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.home.Menu_Category_Item;

import java.util.HashMap;
import java.util.List;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Menu_Category_Item> menuItems;

    private GlobalClass globalClass;

    /**
     * Keyed by group name, so two groups with the same name share one child list.
     */
    private HashMap<String, List<Menu_Category_Item>> childrenMap;


    public MenuExpandableAdapter(Context context, List<Menu_Category_Item> menuItems, HashMap<String, List<Menu_Category_Item>> childrenList) {
        this.context = context;
        this.menuItems = menuItems;
        this.childrenMap = childrenList;

        // The application context must be a GlobalClass; its logged-in state decides header lines
        // and the login label.
        globalClass = (GlobalClass) context.getApplicationContext();
    }


    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the child's name as a String, which getChildView casts back; the child item
        // itself is not returned.
        return this.childrenMap.get(this.menuItems.get(groupPosition).getName())
                .get(childPosititon).getName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // The group's type decides which saved preference the child is checked against; other
        // types keep the indicator hidden.
        final String getGroupType = this.menuItems.get(groupPosition).getType();

        final String idByPosition = this.childrenMap.get(this.menuItems.get(groupPosition).getName())
                .get(childPosition).getId();


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        ImageView langSelectedIndicator = (ImageView) convertView.findViewById(R.id.imageViewLanguageSelector);
        // Hidden first so a recycled row never keeps an earlier child's check. Only currency and
        // lang groups can show it again.
        langSelectedIndicator.setVisibility(View.GONE);


        // The group type must not be null here, since equalsIgnoreCase is called on it.
        if (getGroupType.equalsIgnoreCase("currency")) {

            if (idByPosition.equalsIgnoreCase(AppPreferences.getCurrencyId(context))) {
                langSelectedIndicator.setVisibility(View.VISIBLE);
            } else {
                langSelectedIndicator.setVisibility(View.GONE);
            }
        }

        if (getGroupType.equalsIgnoreCase("lang")) {

            if (idByPosition.equalsIgnoreCase(AppPreferences.getLanguageCode(context))) {
                langSelectedIndicator.setVisibility(View.VISIBLE);
            } else {
                langSelectedIndicator.setVisibility(View.GONE);
            }
        }


        txtListChild.setText(childText);
        // The dimension is already in pixels, hence COMPLEX_UNIT_PX.
        txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));

        CommonMethods.styleTextViewAlt(context, txtListChild);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws when the group's name has no entry in childrenMap, because get then returns null.
        return this.childrenMap.get(this.menuItems.get(groupPosition).getName())
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.menuItems.get(groupPosition).getName();
    }

    @Override
    public int getGroupCount() {
        return this.menuItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_group,
                    null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);

        View below_horizontal_line = (View) convertView.findViewById(R.id.viewBelowHorizontalLine);
        View above_horizontal_line = (View) convertView.findViewById(R.id.viewAboveHorizontalLine);

        ImageView menuItemIcon = (ImageView) convertView.findViewById(R.id.imageViewMenuItemIcon);

        LinearLayout optionLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutGroup);


        final String contact = CommonMethods.getLocalizedString(context, R.string.app_text_contact);
        // The above-line is set for every header: only contact shows it. Below, each branch also
        // sets the below-line for every header, so a recycled header never keeps another header's
        // lines.
        if (headerTitle.toString().trim().equalsIgnoreCase(contact)) {
            above_horizontal_line.setVisibility(View.VISIBLE);
        } else {
            above_horizontal_line.setVisibility(View.GONE);
        }

        if (globalClass.isLoggedIn()) {

            final String accountText = CommonMethods.getLocalizedString(context, R.string.app_text_account);
            // While logged in, the line below goes under the account header; while logged out, it
            // goes under the home header instead.
            if (headerTitle.toString().trim().equalsIgnoreCase(accountText)) {
                below_horizontal_line.setVisibility(View.VISIBLE);
            } else {
                below_horizontal_line.setVisibility(View.GONE);
            }

            final String loginText = CommonMethods.getLocalizedString(context, R.string.app_text_login);
            // The login entry is relabelled as logout while logged in; the label set at the
            // end of this method uses the relabelled title.
            if (headerTitle.toString().trim().equalsIgnoreCase(loginText)) {
                headerTitle = CommonMethods.getLocalizedString(context, R.string.app_text_logout);
            }
        } else {

            final String home = CommonMethods.getLocalizedString(context, R.string.app_text_home);
            if (headerTitle.toString().trim().equalsIgnoreCase(home)) {
                below_horizontal_line.setVisibility(View.VISIBLE);
            } else {
                below_horizontal_line.setVisibility(View.GONE);
            }
        }


        String categoryType;
        try {
            // Types are compared trimmed and ignoring case, except "category", which is not
            // trimmed. A type of " lang " gets the language icon, and login and logout share the
            // exit icon. A type matching none of these leaves whatever image the row already had.
            categoryType = this.menuItems.get(groupPosition).getType();

            // A group with no type but named "logout" still gets the logout icon; any other null
            // type throws on the next check and is caught, leaving no icon.
            if (categoryType == null && this.menuItems.get(groupPosition).getName().equalsIgnoreCase("logout")) {
                categoryType = "logout";
            }

            if (categoryType.equalsIgnoreCase("category")) {
                menuItemIcon.setImageResource(R.drawable.ic_stars_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("currency")) {
                menuItemIcon.setImageResource(R.drawable.ic_currency_on_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("lang")) {
                menuItemIcon.setImageResource(R.drawable.ic_language_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("contactus")) {
                menuItemIcon.setImageResource(R.drawable.ic_contacts_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("myaccount")) {
                menuItemIcon.setImageResource(R.drawable.ic_account_circle_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("cms")) {
                menuItemIcon.setImageResource(R.drawable.ic_info_outline_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("home")) {
                menuItemIcon.setImageResource(R.drawable.ic_home_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("sharelog")) {
                menuItemIcon.setImageResource(R.drawable.ic_share_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("logout")) {
                menuItemIcon.setImageResource(R.drawable.ic_exit_to_app_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("login")) {
                menuItemIcon.setImageResource(R.drawable.ic_exit_to_app_grey_700_24dp);
            }

            if (categoryType.trim().equalsIgnoreCase("sellers")) {
                menuItemIcon.setImageResource(R.drawable.ic_sellers);
            }

        } catch (NullPointerException ne) {
            // Reached, for example, when the type is null and the group is not named logout. The
            // icon is cleared rather than left over from a recycled row.
            Log.e(this.getClass().getSimpleName(), ne.getLocalizedMessage());
            menuItemIcon.setImageDrawable(null);
        }


        lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._11sdp));

        // Headers other than the localized category and languages titles get a white background.
        // The title compared may already have been relabelled to logout.
        if (!headerTitle.toString().trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_category)) &&
                (!headerTitle.toString().trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_languages)))) {
            optionLayout.setBackgroundResource(R.color.white);
        }

        ImageView indicator = (ImageView) convertView.findViewById(R.id.imageViewIndicator);

        // Groups with no children show no chevron. Others point up when expanded and down when
        // collapsed.
        if (getChildrenCount(groupPosition) <= 0) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            if (isExpanded) {
                indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_up_grey600_24dp));
            } else {
                indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_down_grey600_24dp));
            }
        }


        // Only the "&amp;" entity is decoded; for example, "Bags &amp; Shoes" shows as "Bags &
        // Shoes".
        lblListHeader.setText(headerTitle.toString().replace("&amp;", "&"));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay with an item when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
