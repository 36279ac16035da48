/*
 * A LinearLayout that reports whether the consent checkbox inside it, with id gdprViewCheckbox, is
 * ticked. Each constructor only forwards to LinearLayout and stores the context.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bestofindianproductsv2.prestashopgenericapp.R;

public class GdprView extends LinearLayout
{

    private CheckBox gdprCheckbox;
    private Context context;

    public GdprView(Context context)
    {
        super(context);
        this.context = context;
    }

    public GdprView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public GdprView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public GdprView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public boolean isAccepted()
    {
        // Looked up on first call rather than in a constructor, so children inflated after
        // construction are found; without such a child this throws NullPointerException.
        if (gdprCheckbox == null)
            gdprCheckbox = (CheckBox)findViewById(R.id.gdprViewCheckbox);
        return  gdprCheckbox.isChecked();
    }



}
