/*
 * Sends the device's current position to the server once for the task code given in the start
 * intent, then stops itself. onStartCommand stores the task code and the location manager, then
 * calls startService. startService registers a listener on GPS, or on the network provider when
 * GPS is off, and takes that provider's last known position. If latitude and longitude are both
 * still 0.0, it returns, and the listener's first fix stores the coordinates and calls
 * startService again, which then posts them. The posted request ends the service on success or
 * failure, and onDestroy unregisters the listener.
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
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.util.HttpUtil;

/** 
 * 到达现场提交服务
 */
public class ArriveService extends Service {
	/**
	 * Read once when the service object is created, so a later login does not change it for this
	 * instance.
	 */
	String access_token=MeterApplication.getInstance().getAccess_token();
	LocationManager locationManager;
	LocationListener locationListener;
	/**
	 * 0.0, 0.0 also means "no position yet", so a real fix at exactly that point would never be
	 * posted.
	 */
	double latitude = 0.0;
	double longitude = 0.0;

	String taskCode;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener set by startService. stopSelf in the request callbacks leads
		// here.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		taskCode = intent == null ? null : intent.getStringExtra("taskCode"); // null when the system restarts the service
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		startService();
		return super.onStartCommand(intent, flags, startId);
	}

	private void startService() {
		if (locationListener != null) { // started again: the new listener replaces the old one
			locationManager.removeUpdates(locationListener);
		}

		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
					if (latitude == 0.0 && longitude == 0.0) { // the first fix when there was none: report it now
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						// Calling startService again replaces this listener with a new one and
						// rereads the last known position, which may overwrite the values just
						// stored before they are posted.
						startService();
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (isGPSEnabled) {
			// Asks for updates at most every 1000 ms with no minimum distance. The network branch
			// below uses the same settings.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
		if (latitude == 0.0 && longitude == 0.0) { // no fix yet: the listener reports the first one
			return;
		}
		
		HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("module", "App");
		rp.addQueryStringParameter("fun", "arrive");
		rp.addQueryStringParameter("TaskCode", taskCode);
		rp.addQueryStringParameter("Longitudes3", longitude + "");
		rp.addQueryStringParameter("Latitudes3", latitude + "");
		rp.addQueryStringParameter("access_token", access_token);
		rp.setContentType("application/x-www-form-urlencoded");
		// The parameters go in the query string of a POST. The call returns at once, and one of
		// the callbacks below runs when the request completes.
		httpUtils.send(HttpRequest.HttpMethod.POST,
		"http://203.0.113.10:18080/app/api",rp,
		new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("-------------到达现场-----------------" + arg0.result);
				stopSelf();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ArriveService.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				// There is no retry, so a failed report also ends the service.
				stopSelf();
			}
		});

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
