/*
 * Creates a new xUtils HttpUtils client, with default settings, on every call.
 */
package com.pelveno.software.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * 网络请求
 */
public class HttpUtil {
    public static HttpUtils getHttpUtils(Context context) {
        return new HttpUtils();
    }
}
