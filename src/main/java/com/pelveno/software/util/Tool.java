/*
 * Stateless static helpers: great-circle distance between two coordinates, date-time text in a
 * fixed pattern, lenient integer parsing, and a check of whether a named service is running.
 */
package com.pelveno.software.util;

import android.app.ActivityManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具方法
 */
public class Tool {
    private static final double EARTH_RADIUS = 6378137.0; // 米

    /**
     * 描述 : 两点间的距离（米）
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        // Haversine formula on a sphere of EARTH_RADIUS, with the degree inputs converted to
        // radians; note that longitude comes before latitude in the arguments. Equal points give a
        // = 0 and a distance of 0.
        double lat1 = Math.toRadians(latitude1);
        double lat2 = Math.toRadians(latitude2);
        double a = Math.pow(Math.sin((lat1 - lat2) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(longitude1 - longitude2) / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    public static String stringOfDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /**
     * 描述 : 转为整数，不是数字时为 0
     */
    public static int StrToInt(String str) {
        try {
            // Null input throws NullPointerException, and text such as "12a" or a number outside
            // int range throws NumberFormatException; both are RuntimeExceptions, so each yields
            // 0.
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service and compares the full class name exactly.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
