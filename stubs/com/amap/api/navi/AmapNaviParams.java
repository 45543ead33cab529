// Stand-in for the AMap navigation SDK (a navigation renderer, not served here): start, way points, end and mode of a route.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    final Poi end;
    final AmapNaviType naviType;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType) {
        this.end = end;
        this.naviType = naviType;
    }
}
