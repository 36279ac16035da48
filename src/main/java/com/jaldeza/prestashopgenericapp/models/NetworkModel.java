/*
 * Carries what one network call needs: the target route or full URL, the header and body maps, the
 * calling activity and context, and the callback for the reply. Callers chain the setters and then
 * pass the model to VolleyClient.sendRequest. Each setter only stores its value and returns this,
 * so the order of the calls does not matter. By default the URL is relative and network errors are
 * shown.
 */
package com.jaldeza.prestashopgenericapp.models;

import android.app.Activity;
import android.content.Context;

import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for VolleyClient.sendRequest, built fluently: every setter returns this model. The
 * URL is a route appended to the store URL unless setCompleteURL(true) marks it as a full URL.
 * Network errors are shown (no-internet screen or error handling on the activity) unless
 * setShowNetworkError(false) is called.
 */
public class NetworkModel {

    /**
     * Set by the constructor and replaceable through setContext. WishlistItemFragment passes the
     * application context to both.
     */
    private Context context;
    private Activity activity;
    private String URL;
    private boolean completeURL = false;
    private String message;
    /**
     * May stay null; WishlistItemFragment passes null explicitly.
     */
    private Map<String, String> headerParams;
    /**
     * Body fields of the request, for example "cart_products" and "session_data" for add-to-cart.
     */
    private HashMap<String, String> params;
    private boolean showNetworkError = true;
    /**
     * Receives onSuccess with the raw reply string, or onFailure with the VolleyError.
     */
    private VolleyClient.VolleyCallback volleyCallback;

    public NetworkModel(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public NetworkModel setContext(Context context) {
        this.context = context;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public NetworkModel setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public String getURL() {
        return URL;
    }

    public NetworkModel setURL(String URL) {
        this.URL = URL;
        return this;
    }

    public boolean hasCompleteURL() {
        return completeURL;
    }

    public NetworkModel setCompleteURL(boolean completeURL) {
        this.completeURL = completeURL;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public NetworkModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public NetworkModel setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public NetworkModel setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public boolean isShowNetworkError() {
        return showNetworkError;
    }

    public NetworkModel setShowNetworkError(boolean showNetworkError) {
        this.showNetworkError = showNetworkError;
        return this;
    }

    public VolleyClient.VolleyCallback getVolleyCallback() {
        return volleyCallback;
    }

    public NetworkModel setVolleyCallback(VolleyClient.VolleyCallback volleyCallback) {
        this.volleyCallback = volleyCallback;
        return this;
    }
}
