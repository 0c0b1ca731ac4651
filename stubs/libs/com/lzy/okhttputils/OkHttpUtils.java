// Stand-in for the okhttputils library: only the members this app calls, doing the work on OkHttp 3.
package com.lzy.okhttputils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the shared OkHttpClient and its global settings, and starts GET and POST requests.
 */
public class OkHttpUtils {

    private static Application context;
    private static OkHttpUtils instance;

    private OkHttpClient okHttpClient;
    private String debugTag;
    private CacheMode cacheMode;
    private long cacheTime;

    private OkHttpUtils() {
        // The interceptor logs only after debug(tag) has been called.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String tag = debugTag;
                    if (tag != null) {
                        // Only the method, URL and status code are logged, while the okhttputils
                        // logger also prints headers and bodies.
                        Log.d(tag, request.method() + " " + request.url());
                    }
                    Response response = chain.proceed(request);
                    if (tag != null) {
                        Log.d(tag, response.code() + " " + request.url());
                    }
                    return response;
                })
                .build();
    }

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpUtils debug(String tag) {
        debugTag = tag;
        return this;
    }

    public OkHttpUtils setConnectTimeout(long milliseconds) {
        okHttpClient = okHttpClient.newBuilder().connectTimeout(milliseconds, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkHttpUtils setReadTimeOut(long milliseconds) {
        okHttpClient = okHttpClient.newBuilder().readTimeout(milliseconds, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkHttpUtils setWriteTimeOut(long milliseconds) {
        okHttpClient = okHttpClient.newBuilder().writeTimeout(milliseconds, TimeUnit.MILLISECONDS).build();
        return this;
    }

    /** Kept only: every request goes to the network (the app uses CacheMode.DEFAULT). */
    public OkHttpUtils setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** Kept only, like the cache mode. */
    public OkHttpUtils setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public OkHttpUtils setCookieStore(CookieJar cookieStore) {
        okHttpClient = okHttpClient.newBuilder().cookieJar(cookieStore).build();
        return this;
    }

    /** Cancels the queued and running calls made with this tag; their callbacks are not delivered. */
    public void cancelTag(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
