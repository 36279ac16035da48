/*
 * Loads one store page into a WebView, taking the title and the address from the intent extras and
 * showing a spinner while each page loads. onCreate reads the extras, styles the action bar and
 * sets up the WebView, but it never loads the page itself. onResume does the loading, and only
 * while the WebView has no URL yet and the network is up, so coming back from the offline screen
 * starts the first load. Web links stay in the view, other schemes go to whichever activity
 * handles them, and Back walks the WebView history before closing the screen.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;

/**
 * Shows one CMS page (about us, contact, terms...) of the store in a WebView. The page title and
 * its URL come from the extras AppConstants.keyWebViewPageName and keyWebViewPageLink, set by the
 * drawer, banners with a "cms" target and "cms" deep links.
 */
public class AboutUsActivity extends Activity {

    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Empty defaults keep the title and the URL that onResume trims non-null when the caller sends
     * no extra.
     */
    private String pageName = "";
    private String pageLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after the app's chosen language
        // has been applied.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_about_us);

        // The application context is kept for the network checks in onCreate and onResume.
        context = getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(AppConstants.keyWebViewPageName)) {
                pageName = extras.getString(AppConstants.keyWebViewPageName);
            }
            if (extras.containsKey(AppConstants.keyWebViewPageLink)) {
                pageLink = extras.getString(AppConstants.keyWebViewPageLink);
            }
        }

        ActionBar actionBar = getActionBar();
        CommonMethods.setupActionBarWithTitle(actionBar, this, pageName);
        CommonMethods.applyActionBarColor(context, actionBar);
        // The Up arrow shown here is handled in onOptionsItemSelected, which simply finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webViewAboutUs);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Together with setUseWideViewPort below, a page laid out for a desktop width is zoomed
        // out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available, but the on-screen zoom buttons are not drawn.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This fires for every page load in this view, including links followed inside it,
                // not only the first page.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in this WebView; tel:, mailto: and other schemes go to the apps
                // that handle them.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load the http or https page itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    CommonMethods.handleException(AboutUsActivity.this, e);
                }
                // Returning true stops the WebView from loading the URL. If no app takes the
                // scheme, startActivity throws and handleException reports it.
                return true;
            }
        });

        // Without a network the offline screen is shown first; the page loads in onResume once
        // the user comes back with the network available.
        if (!CommonMethods.isNetworkConnected(context)) {
            // The offline screen opens on top of this one. The page is still unloaded when the
            // user returns.
            CommonMethods.openNoInternet(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        // A null URL means nothing has loaded yet. Once a page is shown, later resumes do not
        // reload it, so the in-view navigation history is kept.
        if (webView.getUrl() == null && CommonMethods.isNetworkConnected(context)) {
            webView.loadUrl(pageLink.trim());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through the pages opened inside the WebView.
        if (webView.canGoBack()) {
            // This leaves the activity open, so Back returns to the page loaded before the current
            // one.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
