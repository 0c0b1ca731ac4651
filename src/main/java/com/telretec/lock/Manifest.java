package com.telretec.lock;

/**
 * @ 类名 : Manifest.java
 * @ 包名 : com.telretec.lock
 * @ 作用 : 清单定义
 */

public final class Manifest {

    /**
     * Holds the custom permission string; the value carries this app's package prefix.
     */
    public static final class permission {
        /**
         * 自定义权限
         */
        public static final java.lang.String JPUSH_MESSAGE="com.telretec.lock.permission.JPUSH_MESSAGE";
    }
}
