package com.telretec.lock.http.callback;

import com.lzy.okhttputils.callback.AbsCallback;

/**
 * The app's base over the okhttputils callback. It adds nothing to a request; subclasses supply
 * parsing and handling.
 */
public abstract class CommonCallback<T> extends AbsCallback<T> {
}
