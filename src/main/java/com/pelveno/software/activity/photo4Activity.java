/*
 * Lets the user photograph five sections of a task, stamp each shot with a label and the current
 * coordinates, and upload it to the server API. Tapping a section button sets photoKind and runs
 * that section's Init method. Init wires the submit button, opens the camera through photo() and
 * attaches a grid adapter. onActivityResult then appends the new file path to that section's list
 * and stores the list in Bimp.tempSelectMap under taskCode, which is where the submit handler
 * reads it back. Grid adapters refresh through a worker thread that posts to a Handler, and
 * Bimp.taskStateMap records how far the task has progressed.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

/**
 * Holds five parallel sets of state, one per section: a path list, a grid, a grid adapter, a
 * submit button, a picker button and a history list view. The path lists are shared by reference
 * with Bimp.tempSelectMap, so adding to a field also changes the stored map entry.
 */
@SuppressLint("NewApi")
public class photo4Activity extends Activity{
	/**
	 * Wrappers handed to ListItemAdapter for the history lists; getHistoryPhoto rebuilds them and
	 * adds one entry per section that has server photos.
	 */
	private ArrayList<ItemEntity> itemEntities;
	private ArrayList<ItemEntity> itemEntitiesjs;
	private ArrayList<ItemEntity> itemEntitiesxc;
	private ArrayList<ItemEntity> itemEntitiesgd;
	private ArrayList<ItemEntity> itemEntitiesbp;
	/**
	 * Grid adapters for the sections other than CheLiang; each is created by its Init method, so
	 * each stays null until that section's button has been tapped.
	 */
	private GridAdapterjs adapterjs;
	private GridAdapterxc adapterxc;
	private GridAdaptergd adaptergd;
	private GridAdapterbp adapterbp;
	/**
	 * Grids showing the photos taken but not yet submitted, plus an add cell; getHistoryPhoto
	 * hides a grid once the server reports photos for its section.
	 */
	private GridView noScrollgridview;
	private GridView noScrollgridviewjs;
	private GridView noScrollgridviewxc;
	private GridView noScrollgridviewgd;
	private GridView noScrollgridviewbp;
	/**
	 * Adapter for the CheLiang grid; onRestart calls it when photoKind is "1", which needs Init to
	 * have run first.
	 */
	private CheLiangGridAdapter adapter;
	/**
	 * History list views; getHistoryPhoto looks them up and shows the ones whose section has
	 * server photos.
	 */
	private ListView listview,listviewjs,listviewxc,listviewgd,listviewbp;
	/**
	 * ButterKnife fields, filled by ButterKnife.bind in onCreate; before that call they are null.
	 */
	@BindView(R.id.cheliang_img_fanhui)
	ImageView cheliangImgFanhui;
	@BindView(R.id.cheliang_text_fanhui)
	TextView cheliangTextFanhui;
	@BindView(R.id.bt11)
	Button bt11;
	@BindView(R.id.bt22)
	Button bt22;
	@BindView(R.id.bt33)
	Button bt33;
	@BindView(R.id.bt44)
	Button bt44;
	@BindView(R.id.bt55)
	Button bt55;
	/**
	 * Tapping this view runs refresh(), which rebuilds the screen through onCreate.
	 */
	@BindView(R.id.refash)
	TextView refash;

	/**
	 * Section selector "1" to "5" (CheLiang, JiaShi, XianChang, GongDan, BuPai), read by
	 * onActivityResult, onRestart and upload. While it is empty, a camera result is dropped and
	 * onRestart refreshes no grid.
	 */
	String photoKind = "";
	/**
	 * Back controls declared here but never looked up; the ButterKnife-bound cheliang fields
	 * handle the back clicks instead.
	 */
	ImageView fanhuiImg;// 返回的按钮
	TextView fanhuiText;// 返回的文字按钮
	/**
	 * Request code passed to startActivityForResult in photo() and checked in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	Button submit,submitjs,submitxc,submitgd,submitbp;
	/**
	 * Per-section file paths. Each is null until onCreate adopts a stored list or the matching
	 * Init creates one. A list has to exist before photo() runs, because onActivityResult appends
	 * to it directly.
	 */
	ArrayList<String> list;
	ArrayList<String> listjs;
	ArrayList<String> listxc;
	ArrayList<String> listgd;
	ArrayList<String> listbp;
	/**
	 * taskCode is the key into Bimp.tempSelectMap, Bimp.taskStateMap and the server requests;
	 * RecType is passed through to ChuLiActivity.
	 */
	String taskCode,RecType;
	Intent intent;
	/**
	 * Read once when the activity object is built, so a token refreshed later is not seen by this
	 * instance.
	 */
	String access_token = MeterApplication.getInstance().getAccess_token();
	// 定位的监听器
	LocationListener locationListener;
	// 定位的管理器
	LocationManager locationManager;
	// 纬度
	double latitude = 0.0;
	// 经度
	double longitude = 0.0;
	// 定义sd卡上的路径
	String SDPATH = Environment
			.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
	/**
	 * Helper used to shrink and watermark photos before upload.
	 */
	PictureUtil pictureUtil = new PictureUtil();
	// 上传图片时的进度条对话框
	CustomProgressDialog dialog;
	// 公里数
	int kilometre;
	/**
	 * Switch controls that stay at their layout visibility unless kilometre exceeds 100.
	 */
	@BindView(R.id.k1)
	LinearLayout k1;
	@BindView(R.id.k2)
	RelativeLayout k2;
	/**
	 * Popup fields with no use in the code here.
	 */
	private LinearLayout ll_popup;
	private PopupWindow pop = null;
	private View parentView;
	/**
	 * Target of the most recent camera launch. photo() sets it and onActivityResult reads it, so a
	 * second photo() call before a result arrives replaces the path that will be recorded.
	 */
	File file;

	/**
	 * Static bitmap decoded from R.drawable.timg each time onCreate runs; the grid adapters decode
	 * the same drawable again themselves.
	 */
	public static Bitmap bimap ;


