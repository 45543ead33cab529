/*
 * Tracks the device while the service runs and posts suitable position changes to the server as
 * orbit points for the current task and user. onStartCommand stores the task code and the location
 * manager, then calls startService. startService registers a listener on GPS, or on the network
 * provider when GPS is off, at 5000 ms intervals, and seeds the last-position baseline from the
 * provider's last known fix. Each new fix is measured against that baseline with Tool.getDistance
 * and posted only when the distance lies between 1 and 2000 inclusive; the fix then becomes the
 * new baseline. The service never stops itself, and onDestroy unregisters the listener.
 */
package com.pelveno.software.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.myUtils.L;
import com.pelveno.software.util.HttpUtil;
import com.pelveno.software.util.Tool;

import java.util.Date;

/** 
 * 地图定位后台服务
 */
public class JieShouService extends Service {
	/**
	 * Both values are read once when the service object is created and are sent with every point.
	 */
	String access_token=MeterApplication.getInstance().getAccess_token();
	String userId=MeterApplication.getInstance().getUserId_2();
	LocationManager locationManager;
	LocationListener locationListener;
	double latitude=0.0;
	double longitude=0.0;
	/**
	 * Baseline for the distance check. If no last known fix exists, it stays at 0.0, 0.0 and the
	 * first fix is measured from there.
	 */
	double lastLatitude=0.0;
	double lastLongitude=0.0;

	String taskCode;

	@Override
	public void onCreate() {
		super.onCreate();
		L.e("Location changed : Lat: ");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.e("flags: "+flags);
		taskCode = intent == null ? null : intent.getStringExtra("taskCode"); // null when the system restarts the service
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		startService();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	private void startService() {
		if (locationListener != null) { // started again: the new listener replaces the old one
			locationManager.removeUpdates(locationListener);
		}

		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					L.e("Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
				// The arguments give longitude before latitude for each point. For example, a
				// distance of 1.0 or 2000.0 is posted, but 0.5 or 2500.0 is not.
				double addDistance = Tool.getDistance(lastLongitude, lastLatitude, location.getLongitude(), location.getLatitude());
					// only report moves between 1 and 2000 (distance units of Tool.getDistance)
					if(!(addDistance>2000.0)&&!(addDistance<1.0)){

					HttpUtils httpUtils=HttpUtil.getHttpUtils(getApplicationContext());
					RequestParams rp = new RequestParams();
					rp.addQueryStringParameter("module", "App");
					rp.addQueryStringParameter("fun", "addOrbit");
					rp.addQueryStringParameter("TaskCode", taskCode);
					rp.addQueryStringParameter("access_token", access_token);
					rp.addQueryStringParameter("UserId", userId);
					rp.addQueryStringParameter("Longitudes2", location.getLongitude()+"");
					rp.addQueryStringParameter("Latitudes2",location.getLatitude()+"");
					L.e("======Longitudes2====="+location.getLongitude());
					L.e("======Latitudes2====="+location.getLatitude());
					// The timestamp is the device's clock at the moment of sending, formatted by
					// Tool.stringOfDateTime.
					rp.addQueryStringParameter("InsertTime", Tool.stringOfDateTime(new Date()));
					rp.setContentType("application/x-www-form-urlencoded");
					httpUtils.send(
							HttpRequest.HttpMethod.POST, 
							"http://203.0.113.10:18080/app/api",
							rp, 
							new RequestCallBack<String>() {
								@Override
								public void onLoading(long total, long current, boolean isUploading) {
									super.onLoading(total, current, isUploading);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {
									System.out.println("-位置移动轨迹快点好吧--" + arg0.result);
								}
								// A failed post is dropped, and the point is not queued or resent.
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
								}
							});
					}
					// The baseline moves on every fix, posted or not, so each check compares only
					// consecutive fixes. Repeated moves under 1 are never posted, even when they
					// add up.
					lastLatitude=location.getLatitude();
					lastLongitude=location.getLongitude();
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				L.e("0: ");
			}

			@Override
			public void onProviderEnabled(String provider) {
				L.e("1: ");
			}

			@Override
			public void onProviderDisabled(String provider) {
				L.e("2: ");
			}
		};

		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (isGPSEnabled) {
			for(int i=0;i<10;i++){
				System.out.println("GPS开始定位导航");
			}
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// Seeding the baseline means the first update is measured from the last known
				// position rather than from 0.0, 0.0.
				lastLatitude=location.getLatitude();
				lastLongitude=location.getLongitude();
			}
		} else {
			System.out.println("network开始定位导航");
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				lastLatitude=location.getLatitude();
				lastLongitude=location.getLongitude();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
