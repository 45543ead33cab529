package com.pelveno.software.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 拍摄的照片与任务状态的内存缓存
 */
public class Bimp {
    /** 任务编号 -> 照片类型 -> 照片路径 */
    public static Map<String, Map<String, ArrayList<String>>> tempSelectMap = new HashMap<String, Map<String, ArrayList<String>>>();
    /** 任务编号 -> 任务状态 */
    public static Map<String, String> taskStateMap = new HashMap<String, String>();
    /** 各类照片已显示的数量 */
    public static int cheliangMax, jiashiMax, xianchangMax, gongdanMax, bupaiMax, feiyongMax;
}
