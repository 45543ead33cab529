/*
 * Sets no layout of its own. It requests a task's details using the taskCode extra and the stored
 * access token, then hands the trouble spot to the AMap route page as a driving destination. The
 * activity finishes itself after success, parse failure and network failure alike, so it acts only
 * as a launcher between the calling screen and the route page.
 */
package com.pelveno.software.activity4gd;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航：取任务的故障地点，打开高德路线页
 */
public class IndexActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpUtils http = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getTaskInfo");
        params.addQueryStringParameter("TaskCode", getIntent().getStringExtra("taskCode"));
        // The token is the one LoginActivity stored after a successful login.
        params.addQueryStringParameter("access_token", MeterApplication.getInstance().getAccess_token());
        params.setContentType("application/x-www-form-urlencoded");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/app/api", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.has("error")) {
                        Toast.makeText(IndexActivity.this, jo.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        // optDouble yields NaN for missing or non-numeric coordinates instead of
                        // throwing, while a missing TroubleSpot throws JSONException and skips
                        // navigation. Only the end point is given; the start and waypoints are
                        // null.
                        Poi end = new Poi(jo.getString("TroubleSpot"),
                                new LatLng(jo.optDouble("Latitudes"), jo.optDouble("Longitudes")), "");
                        // The application context is used because this activity finishes right
                        // after starting the route page.
                        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(),
                                new AmapNaviParams(null, null, end, AmapNaviType.DRIVER), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits after the try block, so a parse failure also closes the activity, with
                // no message shown.
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(IndexActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
