/*
 * Lists the entries of a drawer menu in a RecyclerView and acts on taps. bindHolder marks the
 * entry matching the saved currency, language or store with a check image and sets its label. It
 * also sets a click handler that opens a category's products, switches language, currency or store
 * through saved preferences, or opens a deeper submenu. The activity passed in must be a
 * MainActivity, because the handler casts it to refetch language details and to close the drawer.
 * Its application must be a GlobalClass.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.CategoryProductsActivity;
import com.jaldeza.prestashopgenericapp.MainActivity;
import com.jaldeza.prestashopgenericapp.SublevelMenuCategoryActivity;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.home.Menu_Category_Item;
import com.jaldeza.prestashopgenericapp.models.home.Second_children;

import java.util.ArrayList;

public class MenuCategoryAdapter extends RecyclerView.Adapter{

    private Activity activity;
    /**
     * Application context taken from the activity, used for preferences, resources and building
     * intents; activities are always started from activity itself.
     */
    private Context context;
    private ArrayList<Menu_Category_Item> items;
    private GlobalClass globalClass;

    public MenuCategoryAdapter(ArrayList<Menu_Category_Item> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.globalClass = (GlobalClass) this.activity.getApplicationContext();
    }

    public MenuCategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_list_item, parent, false);
        return new MenuCategoryViewHolder(view);
    }

    public void bindHolder(MenuCategoryViewHolder holder, final int position) {

        // The item comes from the holder's current adapter position. The click handler below
        // instead uses the position passed in, captured when the row was bound.
        final Menu_Category_Item item = this.items.get(holder.getAdapterPosition());

        if (item != null) {

            // A null type is read as empty, as the click handler also checks type for null.
            String getGroupType = item.getType() != null ? item.getType() : "";
            final String idByPosition = item.getId();

            if (getGroupType.equalsIgnoreCase("currency")) {
                if (idByPosition.equalsIgnoreCase(AppPreferences.getCurrencyId(context))) {
                    holder.flag.setVisibility(View.VISIBLE);
                } else {
                    holder.flag.setVisibility(View.GONE);
                }
            }

            if (getGroupType.equalsIgnoreCase("lang")) {
                if (idByPosition.equalsIgnoreCase(AppPreferences.getLanguageCode(context))) {
                    holder.flag.setVisibility(View.VISIBLE);
                } else {
                    holder.flag.setVisibility(View.GONE);
                }
            }

            // Store entries compare their code with the saved store URL, since a click saves the
            // item's code as that URL.
            if(getGroupType.equalsIgnoreCase("store")) {
                if (item.getCode().equalsIgnoreCase(AppPreferences.getViewStoreUrl(context))) {
                    holder.flag.setVisibility(View.VISIBLE);
                } else {
                    holder.flag.setVisibility(View.GONE);
                }
            }

            holder.label.setText(item.getName());
            // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));

            // Whichever branch runs, including taps that change nothing, the handler ends by
            // closing MainActivity's drawer.
            holder.subItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An entry labelled with the localized "all" text opens the product list for
                    // this item's own id, whatever its type.
                    if (item.getName().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_all))) {

                        String categoryId = item.getId();

                        Intent intent = new Intent(context, CategoryProductsActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString(AppConstants.keyCategoryId, categoryId);
                        extras.putString(AppConstants.extraCategoryHeading, item.getName());
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                    } else {

                        // A language tap acts only when the id is non-empty and differs from the
                        // saved code. It saves the code, changes the app locale, and then has
                        // MainActivity refetch language details for the current store URL with the
                        // new code.
                        if (item.getType() != null && item.getType().equalsIgnoreCase("lang")) {

                            if (!item.getId().isEmpty()) {
                                if (!item.getId().equalsIgnoreCase(AppPreferences.getLanguageCode(context))) {

                                    AppPreferences.setLanguageCode(context, item.getId());

                                    CommonMethods.setAppLocale(context, item.getId());

                                    ((MainActivity) activity).fetchLanguageDetails(AppPreferences.getViewStoreUrl(context), item.getId(), true);
                                }
                            }
                        } else if (item.getType() != null && item.getType().equalsIgnoreCase("currency")) {
                            if (!item.getId().isEmpty()) {
                                if (!item.getId().equalsIgnoreCase(AppPreferences.getCurrencyId(context))) {

                                    // Both the id and the code are saved before the restart, so
                                    // the restarted activity reads the new currency.
                                    AppPreferences.setCurrencyId(context, item.getId());
                                    AppPreferences.setCurrencyCode(context, item.getCode());

                                    CommonMethods.restartActivity(activity);
                                }
                            }
                        } else if (item.getType() != null && item.getType().equalsIgnoreCase("store")) {
                            if (!item.getId().isEmpty()) {
                                if (!item.getCode().equalsIgnoreCase(AppPreferences.getViewStoreUrl(context))) {

                                    // Social sign-out and session clearing run while the old store
                                    // URL is still saved. Only then is the entry's code stored as
                                    // the new URL and the activity restarted.
                                    CommonMethods.logoutSocialAccounts(activity, globalClass);

                                    CommonMethods.clearUserSession(activity, globalClass, true);

                                    AppPreferences.setViewStoreUrl(context, item.getCode());

                                     CommonMethods.restartActivity(activity);
                                }
                            }
                        } else {

                            // Any other type reads the item's second-level children at the bound
                            // position minus one; for example, the row bound at position 3 reads
                            // index 2. A child with third-level children opens the submenu
                            // activity with that child as the "mainSubLevel" extra.
                            Second_children secondChild = item.getSecond_children()[position - 1];

                            if (secondChild.getThird_children().length != 0) {
                                Intent subMenuIntent = new Intent(context, SublevelMenuCategoryActivity.class);
                                subMenuIntent.putExtra("mainSubLevel", secondChild);
                                activity.startActivity(subMenuIntent);
                            } else {

                                // This intent carries the item's own id and name, not the
                                // second-level child's.
                                Intent intent = new Intent(context, CategoryProductsActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString(AppConstants.keyCategoryId, item.getId());
                                extras.putString(AppConstants.extraCategoryHeading, item.getName());
                                intent.putExtras(extras);
                                activity.startActivity(intent);


                            }
                        }
                    }
                    ((MainActivity) activity).drawerFragment.closeDrawer();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts the list held by reference from the constructor.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class MenuCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView flag;
        LinearLayout subItemLayout;
        public MenuCategoryViewHolder(View itemView) {
            super(itemView);

            this.label = (TextView) itemView.findViewById(R.id.lblListItem);
            this.flag = (ImageView) itemView.findViewById(R.id.imageViewLanguageSelector);
            this.subItemLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutSubItem);
        }
    }
}
