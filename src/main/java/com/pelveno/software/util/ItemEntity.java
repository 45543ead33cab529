/*
 * Pairs an icon resource, where 0 means none, with the list of photo URLs shown for one photo
 * type. The list is kept by reference, not copied.
 */
package com.pelveno.software.util;

import java.util.ArrayList;

/**
 * 一类照片：类型图标与照片地址
 */
public class ItemEntity {
    private final int iconRes;
    private final ArrayList<String> urls;

    public ItemEntity(int iconRes, ArrayList<String> urls) {
        this.iconRes = iconRes;
        this.urls = urls;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }
}
