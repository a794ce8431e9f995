/*
 * Sends HTTP requests through one shared OkHttpClient owned by a lazily created singleton. get,
 * post and postJson enqueue their call, and doResult passes the ResultCallback either the body
 * text or, for playback paths, the raw Response. The getSyn methods block the calling thread
 * instead. Most requests carry a custom User-Agent built from the app package, SDK details, room
 * id and native version, and an interceptor can redirect every request to a stub server. The
 * request, body and download-call fields are shared and overwritten by each call.
 */
package com.lanberio.util;

import com.lanberio.common.DBYHelper;
import com.lanberio.live.DBYSDK;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtils {
    private Request request;
    private OkHttpClient mOkHttpClient;
    private Call startDownCall;
    private RequestBody body;

    public static final String USER_AGENT = "User-Agent";
    private static final String SEPARATE = ";";

    //以附带charset和boundary的写法较多，如：Content-Type：multipart/form-data; boundary=——WebKitFormBoundaryBhiacNDOKxVU0D0b
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String APP_PACKNAME = "AppPackage/";
    private static final String SDK_VERSION = "AndroidSdkVersion/";
    private static final String SDK_BUILDTIME = "AndroidBuildTime/";
    private static final String SDK_GIT_COMMITID = "AndroidGitCommitId/";
    private static final String SDK_GIT_BRANCH = "AndroidGitBranch/";

    private static final String ROOMID = "RoomId/";
    private static final String JOIN_ROOM = "JoinRoomType/";


    private static class OkhttpUtilsHolder {
        private static OkhttpUtils instance = new OkhttpUtils();
    }

    /**
     * 获取单例引用
     *
     * @return
     */
    public static OkhttpUtils getInstance() {
        return OkhttpUtilsHolder.instance;
    }


    private OkhttpUtils() {
        // Five fixed threads with a queue of 64; when the queue is full, DiscardOldestPolicy drops
        // the oldest waiting task to make room for the new one.
        ExecutorService executorService = new ThreadPoolExecutor(5, 5,
                5, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(64),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        Dispatcher dispatcher = new Dispatcher(executorService);
        // Up to 10 calls may be in flight, 5 per host, but with five threads only five run at once
        // and the rest wait in the queue.
        dispatcher.setMaxRequests(10);
        dispatcher.setMaxRequestsPerHost(5);
        // Connection failures are reported rather than retried silently, and at most five idle
        // connections are kept, each for only one second.
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(8, TimeUnit.SECONDS)    //设置连接超时时间
                .readTimeout(5, TimeUnit.SECONDS)       //设置读取超时时间
                .writeTimeout(5, TimeUnit.SECONDS)      //设置写入超时时间
                .dispatcher(dispatcher)
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS))
                .addInterceptor(stubServerInterceptor())
                .build();
    }

    /**
     * 对外提供的get请求方法。
     * @param url
     * @param callback
     */
    /**
     * With the JVM property stub.server set (a base URL such as http://127.0.0.1:8089), every request
     * goes to that server instead, keeping its path and query; without it requests are left alone.
     */
    private static Interceptor stubServerInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // A base HttpUrl.parse cannot read gives null, which also leaves the request
                // unchanged; only the scheme, host and port are replaced.
                String base = System.getProperty("stub.server");
                HttpUrl target = base == null ? null : HttpUrl.parse(base);
                if (target == null) {
                    return chain.proceed(original);
                }
                HttpUrl url = original.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(original.newBuilder().url(url).build());
            }
        };
    }

    public void get(String url,  ResultCallback callback){
        // Removing the header before adding it leaves exactly one User-Agent, the custom one.
        // callback must not be null, because doResult calls it directly.
        request = new Request.Builder().removeHeader(USER_AGENT).addHeader(USER_AGENT, getUserAgent())
                .url(url)
                .build();
        doResult(callback, request);
    }

    /**
     * 同步GET请求
     *  @param url
     */
    public Response getSyn(String url){
        Response response = null;
        // Sends no custom User-Agent. Returns null on a network error; otherwise the caller must
        // close the response.
        request = new Request.Builder().url(url).build();
        try{
            response = mOkHttpClient.newCall(request).execute();
        }catch (IOException e){
            e.printStackTrace();
        }
        return response;
    }

    public void getSyn(String url, ResultCallback callback){
        Response response = null;
        request = new Request.Builder().url(url).build();
        try{
            // Kept so that closeDownLoadTask can cancel it from another thread, which makes
            // execute throw and reach onFail.
            startDownCall = mOkHttpClient.newCall(request);
            response= startDownCall.execute();
            if (response == null || !response.isSuccessful()) {
                // A non-2xx status is reported as an IOException whose message is the response's
                // text form.
                if (callback!=null&&response!=null){
                    callback.onFail(new IOException(response.toString()));
                }
            }else {
                if (callback!=null){
                    callback.onSuccess(response);
                }
            }
        }catch (IOException e){
            if (callback!=null){
                callback.onFail(e);
            }
        }finally {
            if (response!=null){
                // The response is closed as soon as the callback returns, so onSuccess must read
                // the body before it returns.
                response.close();
            }
        }
    }

    /**
     * 停止当前的下载线程任务
     */
    public void closeDownLoadTask() {
        if (startDownCall != null) {
            startDownCall.cancel();
            startDownCall = null;
        }
    }

    /**
     * 关闭Http的所有请求
     */
    public void closeAllRequest() {
        // Cancels queued and running calls; enqueued calls then fail and reach onFail through
        // doResult.
        mOkHttpClient.dispatcher().cancelAll();
    }

    /**
     * 对外提供的post请求方法。
     *
     * @param url
     * @param requestBody
     * @param callback
     */
    public void post(String url, FormBody requestBody, ResultCallback callback) {
        // Without a body the builder makes a plain GET with no custom User-Agent.
        if (requestBody == null) {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } else {
            request = new Request.Builder()
                    .removeHeader(USER_AGENT).addHeader(USER_AGENT, getUserAgent())
                    .url(url)
                    .post(requestBody)
                    .build();
        }
        doResult(callback, request);
    }

    public void postJson(String url, String json, ResultCallback callback) {
        // Sent as application/json in UTF-8; the body is also stored in a field that each call
        // overwrites.
        body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT).addHeader(USER_AGENT, getUserAgent())
                .url(url)
                .post(body)
                .build();
        doResult(callback, request);
    }

    /**
     * Produces
     * AppPackage/<package>;AndroidSdkVersion/<version>;AndroidBuildTime/<time>;AndroidGitCommitId/<id>;
     * followed by the part getsdkUA returns.
     */
    public static String getUserAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append(APP_PACKNAME).append(DBYHelper.packagename).append(SEPARATE)
                .append(SDK_VERSION).append("2.5.9.0").append(SEPARATE)
                .append(SDK_BUILDTIME).append("20190802200114").append(SEPARATE)
                .append(SDK_GIT_COMMITID).append("f98881cea6c2e196968a7b466daefa0ed4e748af").append(SEPARATE)
                .append(getsdkUA());
        return sb.toString();
    }


    private static String  getsdkUA(){
        StringBuilder sb = new StringBuilder();
        // The RoomId/<id>; segment is added only when a room id is set.
        if (DBYSDK.getInstance().getRoomId()!=null){
            sb.append(ROOMID).append(DBYSDK.getInstance().getRoomId()).append(SEPARATE);
        }
        // The native version is URL-encoded so the header value contains only characters OkHttp
        // accepts in headers; the one-argument encode uses the platform default charset.
        sb.append(URLEncoder.encode(DBYSDK.getInstance().getCppVersion()));
        return sb.toString();
    }

    /**
     * No-op callback, so callers can override only the method they need.
     */
    public static class DefaultResultCallback<T> implements ResultCallback<T> {

        @Override
        public void onSuccess(T response) {

        }

        @Override
        public void onFail(Exception exception) {
        }
    }

    private void doResult(final ResultCallback callback, Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Network errors, timeouts and cancellations arrive here and are passed to onFail.
                e.printStackTrace();
                failcallback(callback, e);
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String strs=response.message();
                    if (response.isSuccessful()) {
                        String url= response.request().url().url().getPath();
                        // Playback paths get the raw Response, but the finally block closes it, so
                        // onSuccess must consume it before returning.
                        if (url.contains(Constants.ONLINE_PLAY_BACK_LAST_NAME)){
                            successCallback(callback, response);
                        }else {
                            String string;
                            try {
                                // A body can be read only once; a read error is reported as a
                                // failure instead of a success.
                                string = response.body().string();
                            } catch (IOException e) {
                                failcallback(callback, e);
                                return;
                            }
                            successCallback(callback, strs, string);
                        }
                    } else {
                        // A non-2xx status fails with a RuntimeException whose message is the
                        // code, for example "404".
                        failcallback(callback, new RuntimeException("" + response.code()));
                    }
                } catch (Exception e) {
                    // Exceptions thrown inside the callbacks are caught here and only printed, so
                    // onFail is not called for them.
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * onSuccess receives either a String body or a Response depending on the request path, so T is
     * not checked. Both methods run on an OkHttp worker thread, not the Android main thread.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFail(Exception e);
    }


    private void failcallback(final ResultCallback callback, final Exception e) {
        callback.onFail(e);
    }

    private void successCallback(final ResultCallback callback, final String msg, final String s) {
        callback.onSuccess(s);
    }
    private void successCallback(final ResultCallback callback, final Response response) {
        callback.onSuccess(response);
    }


}
