/*
 * Binds the drawer rows from a list of Menu_Category_Item; RecyclerView calls onCreateViewHolder
 * and onBindViewHolder, which only pass on to createHolder and bindHolder. Each bind sets the
 * dividers, icon, label and child list of a row from its item, the login state and the shared
 * expandedPositions list. A click on a group row adds or removes its index there and rebinds just
 * that row. A click on a leaf row goes to the listener given through setMenuClickListener.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.callbacks.MenuClickListener;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.home.Menu_Category_Item;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer. A row with child rows (categories with subcategories, languages,
 * currencies, stores) expands in place into a MenuCategoryAdapter list, which handles the child
 * clicks; any other row reports its position to the MenuClickListener.
 */
public class NavigationAdapter extends RecyclerView.Adapter {

    /**
     * Read by index on every bind and for the count; the caller's list is held as passed, with no
     * copy.
     */
    private ArrayList<Menu_Category_Item> items;
    /**
     * The hosting activity is handed to each MenuCategoryAdapter, while context holds its
     * application context for strings, dimensions and layout managers.
     */
    private FragmentActivity activity;
    private Context context;
    /**
     * Login state is read on every bind to place the lower divider; the cast in the constructor
     * needs the application object to be a GlobalClass.
     */
    private GlobalClass globalClass;
    /**
     * Null until setMenuClickListener is called, and while it is null a click on a leaf row does
     * nothing.
     */
    private MenuClickListener menuClickListener;
    /**
     * Positions of the rows whose child list is open. A rebind keeps the state of its row.
     */
    private ArrayList<Integer> expandedPositions = new ArrayList<>();

