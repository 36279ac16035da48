/*
 * A LinearLayout for one category entry that stores the category's id, name and image URL and
 * shows the name and icon in its child views. Child views are looked up by id in the constructors
 * and again on use whenever the earlier lookup found nothing, so children added after construction
 * are still reached. The child layout with id linearLayoutRecursiveItems and the divider view are
 * exposed for callers to fill or toggle.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;

public class RecursiveCategoryItemView extends LinearLayout
{

    private ImageView iconView;
    private TextView nameView;

    private String categoryId;
    private String categoryName;
    private String categoryImageUrl;

    private LinearLayout recursiveItemsLayout;
    private View dividerView;

    public RecursiveCategoryItemView(Context context)
    {
        super(context);
        iconView = (ImageView)findViewById(R.id.imageViewIcon);
        nameView = (TextView) findViewById(R.id.textViewName);
        recursiveItemsLayout = (LinearLayout) findViewById(R.id.linearLayoutRecursiveItems);
        dividerView = findViewById(R.id.viewDivider);
    }

    public RecursiveCategoryItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iconView = (ImageView)findViewById(R.id.imageViewIcon);
        nameView = (TextView) findViewById(R.id.textViewName);
        recursiveItemsLayout = (LinearLayout) findViewById(R.id.linearLayoutRecursiveItems);
        dividerView = findViewById(R.id.viewDivider);
    }

    public void setCategoryName(Context context, String categoryName)
    {
        // The name is stored even when no name view exists yet; when shown, it is always drawn in
        // black.
        this.categoryName = categoryName;
        if (nameView == null)
            nameView = (TextView) findViewById(R.id.textViewName);
        if (nameView != null)
        {
            nameView.setText(categoryName);
            nameView.setTextColor(Color.BLACK);

        }
    }

    public void loadCategoryImage(Context context, String imageUrl)
    {
        this.categoryImageUrl = imageUrl;
        if (iconView == null)
            iconView = (ImageView)findViewById(R.id.imageViewIcon);
        // A null or blank URL leaves the icon untouched, keeping whatever visibility it had,
        // though the URL is stored either way.
        if (iconView != null && imageUrl != null && !imageUrl.trim().isEmpty())
        {
            Picasso.with(context.getApplicationContext()).load(imageUrl).into(iconView);
            iconView.setVisibility(VISIBLE);
        }

    }

    public String getCategoryId()
    {
        return categoryId;
    }

    public String getCategoryImageUrl()
    {
        return categoryImageUrl;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public LinearLayout getLinearLayoutRecursiveItems()
    {
        if (recursiveItemsLayout == null)
            recursiveItemsLayout = (LinearLayout) findViewById(R.id.linearLayoutRecursiveItems);
        return recursiveItemsLayout;
    }

    public View getViewDivider()
    {
        if (dividerView == null)
            dividerView = findViewById(R.id.viewDivider);
        return dividerView;
    }

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }


}
