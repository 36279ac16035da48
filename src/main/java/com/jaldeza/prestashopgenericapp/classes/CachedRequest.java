/*
 * Mutable holder for one cached API call: store view URL, endpoint, joined parameter string and
 * raw response text. ResponseCache fills it and passes it to ApiResponseStore.
 */
package com.jaldeza.prestashopgenericapp.classes;

public class CachedRequest {
    private String url;
    private String endpoint;
    private String params;
    private String response;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
