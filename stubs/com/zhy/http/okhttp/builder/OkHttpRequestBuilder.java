/*
 * Stand-in for the okhttputils library's request builder base (com.zhy.http.okhttp.builder):
 * collects the URL, tag and parameters of one request for the okhttp3-backed RequestCall.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = params == null ? null : new LinkedHashMap<String, String>(params);
        return (T) this;
    }

    public abstract RequestCall build();
}
