/*
 * Turns an HTTP response body into the caller's result type and shows a short toast for common
 * network failures. parseNetworkResponse reads the whole body and its Code field. It then either
 * returns the raw text, when the target class is String, or hands the entire body to Gson using
 * whichever of the class or the generic Type the constructor stored. Code 1000 also posts a
 * PushMessageEvent on the default EventBus before parsing. onError runs the parent's handling
 * first and then maps three exception types to toasts.
 */
package com.telretec.lock.http.callback;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telretec.lock.event.PushMessageEvent;
import com.telretec.lock.utils.ToastUtil;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class JsonCallback<T> extends EncryptCallback<T> {

    /**
     * Each constructor sets only one of clazz and type; the other stays null, and
     * parseNetworkResponse picks its parsing path from which one is set.
     */
    private Class<T> clazz;
    private Type type;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        // An OkHttp body can be read only once, so the text is kept here and reused for both the
        // JSON probe and the Gson parse.
        String data = response.body().string();

        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            // A body that is not a JSON object makes this constructor throw, and the exception
            // leaves parseNetworkResponse; a missing Code reads as 0.
            JSONObject result = new JSONObject(data);
            String msg = result.optString("Msg", "");
            boolean status = result.optBoolean("Success", true);
            int code = result.optInt("Code", 0);
            String info = result.optString("Data","");
            // Codes 0, 121 and any other value parse the same way, and only 1000 differs by
            // posting an event first; Gson always gets the full body, not the Data field.
            switch (code) {
                case 0:
                    if (clazz == String.class)
                        return (T) data;

                    if (clazz != null)
                        return new Gson().fromJson(data, clazz);

                    if (type != null)
                        return new Gson().fromJson(data, type);
                    break;
                case 121:
                    if (clazz == String.class)
                        return (T) data;

                    if (clazz != null) {
                        return new Gson().fromJson(data, clazz);
                    }

                    if (type != null) {
                        return new Gson().fromJson(data, type);
                    }
                    break;
                case 1000:
                    EventBus.getDefault().post(new PushMessageEvent("退出登录"));

                    if (clazz == String.class)
                        return (T) data;

                    if (clazz != null) {
                        return new Gson().fromJson(data, clazz);
                    }

                    if (type != null) {
                        return new Gson().fromJson(data, type);
                    }
                    break;
                default:
                    if (clazz == String.class)
                        return (T) data;

                    if (clazz != null) {
                        return new Gson().fromJson(data, clazz);
                    }

                    if (type != null) {
                        return new Gson().fromJson(data, type);
                    }
                    break;
            }
        }
        // Reached when neither clazz nor type is set.
        return null;
    }

    /**
     * Other exception types, and a null e, get no toast here, only the parent's handling.
     */
    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception
            e) {
        super.onError(isFromCache, call, response, e);
        if (e instanceof SocketTimeoutException) {
            ToastUtil.showShortToast("连接超时");
        } else if (e instanceof ConnectException) {
            ToastUtil.showShortToast("网络异常，请检查网络状态");
        } else if (e instanceof SSLHandshakeException) {
            ToastUtil.showShortToast("您设备时间不是当前时间");
        }
    }
}
