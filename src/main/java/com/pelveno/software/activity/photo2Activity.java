/*
 * Runs a per-task photo screen that captures pictures in two groups, "GiveUp" (photoKind "1") and
 * "FeiYong" (photoKind "2"), and uploads them. It also posts a give-up request carrying a spinner
 * reason and a typed mileage. Buttons bt11 and bt22 set photoKind and call Init or InitFeiYong,
 * which bind the submit button, open the camera and build the grid adapter. onActivityResult then
 * appends the new file path to the list chosen by photoKind and stores that list in
 * Bimp.tempSelectMap under taskCode, where the submit handlers read it back. Coordinates are read
 * once from the last known fix and go into each watermark and upload.
 */
package com.pelveno.software.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.adapter.ListItemAdapter;
import com.pelveno.software.myUtils.L;
import com.pelveno.software.service.ArriveService;
import com.pelveno.software.service.JieShouService;
import com.pelveno.software.util.Bimp;
import com.pelveno.software.util.CustomProgressDialog;
import com.pelveno.software.util.FileUtils;
import com.pelveno.software.util.HttpUtil;
import com.pelveno.software.util.ItemEntity;
import com.pelveno.software.util.PictureUtil;
import com.pelveno.software.util.PublicWay;
import com.pelveno.software.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class photo2Activity extends Activity {
	/**
	 * Request code passed to startActivityForResult in photo() and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private GridView noScrollgridview;
	private GridView noScrollgridviewjs;
	private CheLiangGridAdapter adapter;
	private GridAdapterjs adapterjs;
	private View parentView;
	@BindView(R.id.cheliang_img_fanhui)
	ImageView cheliangImgFanhui;
	@BindView(R.id.cheliang_text_fanhui)
	TextView cheliangTextFanhui;
	@BindView(R.id.cd1)
	TextView cd1;
    @BindView(R.id.cd2)
	RelativeLayout cd2;
	@BindView(R.id.refash)
	TextView refash;
	Button submit;
	@BindView(R.id.fangqi_submit)
	Button fangqiSubmit;
	Button submitjs;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	Intent intent;
	ImageView fanhuiImg;
	TextView fanhuiText;
	public static Bitmap bimap;
	/**
	 * Paths of "GiveUp" photos; this is the same ArrayList object stored in Bimp.tempSelectMap, so
	 * a path added here is also seen by the submit handler.
	 */
	ArrayList<String> list;
	ArrayList<String> listjs;
	String taskCode;
	String RecType;
	private EditText fqlc;
	/**
	 * Target file of the latest camera launch, set in photo() and read in onActivityResult.
	 */
	File file;
	PictureUtil pictureUtil = new PictureUtil();
	/**
	 * Camera folder under external DCIM, ending with a separator so file names can be appended
	 * directly.
	 */
	String SDPATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
	LocationManager locationManager;
	LocationListener locationListener;
	private Spinner spinner;
	private Spinner FeiYongspinner;
	String TaskState;
	@BindView(R.id.bt11)
	Button bt11;

	@BindView(R.id.bt22)
	Button bt22;
	private ListView listview;
	private ListView listviewjs;
	private ArrayList<ItemEntity> itemEntities;

	private ArrayList<ItemEntity> itemEntitiesjs;
	CustomProgressDialog dialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.timg);
		parentView = getLayoutInflater().inflate(R.layout.activity_photo2, null);
		setContentView(parentView);

		ButterKnife.bind(this);
		submit=(Button) findViewById(R.id.cheliang_submit);
		noScrollgridview=(GridView)findViewById(R.id.fangqiScrollgridview);
		submitjs=(Button)findViewById(R.id.jiashi_submit);
		noScrollgridviewjs=(GridView)findViewById(R.id.jiashiScrollgridview);
		intent = this.getIntent();
		// taskCode keys the Bimp maps and is sent with every request below.
		taskCode = intent.getStringExtra("taskCode");
		TaskState = intent.getStringExtra("TaskState");
		spinner = (Spinner)findViewById(R.id.fangqi_spinner1);
		FeiYongspinner=(Spinner)findViewById(R.id.isfeiyong_spinner);

		// Stores the selected row id as text, so the third row gives "2"; giveUp sends it as the
		// reason.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			//取得Spinner组件中的数据
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				reason =  arg0.getSelectedItemId()+"";
				L.e("=======reson======"+reason);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		// Row id "1" (the second row) shows the FeiYong grid and the two views around it; any
		// other row hides all three.
		FeiYongspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			//取得Spinner组件中的数据
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				isYouFei =  arg0.getSelectedItemId()+"";
				if (isYouFei.equals("1")){
					cd1.setVisibility(View.VISIBLE);
					noScrollgridviewjs.setVisibility(View.VISIBLE);
					cd2.setVisibility(View.VISIBLE);
				}else{
					cd1.setVisibility(View.GONE);
					noScrollgridviewjs.setVisibility(View.GONE);
					cd2.setVisibility(View.GONE);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		intent = this.getIntent();
		RecType = intent.getStringExtra("RecType");
		L.e("====taskCode11======="+taskCode);
		// Empties any "GiveUp" paths left for this task from an earlier visit and binds list to
		// that same object; if the task has no map yet, list stays null until Init creates it.
		if (Bimp.tempSelectMap.get(taskCode) != null) {
			if (Bimp.tempSelectMap.get(taskCode).get("GiveUp")!=null) {
				Bimp.tempSelectMap.get(taskCode).get("GiveUp").clear();
			}
			list = Bimp.tempSelectMap.get(taskCode).get("GiveUp");
		}
		// Same for the "FeiYong" list; listjs stays null until InitFeiYong when the task has no
		// map.
		if (Bimp.tempSelectMap.get(taskCode) != null) {
			if (Bimp.tempSelectMap.get(taskCode).get("FeiYong")!=null) {
				Bimp.tempSelectMap.get(taskCode).get("FeiYong").clear();
			}
			listjs = Bimp.tempSelectMap.get(taskCode).get("FeiYong");
		}
		getLocation();
	}
	/**
	 * Stay 0.0 unless a last known fix exists; they are sent as text, so with no fix the server
	 * gets "0.0".
	 */
	double latitude = 0.0;
	double longitude = 0.0;
	/**
	 * Uses GPS when it is enabled, otherwise the network provider, with a 1000 ms minimum interval
	 * and 0 m minimum distance. Only the last known location sets the coordinates, because the
	 * listener just logs. Every exit path calls removeUpdates so the registration does not outlive
	 * the screen.
	 */
	private void getLocation(){
		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				if (location != null) {
					Log.e("Map", "Location changed : Lat: "
							+ location.getLatitude() + " Lng: "
							+ location.getLongitude());
				}
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {}
		};

		// 判断GPS是否正常启动
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}
	/**
	 * Stops location updates, reopens ChuLiActivity with the same taskCode and RecType, and closes
	 * this screen.
	 */
	private void back() {
		locationManager.removeUpdates(locationListener);
		intent = new Intent(this, ChuLiActivity.class);
		intent.putExtra("taskCode", taskCode);
		intent.putExtra("RecType", RecType);
		startActivity(intent);
		finish();
	}

	/**
	 * Prepares the "GiveUp" group: creates list if onCreate left it null, binds submit, launches
	 * the camera right away and builds the grid. Callers set photoKind to "1" first so the capture
	 * result lands in this list.
	 */
	public void Init() {
		if (list == null) {
			list = new ArrayList<String>();
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs both a map for the task and a non-empty "GiveUp" list; either missing
				// gives the same prompt.
				if (Bimp.tempSelectMap.get(taskCode) != null && Bimp.tempSelectMap.get(taskCode).size() != 0) {
					if(Bimp.tempSelectMap.get(taskCode).get("GiveUp") != null && Bimp.tempSelectMap.get(taskCode).get("GiveUp").size() != 0) {
						L.e("车辆map里面存储的照片====" + Bimp.tempSelectMap.get(taskCode).get("GiveUp").get(0));
						dialog = new CustomProgressDialog(photo2Activity.this, "图片正在上传", R.anim.frame);
						dialog.show();
						photoKind="1";//照片类型按提交的栏目
						// For each photo: downscale, stamp a label and the coordinates, zoom, save
						// under a millisecond name and upload. upload() only queues the request,
						// so the dialog closes and the success toast shows once all requests are
						// sent, before any reply.
						for(int i=0;i<Bimp.tempSelectMap.get(taskCode).get("GiveUp").size();i++){
							String path=Bimp.tempSelectMap.get(taskCode).get("GiveUp").get(i);
							Bitmap bitmap=pictureUtil.getSmallBitmap(path);
							Bitmap markBitmap=pictureUtil.watermarkBitmap(bitmap,"ACME:车辆信息",longitude+"",latitude+"");
							Bitmap bitmap1=FileUtils.zoomImage(markBitmap);
							String pathname=FileUtils.saveBitmap(bitmap1,System.currentTimeMillis()+"");
							upload(pathname);
						}
						dialog.dismiss();
						Toast.makeText(photo2Activity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						// Stops each of the two services only if it is found running under that
						// class name.
						if (Tool.isServiceRunning(photo2Activity.this, "com.pelveno.software.service.ArriveService")) {
							photo2Activity.this.stopService(new Intent(photo2Activity.this, ArriveService.class));
						}
						if (Tool.isServiceRunning(photo2Activity.this, "com.pelveno.software.service.JieShouService")) {
							photo2Activity.this.stopService(new Intent(photo2Activity.this, JieShouService.class));
						}
						// Clearing the shared list also empties list, since both refer to the same
						// object.
						Bimp.tempSelectMap.get(taskCode).get("GiveUp").clear();
						locationManager.removeUpdates(locationListener);
						intent = new Intent(photo2Activity.this,ChuLiActivity.class);
						intent.putExtra("taskCode", taskCode);
						intent.putExtra("RecType",RecType);
					}else{
						Toast.makeText(photo2Activity.this, "请先拍摄关于车辆信息的照片", Toast.LENGTH_SHORT).show();
          			}

				} else {
					Toast.makeText(photo2Activity.this, "请先拍摄关于车辆信息的照片", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Each call to Init opens the camera again.
		photo();
		
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new CheLiangGridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {

				// The tile at index list.size() is the add tile and only sets photoKind; any other
				// tile opens GalleryActivity on that photo of the "GiveUp" group.
				if(list.size()==position) {
					photoKind = "1";


				}else{
					Intent intent = new Intent(photo2Activity.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("type","GiveUp");
					intent.putExtra("ID", position);
					intent.putExtra("taskCode",taskCode);
					startActivity(intent);
				}
			}
		});

	}
	/**
	 * photoKind routes camera results, upload picType and onRestart refreshes; "" matches none of
	 * them. reason and isYouFei hold spinner row ids as text.
	 */
	String photoKind="",reason="",isYouFei="";
	/**
	 * Mirrors Init for the "FeiYong" group with listjs, submitjs and adapterjs.
	 */
	public void InitFeiYong() {
		if (listjs == null) {
			listjs = new ArrayList<String>();
		}

		submitjs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same checks as the "GiveUp" submit, against the "FeiYong" list.
				if (Bimp.tempSelectMap.get(taskCode) != null && Bimp.tempSelectMap.get(taskCode).size() != 0) {
					if(Bimp.tempSelectMap.get(taskCode).get("FeiYong") != null && Bimp.tempSelectMap.get(taskCode).get("FeiYong").size() != 0) {
						L.e("车辆map里面存储的照片====" + Bimp.tempSelectMap.get(taskCode).get("FeiYong").get(0));
						dialog = new CustomProgressDialog(photo2Activity.this, "图片正在上传", R.anim.frame);
						dialog.show();
						photoKind="2";//照片类型按提交的栏目
						for(int i=0;i<Bimp.tempSelectMap.get(taskCode).get("FeiYong").size();i++){
							L.e("开始上传照片");

							String path=Bimp.tempSelectMap.get(taskCode).get("FeiYong").get(i);
							Bitmap bitmap=pictureUtil.getSmallBitmap(path);
							Bitmap markBitmap=pictureUtil.watermarkBitmap(bitmap,"ACME:驾驶员信息",longitude+"",latitude+"");
							Bitmap bitmap1=FileUtils.zoomImage(markBitmap);
							String pathname=FileUtils.saveBitmap(bitmap1,System.currentTimeMillis()+"");
							upload(pathname);
						}
						dialog.dismiss();
						locationManager.removeUpdates(locationListener);
						Toast.makeText(photo2Activity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						Bimp.tempSelectMap.get(taskCode).get("FeiYong").clear();
						intent = new Intent(photo2Activity.this, ChuLiActivity.class);
						intent.putExtra("taskCode", taskCode);
						intent.putExtra("RecType",RecType);
						// Raises the task state to "7" when it is absent or numerically below 7; a
						// higher state stays, so "5" becomes "7" and "9" is kept.
						if ( Bimp.taskStateMap.get(taskCode) == null || Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<7) {
							Bimp.taskStateMap.put(taskCode, "7");
						}
					}else{
						Toast.makeText(photo2Activity.this, "请先拍摄关于驾驶员信息的照片", Toast.LENGTH_SHORT).show();
          			}

				} else {
					Toast.makeText(photo2Activity.this, "请先拍摄关于驾驶员信息的照片", Toast.LENGTH_SHORT).show();
				}
			}
		});

		photo();

		noScrollgridviewjs.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapterjs = new GridAdapterjs(this);
		adapterjs.update();
		noScrollgridviewjs.setAdapter(adapterjs);
		noScrollgridviewjs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {

				if(listjs.size()==position) {
					photoKind="2";
				} else {
					Intent intent = new Intent(photo2Activity.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("type","FeiYong");
					intent.putExtra("ID", position);
					intent.putExtra("taskCode",taskCode);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Stops updates, then reruns onCreate with no saved state, which reinflates the layout,
	 * rebinds views, clears both stored lists for the task and requests location again.
	 */
	public void refresh() {
		locationManager.removeUpdates(locationListener);
		onCreate(null);
	}

	/**
	 * Posts getDealInfo for the task and reads its "pics" array. PicType "1" paths go to the first
	 * history list and "2" paths to the second, each prefixed with the server base. A group with
	 * pictures shows its history list and hides its submit button, capture button and grid.
	 */
	private void getHistoryPhoto() {

		listview=(ListView)findViewById(R.id.history_cheliang_listview);
		listviewjs=(ListView)findViewById(R.id.history_jiashi_listview);
		HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getDealInfo");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token",access_token);
		params.setContentType("application/x-www-form-urlencoded");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:18080/app/api",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						L.e("======responseInfo.result=========="+responseInfo.result.toString());
						try {
							JSONObject jsonObject=new JSONObject(responseInfo.result);
							JSONArray array=jsonObject.getJSONArray("pics");
							L.e("array"+array.length());
							if (array!=null&&array.length()>0) {
								itemEntities = new ArrayList<ItemEntity>();
								itemEntitiesjs=new ArrayList<ItemEntity>();
								ArrayList<String> arrayList = new ArrayList<>();
								ArrayList<String> arrayListjs = new ArrayList<>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject pic = array.getJSONObject(i);
									if ("1".equals(pic.getString("PicType"))){
										arrayList.add("http://203.0.113.10:18080/app/"+pic.getString("PicPath"));
									}
									if ("2".equals(pic.getString("PicType"))){
										arrayListjs.add("http://203.0.113.10:18080/app/"+pic.getString("PicPath"));
									}

								}
							if (arrayList.size()>0) {
								listview.setVisibility(View.VISIBLE);
								submit.setVisibility(View.GONE);
								bt11.setVisibility(View.GONE);
								noScrollgridview.setVisibility(View.GONE);
								// One ItemEntity with id 0 wraps every URL of the group, so the
								// list shows a single row.
								ItemEntity itemEntity = new ItemEntity(0, arrayList);
								itemEntities.add(itemEntity);
								listview.setAdapter(new ListItemAdapter(photo2Activity.this, itemEntities));

							}
								if (arrayListjs.size()>0) {
									listviewjs.setVisibility(View.VISIBLE);
									submitjs.setVisibility(View.GONE);
									bt22.setVisibility(View.GONE);
									noScrollgridviewjs.setVisibility(View.GONE);
									ItemEntity itemEntity = new ItemEntity(0, arrayListjs);
									itemEntitiesjs.add(itemEntity);
									listviewjs.setAdapter(new ListItemAdapter(photo2Activity.this, itemEntitiesjs));

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Only a network failure toasts here; a JSONException in onSuccess is just
					// printed.
					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(photo2Activity.this, "网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
					}
				});
	}
	@OnClick({R.id.cheliang_img_fanhui, R.id.cheliang_text_fanhui, R.id.fangqi_submit, R.id.bt11, R.id.bt22})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.cheliang_img_fanhui:
				locationManager.removeUpdates(locationListener);
				finish();
				break;
			case R.id.cheliang_text_fanhui:
				locationManager.removeUpdates(locationListener);
				finish();
				break;

			// photoKind is set before Init because Init launches the camera, and onActivityResult
			// uses photoKind to pick the list.
			case R.id.bt11:
				photoKind="1";
				Init();
				break;

			// The mileage field is looked up at click time and read inside giveUp.
			case R.id.fangqi_submit:
				fqlc=(EditText)findViewById(R.id.giveup_fklc);
				giveUp();
				break;
			// Same ordering as bt11, for the "FeiYong" group.
			case R.id.bt22:
				photoKind="2";
				InitFeiYong();
				break;
		}
	}

	/**
	 * The refresh text reruns the screen setup through refresh().
	 */
	@OnClick(R.id.refash)
	public void onViewClicked() {
		refresh();
	}

	/**
	 * Returns "" for null input; for other input the loop only reads characters from the end down
	 * to index 1, and the method returns a, which is never assigned.
	 */
	public  String getString(String s){
		String a = null;
		char v = '0';
		if(s==null){
			return "";
		}
		for (int i = s.length()-1; i>0;i--){
			v = s.charAt(i);

		}
		return  a;
	}

	@SuppressLint("HandlerLeak")
	private class GridAdapterjs extends BaseAdapter {
		private LayoutInflater inflater;

		private GridAdapterjs(Context context) {
			inflater = LayoutInflater.from(context);
		}

		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

	@Override
	public int getCount() {
		int x;
		if (listjs.size() == 9) {
			x = 9;
		}else {
			x = (listjs.size() + 1) ;
		}
		return x;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.item_published_grida, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == listjs.size()) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.timg));
			if (position == 4) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			holder.image.setImageBitmap(PictureUtil.getBitmap(listjs.get(position)));

		}
		return convertView;
	}

	/**
	 * Starts at -1 and is only changed by setSelectedPosition.
	 */
	private int selectedPosition = -1;

	private class ViewHolder {
		public ImageView image;
	}

	/**
	 * Built with no Looper argument, so it binds to the thread that creates the adapter. Message 6
	 * is therefore handled there, which is where notifyDataSetChanged must run.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					adapterjs.notifyDataSetChanged();
					break;
			}
			super.handleMessage(msg);
		}
	};

	// 在后台同步照片数量，然后通知界面刷新
	public void loading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					L.e("全局变量======" + Bimp.feiyongMax);
					L.e("驾驶员照片数量======" + listjs.size());
					L.e("-------------------------开启驾驶员照片线程----------------------------------");
					if (Bimp.feiyongMax == listjs.size()) {
						Message message = new Message();
						message.what = 6;
						handler.sendMessage(message);
						break;
					} else {
						Bimp.feiyongMax = listjs.size();
						Message message = new Message();
						message.what = 6;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}
	}

	@SuppressLint("HandlerLeak")
	private class CheLiangGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private CheLiangGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			int x;
			// Same tile count rule as the other grid: size + 1 below 9, exactly 9 at 9 photos.
			if (list.size() == 9) {
				x = 9;
			}else {
				x = (list.size() + 1);
			}
			return x;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add tile sits at index list.size() and is hidden when that index is 4.
			if (position == list.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.timg));
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(PictureUtil.getBitmap(list.get(position)));

			}
			return convertView;
		}

		private int selectedPosition = -1;

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Message 3 refreshes the "GiveUp" grid on the thread that built this adapter.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 3:
						adapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		// 在后台同步照片数量，然后通知界面刷新
		public void loading() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						L.e("全局变量======" + Bimp.cheliangMax);
						L.e("车辆照片数量======" + list.size());
						L.e("-------------------------开启车辆照片线程----------------------------------");
						if (Bimp.cheliangMax == list.size()) {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.cheliangMax = list.size();
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onRestart() {
		if (photoKind.equals("1")) {
			adapter.update();
		} else if (photoKind.equals("2")) {
			adapterjs.update();
		}

		super.onRestart();
	}


	/**
	 * Names the file by the current milliseconds with ".JPEG" in SDPATH and keeps it in file for
	 * onActivityResult. EXTRA_OUTPUT asks the camera to write there. mkdir creates only the last
	 * folder level.
	 */
	public void photo() {
		String fileName = String.valueOf(System.currentTimeMillis());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用系统相机
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdir();
		}
		file = new File(dir, fileName + ".JPEG");
		for(int i=0;i<100;i++){

		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				if (resultCode == RESULT_OK) {
					Uri uri = Uri.fromFile(file); //这里获取的就是图片真实的Uri
					Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(uri);
					photo2Activity.this.sendBroadcast(intent);

					L.e("======s1========="+photoKind);
					if (file != null && photoKind.equals("1")) {
						String img = file.getPath();
						list.add(img);
						Map<String, ArrayList<String>> map;
						if (Bimp.tempSelectMap.get(taskCode) != null) {
							map = Bimp.tempSelectMap.get(taskCode);
						} else {
							map = new HashMap<String, ArrayList<String>>();
						}
						map.put("GiveUp", list);
						Bimp.tempSelectMap.put(taskCode, map);
					}else if (file != null && photoKind.equals("2")){
           String img = file.getPath();
						listjs.add(img);
						Map<String, ArrayList<String>> map;
						if (Bimp.tempSelectMap.get(taskCode) != null) {
							map = Bimp.tempSelectMap.get(taskCode);
						} else {
							map = new HashMap<String, ArrayList<String>>();
						}
						map.put("FeiYong", listjs);
						Bimp.tempSelectMap.put(taskCode, map);
					}
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Maps photoKind "1" to picType "3" and "2" to "6"; any other value sends an empty PicType.
	 * The file and coordinates go in the multipart body; the rest go as query parameters.
	 */
	private void upload(String filepath) {
		String picType = "";
		if (photoKind.equals("1")){
			picType = "3";
		} else if (photoKind.equals("2")){
			picType = "6";
		}
		L.e("=========PType=========" + picType);
		File file = new File(filepath);
		HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "upPic");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		params.addBodyParameter("fileName", file);
		params.addBodyParameter("Longitudes2", longitude+"");
		params.addBodyParameter("Latitudes2", latitude+"");
		params.addQueryStringParameter("PicType",picType);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:18080/app/api",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						L.e("===================upload========================");
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A reply with "error" either matches one exact text, which finishes
							// every activity in PublicWay.activityList and opens LoginActivity, or
							// is shown as a toast. A reply that is not JSON is printed and then
							// logged.
							if(jsonObject.has("error")){
								if(jsonObject.getString("error").equals("登录超时请重新登录")){
									if(PublicWay.activityList.size()>0){
										for(int i=0;i<PublicWay.activityList.size();i++){
											if(PublicWay.activityList.get(i)!=null){
												PublicWay.activityList.get(i).finish();
											}
										}
									}
									Intent intent = new Intent(photo2Activity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}else{
									Toast.makeText(photo2Activity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();

								}
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						L.e("-------------图片上传测试结果==------------------" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						L.e("图片上传异常");
						Toast.makeText(photo2Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	}


	// 返回键返回处理页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

/**
 * access_token is read once, when the activity object is created; fqKM keeps the last mileage text
 * sent.
 */
String fqKM,access_token = MeterApplication.getInstance().getAccess_token();
	/**
	 * Sends the spinner row id as reason and the mileage exactly as typed, which may be empty. A
	 * reply without "error" changes nothing on screen.
	 */
	private void giveUp() {
		fqKM=fqlc.getText().toString();
		HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "giveUp");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("reason", reason);
		params.addQueryStringParameter("GiveUpMileage",fqKM);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/app/api",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("任务详情---" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Same error handling as upload(): one exact text forces a new login
							// after finishing listed activities; any other error is toasted.
							if(jsonObject.has("error")){
								if(jsonObject.getString("error").equals("登录超时请重新登录")){
									if(PublicWay.activityList.size()>0){
										for(int i=0;i<PublicWay.activityList.size();i++){
											if(PublicWay.activityList.get(i)!=null){
												PublicWay.activityList.get(i).finish();
											}
										}
									}
									Intent intent = new Intent(photo2Activity.this, LoginActivity.class);
									startActivity(intent);
									finish();
									return;
								}else{
									Toast.makeText(photo2Activity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();

								}
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(photo2Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
