/*
 * Stand-in for the okhttputils library's OkHttpUtils (com.zhy.http.okhttp), which is not served
 * here. A small working HTTP client that hands every request on to okhttp3: GET with params, POST
 * form and multipart files, tags and cancel by tag, timeouts, a certificate set to trust, and
 * callbacks delivered on the main thread.
 *
 * When the JVM system property "stub.server" is set (e.g. http://127.0.0.1:8089), every request,
 * and every redirect it follows, goes to that base URL keeping its own path and query.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    /** JVM system property naming the base URL every request is sent to. */
    public static final String STUB_SERVER_PROPERTY = "stub.server";

    private static final int MAX_REDIRECTS = 20;

    private static volatile OkHttpUtils mInstance;

    private volatile OkHttpClient mOkHttpClient;
    private Handler mDelivery;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .addInterceptor(new ServerInterceptor())
                .build();
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** The client every RequestCall runs on. */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /** Main-thread handler the callbacks are delivered through. */
    public synchronized Handler getDelivery() {
        if (mDelivery == null) {
            mDelivery = new Handler(Looper.getMainLooper());
        }
        return mDelivery;
    }

    /**
     * HTTPS connections trust exactly the certificates read from the given streams (PEM or DER,
     * one or more per stream). The streams are closed.
     */
    public void setCertificates(InputStream... certificates) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int index = 0;
            for (InputStream in : certificates) {
                if (in == null) {
                    continue;
                }
                try {
                    for (Certificate certificate : factory.generateCertificates(in)) {
                        keyStore.setCertificateEntry("certificate" + (index++), certificate);
                    }
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("no X509TrustManager");
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            mOkHttpClient = mOkHttpClient.newBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .build();
        } catch (Exception e) {
            throw new IllegalStateException("setCertificates failed", e);
        }
    }

    public void setConnectTimeout(long timeout, TimeUnit units) {
        mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, units).build();
    }

    public void setReadTimeout(long timeout, TimeUnit units) {
        mOkHttpClient = mOkHttpClient.newBuilder().readTimeout(timeout, units).build();
    }

    public void setWriteTimeout(long timeout, TimeUnit units) {
        mOkHttpClient = mOkHttpClient.newBuilder().writeTimeout(timeout, units).build();
    }

    /** Cancels every queued or running call whose request carries this tag. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * The URL a request really goes to: unchanged, or on the "stub.server" base URL with its own
     * path and query.
     */
    static HttpUrl target(HttpUrl url) {
        String base = System.getProperty(STUB_SERVER_PROPERTY);
        if (base == null || base.trim().length() == 0) {
            return url;
        }
        HttpUrl server = HttpUrl.parse(base.trim());
        if (server == null) {
            return url;
        }
        String basePath = server.encodedPath();
        if (basePath.endsWith("/")) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        boolean sameServer = server.scheme().equals(url.scheme()) && server.host().equals(url.host())
                && server.port() == url.port();
        if (sameServer && url.encodedPath().startsWith(basePath + "/")) {
            return url;
        }
        return url.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .encodedPath(basePath + url.encodedPath())
                .build();
    }

    /**
     * Sends each request (and each redirect it follows) to target(url). Redirects are followed
     * here rather than by okhttp so that they pass through the same rewriting.
     */
    private static class ServerInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = rewrite(chain.request());
            Response response = chain.proceed(request);
            for (int i = 0; i < MAX_REDIRECTS && response.isRedirect(); i++) {
                String location = response.header("Location");
                HttpUrl next = location == null ? null : request.url().resolve(location);
                if (next == null) {
                    break;
                }
                Request.Builder builder = request.newBuilder().url(next);
                int code = response.code();
                String method = request.method();
                boolean keepsBody = code == 307 || code == 308;
                if (!keepsBody && !"GET".equals(method) && !"HEAD".equals(method)) {
                    builder.method("GET", null)
                            .removeHeader("Content-Type")
                            .removeHeader("Content-Length")
                            .removeHeader("Transfer-Encoding");
                }
                response.close();
                request = rewrite(builder.build());
                response = chain.proceed(request);
            }
            return response;
        }

        private static Request rewrite(Request request) {
            HttpUrl url = target(request.url());
            if (url == request.url()) {
                return request;
            }
            return request.newBuilder().url(url).build();
        }
    }
}
