// Stand-in for the okhttputils library: only the members this app calls, doing the work on OkHttp 3.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request being built. execute enqueues it on OkHttp's threads; the response is parsed there and
 * the callback's onResponse or onError, then onAfter, run on the main thread.
 */
public abstract class BaseRequest<R extends BaseRequest> {

    protected String url;
    protected Object tag;
    private long connectTimeout = -1;
    private long readTimeout = -1;
    private long writeTimeout = -1;

    public BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R connTimeOut(long milliseconds) {
        connectTimeout = milliseconds;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R readTimeOut(long milliseconds) {
        readTimeout = milliseconds;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R writeTimeOut(long milliseconds) {
        writeTimeout = milliseconds;
        return (R) this;
    }

    /** Sets the method and body on a builder that already has the url and tag. */
    protected abstract Request generateRequest(Request.Builder builder);

    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        final Request request = generateRequest(new Request.Builder().url(url).tag(tag));

        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            if (writeTimeout > 0) builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            client = builder.build();
        }

        final Handler delivery = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(delivery, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    deliverError(delivery, callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                final T data;
                try {
                    data = callback.parseNetworkResponse(response);
                } catch (Exception e) {
                    deliverError(delivery, callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                delivery.post(() -> {
                    // A call cancelled by cancelTag reaches no callback.
                    if (call.isCanceled()) return;
                    callback.onResponse(false, data, request, response);
                    callback.onAfter(false, data, call, response, null);
                });
            }
        });
    }

    private static <T> void deliverError(Handler delivery, final AbsCallback<T> callback, final Call call,
                                         final Response response, final Exception e) {
        delivery.post(() -> {
            if (call.isCanceled()) return;
            callback.onError(false, call, response, e);
            callback.onAfter(false, null, call, response, e);
        });
    }
}
