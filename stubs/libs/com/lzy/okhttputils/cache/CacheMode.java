// Stand-in for the okhttputils library: only the members this app calls, doing the work on OkHttp 3.
package com.lzy.okhttputils.cache;

/**
 * Only DEFAULT exists in this stub, while okhttputils also has modes that read or fill its cache.
 */
public enum CacheMode {
    /** Plain network request, no cache. */
    DEFAULT
}
