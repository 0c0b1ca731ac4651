/*
 * Passes each request's onBefore hook straight through to CommonCallback, giving the JSON
 * callbacks a shared base class above CommonCallback.
 */
package com.telretec.lock.http.callback;

import com.lzy.okhttputils.request.BaseRequest;

import java.util.Random;

public abstract class EncryptCallback<T> extends CommonCallback<T>
{

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();

    @Override
    public void onBefore(BaseRequest request)
    {
        super.onBefore(request);
    }

}
