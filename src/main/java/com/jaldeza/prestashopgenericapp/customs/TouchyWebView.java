/*
 * A WebView that, on every touch event, asks its parents not to intercept touches, so an enclosing
 * scrolling container lets the web content scroll.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchyWebView extends WebView
{
    public TouchyWebView(Context context)
    {
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Disable parent touch intercept so webview can scroll
        requestDisallowInterceptTouchEvent(true);
        // The event still gets WebView's own handling, and its result is returned.
        return super.onTouchEvent(ev);
    }
}
