/*
 * Configures the shared OkHttpUtils client and sends GET or multipart POST requests whose JSON
 * replies go to a RequestInterface. init must run first to install the PEM text and the 60-second
 * timeouts. Both public request methods add a lang parameter, log the URL and tag the call with
 * the Context. They then hand off to the private post(Context, RequestCall, RequestInterface),
 * which parses the body and maps failures to localized messages. The tags let cancel drop every
 * request started for one Context, while cancelAll drops every queued and running call.
 */
package com.norvetra.http;

import android.content.Context;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IhimeeClient {

    private static String TAG = "IhimeeClient";

    /**
     * In milliseconds: 60 * 1000 = 60000, applied to connect, read and write.
     */
    private static int TIME_OUT = 60 * 1000;

    /**
     * PEM text that init passes to setCertificates.
     */
    private static String CER_12306 = "-----BEGIN CERTIFICATE-----\nMIICmjCCAgOgAwIBAgIIbyZr5/jKH6QwDQYJKoZIhvcNAQEFBQAwRzELMAkGA1UEBhMCQ04xKTAn\nBgNVBAoTIFNpbm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMB4X\nDTA5MDUyNTA2NTYwMFoXDTI5MDUyMDA2NTYwMFowRzELMAkGA1UEBhMCQ04xKTAnBgNVBAoTIFNp\nbm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMIGfMA0GCSqGSIb3\nDQEBAQUAA4GNADCBiQKBgQDMpbNeb34p0GvLkZ6t72/OOba4mX2K/eZRWFfnuk8e5jKDH+9BgCb2\n9bSotqPqTbxXWPxIOz8EjyUO3bfR5pQ8ovNTOlks2rS5BdMhoi4sUjCKi5ELiqtyww/XgY5iFqv6\nD4Pw9QvOUcdRVSbPWo1DwMmH75It6pk/rARIFHEjWwIDAQABo4GOMIGLMB8GA1UdIwQYMBaAFHle\ntne34lKDQ+3HUYhMY4UsAENYMAwGA1UdEwQFMAMBAf8wLgYDVR0fBCcwJTAjoCGgH4YdaHR0cDov\nLzE5Mi4xNjguOS4xNDkvY3JsMS5jcmwwCwYDVR0PBAQDAgH+MB0GA1UdDgQWBBR5XrZ3t+JSg0Pt\nx1GITGOFLABDWDANBgkqhkiG9w0BAQUFAAOBgQDGrAm2U/of1LbOnG2bnnQtgcVaBXiVJF8LKPaV\n23XQ96HU8xfgSZMJS6U00WHAI7zp0q208RSUft9wDq9ee///VOhzR6Tebg9QfyPSohkBrhXQenvQ\nog555S+C3eJAAVeNCTeMS3N/M5hzBRJAoffn3qoYdAO1Q8bTguOi+2849A==\n-----END CERTIFICATE-----";

    public static void init() {
        OkHttpUtils
                .getInstance()
                .setCertificates(new Buffer().writeUtf8(CER_12306).inputStream());
        initTimeout(TIME_OUT);
    }

    private static void initTimeout(int time) {
        OkHttpUtils.getInstance().setConnectTimeout(time, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setReadTimeout(time, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setWriteTimeout(time, TimeUnit.MILLISECONDS);
    }

    public static RequestCall get(final Context context, String url, IhimeeHttpParams params,
                                  final RequestInterface requestInterface) {

        //添加多语言版本
        params.put("lang", Helper.isChinese(context) ? "zh" : "en");

        // Used only for the log line; the request itself carries the parameters through params().
        String urlStr = url + "?" + params.toString();

        Helper.log(TAG, "GET: " + urlStr);

        RequestCall mRequestCall = OkHttpUtils
                .get()
                .url(url)
                .params(params.getParams())
                .tag(context)
                .build();

        // This overload only executes the GET call already built here; it does not turn it into a
        // POST.
        return post(context, mRequestCall, requestInterface);
    }


    public static RequestCall post(final Context context, String url, IhimeeHttpParams params,
                                   final RequestInterface requestInterface) {
        PostFormBuilder mPostFormBuilder = OkHttpUtils.post();

        // Each file becomes a multipart part that carries its own file name.
        for (Map.Entry<String, File> entry : params.getParamFiles().entrySet()) {
            File mFile = entry.getValue();
            mPostFormBuilder.addFile(entry.getKey(), mFile.getName(), mFile);
        }

        //添加多语言版本
        params.put("lang", Helper.isChinese(context) ? "zh" : "en");

        // When the URL already has a query, the parameters are appended after "&" to the URL that
        // is actually requested, for example "a?x=1" becomes "a?x=1&" plus params. Otherwise the
        // "?"-joined form is only logged.
        if (url.contains("?")) {
            url += "&" + params.toString();
            Helper.log(TAG, url);
        } else {
            String urlStr = url + "?" + params.toString();
            Helper.log(TAG, urlStr);
        }


        RequestCall mRequestCall = mPostFormBuilder
                .url(url)
                .params(params.getParams())
                .tag(context)
                .build();

        return post(context, mRequestCall, requestInterface);
    }

    private static RequestCall post(final Context context, RequestCall mRequestCall,
                                    final RequestInterface requestInterface) {
        // execute runs asynchronously; the callbacks below report the outcome.
        mRequestCall.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // onFinish fires before the cancellation check, so callers get it even for
                // cancelled calls.
                requestInterface.onFinish();
                Helper.log(TAG, "onError-isCanceled:" + call.isCanceled() + " \n " + e.getMessage() + "\n" + e.toString());
                // For a cancelled call or a null Context, onFinish is the only callback.
                if (call.isCanceled() || context == null) {
                    return;
                }
                boolean isOnline = Helper.isNetworkOnline(context);
                // Picks the message: network_data_no when the device is online,
                // network_disconnected when it is offline.
                if (isOnline) {
                    requestInterface.onFailure(context.getString(R.string.network_data_no));
                } else {
                    requestInterface
                            .onFailure(context.getString(R.string.network_disconnected));
                }
            }

            @Override
            public void inProgress(float progress, long total) {
                super.inProgress(progress, total);
                Helper.log(TAG, "progress: " + progress);
                // Converts the fraction to a percent, for example 0.5 becomes 50.
                requestInterface.onProgress((int) (progress * 100));
            }

            @Override
            public void onResponse(String response) {
                requestInterface.onFinish();
                Helper.log(TAG, "onResponse" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status passed is always 200; the real HTTP status is not forwarded.
                    requestInterface.onSuccess(200, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object yields network_server_error, after onFinish
                    // has already run.
                    requestInterface.onFailure(context.getString(R.string.network_server_error));
                }
            }
        });
        return mRequestCall;
    }


    public static void cancel(Context context) {
        Helper.log("Http cancel");
        // Cancels only the calls tagged with this Context.
        OkHttpUtils.getInstance().cancelTag(context);

    }

    public static void cancelAll() {
        // Ignores tags and cancels every call known to the client's dispatcher.
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
    }

}
