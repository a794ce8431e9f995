/*
 * Stand-in for the okhttputils library's RequestCall (com.zhy.http.okhttp.request): runs one
 * built request on OkHttpUtils' okhttp3 client and delivers its callbacks on the main thread in
 * the order onBefore, inProgress..., onResponse or onError, onAfter. A cancelled call always ends
 * in onError with call.isCanceled() true.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class RequestCall {

    private final Request request;
    private final boolean reportUpload;
    private Call call;
    private boolean canceled;

    public RequestCall(Request request, boolean reportUpload) {
        this.request = request;
        this.reportUpload = reportUpload;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(Callback callback) {
        final Callback cb = callback;
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        Request sent = request;
        if (reportUpload && cb != null && request.body() != null) {
            sent = request.newBuilder()
                    .method(request.method(), new CountingRequestBody(request.body(), cb, delivery))
                    .build();
        }
        final Request before = sent;
        synchronized (this) {
            call = OkHttpUtils.getInstance().getOkHttpClient().newCall(sent);
            if (canceled) {
                call.cancel();
            }
        }
        if (cb != null) {
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    cb.onBefore(before);
                }
            });
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendError(delivery, c, e, cb);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        sendError(delivery, c, new IOException("Canceled"), cb);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(delivery, c, new IOException("request failed, response's code is : "
                                + response.code()), cb);
                        return;
                    }
                    final Object result = cb == null ? null : cb.parseNetworkResponse(response);
                    if (c.isCanceled()) {
                        sendError(delivery, c, new IOException("Canceled"), cb);
                        return;
                    }
                    if (cb != null) {
                        delivery.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onResponse(result);
                                cb.onAfter();
                            }
                        });
                    }
                } catch (Exception e) {
                    sendError(delivery, c, e, cb);
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        synchronized (this) {
            canceled = true;
            if (call != null) {
                call.cancel();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private static void sendError(Handler delivery, final Call call, final Exception e, final Callback cb) {
        if (cb == null) {
            return;
        }
        delivery.post(new Runnable() {
            @Override
            public void run() {
                cb.onError(call, e);
                cb.onAfter();
            }
        });
    }

    /** Request body reporting the bytes written so far as upload progress. */
    @SuppressWarnings("rawtypes")
    private static class CountingRequestBody extends RequestBody {

        private final RequestBody delegate;
        private final Callback cb;
        private final Handler delivery;

        CountingRequestBody(RequestBody delegate, Callback cb, Handler delivery) {
            this.delegate = delegate;
            this.cb = cb;
            this.delivery = delivery;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        int percent = (int) (written * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            final float progress = written * 1.0f / total;
                            delivery.post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.inProgress(progress, total);
                                }
                            });
                        }
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
