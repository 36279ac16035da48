/*
 * Stores and looks up raw API responses through ApiResponseStore, keyed by store view URL,
 * endpoint and a joined parameter string. The key always includes language and currency, and
 * blanks session_data and email. cacheResponse inserts or updates depending on whether a lookup
 * for the same key finds anything.
 */
package com.jaldeza.prestashopgenericapp.network;

import android.content.Context;

import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CachedRequest;
import com.jaldeza.prestashopgenericapp.database.ApiResponseStore;

import java.util.HashMap;
import java.util.Map;

public class ResponseCache {

    private static ResponseCache instance;

    private final String paramSeparator = "&,&";
    private Context context;

    private ResponseCache(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is kept for the process's lifetime; later calls ignore their
     * argument.
     */
    public static ResponseCache getInstance(Context context) {
        if (instance == null) {
            instance = new ResponseCache(context);
        }
        return instance;
    }

    /**
     * Language and currency fall back to the default values when the stored ones are null or
     * empty. The caller's entries are added after them, so they can override both.
     */
    private Map<String, String> buildParams(HashMap<String, String> model) {
        Map<String, String> params = new HashMap<String, String>();
        if ((AppPreferences.getLanguageCode(context) != null) && !AppPreferences.getLanguageCode(context).isEmpty()) {
            params.put("iso_code", AppPreferences.getLanguageCode(context));
        } else {
            params.put("iso_code", AppPreferences.getDefaultLanguageCode(context));
        }

        if ((AppPreferences.getCurrencyId(context) != null) && !AppPreferences.getCurrencyId(context).isEmpty()) {
            params.put("id_currency", AppPreferences.getCurrencyId(context));
        } else {
            params.put("id_currency", AppPreferences.getDefaultCurrencyId(context));
        }

        if (model != null)
            params.putAll(model);

        // Written after the caller's entries, so any session_data or email the request carried is
        // blanked and does not change the cache key.
        params.put("session_data", "");
        params.put("email", "");

        return params;
    }

    /**
     * Joins entries as key=value with the "&,&" separator in the map's iteration order; entries
     * a=1 and b=2 give a=1&,&b=2 or b=2&,&a=1. An empty map gives an empty string.
     */
    private String joinParams(Map<String, String> model) {
        String returnString = "";

        int iterator = 0;
        for (Map.Entry<String, String> item : model.entrySet()) {
            if (iterator != 0) {
                returnString += paramSeparator;
            }
            returnString += item.getKey() + "=" + item.getValue();
            iterator++;
        }
        return returnString;
    }

    public String getCachedResponse(String view, String endpoint, HashMap<String, String> params) {
        return ApiResponseStore.create(context).getResponse(view, endpoint, joinParams(buildParams(params)));
    }

    /**
     * Sets only the view URL and response on the request; endpoint and params stay null.
     */
    public void updateCachedCartResponse(String view, String response) {
        CachedRequest cachedRequest = new CachedRequest();
        cachedRequest.setUrl(view);
        cachedRequest.setResponse(response);
        ApiResponseStore.create(context).updateNamedResponse(cachedRequest);
    }

    public void cacheResponse(String view, String endpoint, HashMap<String, String> params, String response) {
        String joinedParams = joinParams(buildParams(params));
        CachedRequest cachedRequest = new CachedRequest();
        cachedRequest.setUrl(view);
        cachedRequest.setEndpoint(endpoint);
        cachedRequest.setParams(joinedParams);
        cachedRequest.setResponse(response);

        // Looks up the same key first, so an existing row is updated rather than inserted twice.
        if (getCachedResponse(view, endpoint, params) == null) {
            ApiResponseStore.create(context).insertResponse(cachedRequest);
        } else {
            ApiResponseStore.create(context).updateResponse(cachedRequest);
        }
    }
}
