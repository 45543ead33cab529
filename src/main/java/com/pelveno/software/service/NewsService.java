/*
 * Polls the server every 30 seconds for new orders for the logged-in user type and plays the
 * default notification sound when any are found. Each Work tick starts an asynchronous request and
 * then checks the application-wide new-task flag. A non-empty rows array in a response sets that
 * flag to 1, and the tick resets it to 0 after ringing.
 */
package com.pelveno.software.service;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 接单消息轮询服务
 */
public class NewsService extends Service {
	String url="http://203.0.113.10:18080/app/api";
	String access_token=MeterApplication.getInstance().getAccess_token();
	Timer timer;
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService();
		return super.onStartCommand(intent, flags, startId);
	}
	private void startService() {
		access_token=MeterApplication.getInstance().getAccess_token(); // the session of the latest login
		if (timer != null) { // started again: one timer polls
			timer.cancel();
		}
		timer = new Timer();
		// The first run is immediate, and later runs follow every 30000 ms on the timer's own
		// thread.
		timer.schedule(new Work(), 0, 30000);
	}

	class Work extends TimerTask{
			@Override
			public void run() {
				// getData returns before the response arrives, so the flag tested next was set by
				// an earlier poll. A new order is therefore rung on the tick after it is found, up
				// to 30 s later.
				getData();
				if(MeterApplication.getInstance().getNewTaskFlag()==1){
					Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), sound);
					ringtone.play();
					MeterApplication.getInstance().setNewTaskFlag(0L);
				}
			}
	}

	public void getData() {
		HttpUtils httpUtils=HttpUtil.getHttpUtils(this);
		RequestParams rp=new RequestParams();
		rp.addQueryStringParameter("module", "App");
		rp.addQueryStringParameter("page", "1");
		rp.addQueryStringParameter("access_token", access_token);
		// Man type "1" and "2" choose the function name. Any other value sends the request without
		// one.
		if ("1".equals(MeterApplication.getInstance().getManType())) {
			rp.addQueryStringParameter("fun", "getRescuNew");
		} else if ("2".equals(MeterApplication.getInstance().getManType())) {
			rp.addQueryStringParameter("fun", "getUserNew");
		}
		rp.setContentType("application/x-www-form-urlencoded");
		httpUtils.send(HttpRequest.HttpMethod.POST,url,rp,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.e("=====NewsService======"+responseInfo.result);
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// A response with an error key, or with an empty rows array, leaves the flag
					// unchanged.
					if(!jo.has("error")){
						JSONArray ja = jo.getJSONArray("rows");
						if(ja.length()>0){
							MeterApplication.getInstance().setNewTaskFlag(1L);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
