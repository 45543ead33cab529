/*
 * Keeps one static, mutable list of Activity objects that is shared across the whole app process.
 */
package com.pelveno.software.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要在退出登录时一起关闭的界面
 */
public class PublicWay {
    public static List<Activity> activityList = new ArrayList<Activity>();
}
