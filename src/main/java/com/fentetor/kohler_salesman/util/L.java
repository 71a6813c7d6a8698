/*
 * Wraps android.util.Log so that every call is dropped while the static isDebug flag is false. The
 * one-argument methods log under a fixed tag, and the two-argument ones log under the caller's
 * tag.
 */
package com.fentetor.kohler_salesman.util;

import android.util.Log;

/**
 * Log统一管理类
 *
 */
public class L {

    /**
     * Throwing here stops even reflective instantiation; every member is static.
     */
    private L() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Public and mutable, so any code can switch all logging off at runtime.
     */
    public static boolean isDebug = true;// 是否需要打印bug
    private static final String TAG = "brandshapp";

    // 下面四个是默认tag的函数
    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }

    // 下面是传入自定义tag的函数
    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
    }
}
