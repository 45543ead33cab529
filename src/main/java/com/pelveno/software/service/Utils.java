/*
 * Holds shared constants: five weight values and three coordinate type names.
 */
package com.pelveno.software.service;

public class Utils {

	public static float EARTH_WEIGHT[] = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };

	public static final String CoorType_GCJ02 = "gcj02"; // 国测局地理坐标，
	public static final String CoorType_BD09LL = "bd09ll"; // 百度经纬度坐标
	public static final String CoorType_BD09MC = "bd09"; // 百度米制坐标

}