    public NavigationAdapter(ArrayList<Menu_Category_Item> items, FragmentActivity activity) {
        this.items = items;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.globalClass = (GlobalClass) activity.getApplicationContext();
    }

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public NavigationViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_list_group, parent, false);
        return new NavigationViewHolder(view);
    }

    public void bindHolder(final NavigationViewHolder holder, final int position) {
        final Menu_Category_Item item = items.get(position);
        String title = item.getName();

        // Same dividers as the expandable drawer list: one above the contact entry, one below the
        // account entry when logged in, below home otherwise.
        if (title.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_contact))) {
            holder.aboveLine.setVisibility(View.VISIBLE);
        } else {
            holder.aboveLine.setVisibility(View.GONE);
        }
        // Titles are trimmed and compared ignoring case. When logged in, the row whose title
        // matches the localized account text gets the line below it and the home row does not;
        // when logged out it is the other way round.
        String dividerTitle;
        if (globalClass.isLoggedIn()) {
            dividerTitle = CommonMethods.getLocalizedString(context, R.string.app_text_account);
        } else {
            dividerTitle = CommonMethods.getLocalizedString(context, R.string.app_text_home);
        }
        if (title.trim().equalsIgnoreCase(dividerTitle)) {
            holder.belowLine.setVisibility(View.VISIBLE);
        } else {
            holder.belowLine.setVisibility(View.GONE);
        }

        holder.icon.setImageResource(getIconForType(item.getType()));
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX and is not
        // scaled a second time.
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._11sdp));
        // Titles may carry an HTML-escaped ampersand, which is unescaped for display.
        holder.label.setText(title.replace("&amp;", "&"));

        // A null or empty child list makes the row a leaf, and expanded can only be true for a
        // group row, so an index left in expandedPositions for a leaf row has no effect.
        final ArrayList<Menu_Category_Item> children = item.getmSecondLevelCategory();
        final boolean hasChildren = children != null && children.size() > 0;
        final boolean expanded = hasChildren && expandedPositions.contains(position);
        if (hasChildren) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setImageResource(expanded ? R.drawable.ic_chevron_up_grey600_24dp : R.drawable.ic_chevron_down_grey600_24dp);
            if (expanded) {
                // An open row gets a new layout manager and a new MenuCategoryAdapter over the
                // current children on every bind; nested scrolling is off so the child list does
                // not scroll on its own inside the drawer list.
                holder.subMenu.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                holder.subMenu.setNestedScrollingEnabled(false);
                holder.subMenu.setAdapter(new MenuCategoryAdapter(children, activity));
                holder.subMenu.setVisibility(View.VISIBLE);
            } else {
                // Removing the adapter from closed and leaf rows drops child views that a recycled
                // holder may still hold from an open row.
                holder.subMenu.setAdapter(null);
                holder.subMenu.setVisibility(View.GONE);
            }
        } else {
            holder.indicator.setVisibility(View.GONE);
            holder.subMenu.setAdapter(null);
            holder.subMenu.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind. hasChildren is taken from this bind, but the
        // position is read again at click time because the position passed to bindHolder can be
        // out of date by then.
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = holder.getAdapterPosition();
                if (hasChildren) {
                    // A group row only opens or closes its child list.
                    if (expandedPositions.contains(clickedPosition)) {
                        // Integer.valueOf makes remove drop the value, not the element at that
                        // index: with expandedPositions [4], remove(4) by index would throw, while
                        // remove(Integer 4) empties the list.
                        expandedPositions.remove(Integer.valueOf(clickedPosition));
                    } else {
                        expandedPositions.add(clickedPosition);
                    }
                    // Only the clicked row is rebound; it reads expandedPositions again and swaps
                    // the chevron and the child list.
                    notifyItemChanged(clickedPosition);
                } else if (menuClickListener != null) {
                    menuClickListener.onMenuItemSelected(clickedPosition);
                }
            }
        });
    }

    /**
     * The drawer icon of a row type; unknown types get the category star.
     */
    private int getIconForType(String type) {
        // Types are trimmed and compared ignoring case, so " Lang " gets the language icon. Login
        // and logout share one icon, and null or unknown types get the star.
        if (type == null) {
            return R.drawable.ic_stars_grey_700_24dp;
        }
        type = type.trim();
        if (type.equalsIgnoreCase("currency")) {
            return R.drawable.ic_currency_on_grey_700_24dp;
        } else if (type.equalsIgnoreCase("lang")) {
            return R.drawable.ic_language_grey_700_24dp;
        } else if (type.equalsIgnoreCase("contactus")) {
            return R.drawable.ic_contacts_grey_700_24dp;
        } else if (type.equalsIgnoreCase("myaccount")) {
            return R.drawable.ic_account_circle_grey_700_24dp;
        } else if (type.equalsIgnoreCase("cms")) {
            return R.drawable.ic_info_outline_grey_700_24dp;
        } else if (type.equalsIgnoreCase("home")) {
            return R.drawable.ic_home_grey_700_24dp;
        } else if (type.equalsIgnoreCase("sharelog")) {
            return R.drawable.ic_share_grey_700_24dp;
        } else if (type.equalsIgnoreCase("logout") || type.equalsIgnoreCase("login")) {
            return R.drawable.ic_exit_to_app_grey_700_24dp;
        } else if (type.equalsIgnoreCase("sellers")) {
            return R.drawable.ic_sellers;
        }
        return R.drawable.ic_stars_grey_700_24dp;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates NavigationViewHolder.
        bindHolder((NavigationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class NavigationViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;
        ImageView indicator;
        View aboveLine;
        View belowLine;
        LinearLayout groupLayout;
        RecyclerView subMenu;

        /**
         * Each view is looked up once per holder and then reused on every bind.
         */
        public NavigationViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.lblListHeader);
            this.icon = (ImageView) itemView.findViewById(R.id.imageViewMenuItemIcon);
            this.indicator = (ImageView) itemView.findViewById(R.id.imageViewIndicator);
            this.aboveLine = itemView.findViewById(R.id.viewAboveHorizontalLine);
            this.belowLine = itemView.findViewById(R.id.viewBelowHorizontalLine);
            this.groupLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutGroup);
            this.subMenu = (RecyclerView) itemView.findViewById(R.id.recyclerViewSubMenu);
        }
    }
}
