/*
 * Drives one rescue task through its steps on a single screen, keyed by the taskCode passed in the
 * launching Intent. The task's progress is a numeric string in the shared Bimp.taskStateMap;
 * onCreate reads it to decide which buttons are enabled or marked finished, and the click handlers
 * only ever raise it (to 4 on accept, 5 on arrive, 11 on completion). Accepting and arriving start
 * the shared Baidu location service, whose next fix is posted to the server, and the service is
 * then stopped, so each step reports one position. Feedback and completion are checked against the
 * server before the app moves on. The activity also serves as the AMap navigation callback,
 * reading a distance from the spoken route text so the photo screen can receive it.
 */
package com.pelveno.software.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.CheckPermissionsActivity;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.activity4gd.IndexActivity;
import com.pelveno.software.myUtils.L;
import com.pelveno.software.service.JieShouService;
import com.pelveno.software.service.LocationService;
import com.pelveno.software.util.AppUtils;
import com.pelveno.software.util.Bimp;
import com.pelveno.software.util.CustomProgressDialog;
import com.pelveno.software.util.HttpUtil;
import com.pelveno.software.util.PictureUtil;
import com.pelveno.software.util.PublicWay;
import com.pelveno.software.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ChuLiActivity extends CheckPermissionsActivity implements INaviInfoCallback
{
	// Bound by ButterKnife.bind in onCreate, so it is only usable after that call; its clicks go
	// to onViewClicked rather than to a listener set in onStart.
	@BindView(R.id.chuli_paizhao)
	Button chuliPaizhao;
	ImageView fanhuiImage;
	TextView fanhuiText;
	Button fangqiButton;
	Button jieshouButton;
	Button daodaButton;
	Button fankuiButton;
	Button daohangButton;
	Button ceshi;
	Button cheliangButton;
	Button jiashiButton;
	Button xianchangButton;
	Button gongdanButton;
	Button jieshuButton;
	Button ReturnContent;
	TextView taskCodeTextView;
	TextView text1;
	TextView text2;
	CustomProgressDialog dialog;
	Intent intent;
	String RecType;
	int count;
	// Assigned in onStart from the same MeterApplication field as arriveService, so both names
	// refer to one location service instance and its listeners.
	private LocationService locationService;
    private LocationService arriveService;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
	AppUtils utils = new AppUtils();
	// Read once when the activity is constructed, so a token or user id changed later in the app
	// is not seen by requests from this screen.
	String access_token = MeterApplication.getInstance().getAccess_token();
	PictureUtil pictureUtil = new PictureUtil();
	String userId = MeterApplication.getInstance().getUserId_2();
	// Serves both as the key into Bimp.taskStateMap and as the TaskCode parameter of every server
	// request sent from this screen.
	String taskCode = "";
	// Set by onGetNavigationText from the route text; it stays 0 until a navigation text arrives
	// and is passed to the photo screen as a string.
	int kilometre;
	// Fixed destination used only by the ceshi button's route page.
	LatLng destination=new  LatLng(39.917337, 116.397056) ;
	int time;

	// Receives the single AMap fix requested in onCreate and only logs latitude, address, country
	// and street when the error code is 0; nothing from it feeds the task state or the server
	// requests.
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				amapLocation.getLocationType();
				amapLocation.getLatitude();
				L.e("====amapLocation.getLatitude()====" + amapLocation.getLatitude());
				amapLocation.getLongitude();
				amapLocation.getAccuracy();
				amapLocation.getAddress();
				L.e("====amapLocation.getLatitude()====" + amapLocation.getAddress());
				amapLocation.getCountry();
				L.e("====amapLocation.getLatitude()====" + amapLocation.getCountry());
				amapLocation.getProvince();
				amapLocation.getCity();
				amapLocation.getDistrict();
				amapLocation.getStreet();
				L.e("====amapLocation.getLatitude()====" + amapLocation.getStreet());
				amapLocation.getStreetNum();
				amapLocation.getCityCode();
				amapLocation.getAdCode();
				amapLocation.getAoiName();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuli);
		ButterKnife.bind(this);

		mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // With once-location set, the AMap client delivers a single fix and then stops, so no
        // stopLocation call is needed later.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

		// Held until onDestroy or until a successful completion response, whichever releases it
		// first.
		utils.acquireWakeLock(this);
		intent = getIntent();
		taskCode = intent.getStringExtra("taskCode");
		RecType = intent.getStringExtra("RecType");

		fanhuiImage = (ImageView)findViewById(R.id.chuli_image_fanhui);
		fanhuiText = (TextView)findViewById(R.id.chuli_text_fanhui);
		fangqiButton = (Button)findViewById(R.id.chuli_fangqi); //拍照
		jieshouButton = (Button)findViewById(R.id.chuli_jieshou); //接受任务,出发
		daodaButton=(Button)findViewById(R.id.chuli_daoda);//到达
		daohangButton = (Button)findViewById(R.id.chuli_daohang); //导航
		fankuiButton=(Button)findViewById(R.id.chuli_fankui);//反馈
		ceshi=(Button)findViewById(R.id.ceshi);
		ceshi.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), new AmapNaviParams(null, null, new Poi("故宫博物院", destination, ""), AmapNaviType.DRIVER), ChuLiActivity.this);
			}
			
		});
		cheliangButton=(Button)findViewById(R.id.chuli_cheliang);//出险车辆
		jiashiButton=(Button)findViewById(R.id.chuli_jiashiyuan);//驾驶员
		xianchangButton=(Button)findViewById(R.id.chuli_xianchang);//现场照片
		gongdanButton=(Button)findViewById(R.id.chuli_gongdan);//工单信息
		jieshuButton=(Button)findViewById(R.id.chuli_jieshu);//结束
		taskCodeTextView=(TextView)findViewById(R.id.chuli_taskcode);
		taskCodeTextView.setText(taskCode);
		ReturnContent=(Button)findViewById(R.id.chuli_returncontent);
		// The stored state decides the layout: no entry or a value below 4 only enables accept;
		// exactly 4 marks accept done and enables navigation and arrive; 5 or more marks the first
		// three steps done and enables the photo, feedback and end buttons.
		if(Bimp.taskStateMap.get(taskCode)==null)
		{
			jieshouButton.setEnabled(true);
		}
		else
		{
			// Tool.StrToInt converts the stored string; for example "4" fails this test and
			// matches the next branch, while "7" falls through to the else branch.
			if(Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<4)
			{
			jieshouButton.setEnabled(true);
			}
			else if(Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<5)
			{
				jieshouButton.setBackgroundResource(R.drawable.finish);
				jieshouButton.setTextColor(Color.BLACK);
				daohangButton.setEnabled(true);
				daodaButton.setEnabled(true);
			}
			else
			{
				jieshouButton.setBackgroundResource(R.drawable.finish);
				jieshouButton.setTextColor(Color.BLACK);
				daohangButton.setBackgroundResource(R.drawable.finish);
				daohangButton.setTextColor(Color.BLACK);
				daodaButton.setBackgroundResource(R.drawable.finish);
				daodaButton.setTextColor(Color.BLACK);
				fangqiButton.setEnabled(true);
				fankuiButton.setEnabled(true);
				chuliPaizhao.setEnabled(true);
				jieshuButton.setEnabled(true);
				if("1".equals(RecType))
				{
				}
				
				// A state above 8, e.g. "9", marks the photo button as finished but leaves it
				// enabled.
				if (Tool.StrToInt(Bimp.taskStateMap.get(taskCode))>8) 
				{
					chuliPaizhao.setBackgroundResource(R.drawable.finish);
					chuliPaizhao.setTextColor(Color.BLACK);
				}
				// Above 9, e.g. "10", feedback and the second photo button are shown as finished,
				// and the second photo button is disabled.
				if (Tool.StrToInt(Bimp.taskStateMap.get(taskCode))>9) 
				{
					fankuiButton.setBackgroundResource(R.drawable.finish);
					fankuiButton.setTextColor(Color.BLACK);
					fangqiButton.setBackgroundResource(R.drawable.finish);
					fangqiButton.setTextColor(Color.BLACK);
					fangqiButton.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void onStop()
	{
		//停止定位
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        //停止到达现场定位
        arriveService.unregisterListener(arriveListener); //注销掉监听
        arriveService.stop(); //停止定位服务
		super.onStop();
        
		
	}

	@Override
	protected void onDestroy()
	{
		utils.releaseWakeLock();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// 接受任务，出发 开始定位
        locationService = ((MeterApplication) getApplication()).locationService;
        //获取locationservice实例，建议应用中只初始化1个location实例，然后使用，可以参考其他示例的activity，都是通过此种方式获取locationservice实例的
        locationService.registerListener(mListener); //注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());

        //到达现场定位，代表到达现场
        arriveService = ((MeterApplication) getApplication()).locationService;
        //获取locationservice实例，建议应用中只初始化1个location实例，然后使用，可以参考其他示例的activity，都是通过此种方式获取locationservice实例的
        arriveService.setLocationOption(arriveService.getDefaultLocationClientOption());

		ReturnContent.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(ChuLiActivity.this,ReturnContentActivity.class);
				intent.putExtra("taskCode", taskCode);
				startActivity(intent);
				
			}});
		
		fanhuiImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				back();
			}
		});
		fanhuiText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				back();
			}
		});
		fangqiButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				intent = new Intent(ChuLiActivity.this, photo2Activity.class);
				intent.putExtra("taskCode", taskCode);
				intent.putExtra("RecType", RecType);
				startActivity(intent);

			}
		});
		// Accepting starts the location service, whose first usable fix is posted by postRescue,
		// and starts JieShouService for this task before advancing the local state.
		jieshouButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				fangqiButton.setEnabled(true);

				/**
				 * 开始导航时启动的轨迹服务,结束时关闭
                 */
                locationService.start();

				jieshou_intent = new Intent(ChuLiActivity.this, JieShouService.class);
				jieshou_intent.putExtra("taskCode", taskCode);
				startService(jieshou_intent);

				jieshouButton.setBackgroundResource(R.drawable.finish);
				jieshouButton.setTextColor(Color.BLACK);
				jieshouButton.setEnabled(false);
				if("1".equals(RecType))
				{
				}
				// Guarded so that re-accepting a task already at state 5 or higher does not move
				// it back to 4.
				if(Bimp.taskStateMap.get(taskCode)==null||Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<4)
				Bimp.taskStateMap.put(taskCode, "4");
				daodaButton.setEnabled(true);
				fangqiButton.setEnabled(true);
				fankuiButton.setEnabled(true);
				jieshuButton.setEnabled(true);
			}
		});
		
		fankuiButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				L.e("RecType:"+RecType);
				L.e("taskCode:"+Tool.StrToInt(Bimp.taskStateMap.get(taskCode)));
				// Requires a local state of 9 or more; for example "8" shows a toast asking to
				// take and upload the photos, while "9" goes on to isPic, which checks with the
				// server.
				if (Bimp.taskStateMap.get(taskCode)!=null&&(Tool.StrToInt(Bimp.taskStateMap.get(taskCode))>=9))
				{
					isPic();
				}
				else
				{
					Toast.makeText(ChuLiActivity.this, "请先确认拍摄照片并上传成功", Toast.LENGTH_SHORT).show();
				}
			}
		});

		daodaButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Raises the state to 5 only if it is lower, so a later state such as "10" is
				// kept.
				if(Bimp.taskStateMap.get(taskCode)==null||(Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<5))
				Bimp.taskStateMap.put(taskCode, "5");

				// Registers on the shared service and starts it; since mListener may still be
				// registered, a fix after this point can reach both listeners.
				arriveService.registerListener(arriveListener); //注册监听，与出发共用同一定位实例，到达时才注册
				arriveService.start();

				daodaButton.setBackgroundResource(R.drawable.finish);
				daodaButton.setTextColor(Color.BLACK);
				daodaButton.setEnabled(false);
			}
		});

		daohangButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Reuses the intent field, so IndexActivity receives the extras of whichever
				// Intent that field last held, either the launch Intent or one built by another
				// handler.
				intent.setClass(ChuLiActivity.this, IndexActivity.class);
				startActivity(intent);
			}
		});

		jieshuButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				L.e("=======taskCode======"+Bimp.taskStateMap.get(taskCode));
				// Ending is gated on the state: below 5 asks for photos, 5 to 9 asks for feedback,
				// and 10 or more calls complete(); for example "7" gives the feedback toast.
				if(Bimp.taskStateMap.get(taskCode)!=null)
				{
					if(Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<5)
					{
						Toast.makeText(ChuLiActivity.this, "请先拍摄照片", Toast.LENGTH_SHORT).show();
					}
					else if(Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<10)
					{
						Toast.makeText(ChuLiActivity.this, "请先填写反馈信息", Toast.LENGTH_SHORT).show();
					}
					else{
						
						complete();
					}
				}
				else{ Toast.makeText(ChuLiActivity.this, "请先完成上面操作", Toast.LENGTH_SHORT).show();}
			}
		});
		

	}
	//接受任务发送信息
			private BDLocationListener mListener = new BDLocationListener() {
		        @Override
		        public void onReceiveLocation(BDLocation location) {
		            // Any fix whose type is not TypeServerError is posted, and postRescue stops
		            // the service, so normally one position is sent per start.
		            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
		                postRescue(location.getLongitude(),location.getLatitude());
		            }
		        }
		    };
	
				/*****到达现场定位代表已到达现场********/
		    private BDLocationListener arriveListener = new BDLocationListener() {
		        @Override
		        public void onReceiveLocation(BDLocation location) {
		            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
		                // An arrival fix is sent twice: as the rescue position and as the arrival
		                // position.
		                postRescue(location.getLongitude(),location.getLatitude());
		                postArrive(location.getLongitude(),location.getLatitude());
		            }
		        }
		    };

	// Stops the shared location service before sending, so further fixes do not trigger repeat
	// posts; the longitude and latitude are sent as Longitudes2 and Latitudes2 with the task code
	// and token. The reply is only logged, and a network failure shows a toast.
	public void postRescue(double longitude, double latitude) {
        /**
         * 开始导航时启动的轨迹服务,结束时关闭
         */
        locationService.stop();
		HttpUtils http = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "rescue");//接受任务
		params.addQueryStringParameter("TaskCode", taskCode);
		// Coordinates are appended as Java's default double text, for example 116.397056.
		params.addQueryStringParameter("Longitudes2", longitude+"");
		params.addQueryStringParameter("Latitudes2", latitude+"");

		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		// The parameters are added as query-string parameters but sent with a POST; the response
		// is handled on the xUtils callback.
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/app/api", params, new RequestCallBack<String>()
	  {
	      @Override
	      public void onLoading(long total, long current, boolean isUploading)
	      {
	          super.onLoading(total, current, isUploading);
	      }
	      
	      @Override
	      public void onSuccess(ResponseInfo<String> responseInfo)
	      {
	          System.out.println("-------------接受任务-----------------" + responseInfo.result);
	      }
	      
	      @Override
	      public void onFailure(HttpException error, String msg)
	      {
	    	  Toast.makeText(ChuLiActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
	      }
	  });
	}
	
	private void change()
	{
		HttpUtils http = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "changeType");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/app/api", params, new RequestCallBack<String>()
	  {
	      @Override
	      public void onLoading(long total, long current, boolean isUploading)
	      {
	          super.onLoading(total, current, isUploading);
	      }
	      
	      @Override
	      public void onSuccess(ResponseInfo<String> responseInfo)
	      {
	    	  dialog.dismiss();
	    	  Toast.makeText(ChuLiActivity.this, "已成功转为事故救援，请继续救援", Toast.LENGTH_SHORT).show();
	    	  RecType = "2";
	    	  
	      }
	      
	      @Override
	      public void onFailure(HttpException error, String msg)
	      {
	      }
	  });
	}
	// Sends a CheckPhone request and returns true at once; the outcome arrives later in onSuccess,
	// so the return value says nothing about whether the photos exist.
	public boolean isPic()
	{
		L.e("===taskCode==="+taskCode);
		HttpUtils http = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "CheckPhone");//检查图片
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/app/api", params, new RequestCallBack<String>()
	  {
	      @Override
	      public void onSuccess(ResponseInfo<String> responseInfo)
	      {
	          L.e("----------照片------------" + responseInfo.result);
	          try
				{
					JSONObject jObj=new JSONObject(responseInfo.result);
					if(jObj.has("error"))
					{
						// Compared against the exact server message; any other error text shows a
						// toast saying the case does not exist.
						if(jObj.getString("error").equals("请先拍摄并上传照片"))
						{
							Toast.makeText(ChuLiActivity.this, "请先拍摄并上传照片", Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(ChuLiActivity.this, "该案件不存在", Toast.LENGTH_LONG).show();
					}
					else
					{
						// A RecType of "2" opens the accident list and "1" opens the trouble
						// screen; any other value leaves the user on this screen with no message.
						if("2".equals(RecType))
						{
							intent=new Intent(ChuLiActivity.this, AccidentListActivity.class);
							intent.putExtra("taskCode", taskCode);
							intent.putExtra("RecType", RecType);
							startActivity(intent);
						}
						else if("1".equals(RecType))
						{
							intent=new Intent(ChuLiActivity.this, TroubleActivity.class);
							intent.putExtra("taskCode", taskCode);
							intent.putExtra("RecType", RecType);
							startActivity(intent);
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
	      }
	      
	      @Override
	      public void onFailure(HttpException error, String msg)
	      {
	    	  Toast.makeText(ChuLiActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
	      }
	  });
		return true;
	}
	
	
	
	// Stops the shared service first, like postRescue, then posts the arrival position as
	// Longitudes3 and Latitudes3; the response is only logged.
	public void postArrive(double longitude, double latitude) {
		/**
		 * 开始导航时启动的轨迹服务,结束时关闭
		 */
	    arriveService.stop();
		HttpUtils http = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "arrive");//到达现场
		
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("Longitudes3", longitude+"");
		params.addQueryStringParameter("Latitudes3", latitude+"");

		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/app/api", params, new RequestCallBack<String>()
	  {
	      @Override
	      public void onLoading(long total, long current, boolean isUploading)
	      {
	          super.onLoading(total, current, isUploading);
	      }
	      
	      @Override
	      public void onSuccess(ResponseInfo<String> responseInfo)
	      {
	          System.out.println("-------------到达现场-----------------" + responseInfo.result);
	      }
	      
	      @Override
	      public void onFailure(HttpException error, String msg)
	      {
	    	  Toast.makeText(ChuLiActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
	      }
	  });
	}
	
	// Posts the complete request; on any successful HTTP response it first stops JieShouService
	// and releases the wake lock, then reads the JSON body to decide whether to log out, show the
	// server's error, or close the task.
	private void complete()
	{
		HttpUtils http = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "complete");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/app/api", params, new RequestCallBack<String>()
	  {
	      @Override
	      public void onLoading(long total, long current, boolean isUploading)
	      {
	          super.onLoading(total, current, isUploading);
	      }
	      @Override
	      public void onSuccess(ResponseInfo<String> responseInfo)
	      {
	    	  // The service is matched by its fully qualified class name, so renaming or moving
	    	  // JieShouService would stop this check from finding it.
	    	  if (Tool.isServiceRunning(ChuLiActivity.this, "com.pelveno.software.service.JieShouService"))
	    		{
	    			ChuLiActivity.this.stopService(new Intent(ChuLiActivity.this, JieShouService.class));
	    		}
	    		utils.releaseWakeLock();
	    		try
				{
					JSONObject jObj=new JSONObject(responseInfo.result);
					if(jObj.has("error"))
					{
						// On this exact timeout message every activity in PublicWay.activityList
						// is finished, null entries are skipped, and the login screen is opened.
						if(jObj.getString("error").equals("登录超时请重新登录"))
						{
							if (PublicWay.activityList.size() > 0)
						    {
						        for (int i = 0; i < PublicWay.activityList.size(); i++)
						        {
						            if (null != PublicWay.activityList.get(i))
						            {
						                PublicWay.activityList.get(i).finish();
						            }
						        }
						    }
						    Intent it = new Intent(ChuLiActivity.this, LoginActivity.class);
						    startActivity(it);
						    finish();
						}
						else
						Toast.makeText(ChuLiActivity.this, jObj.getString("error"), Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Sets the state to 11, the highest value this screen writes, before
						// returning to the main screen and finishing.
						if(Bimp.taskStateMap.get(taskCode)==null||(Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<11))
						Bimp.taskStateMap.put(taskCode, "11");
						intent = new Intent(ChuLiActivity.this, MainFragmentActivity.class);
						startActivity(intent);
						Toast.makeText(ChuLiActivity.this, "该项任务已完成", Toast.LENGTH_SHORT).show();
						ChuLiActivity.this.finish();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
	    		L.e("任务结束==="+responseInfo.result);
	      }
	      
	      @Override
	      public void onFailure(HttpException error, String msg)
	      {
	    	  Toast.makeText(ChuLiActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
	      }
	  });
	}

	/**
	 * 返回
	 */
	private void back()
	{
		/**
	    	 * 结束定位服务
	     */
		//停止定位
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
		//停止到达现场定位
        arriveService.unregisterListener(arriveListener); //注销掉监听
        arriveService.stop(); //停止定位服务
		// Location listeners are removed and the service stopped before finishing, the same
		// cleanup as onStop.
		finish(); // 从栈顶取出并销毁
	}
	
	@OnClick(R.id.chuli_paizhao)
	public void onViewClicked()
	{
			// kilometre goes out as text, so "0" is sent if no navigation text has been parsed
			// yet.
			intent = new Intent(ChuLiActivity.this, photo4Activity.class);
			intent.putExtra("taskCode", taskCode);
			intent.putExtra("RecType", RecType);
			intent.putExtra("kilometre", kilometre+"");
			startActivity(intent);
	}
	
	
	
	//将自定义的内容添加到视图自定义的layout容器中
    private View getCustomView(String text) {
        // Builds a horizontal row of two centered TextViews that show the same text, each 90 px
        // high and at least 300 px wide, inside a container 100 px high; each call replaces the
        // text1 and text2 fields with the new views.
        LinearLayout view = new LinearLayout(this);
        try
		{
			view.setOrientation(LinearLayout.HORIZONTAL); // 内容横向填充
			
			 text1 = new TextView(this);
			text1.setGravity(Gravity.CENTER); // 居中
			text1.setHeight(90);// 固定高度
			text1.setMinWidth(300); // 最小宽度
			text1.setText(text);
			
			 text2 = new TextView(this);
			text2.setGravity(Gravity.CENTER); // 居中
			text2.setHeight(90);// 固定高度
			text2.setMinWidth(300); // 最小宽度
			text2.setText(text);
			
			view.setGravity(Gravity.CENTER);
			view.addView(text1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT));
			view.addView(text2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT));
			
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.height = 100;
			view.setLayoutParams(param);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
        return view;
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// The back key finishes the activity directly instead of calling back(); onStop still
		// removes the location listeners.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onInitNaviFailure()
	{
	}

	@Override
	public void onGetNavigationText(String s)
	{
		// Splits the spoken route text on the delimiter string; the part before it is parsed as
		// the distance and the part after, if present, as the time.
		String str[] = TextUtils.split(s, "大约");
		
		for (int i = 0; i < str.length; i++)
		{
			chineseNumber2Int(str[i]);
		}
		
		
		// Only the first segment becomes kilometre; for example a first segment of "五公里" parses to
		// 5.
		kilometre = chineseNumber2Int(str[0]);
		if (str.length > 1)
		time = chineseNumber2Int(str[1]);
		
		L.e("=======kilometre===="+kilometre);
		L.e("======time====="+time);
		
		L.e("======taskCode====="+taskCode);
	
	}

	// Intents used to start JieShouService: jieshou_intent from the accept button and
	// jieshou_intent1 when navigation starts.
	Intent jieshou_intent;
	Intent jieshou_intent1;
	
	@Override
	public void onStartNavi(int arg0)
	{
		// Starting navigation also starts JieShouService for this task, the same as the accept
		// button.
		jieshou_intent1 = new Intent(ChuLiActivity.this, JieShouService.class);
		jieshou_intent1.putExtra("taskCode", taskCode);
		startService(jieshou_intent1);
		L.e("==启动导航后的回调函数="+arg0);
	}

	@Override
	public void onCalculateRouteSuccess(int[] arg0)
	{
		
	}

	@Override
	public void onCalculateRouteFailure(int arg0)
	{
		
	}

	@Override
	public void onStopSpeaking()
	{
		
	}

	@Override
	public void onReCalculateRoute(int arg0)
	{
		L.e("=====重新规划的回调====="+arg0);
		
	}

	@Override
	public void onExitPage(int arg0)
	{
		
	}

	@Override
	public void onStrategyChanged(int arg0)
	{
		
	}

	@Override
	public View getCustomNaviBottomView()
	{
		return getCustomView("底部自定义区域");
	}

	@Override
	public View getCustomNaviView()
	{
		return getCustomView("中部自定义区域");
	}

	@Override
	public View getCustomMiddleView()
	{
		// Returning null leaves the navigation page without a custom middle view.
		return null;
	}

	@Override
	public void onArriveDestination(boolean arg0)
	{
		
	}

	@Override
	public void onArrivedWayPoint(int arg0)
	{
		
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0)
	{
		
	}

	@Override
	public void onMapTypeChanged(int arg0)
	{
		
	}
	// Parses Chinese numerals by walking the characters: a digit sets temp to its value, a unit
	// multiplies temp, and the next digit after a unit first adds temp to result. Trace "三十五": 三
	// sets temp to 3, 十 makes it 30, 五 adds 30 to result and sets temp to 5, and the last
	// character adds 5, giving 35. Characters in neither array are skipped, so "一百零五" gives 105,
	// while an empty string returns 0.
	private static int chineseNumber2Int(String chineseNumber)
	{
		int result = 0;
		int temp = 1;// 存放一个单位的数字如：十万
		int count = 0;// 判断是否有chArr
		char[] cnArr = new char[] { '一', '二', '三', '四', '五', '六', '七', '八', '九' };
		char[] chArr = new char[] { '十', '百', '千', '万', '亿', '时' };
		for (int i = 0; i < chineseNumber.length(); i++)
		{
			boolean b = true;// 判断是否是chArr
			char c = chineseNumber.charAt(i);
			for (int j = 0; j < cnArr.length; j++)
			{// 非单位，即数字
				if (c == cnArr[j])
				{
					// count is non-zero only after a unit, so a digit directly after another digit
					// replaces temp instead of adding it; "二三" gives 3.
					if (0 != count)
					{// 添加下一个单位之前，先把上一个单位值添加到结果中
						result += temp;
						temp = 1;
						count = 0;
					}
					// 下标+1，就是对应的值
					temp = j + 1;
					b = false;
					break;
				}
			}
			if (b)
			{// 单位{'十','百','千','万','亿','时'}
				for (int j = 0; j < chArr.length; j++)
				{
					if (c == chArr[j])
					{
						switch (j)
						{
						case 0:
							temp *= 10;
							break;
						case 1:
							temp *= 100;
							break;
						case 2:
							temp *= 1000;
							break;
						case 3:
							temp *= 10000;
							break;
						case 4:
							// Multiplies by 10^8 in int arithmetic, so large values such as
							// several hundred million overflow.
							temp *= 100000000;
							break;
						case 5:
							// The last unit multiplies by 60, so "二时" gives 2 × 60 = 120.
							temp *= 60;
							break;
						default:
							break;
						}
						count++;
					}
				}
			}
			// The pending temp is always added at the last character even if that character
			// matched nothing, so text without digits, such as "公里", gives 1.
			if (i == chineseNumber.length() - 1)
			{// 遍历到最后一个字符
				result += temp;
			}
		}
		return result;
	}
}