	/**
	 * Builds the screen, reads the task extras, empties any unsubmitted paths stored for this task
	 * and starts location updates. refresh() also calls it, so every step here has to be
	 * repeatable on the same instance.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Decoded again on each onCreate, so a refresh replaces the static bitmap.
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.timg);
		// The layout is inflated into parentView and set as content before ButterKnife.bind,
		// because binding looks up views inside the content view.
		parentView = getLayoutInflater().inflate(R.layout.activity_photo4,null);
		setContentView(parentView);
		ButterKnife.bind(this);
		// Submit buttons and grids for the five sections are looked up by hand, since they are not
		// ButterKnife fields.
		submit = (Button) findViewById(R.id.cheliang_submit);
		noScrollgridview = (GridView) findViewById(R.id.cheliangScrollgridview);
		submitjs = (Button) findViewById(R.id.jiashi_submit);
		noScrollgridviewjs = (GridView)findViewById(R.id.jiashiScrollgridview);
		submitxc = (Button) findViewById(R.id.xianchang_submit);
		noScrollgridviewxc = (GridView)findViewById(R.id.xianchangScrollgridview);
		submitgd = (Button) findViewById(R.id.gongdan_submit);
		noScrollgridviewgd = (GridView)findViewById(R.id.gongdanScrollgridview);
		submitbp = (Button) findViewById(R.id.bupai_submit);
		noScrollgridviewbp = (GridView)findViewById(R.id.bupaiScrollgridview);
		// 获取GPS
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Task identity arrives as string extras; a missing extra leaves the field null.
		intent = getIntent();
		taskCode = intent.getStringExtra("taskCode");
		RecType = intent.getStringExtra("RecType");
		// The kilometre extra must be decimal integer text; a null or non-numeric value makes
		// parseInt throw NumberFormatException, and onCreate fails.
		kilometre = Integer.parseInt(getIntent().getStringExtra("kilometre"));
		//判断切换图标是否显示
		if(kilometre>100){
			// For example, kilometre 150 shows both switch layouts, while 100 leaves them at their
			// layout visibility.
			k1.setVisibility(View.VISIBLE);
			k2.setVisibility(View.VISIBLE);
		}

		L.e("====taskCode11=======" + taskCode);
		// When Bimp already holds a map for this task, the stored CheLiang list is emptied and
		// then adopted as the field, so field and map entry are one object. Any unsubmitted
		// CheLiang paths from earlier are therefore discarded here. With no stored map, the field
		// keeps its previous value, which is null on the first create.
		if (Bimp.tempSelectMap.get(taskCode) != null) {
			if (Bimp.tempSelectMap.get(taskCode).get("CheLiang") != null) {
				Bimp.tempSelectMap.get(taskCode).get("CheLiang").clear();
			}
			list = Bimp.tempSelectMap.get(taskCode).get("CheLiang");
		}

		// Same clear-and-adopt step for the JiaShi list.
		if (Bimp.tempSelectMap.get(taskCode) != null) {
			if (Bimp.tempSelectMap.get(taskCode).get("JiaShi") != null) {
				Bimp.tempSelectMap.get(taskCode).get("JiaShi").clear();
			}
			listjs = Bimp.tempSelectMap.get(taskCode).get("JiaShi");
		}

		// Same clear-and-adopt step for the XianChang list.
		if (Bimp.tempSelectMap.get(taskCode) != null) {
			if (Bimp.tempSelectMap.get(taskCode).get("XianChang") != null) {
				Bimp.tempSelectMap.get(taskCode).get("XianChang").clear();
			}
			listxc = Bimp.tempSelectMap.get(taskCode).get("XianChang");
		}


		// Same clear-and-adopt step for the GongDan list.
		if (Bimp.tempSelectMap.get(taskCode) != null) {
			if (Bimp.tempSelectMap.get(taskCode).get("GongDan") != null) {
				Bimp.tempSelectMap.get(taskCode).get("GongDan").clear();
			}
			listgd = Bimp.tempSelectMap.get(taskCode).get("GongDan");
		}


		// Same clear-and-adopt step for the BuPai list.
		if (Bimp.tempSelectMap.get(taskCode) != null) {
			if (Bimp.tempSelectMap.get(taskCode).get("BuPai") != null) {
				Bimp.tempSelectMap.get(taskCode).get("BuPai").clear();
			}
			listbp = Bimp.tempSelectMap.get(taskCode).get("BuPai");
		}

		// Registers the location listener and seeds latitude and longitude from the last known
		// fix.
		getLocation();
	}







	/**
	 * 定位更新
	 */
	private void getLocation() {
		//gps定位
		locationListener = new LocationListener() {
			// Provider被enable时触发此函数，比如GPS被打开
			@Override
			public void onProviderEnabled(String provider) {
			}

			// Provider被disable时触发此函数，比如GPS被关闭
			@Override
			public void onProviderDisabled(String provider) {
			}

			//当位置改变的时候，就会执行这个方法
			@Override
			public void onLocationChanged(Location location) {
				// The listener only logs new fixes; latitude and longitude are not updated here,
				// so they keep whatever getLocation read at start.
				if (location != null) {
					Log.e("Map", "Location changed : Lat: "
							+ location.getLatitude() + " Lng: "
							+ location.getLongitude());
				}
			}

			// No handling for status changes; the callback exists to satisfy the interface.
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}
		};
		//当前能不能获取到gps的定位系统
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			//参数1：定位的类型：gps
			//参数2：获取位置信息的间隔时间
			//参数3：监听器更新位置范围的大小  gps是米
			//参数4：监听器，当位置改变的时候会回调这个对象
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0,
					locationListener);
			// Takes a one-time snapshot of the last GPS fix. When none exists, latitude and
			// longitude keep their prior values, 0.0 on a fresh instance, and watermarks and
			// uploads then carry "0.0".
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
		else { // GPS不可用时从网络获取
			// With GPS off, the same 1000 ms, 0 m update request and the same one-time snapshot
			// come from the network provider.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}

	/**
	 * 返回按钮事件
	 */
	private void back(){
		//当退出界面时不要忘记关闭定位的管理器
		locationManager.removeUpdates(locationListener);
		// Reopens ChuLiActivity for the same task, carrying taskCode and RecType, and closes this
		// screen after the location listener has been removed.
		intent = new Intent(this,ChuLiActivity.class);
		intent.putExtra("taskCode", taskCode);
		intent.putExtra("RecType",RecType );
		startActivity(intent);
		finish();
	}
	/**
	 * Sets up the CheLiang section, tied to photoKind "1" and the "CheLiang" key in
	 * Bimp.tempSelectMap. Tapping bt11 calls it, and the call also opens the camera at once.
	 * Calling it again replaces the submit listener and builds a new adapter.
	 */
	public void Init() {
		// The list must be non-null before photo() below runs, because onActivityResult adds the
		// captured path to it.
		if(list == null){
			list = new ArrayList<String>();
		}
		// The submit handler processes every stored CheLiang path in turn: shrink, watermark,
		// scale, save and upload. It then empties the stored list and raises the task state to at
		// least 6.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the task map and the CheLiang entry must exist and be non-empty; otherwise
				// only the reminder toast is shown.
				if(Bimp.tempSelectMap.get(taskCode) != null && Bimp.tempSelectMap.get(taskCode).size() != 0){
					if(Bimp.tempSelectMap.get(taskCode).get("CheLiang") != null && Bimp.tempSelectMap.get(taskCode).get("CheLiang").size() != 0){
						L.e("车辆map里面存储的照片====" + Bimp.tempSelectMap.get(taskCode).get("CheLiang").get(0));
						// Progress dialog shown while the loop below runs on the UI thread.
						dialog = new CustomProgressDialog(photo4Activity.this, "图片正在上传", R.anim.frame);
						dialog.show();
						// Set before the loop because upload() reads photoKind to pick PicType
						// "1".
						photoKind = "1";//照片类型按提交的栏目
						for (int i = 0; i < Bimp.tempSelectMap.get(taskCode).get("CheLiang").size(); i++) {
							String picPath = Bimp.tempSelectMap.get(taskCode).get("CheLiang").get(i);
							L.e("开始上传照片");
							//给图片加水印
							Bitmap bm = pictureUtil.getSmallBitmap(picPath);
							// Stamps the section label plus longitude and latitude as strings, for
							// example "0.0" when no fix was read.
							Bitmap watermarkBitmap = pictureUtil.watermarkBitmap(bm, "PICC:车辆信息", longitude + "", latitude + "");
							//保存图片
							String path = FileUtils.saveBitmap(FileUtils.zoomImage(watermarkBitmap), String.valueOf(System.currentTimeMillis()));
							// upload() only starts the request; the server reply is handled later
							// in its callbacks, after this loop has moved on.
							upload(path);
						}
						// Dismissed once the requests have been started, without waiting for the
						// server replies.
						dialog.dismiss();
						// Clearing the stored list just below also empties the list field, since
						// both are the same object, so the grid count drops back to a single add
						// cell.
						Toast.makeText(photo4Activity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						//清空内存
						Bimp.tempSelectMap.get(taskCode).get("CheLiang").clear();
						//关闭定位
						locationManager.removeUpdates(locationListener);
						// Carries taskCode and RecType for ChuLiActivity; this handler does not
						// start it.
						intent = new Intent(photo4Activity.this,ChuLiActivity.class);
						intent.putExtra("taskCode", taskCode);
						intent.putExtra("RecType", RecType);
						// Only raises the state. For example, a missing state or "4" becomes "6",
						// while "8" stays "8". Tool.StrToInt parses the stored text.
						if(Bimp.taskStateMap.get(taskCode)==null||Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<6){
							Bimp.taskStateMap.put(taskCode,"6");
						}
					} else {
						Toast.makeText(photo4Activity.this, "请先拍摄关于车辆信息的照片", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(photo4Activity.this, "请先拍摄关于车辆信息的照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Opens the camera as soon as the section is chosen; the result comes back through
		// onActivityResult with photoKind "1".
		photo();
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() starts the adapter's loading thread, which posts refresh messages to the
		// adapter's Handler.
		adapter = new CheLiangGridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		// Grid cell taps either select the section (add cell) or open a stored photo in
		// GalleryActivity.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position equal to the list size is the trailing add cell; tapping it only
				// re-selects photoKind "1" and does not open the camera.
				if (position == list.size()) {
					photoKind = "1";

				} else {
					// Opens the tapped photo in GalleryActivity with its index, the section key
					// "CheLiang" and taskCode, so the gallery can find the same list in
					// Bimp.tempSelectMap.
					Intent intent = new Intent(photo4Activity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("type","CheLiang");
					intent.putExtra("ID", position);
					intent.putExtra("taskCode",taskCode);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * JiaShi counterpart of Init: photoKind "2", key "JiaShi", uploads as PicType "2" and raises
	 * the task state to at least 7.
	 */
	public void InitJiaShi() {
		if(listjs == null){
			listjs = new ArrayList<String>();
		}

		submitjs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Bimp.tempSelectMap.get(taskCode) != null && Bimp.tempSelectMap.get(taskCode).size() != 0){
					// Requires a non-empty stored JiaShi list; otherwise the JiaShi reminder toast
					// is shown.
					if(Bimp.tempSelectMap.get(taskCode).get("JiaShi") != null && Bimp.tempSelectMap.get(taskCode).get("JiaShi").size() != 0){
						L.e("车辆map里面存储的照片====" + Bimp.tempSelectMap.get(taskCode).get("JiaShi").get(0));
						dialog = new CustomProgressDialog(photo4Activity.this, "图片正在上传", R.anim.frame);
						dialog.show();
						// Read by upload() to choose PicType "2" for every file in this batch.
						photoKind = "2";//照片类型按提交的栏目
						for (int i = 0; i < Bimp.tempSelectMap.get(taskCode).get("JiaShi").size(); i++) {
							L.e("开始上传照片");
							String picPath = Bimp.tempSelectMap.get(taskCode).get("JiaShi").get(i);
							Bitmap bm = pictureUtil.getSmallBitmap(picPath);
							// Same shrink and watermark pipeline as CheLiang, with the JiaShi
							// section label.
							Bitmap watermarkBitmap = pictureUtil.watermarkBitmap(bm, "PICC:驾驶员信息", longitude + "", latitude + "");
							String path = FileUtils.saveBitmap(FileUtils.zoomImage(watermarkBitmap), String.valueOf(System.currentTimeMillis()));
							upload(path);
						}
						dialog.dismiss();
						locationManager.removeUpdates(locationListener);
						Toast.makeText(photo4Activity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						//清空内存
						Bimp.tempSelectMap.get(taskCode).get("JiaShi").clear();
						intent = new Intent(photo4Activity.this,ChuLiActivity.class);
						intent.putExtra("taskCode", taskCode);
						intent.putExtra("RecType", RecType);
						// For example, state "6" becomes "7", and "9" is left alone.
						if(Bimp.taskStateMap.get(taskCode)==null||Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<7){
							Bimp.taskStateMap.put(taskCode, "7");
						}

					} else {
						Toast.makeText(photo4Activity.this, "请先拍摄关于驾驶员信息的照片", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(photo4Activity.this, "请先拍摄关于驾驶员信息的照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Opens the camera right away; the captured path goes to listjs because photoKind is "2".
		photo();
		noScrollgridviewjs.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapterjs = new GridAdapterjs(this);
		adapterjs.update();
		noScrollgridviewjs.setAdapter(adapterjs);
		noScrollgridviewjs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
				// The add cell sits at index listjs.size(); any lower index opens that photo in
				// GalleryActivity.
				if (position == listjs.size()) {
					photoKind = "2";

				} else {
					Intent intent = new Intent(photo4Activity.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("type", "JiaShi");
					intent.putExtra("ID", position);
					intent.putExtra("taskCode",taskCode);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * XianChang counterpart: photoKind "3", key "XianChang", PicType "3", and the task state is
	 * raised to at least 8.
	 */
	public void InitXianChang() {
		if(listxc == null){
			listxc = new ArrayList<String>();
		}

		submitxc.setOnClickListener(new View.OnClickListener() {//提交图片
			@Override
			public void onClick(View v) {
				if(Bimp.tempSelectMap.get(taskCode) != null && Bimp.tempSelectMap.get(taskCode).size() != 0){
					if(Bimp.tempSelectMap.get(taskCode).get("XianChang") != null && Bimp.tempSelectMap.get(taskCode).get("XianChang").size() != 0){
						L.e("车辆map里面存储的照片====" + Bimp.tempSelectMap.get(taskCode).get("XianChang").get(0));
						dialog = new CustomProgressDialog(photo4Activity.this, "图片正在上传", R.anim.frame);
						dialog.show();
						// Read by upload() to choose PicType "3".
						photoKind = "3";//照片类型按提交的栏目
						for (int i = 0; i < Bimp.tempSelectMap.get(taskCode).get("XianChang").size(); i++) {
							L.e("开始上传照片");
							String picPath = Bimp.tempSelectMap.get(taskCode).get("XianChang").get(i);
							Bitmap bm = pictureUtil.getSmallBitmap(picPath);
							Bitmap watermarkBitmap = pictureUtil.watermarkBitmap(bm, "PICC:现场照片", longitude + "", latitude + "");
							String path = FileUtils.saveBitmap(FileUtils.zoomImage(watermarkBitmap), String.valueOf(System.currentTimeMillis()));
							// Logs the path of the watermarked copy that is about to be uploaded.
							L.e("图片路径====" + path);
							upload(path);
						}
						dialog.dismiss();
						locationManager.removeUpdates(locationListener);
						Toast.makeText(photo4Activity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						//清空内存
						Bimp.tempSelectMap.get(taskCode).get("XianChang").clear();
						intent = new Intent(photo4Activity.this,ChuLiActivity.class);
						intent.putExtra("taskCode", taskCode);
						intent.putExtra("RecType", RecType);
						// For example, state "7" becomes "8"; a state of "8" or higher is kept.
						if(Bimp.taskStateMap.get(taskCode)==null||Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<8){
							Bimp.taskStateMap.put(taskCode, "8");
						}

					} else {
						Toast.makeText(photo4Activity.this, "请先拍摄关于现场信息的照片", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(photo4Activity.this, "请先拍摄关于现场信息的照片", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Opens the camera immediately; the result goes to listxc.
		photo();
		noScrollgridviewxc.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapterxc = new GridAdapterxc(this);
		adapterxc.update();
		noScrollgridviewxc.setAdapter(adapterxc);
		noScrollgridviewxc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
				// Add-cell tap: re-selects photoKind "3" only.
				if (position == listxc.size()) {//监听现场照片的添加图片
					photoKind = "3";

				} else {
					Intent intent = new Intent(photo4Activity.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("type", "XianChang");
					intent.putExtra("ID", position);
					intent.putExtra("taskCode",taskCode);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * GongDan counterpart: photoKind "4", key "GongDan", PicType "4", and the task state is raised
	 * to at least 9.
	 */
	public void InitGongDan() {
		if(listgd == null){
			listgd = new ArrayList<String>();
		}

		submitgd.setOnClickListener(new View.OnClickListener() {//提交图片
			@Override
			public void onClick(View v) {
				if(Bimp.tempSelectMap.get(taskCode) != null && Bimp.tempSelectMap.get(taskCode).size() != 0){
					if(Bimp.tempSelectMap.get(taskCode).get("GongDan") != null && Bimp.tempSelectMap.get(taskCode).get("GongDan").size() != 0){
						dialog = new CustomProgressDialog(photo4Activity.this, "图片正在上传", R.anim.frame);
						dialog.show();
						// Read by upload() to choose PicType "4".
						photoKind = "4";//照片类型按提交的栏目
						for (int i = 0; i < Bimp.tempSelectMap.get(taskCode).get("GongDan").size(); i++) {
							L.e("开始上传照片");
							String picPath = Bimp.tempSelectMap.get(taskCode).get("GongDan").get(i);
							Bitmap bm = pictureUtil.getSmallBitmap(picPath);
							Bitmap watermarkBitmap = pictureUtil.watermarkBitmap(bm, "PICC:救援工单", longitude + "", latitude + "");
							String path = FileUtils.saveBitmap(FileUtils.zoomImage(watermarkBitmap), String.valueOf(System.currentTimeMillis()));
							upload(path);
						}
						dialog.dismiss();
						locationManager.removeUpdates(locationListener);
						Toast.makeText(photo4Activity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						//清空内存
						Bimp.tempSelectMap.get(taskCode).get("GongDan").clear();
						intent = new Intent(photo4Activity.this,ChuLiActivity.class);
						intent.putExtra("taskCode", taskCode);
						intent.putExtra("RecType", RecType);
						// For example, a missing state becomes "9".
						if(Bimp.taskStateMap.get(taskCode)==null||Tool.StrToInt(Bimp.taskStateMap.get(taskCode))<9){
							Bimp.taskStateMap.put(taskCode, "9");
						}
					} else {
						Toast.makeText(photo4Activity.this, "请先拍摄关于救援工单的照片", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(photo4Activity.this, "请先拍摄关于救援工单的照片", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Opens the camera immediately; the result goes to listgd.
		photo();
		noScrollgridviewgd.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adaptergd = new GridAdaptergd(this);
		adaptergd.update();
		noScrollgridviewgd.setAdapter(adaptergd);
		noScrollgridviewgd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
				// Add-cell tap: re-selects photoKind "4" only.
				if (position == listgd.size()) {//监听救援工单的添加图片
					photoKind = "4";

				} else {
					Intent intent = new Intent(photo4Activity.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("type", "GongDan");
					intent.putExtra("ID", position);
					intent.putExtra("taskCode",taskCode);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * BuPai counterpart with photoKind "5" and key "BuPai". upload() sends these files as PicType
	 * "7". This submit leaves the task state unchanged, but after uploading it opens ChuLiActivity
	 * and finishes.
	 */
	public void InitBuPai() {
		if(listbp == null){
			listbp = new ArrayList<String>();
		}

		submitbp.setOnClickListener(new View.OnClickListener() {//提交图片
			@Override
			public void onClick(View v) {
				if(Bimp.tempSelectMap.get(taskCode) != null && Bimp.tempSelectMap.get(taskCode).size() != 0){
					if(Bimp.tempSelectMap.get(taskCode).get("BuPai") != null && Bimp.tempSelectMap.get(taskCode).get("BuPai").size() != 0){
						dialog = new CustomProgressDialog(photo4Activity.this, "图片正在上传", R.anim.frame);
						dialog.show();
						// upload() maps photoKind "5" to PicType "7".
						photoKind = "5";//照片类型按提交的栏目
						for (int i = 0; i < Bimp.tempSelectMap.get(taskCode).get("BuPai").size(); i++) {
							L.e("开始上传照片");
							String picPath = Bimp.tempSelectMap.get(taskCode).get("BuPai").get(i);
							Bitmap bm = pictureUtil.getSmallBitmap(picPath);
							Bitmap watermarkBitmap = pictureUtil.watermarkBitmap(bm, "PICC:补拍", longitude + "", latitude + "");
							String path = FileUtils.saveBitmap(FileUtils.zoomImage(watermarkBitmap), String.valueOf(System.currentTimeMillis()));
							upload(path);
						}
						dialog.dismiss();
						locationManager.removeUpdates(locationListener);
						Toast.makeText(photo4Activity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						//清空内存
						Bimp.tempSelectMap.get(taskCode).get("BuPai").clear();
						intent = new Intent(photo4Activity.this,ChuLiActivity.class);
						intent.putExtra("taskCode", taskCode);
						intent.putExtra("RecType", RecType);
						// Unlike the other four submit handlers, this one starts ChuLiActivity and
						// closes the screen.
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(photo4Activity.this, "请先拍摄关于补拍的照片", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(photo4Activity.this, "请先拍摄关于补拍的照片", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Opens the camera immediately; the result goes to listbp.
		photo();
		noScrollgridviewbp.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapterbp = new GridAdapterbp(this);
		adapterbp.update();
		noScrollgridviewbp.setAdapter(adapterbp);
		noScrollgridviewbp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
				// Add-cell tap: re-selects photoKind "5" only.
				if (position == listbp.size()) {//监听补拍照片的添加图片
					photoKind = "5";

				} else {
					Intent intent = new Intent(photo4Activity.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("type", "BuPai");
					intent.putExtra("ID", position);
					intent.putExtra("taskCode",taskCode);
					startActivity(intent);
				}
			}
		});
	}



	/**
	 * Rebuilds the whole screen by running onCreate again on the same instance.
	 */
	public void refresh() {
		locationManager.removeUpdates(locationListener);
		// onCreate calls getLocation, which registers the listener again, so the old registration
		// is removed first. It also empties the stored unsubmitted lists for this task.
		onCreate(null);
	}

	/**
	 * Asks the server for photos already uploaded for this task and, for each section that has
	 * some, replaces its grid, submit button and picker button with a read-only history list.
	 */
	private void getHistoryPhoto() {
		listview = (ListView) findViewById(R.id.history_cheliang_listview);
		listviewjs = (ListView) findViewById(R.id.history_jiashi_listview);
		listviewxc = (ListView) findViewById(R.id.history_xianchang_listview);
		listviewgd = (ListView) findViewById(R.id.history_gongdan_listview);
		listviewbp = (ListView) findViewById(R.id.history_bupai_listview);
		// Same module, token and TaskCode parameters as upload(), with fun set to getDealInfo.
		HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getDealInfo");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/picc_jys/api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.e("======responseInfo.result==========" + responseInfo.result.toString());
				try {
					// getJSONArray throws JSONException when "pics" is missing or is not an array;
					// the catch below only prints it, so the screen stays unchanged.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					JSONArray array = jsonObject.getJSONArray("pics");
					L.e("array" + array.length());
					if (array != null && array.length() > 0) {
						itemEntities = new ArrayList<ItemEntity>();
						itemEntitiesjs = new ArrayList<ItemEntity>();
						itemEntitiesxc = new ArrayList<ItemEntity>();
						itemEntitiesgd = new ArrayList<ItemEntity>();
						itemEntitiesbp = new ArrayList<ItemEntity>();
						// These local lists shadow the path fields of the same names, so building
						// the history here leaves the camera lists untouched.
						ArrayList<String> list = new ArrayList<String>();
						ArrayList<String> listjs = new ArrayList<String>();
						ArrayList<String> listxc = new ArrayList<String>();
						ArrayList<String> listgd = new ArrayList<String>();
						ArrayList<String> listbp = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// Groups entries by PicType "1" to "5"; other types are skipped. Each
							// PicPath is prefixed with the server base, giving a full URL for
							// display.
							if("1".equals(object.getString("PicType"))){
								list.add("http://203.0.113.10:18080/picc_jys/" + object.getString("PicPath"));
							}
							if("2".equals(object.getString("PicType"))){
								listjs.add("http://203.0.113.10:18080/picc_jys/" + object.getString("PicPath"));
							}
							if("3".equals(object.getString("PicType"))){
								listxc.add("http://203.0.113.10:18080/picc_jys/" + object.getString("PicPath"));
							}
							if("4".equals(object.getString("PicType"))){
								listgd.add("http://203.0.113.10:18080/picc_jys/" + object.getString("PicPath"));
							}
							if("5".equals(object.getString("PicType"))){
								listbp.add("http://203.0.113.10:18080/picc_jys/" + object.getString("PicPath"));
							}
						}
						// A section with at least one server photo switches to the history list
						// and hides its add controls, so no new photos can be taken for it on this
						// screen.
						if(list.size() > 0){ //车辆
							listview.setVisibility(View.VISIBLE);
							submit.setVisibility(View.GONE);
							bt11.setVisibility(View.GONE);
							noScrollgridview.setVisibility(View.GONE);
							// All of a section's URLs go into a single ItemEntity with 0 as its
							// first argument, so each history list shows one item.
							final ItemEntity entity = new ItemEntity(0, list);
							itemEntities.add(entity);
							listview.setAdapter(new ListItemAdapter(photo4Activity.this, itemEntities));
						}
						if(listjs.size() > 0){
							listviewjs.setVisibility(View.VISIBLE);
							submitjs.setVisibility(View.GONE);
							bt22.setVisibility(View.GONE);
							noScrollgridviewjs.setVisibility(View.GONE);
							final ItemEntity entity = new ItemEntity(0, listjs);
							itemEntitiesjs.add(entity);
							listviewjs.setAdapter(new ListItemAdapter(photo4Activity.this, itemEntitiesjs));
						}
						if(listxc.size() > 0){
							listviewxc.setVisibility(View.VISIBLE);
							submitxc.setVisibility(View.GONE);
							bt33.setVisibility(View.GONE);
							noScrollgridviewxc.setVisibility(View.GONE);
							final ItemEntity entity = new ItemEntity(0, listxc);
							itemEntitiesxc.add(entity);
							listviewxc.setAdapter(new ListItemAdapter(photo4Activity.this, itemEntitiesxc));
						}
						if(listgd.size() > 0){
							listviewgd.setVisibility(View.VISIBLE);
							submitgd.setVisibility(View.GONE);
							bt44.setVisibility(View.GONE);
							noScrollgridviewgd.setVisibility(View.GONE);
							final ItemEntity entity = new ItemEntity(0, listgd);
							itemEntitiesgd.add(entity);
							listviewgd.setAdapter(new ListItemAdapter(photo4Activity.this, itemEntitiesgd));
						}
						if(listbp.size() > 0){
							listviewbp.setVisibility(View.VISIBLE);
							submitbp.setVisibility(View.GONE);
							bt55.setVisibility(View.GONE);
							noScrollgridviewbp.setVisibility(View.GONE);
							final ItemEntity entity = new ItemEntity(0, listbp);
							itemEntitiesbp.add(entity);
							listviewbp.setAdapter(new ListItemAdapter(photo4Activity.this, itemEntitiesbp));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Network or HTTP failure leaves every section as it was and only shows a toast.
				Toast.makeText(photo4Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Dispatches the ButterKnife-bound clicks for the back controls and the five section buttons.
	 */
	@OnClick({R.id.bt11, R.id.bt22, R.id.bt33, R.id.bt44, R.id.bt55, R.id.cheliang_img_fanhui, R.id.cheliang_text_fanhui})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			// The back image and back text only remove location updates and finish; unlike back(),
			// they do not reopen ChuLiActivity.
			case R.id.cheliang_img_fanhui:
				locationManager.removeUpdates(locationListener);
				finish();
				break;
			case R.id.cheliang_text_fanhui:
				locationManager.removeUpdates(locationListener);
				finish();
				break;
			// photoKind is set before Init runs, so the camera result started inside Init is
			// stored in the right list.
			case R.id.bt11:
				photoKind = "1";
				Init();
				break;
			case R.id.bt22:
				photoKind = "2";
				InitJiaShi();
				break;
			case R.id.bt33:
				photoKind = "3";
				InitXianChang();
				break;
			case R.id.bt44:
				photoKind = "4";
				InitGongDan();
				break;
			case R.id.bt55:
				photoKind = "5";
				InitBuPai();
				break;
			default:
				break;
		}
	}

	/**
	 * Bound to the refash view.
	 */
	@OnClick(R.id.refash)
	public void onViewClicked() {
		refresh();
	}




	/**
	 * A null argument yields the empty string.
	 */
	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * When the activity restarts, for example after the camera closes, reruns update() on the
	 * adapter of the section chosen by photoKind. That adapter must already exist, which means its
	 * Init has run.
	 */
	@Override
	protected void onRestart() {
		// With photoKind still empty, no branch matches and no grid is refreshed.
		if(photoKind.equals("1")){
			adapter.update();
		}else if(photoKind.equals("2")){
			adapterjs.update();
		}else if(photoKind.equals("3")){
			adapterxc.update();
		}else if(photoKind.equals("4")){
			adaptergd.update();
		}else if(photoKind.equals("5")){
			adapterbp.update();
		}

		super.onRestart();
	}

	/**
	 * Grid adapter for the CheLiang paths in list: one cell per stored path plus a trailing add
	 * cell, capped at 9 cells. loading() and the inner Handler keep it in step with the list's
	 * size.
	 */
	@SuppressLint("HandlerLeak")
	private class CheLiangGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Selection index changed only through setSelectedPosition; -1 means nothing selected.
		 */
		private int selectedPosition = -1;
		/**
		 * Flag with a getter and setter; nothing else in this adapter reads it.
		 */
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private CheLiangGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Refresh entry point used by Init and onRestart; it starts a new loading thread on each
		 * call.
		 */
		public void update() {
			loading();
		}

		/**
		 * Adds one cell for the add placeholder unless the list already holds 9 paths. For
		 * example, 3 paths give 4 cells, and 9 paths give 9 cells with no add cell.
		 */
		public int getCount() {
			if (list.size() == 9) {
				return 9;
			}
			return (list.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Reuses the holder stored in a recycled view's tag, so findViewById runs only when a new
		 * cell is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell shows the timg drawable. When it falls at index 4, meaning four photos
			// are stored, its image view is hidden.
			if (position == list.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.timg));
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Cells below list.size() decode the stored file path through
				// PictureUtil.getBitmap each time they are bound.
				holder.image.setImageBitmap(PictureUtil.getBitmap(list.get(position)));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// Goes through the activity's adapter field, so it refreshes whichever
						// CheLiang adapter was created most recently.
						adapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A worker thread compares Bimp.cheliangMax with the current list size and posts message 1
		 * on every pass. When the two differ, it stores the size and loops again; when they match,
		 * it posts and exits. For example, a counter of 2 with 3 paths stores 3 and posts, then
		 * matches on the next pass, posts again and stops, so two refreshes are sent.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						L.e("全局变量======" + Bimp.cheliangMax);
						L.e("车辆照片数量======" + list.size());
						L.e("-------------------------开启车辆照片线程----------------------------------");
						// Bimp.cheliangMax is static in Bimp, so the counter carries over between
						// adapters and activity instances.
						if (Bimp.cheliangMax == list.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.cheliangMax = list.size();
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * JiaShi copy of the CheLiang grid adapter, built on listjs, Bimp.jiashiMax and message code
	 * 2.
	 */
	@SuppressLint("HandlerLeak")
	private class GridAdapterjs extends BaseAdapter {

		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private GridAdapterjs(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// For example, 2 JiaShi paths give 3 cells; 9 give 9 cells.
			if (listjs.size() == 9) {
				return 9;
			}
			return (listjs.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell shows timg and is hidden when it falls at index 4.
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

		private class ViewHolder {
			public ImageView image;
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2:
						// Message code 2 must match what loading() below sends, or the grid is
						// never refreshed.
						adapterjs.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Same compare-store-post loop as the CheLiang adapter, against Bimp.jiashiMax.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						L.e("全局变量======" + Bimp.jiashiMax);
						L.e("驾驶员照片数量======" + listjs.size());
						L.e("-------------------------开启驾驶员照片线程----------------------------------");
						if (Bimp.jiashiMax == listjs.size()) {
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.jiashiMax = listjs.size();
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * XianChang copy of the grid adapter, built on listxc, Bimp.xianchangMax and message code 3.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapterxc extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapterxc(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// 9 stored paths give 9 cells with no add cell; fewer give size + 1.
			if (listxc.size() == 9) {
				return 9;
			}
			return (listxc.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell shows timg and is hidden when it falls at index 4.
			if (position == listxc.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.timg));
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(PictureUtil.getBitmap(listxc.get(position)));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 3:
						// Handles message code 3, the only code loading() below sends.
						adapterxc.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Loops until Bimp.xianchangMax equals listxc.size(), posting a refresh on each pass.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						L.e("全局变量======" + Bimp.xianchangMax);
						L.e("现场照片数量======" + listxc.size());
						L.e("-------------------------开启现场照片线程----------------------------------");
						if (Bimp.xianchangMax == listxc.size()) {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.xianchangMax = listxc.size();
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}

	}

	/**
	 * GongDan copy of the grid adapter, built on listgd, Bimp.gongdanMax and message code 4.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdaptergd extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdaptergd(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// 9 stored paths give 9 cells; fewer give size + 1 to include the add cell.
			if (listgd.size() == 9) {
				return 9;
			}
			return (listgd.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell shows timg and is hidden when it falls at index 4.
			if (position == listgd.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.timg));
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(PictureUtil.getBitmap(listgd.get(position)));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Built on the UI thread in InitGongDan, so refresh messages from the worker thread are
		 * handled there.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 4:
						adaptergd.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Same loop against Bimp.gongdanMax, posting message code 4.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						L.e("全局变量======" + Bimp.gongdanMax);
						L.e("现场照片数量======" + listgd.size());
						L.e("-------------------------开启救援工单线程----------------------------------");
						if (Bimp.gongdanMax == listgd.size()) {
							Message message = new Message();
							message.what = 4;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.gongdanMax = listgd.size();
							Message message = new Message();
							message.what = 4;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}

	}

	/**
	 * BuPai copy of the grid adapter, built on listbp, Bimp.bupaiMax and message code 7.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapterbp extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapterbp(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// 9 stored paths give 9 cells; fewer give size + 1.
			if (listbp.size() == 9) {
				return 9;
			}
			return (listbp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell shows timg and is hidden when it falls at index 4.
			if (position == listbp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.timg));
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(PictureUtil.getBitmap(listbp.get(position)));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Code 7 here pairs with the 7 sent by loading() below; the two must be
					// changed together.
					case 7:
						adapterbp.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Same loop against Bimp.bupaiMax, posting message code 7.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						L.e("全局变量======" + Bimp.bupaiMax);
						L.e("现场照片数量======" + listbp.size());
						L.e("-------------------------开启救援工单线程----------------------------------");
						if (Bimp.bupaiMax == listbp.size()) {
							Message message = new Message();
							message.what = 7;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.bupaiMax = listbp.size();
							Message message = new Message();
							message.what = 7;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}

	}


	// 照相获取图片
	public void photo() {
		// 定义文件的名称
		String filename = String.valueOf(System.currentTimeMillis());
		// Asks a camera app to capture a photo into a file named after the current time in
		// milliseconds, with a .JPEG extension, under SDPATH.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// mkdir creates only the last directory level, and its result is not checked; if Camera's
		// parent is missing, the directory is not created.
		File path = new File(SDPATH);
		if (!path.exists()) {
			path.mkdir();
		}
		// Saved in the field because the camera result intent is not read for the path;
		// onActivityResult uses this field instead.
		file = new File(path,filename + ".JPEG");
		for (int i = 0; i < 100; i++) {

		}
		// EXTRA_OUTPUT tells the camera app to write the full-size image to this file URI.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Records a finished capture in the list of the section chosen by photoKind and publishes that
	 * list into Bimp.tempSelectMap for this task.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed captures are ignored, so the path chosen in photo() is never
		// recorded.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			Uri uri = Uri.fromFile(file);
			// Broadcasts a media-scan request so the new file shows up in the device's media
			// index.
			Intent home = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			home.setData(uri);
			sendBroadcast(home);
			Map<String, ArrayList<String>> map;
			String filePath = null;
			L.e("======s1=========" + photoKind);
			// Branches on photoKind "1" to "5"; with an empty photoKind the capture is not
			// recorded. Each branch reuses the task's stored map or starts a new HashMap, puts its
			// list under the section key, and stores the map back.
			if (file != null && photoKind.equals("1")) {//车辆
				filePath = file.getPath();
				list.add(filePath);
				if(Bimp.tempSelectMap.get(taskCode) != null){
					map = Bimp.tempSelectMap.get(taskCode);
				}else{
					map = new HashMap<String, ArrayList<String>>();
				}
				map.put("CheLiang", list);
				// Storing the list object itself, not a copy, is what lets clearing Bimp's entry
				// after submit also empty the field.
				Bimp.tempSelectMap.put(taskCode, map);
			} else if (file != null && photoKind.equals("2")) {//驾驶员
				filePath = file.getPath();
				listjs.add(filePath);
				if(Bimp.tempSelectMap.get(taskCode) != null){
					map = Bimp.tempSelectMap.get(taskCode);
				}else{
					map = new HashMap<String, ArrayList<String>>();
				}
				// The JiaShi list object is stored under "JiaShi", shared with the listjs field.
				map.put("JiaShi", listjs);
				Bimp.tempSelectMap.put(taskCode, map);
			}else if (file != null && photoKind.equals("3")) {//现场
				filePath = file.getPath();
				listxc.add(filePath);
				if(Bimp.tempSelectMap.get(taskCode) != null){
					map = Bimp.tempSelectMap.get(taskCode);
				}else{
					map = new HashMap<String, ArrayList<String>>();
				}
				// The XianChang list object is stored under "XianChang".
				map.put("XianChang", listxc);
				Bimp.tempSelectMap.put(taskCode, map);
			}else if (file != null && photoKind.equals("4")) {//救援工单
				filePath = file.getPath();
				listgd.add(filePath);
				if(Bimp.tempSelectMap.get(taskCode) != null){
					map = Bimp.tempSelectMap.get(taskCode);
				}else{
					map = new HashMap<String, ArrayList<String>>();
				}
				// The GongDan list object is stored under "GongDan".
				map.put("GongDan", listgd);
				Bimp.tempSelectMap.put(taskCode, map);
			}else if (file != null && photoKind.equals("5")) {//补拍
				filePath = file.getPath();
				listbp.add(filePath);
				if(Bimp.tempSelectMap.get(taskCode) != null){
					map = Bimp.tempSelectMap.get(taskCode);
				}else{
					map = new HashMap<String, ArrayList<String>>();
				}
				// The BuPai list object is stored under "BuPai".
				map.put("BuPai", listbp);
				Bimp.tempSelectMap.put(taskCode, map);
			}

		}
	}

	/**
	 * 上传照片
	 */
	private void upload(String filepath) {
		// Maps photoKind to the server PicType: "1" to "4" pass through unchanged, "5" becomes
		// "7", and an empty or other kind sends an empty PicType.
		String picType="";
		if (photoKind.equals("1")) {
			picType="1";
		}else if (photoKind.equals("2")){
			picType="2";
		}else if (photoKind.equals("3")){
			picType="3";
		}else if (photoKind.equals("4")){
			picType="4";
		}else if (photoKind.equals("5")){
			picType="7";
		}
		L.e("=========PType=========" + picType);
		// Wraps the watermarked copy produced by the submit handler, not the original capture.
		File file = new File(filepath);
		HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
		// Task, token and PicType go in the query string; the file and the coordinates go in the
		// body, which the request sends as multipart because it contains a file.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "upPic");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		// The file part is named fileName.
		params.addBodyParameter("fileName", file);
		//要上传的参数
		params.addBodyParameter("Longitudes2",longitude + "");
		params.addBodyParameter("Latitudes2",latitude + "");
		params.addQueryStringParameter("PicType", picType);
		// Sends one POST per file; replies arrive in the callbacks below and may come back in any
		// order.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/picc_jys/api",params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.e("===================upload========================");
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A reply with an "error" key stops here. The login-timeout message signs the
					// user out; any other message is shown as a toast.
					if(jsonObject.has("error")){
						if(jsonObject.getString("error").equals("登录超时请重新登录")){
							// Finishes every non-null activity in PublicWay.activityList before
							// opening the login screen, so the back stack does not lead into the
							// old session.
							if (PublicWay.activityList.size() > 0) {
								for (int i = 0; i < PublicWay.activityList.size(); i++) {
									if(PublicWay.activityList.get(i) != null){
										PublicWay.activityList.get(i).finish();
									}
								}
							}
							Intent intent = new Intent(photo4Activity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(photo4Activity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
						}
						// Skips the success log for replies that carried an error.
						return;
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only printed, and the success log below still
					// runs.
					e.printStackTrace();
				}

				L.e("-------------图片上传测试结果==------------------" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A failed request shows a toast; the submit handler has already cleared its list
				// by then, so that photo is not queued again.
				L.e("图片上传异常");
				Toast.makeText(photo4Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The back key runs back(), which opens ChuLiActivity and finishes, and then still passes the
	 * event on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}
