// Stand-in for the AMap navigation SDK (a navigation renderer, not served here). There is no route engine:
// showRouteActivity logs the destination and, when a callback is given, reports the start of navigation at once.
package com.amap.api.navi;

import android.content.Context;
import android.util.Log;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Log.i("AmapNaviPage", "route to " + params.end.getName() + " (" + params.end.getCoordinate().latitude
                + ", " + params.end.getCoordinate().longitude + ")");
        if (callback != null) {
            callback.onStartNavi(params.naviType.ordinal());
        }
    }
}
