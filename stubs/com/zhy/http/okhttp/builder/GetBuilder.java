/*
 * Stand-in for the okhttputils library's GetBuilder (com.zhy.http.okhttp.builder): a GET
 * request whose params are appended to the URL's query.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        HttpUrl httpUrl = HttpUrl.get(url);
        if (params != null && !params.isEmpty()) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = builder.build();
        }
        Request.Builder request = new Request.Builder().url(httpUrl).get();
        if (tag != null) {
            request.tag(tag);
        }
        return new RequestCall(request.build(), false);
    }
}
