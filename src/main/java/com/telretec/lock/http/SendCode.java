/*
 * Requests a verification code for an account. The request pairs a header built from the interface
 * name with a SendValidCode body holding type and account, is serialized to JSON, and is posted to
 * API.SEND_VERIFY_CODE through OkHttpUtils. The reply goes through a DialogCallback bound to the
 * context. onResponse turns the reply's Code into text with API.GetCodeString, then passes
 * Success, Data and that text to the listener. The listener must be set before the reply arrives,
 * or the result is dropped.
 */
package com.telretec.lock.http;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SendValidCode;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.utils.RequestJson;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Request;
import okhttp3.Response;

public class SendCode {
    public Context mContext;
    private final String CODE_INTERFACE_NAME = "sendvalidcode";
    private OnReceiveCodeListener onReceiveCodeListener;

    public SendCode(Context context) {
        mContext = context;
    }

    /**
     * Replaces any earlier listener. Leaving it null is allowed, since onResponse checks for null.
     */
    public void setOnReceiveCodeListenet(OnReceiveCodeListener onReceiveCodeListener) {
        this.onReceiveCodeListener = onReceiveCodeListener;
    }

    public interface OnReceiveCodeListener {
        void receiveCodeListener(boolean result, String data,String msg);
    }

    /**
     * 设置获取验证码参数
     */
    private RequestEntity setCodeParameter(int type, String account) {
        RequestEntity<SendValidCode> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(CODE_INTERFACE_NAME);
        SendValidCode sendValidCode = new SendValidCode();
        sendValidCode.type = type;
        sendValidCode.account = account;
        requsetBean.body = sendValidCode;
        requsetBean.header = requestHeader;
        return requsetBean;
    }

    /**
     * 获取验证码
     */
    public void sendCodeHttp(int type, String account) {
        RequestEntity requestEntity = setCodeParameter(type, account);
        OkHttpUtils.post(API.SEND_VERIFY_CODE)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new DialogCallback<ResponseEntity>((Activity) mContext,ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (null != onReceiveCodeListener) {
                            int Code=responseEntity.Code;
                            String msg  = API.GetCodeString(Code);
                            onReceiveCodeListener.receiveCodeListener(responseEntity.Success,responseEntity.Data,msg);
                        }
                    }
                });
    }
}
