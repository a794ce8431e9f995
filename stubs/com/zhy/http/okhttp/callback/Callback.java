/*
 * Stand-in for the okhttputils library's Callback (com.zhy.http.okhttp.callback). Every method
 * but parseNetworkResponse is called on the main thread, in this order for one request:
 * onBefore, inProgress (zero or more times), onResponse or onError, onAfter.
 * parseNetworkResponse runs on the network thread and turns the response into T.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Before the request is sent. */
    public void onBefore(Request request) {
    }

    /** After onResponse or onError. */
    public void onAfter() {
    }

    /**
     * Upload progress for POST requests, download progress for file downloads: progress is the
     * fraction done (0..1), total the length in bytes (-1 when unknown).
     */
    public void inProgress(float progress, long total) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Failure, including a cancelled call (call.isCanceled() is then true). */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
