/*
 * Process-wide wrapper around one Volley request queue that sends every NetworkModel as a
 * form-encoded POST. sendRequest adds language, currency and email parameters and tags the request
 * with a random correlation id and the device id in headers and logs. It caches successful
 * responses for known URLs, and on a failure while offline it serves a cached response instead.
 * Results reach the caller through the model's VolleyCallback, either onSuccess or onFailure.
 */
package com.jaldeza.prestashopgenericapp.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;

import java.util.HashMap;
import java.util.Map;

public class VolleyClient {

    /**
     * Static and set from the Context given to the first getInstance call; later calls do not
     * change it.
     */
    private static Context appContext;
    private static VolleyClient instance;

    private RequestQueue requestQueue;

    private VolleyClient(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized VolleyClient getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyClient(context);
        }
        return instance;
    }

    public static String normalizeUrl(String url) {
        String normalized = url;
        if (!normalized.endsWith("/"))
            normalized += "/";

        if (!normalized.startsWith("http://") && !normalized.startsWith("https://"))
            normalized = "http://" + normalized;

        return normalized;
    }

    /**
     * Created on first use from the application context of appContext.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // A retry count of -1 makes DefaultRetryPolicy give up after the first attempt, and
        // disabling Volley's cache sends every request to the network. Offline fallback comes only
        // from ResponseCache in sendRequest.
        req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public void sendRequest(final NetworkModel model) {
        String url = "";
        // Complete URLs are used as given; others are resolved against the store through
        // buildStoreUrl.
        if (model.hasCompleteURL()) {
            url = model.getURL();
        } else {
            url = CommonMethods.buildStoreUrl(appContext, model.getURL());
        }
        final String logUrl = url;
        // Generated once per request and shared by the request, response and failure log lines and
        // by the CorelationId header, so all of them can be matched.
        final String correlationId = CommonMethods.generateRandomString();
        final String deviceId = CommonMethods.getAndroidId(appContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Logging failures are reported through logCrash and never stop the callback
                    // from running.
                    if (AppPreferences.isLoggingEnabled(appContext)) {
                        String logString = "";
                        logString += model.getMessage();
                        logString += "\t" + logUrl;
                        logString += "\t" + deviceId;
                        logString += "\t" + correlationId;
                        logString += "\t" + "RESPONSE PARAM";
                        logString += "\t" + response;
                        CommonMethods.logMessage(logString, appContext);
                    }
                } catch (Exception e) {
                    CommonMethods.logCrash(appContext, e);
                }

                // Responses for known URLs are cached under the store view URL, endpoint and
                // parameters, while known endpoints overwrite the stored named response through
                // updateCachedCartResponse. Caching happens before onSuccess, so the cache is
                // current when the caller runs.
                if (CommonMethods.isKnownUrl(model.getURL())) {
                    ResponseCache.getInstance(appContext).cacheResponse(AppPreferences.getViewStoreUrl(appContext), model.getURL(), model.getParams(), response);
                } else if (CommonMethods.isKnownEndpoint(model.getURL())) {
                    ResponseCache.getInstance(appContext).updateCachedCartResponse(AppPreferences.getViewStoreUrl(appContext), response);
                }

                model.getVolleyCallback().onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (AppPreferences.isLoggingEnabled(appContext)) {
                        String logString = "";
                        logString += model.getMessage();
                        logString += "\t" + logUrl;
                        logString += "\t" + deviceId;
                        logString += "\t" + correlationId;
                        logString += "\t" + "RESPONSE FAILURE";
                        logString += "\t" + error.networkResponse.statusCode;
                        logString += "\t" + error.toString();
                        CommonMethods.logMessage(logString, appContext);
                    }
                } catch (Exception e) {
                    CommonMethods.logCrash(appContext, e);
                }

                // The cache is consulted only when the URL is a known one and the device reports
                // no connection. A hit goes to onSuccess and returns, so neither the error screen
                // nor onFailure runs. A miss falls through to normal error handling.
                if (CommonMethods.isKnownUrl(model.getURL()) && !CommonMethods.isNetworkConnected(appContext)) {
                    String cachedResponse = ResponseCache.getInstance(appContext).getCachedResponse(AppPreferences.getViewStoreUrl(appContext), model.getURL(), model.getParams());
                    if (cachedResponse != null) {
                        model.getVolleyCallback().onSuccess(cachedResponse);
                        return;
                    }
                }

                // With showNetworkError set, connection and timeout errors open the no-internet
                // screen and every other error type goes to handleException; without it no UI is
                // shown. onFailure runs in both cases.
                if (model.isShowNetworkError()) {
                    if (error instanceof NoConnectionError) {
                        CommonMethods.openNoInternet(model.getActivity());
                    } else if (error instanceof TimeoutError) {
                        CommonMethods.openNoInternet(model.getActivity());
                    } else if (error instanceof ServerError) {
                        CommonMethods.handleException(model.getActivity(), new Exception(error.fillInStackTrace()));
                    } else if (error instanceof AuthFailureError) {
                        CommonMethods.handleException(model.getActivity(), new Exception(error.fillInStackTrace()));
                    } else if (error instanceof NetworkError) {
                        CommonMethods.handleException(model.getActivity(), new Exception(error.fillInStackTrace()));
                    } else if (error instanceof ParseError) {
                        CommonMethods.handleException(model.getActivity(), new Exception(error.fillInStackTrace()));
                    } else {
                        CommonMethods.handleException(model.getActivity(), new Exception(error.fillInStackTrace()));
                    }
                }
                model.getVolleyCallback().onFailure(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the body. Defaults go in first and the model's
                // parameters are added last, so a model entry with the same key, email included,
                // replaces the default.
                Map<String, String> params = new HashMap<String, String>();
                if ((AppPreferences.getLanguageCode(appContext) != null) && !AppPreferences.getLanguageCode(appContext).isEmpty()) {
                    params.put("iso_code", AppPreferences.getLanguageCode(appContext));
                } else {
                    params.put("iso_code", AppPreferences.getDefaultLanguageCode(appContext));
                }

                if ((AppPreferences.getCurrencyId(appContext) != null) && !AppPreferences.getCurrencyId(appContext).isEmpty()) {
                    params.put("id_currency", AppPreferences.getCurrencyId(appContext));
                } else {
                    params.put("id_currency", AppPreferences.getDefaultCurrencyId(appContext));
                }

                if (!params.containsKey("email"))
                    params.put("email", CommonMethods.getUserEmail(appContext));

                if (model.getParams() != null)
                    params.putAll(model.getParams());

                try {
                    if (AppPreferences.isLoggingEnabled(appContext)) {
                        String logString = "";
                        logString += model.getMessage();
                        logString += "\t" + logUrl;
                        logString += "\t" + deviceId;
                        logString += "\t" + correlationId;
                        logString += "\t" + "REQUEST PARAM";
                        logString += "\t" + params.toString();
                        CommonMethods.logMessage(logString, appContext);
                    }
                } catch (Exception e) {
                    CommonMethods.logCrash(appContext, e);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The model's headers go in first, so the three fixed headers below replace any
                // model header with the same name.
                Map<String, String> headers = new HashMap<String, String>();

                if (model.getHeaderParams() != null)
                    headers.putAll(model.getHeaderParams());

                headers.put("CorelationId", correlationId);
                headers.put("DeviceId", deviceId);
                // Content-Type names form encoding, matching the body Volley builds from
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }
        };
        addToRequestQueue(stringRequest);
    }

    /**
     * sendRequest's listeners call exactly one of these for each request that completes.
     */
    public interface VolleyCallback {
        void onSuccess(String response);

        void onFailure(VolleyError error);
    }
}
