// Stand-in for the AMap navigation SDK (a navigation renderer, not served here).
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
