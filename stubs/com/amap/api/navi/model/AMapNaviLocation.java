// Stand-in for the AMap navigation SDK (a navigation renderer, not served here): a position during navigation.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
