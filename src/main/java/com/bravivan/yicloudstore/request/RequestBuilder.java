package com.bravivan.yicloudstore.request;

import java.util.HashMap;

/**
 * Describes one request for RequestUtil: method, url, parameters (query string for GET, form body
 * for POST), headers and the two cookie flags read by BaseActivity.request.
 */
public class RequestBuilder {

    private final String method;
    private String url;
    private final HashMap<String, String> parameters = new HashMap<>();
    private final HashMap<String, String> headers = new HashMap<>();
    private String saveCookie;
    private String useCookie;

    private RequestBuilder(String method) {
        this.method = method;
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A null value is sent as an empty string (OkHttp's form body rejects null).
     */
    public RequestBuilder addParameter(String name, String value) {
        parameters.put(name, value == null ? "" : value);
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        headers.put(name, value == null ? "" : value);
        return this;
    }

    /**
     * When non-empty, the Set-Cookie header of the answer is kept as the saved cookies.
     */
    public RequestBuilder saveCookie(String saveCookie) {
        this.saveCookie = saveCookie;
        return this;
    }

    public String saveCookie() {
        return saveCookie;
    }

    /**
     * When non-empty, the saved cookies are sent with the request.
     */
    public RequestBuilder useCookie(String useCookie) {
        this.useCookie = useCookie;
        return this;
    }

    public String useCookie() {
        return useCookie;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "RequestBuilder{" +
                "method='" + method + '\'' +
                ", url='" + url + '\'' +
                ", parameters=" + parameters +
                ", headers=" + headers +
                '}';
    }
}
