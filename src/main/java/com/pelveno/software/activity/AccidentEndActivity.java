/*
 * Shows and submits a rescue feedback form for one task: the rescue vehicle type and plate, the
 * rescued vehicle type and plate, a charge type, a mileage and a remark. Init reads taskCode,
 * RecType and Id from the launching Intent; when Id is non-empty it shows a progress dialog and
 * fetches the saved record and remark, whose success callbacks dismiss it. The three type pickers
 * are popup lists chained by text watchers: choosing a first type rebuilds the second list from
 * the server and clears the later fields, and choosing a second type rebuilds the charge-type
 * list. Every request is a form-encoded POST to the same endpoint that names its operation in the
 * module and fun query parameters and carries access_token. After a successful submit, the shared
 * Bimp.taskStateMap entry for the task decides whether the screen stays, closes, or asks whether
 * to edit, add another or go to ChuLiActivity.
 */
package com.pelveno.software.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.myUtils.L;
import com.pelveno.software.util.Bimp;
import com.pelveno.software.util.CustomProgressDialog;
import com.pelveno.software.util.HttpUtil;
import com.pelveno.software.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障反馈
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class AccidentEndActivity extends Activity {
	ImageView fanhuiImage;
	TextView fanhuiText;
	Intent intent;
	// Task code from the launching Intent; it is shown in the header, sent with the task requests
	// and passed on to the screen opened after a submit.
	String taskCode;
	// Only forwarded as an extra to the screens opened after a submit.
	String RecType;
	// Feedback record id from the Intent; absent or empty means a new record, otherwise the form
	// is filled from the matching server entry and the same id is posted back on submit.
	String Id;
	TextView taskCodeTextView;
	// Created only when Id is non-empty; the load callbacks dismiss it.
	CustomProgressDialog dialog;
	ArrayList<Integer> accidentList;

	ImageView type1_more;
	ImageView type2_more;
	ImageView chargetype_more;
	RelativeLayout accident_catype_rela;
	RelativeLayout accident_catype_rela1;
	RelativeLayout accident_chargetype_rela;
	
	TextView type1_text;
	EditText licenseno1;
	TextView type2_text;
	EditText licenseno2;
	TextView chargetype_text;
	EditText km;
	EditText edit;
	Button submit;
	// Read once when the activity object is constructed and then reused by every request this
	// screen sends.
	String access_token = MeterApplication.getInstance().getAccess_token();
	// Options of the second picker; getType2Data clears and refills this same list object, so the
	// adapter built on it sees the new entries after notifyDataSetChanged.
	List<Map<String, String>> type2list = new ArrayList<Map<String,String>>();
	String url = "http://203.0.113.10:18080/app/api";

	
	// Popup for the first vehicle type, built once in initControls.
	private PopupWindow popupWindow; 
	private ListView listView;
	
	// Replaced with a new popup each time initType2 runs, that is on every change of the first
	// type text.
	private PopupWindow type2PopupWindow;
	private ListView type2listView;
	
	// Replaced by initChargeType whenever the second type changes while both type texts are
	// non-empty.
	private PopupWindow chargeTypePopupWindow;
	private ListView chargetypelistView;
	
	// Options of the first picker; the adapter holds this same list, so the asynchronous fill
	// becomes visible once the callback notifies the adapter.
	List<Map<String, String>> type1list = new ArrayList<Map<String,String>>();
	List<Map<String, String>> chargeTypelist = new ArrayList<Map<String,String>>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setView must run before Init, because Init and initControls attach listeners to the
		// views it looks up.
		setContentView(R.layout.activity_accident);
		setView();
		Init();
	}

	/**
	 * 获得ID
	 */
	private void setView() {
		// The first-type views use the accident_catype ids and the second-type views the
		// accident_catype1 ids.
		fanhuiImage = (ImageView) findViewById(R.id.accident_img_fanhui);
		type2_text = (TextView) findViewById(R.id.accident_catype1);
		type1_text = (TextView) findViewById(R.id.accident_catype);
		chargetype_text = (TextView) findViewById(R.id.accident_chargetype);
		type1_more = (ImageView) findViewById(R.id.accident_catype_more);
		accident_catype_rela = (RelativeLayout) findViewById(R.id.accident_catype_rela);
		accident_catype_rela1 = (RelativeLayout) findViewById(R.id.accident_catype1_rela);
		accident_chargetype_rela = (RelativeLayout) findViewById(R.id.accident_chargetype_rela);
		fanhuiText = (TextView) findViewById(R.id.accident_text_fanhui);
		taskCodeTextView = (TextView) findViewById(R.id.accident_bianhao);
		licenseno1 = (EditText) findViewById(R.id.accident_licenseno);
		licenseno2 = (EditText) findViewById(R.id.accident_licenseno1);
		km = (EditText) findViewById(R.id.accident_km);
		submit = (Button) findViewById(R.id.accident_submit);
		
		type2_more = (ImageView) findViewById(R.id.accident_catype1_more);
		chargetype_more = (ImageView) findViewById(R.id.accident_chargetype_more);
		edit = (EditText) findViewById(R.id.returncontent_shoufei);
	}

	// Loads the stored remark for the task into the remark field. It runs only in edit mode, after
	// the progress dialog is shown, and its success callback dismisses that dialog whether or not
	// the reply parsed.
	private void setReturnContent() {
		HttpUtils httpUtils = HttpUtil.getHttpUtils(AccidentEndActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getReturnContent");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");

		httpUtils.send(HttpRequest.HttpMethod.POST,
				url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						L.e("救援人员反馈备注信息=========="+response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							// A reply with an error key never fills the field; the login-timeout
							// text is compared after trimming and sends the user to LoginActivity,
							// any other error is just shown.
							if (json.has("error")) {
								if ("登录超时请重新登录".equals(json.getString(
										"error").trim())) {
									Toast.makeText(AccidentEndActivity.this,
											"登录超时请重新登录", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											AccidentEndActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(AccidentEndActivity.this,
											json.getString("error"), Toast.LENGTH_SHORT).show();
								}
							} else {
								edit.setText(json.getString("JYReturnContent"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AccidentEndActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
	
	/**
	 * 获取信息
	 */
	private void setData() {
		// Fetches the task's feedback list and fills the form from the entry whose Id equals this
		// screen's Id; if several entries match, each overwrites the fields and the last one wins.
		HttpUtils httpUtils = HttpUtil.getHttpUtils(AccidentEndActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getDealInfo");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");

		httpUtils.send(HttpRequest.HttpMethod.POST,
				url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						L.e("事故救援反馈详情========"+response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							if (json.has("error")) {
								if ("登录超时请重新登录".equals(json.getString(
										"error").trim())) {
									Toast.makeText(AccidentEndActivity.this,
											"登录超时请重新登录", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											AccidentEndActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(AccidentEndActivity.this,
											json.getString("error"), Toast.LENGTH_SHORT).show();
								}
							} else {
								JSONArray jsonArray = json.getJSONArray("fedBacks");
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray.getJSONObject(i);
										// Setter order matters: setting type1_text fires its
										// watcher, which rebuilds the second picker and blanks
										// type2 and charge type; setting type2_text then blanks
										// the charge type and, with both types set, rebuilds the
										// charge-type picker. With CarType1 A, CarType2 B and
										// ChargeType C: after the first setter type2 and charge
										// are blank, after the third type2 is B and charge blank,
										// after the fifth all three hold A, B and C. Another order
										// would wipe loaded values.
										if (Id.equals(object.getString("Id"))) {
											
											type1_text.setText(object.getString("CarType1"));
											licenseno1.setText(object.getString("Licenseno1"));
											type2_text.setText(object.getString("CarType2"));
											licenseno2.setText(object.getString("Licenseno2"));
											chargetype_text.setText(object.getString("ChargeType"));
											km.setText(object.getString("RescMileage"));
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The dialog exists here because this request is only sent when Id was
						// non-empty.
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(AccidentEndActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 初始化
	 */
	private void Init() {
		// Reads the Intent extras, starts the loads in edit mode, wires the back controls, builds
		// the first picker and installs the submit checks. The load requests are asynchronous, so
		// their replies are handled after Init returns, by which time initControls has added the
		// first-type watcher that the loaded values rely on.
		intent = getIntent();
		taskCode = intent.getStringExtra("taskCode");
		RecType = intent.getStringExtra("RecType");
		Id = intent.getStringExtra("Id");
		// A missing or empty Id means a new feedback, so nothing is loaded and no progress dialog
		// is created.
		if (Id != null && !Id.equals("")) {
			dialog = new CustomProgressDialog(AccidentEndActivity.this, "正在加载中",
					R.anim.frame);
			dialog.show();
			setData(); // 异步填充事故救援反馈详情
			setReturnContent();
		}
		fanhuiImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		fanhuiText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		taskCodeTextView.setText(taskCode);
		initControls();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in form order; the first empty one shows its own message and
				// stops the submission, and the remark is required as well.
				if (type1_text.getText().toString() == null || type1_text.getText().toString().equals("")) {
					Toast.makeText(AccidentEndActivity.this, "救援车辆类型不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (licenseno1.getText().toString() == null || licenseno1.getText().toString().equals("")) {
					Toast.makeText(AccidentEndActivity.this, "救援车牌号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (type2_text.getText().toString() == null || type2_text.getText().toString().equals("")) {
					Toast.makeText(AccidentEndActivity.this, "被救援车辆类型不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (licenseno2.getText().toString() == null || licenseno2.getText().toString().equals("")) {
					Toast.makeText(AccidentEndActivity.this, "被救援车牌号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (chargetype_text.getText().toString() == null || chargetype_text.getText().toString().equals("")) {
					Toast.makeText(AccidentEndActivity.this, "计费类型不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (km.getText().toString() == null || km.getText().toString().equals("")) {
					Toast.makeText(AccidentEndActivity.this, "里程数不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (edit.getText().toString() == null || edit.getText().toString().equals("")) {
					Toast.makeText(AccidentEndActivity.this, "反馈备注信息不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//保存
				postFedBack();
			}
		});
	}

	/**
	 * 提交备注信息
	 */
	private void postData() {
		// Sends only the remark for the task through addReturnContent; on any successful HTTP
		// reply it closes the screen without reading the reply.
		HttpUtils httpUtils = HttpUtil.getHttpUtils(AccidentEndActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "addReturnContent");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addBodyParameter("JYReturnContent", edit.getText().toString());
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");

		httpUtils.send(HttpRequest.HttpMethod.POST,
				url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("救援人员反馈备注信息提交之后"+response.result);
						back();
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AccidentEndActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
	
	/**
	 * 故障反馈表提交信息
	 */
	private void postFedBack() {
		// Submits all form values plus Id through addFedBack. A reply carrying an error key shows
		// the error and stops; a reply that is not JSON is printed and then handled like a
		// success. What follows depends on the shared Bimp.taskStateMap entry for this task.
		L.e("===edit====="+edit.getText().toString());
		HttpUtils httpUtils = HttpUtil.getHttpUtils(AccidentEndActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "addFedBack");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addBodyParameter("Id", Id);
		params.addBodyParameter("CarType1", type1_text.getText().toString());
		params.addBodyParameter("CarType2", type2_text.getText().toString());
		params.addBodyParameter("JYReturnContent", edit.getText().toString());
		params.addBodyParameter("Licenseno1", licenseno1.getText().toString());
		params.addBodyParameter("Licenseno2", licenseno2.getText().toString());
		params.addBodyParameter("ChargeType", chargetype_text.getText().toString());
		params.addBodyParameter("RescMileage", km.getText().toString());
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");

		httpUtils.send(HttpRequest.HttpMethod.POST,
				url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject json = new JSONObject(response.result);
							if (json.has("error")) {
								if ("登录超时请重新登录".equals(json.getString("error").trim())) {
									Toast.makeText(AccidentEndActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(AccidentEndActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(AccidentEndActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
								}
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// No entry yet: record "10" for the task and stay on the screen. An entry
						// that Tool.StrToInt turns into more than 10 just closes the screen. Any
						// other entry leads to the dialog below; for example "12" closes, while
						// "5" or "10" asks the user.
						if (Bimp.taskStateMap.get(taskCode) == null) {
							Bimp.taskStateMap.put(taskCode, "10");
							return;
						} else {
							if (Tool.StrToInt(Bimp.taskStateMap.get(taskCode)) >10) {
								finish();
								return;
							}
						}
						// Each of the three buttons raises an entry below 10 to "10", opens the
						// next screen with taskCode and RecType and finishes this one: 修改 opens
						// AccidentListActivity, 新增 opens a new AccidentEndActivity without an Id
						// extra so its form starts empty, and 取消 opens ChuLiActivity.
						new AlertDialog.Builder(AccidentEndActivity.this)
						.setTitle("温馨提示").setMessage("是否继续提交反馈信息？")
						.setPositiveButton("修改", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								Intent intent = new Intent(AccidentEndActivity.this,
										AccidentListActivity.class);
								intent.putExtra("taskCode", taskCode);
								intent.putExtra("RecType", RecType);
								if (Tool.StrToInt(Bimp.taskStateMap.get(taskCode)) <10) {
									Bimp.taskStateMap.put(taskCode,"10");
									
								}
								startActivity(intent);
								finish();
							}
						}).setNeutralButton("新增", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								Intent intent = new Intent(AccidentEndActivity.this,
										AccidentEndActivity.class);
								intent.putExtra("taskCode", taskCode);
								intent.putExtra("RecType", RecType);
								if (Tool.StrToInt(Bimp.taskStateMap.get(taskCode)) <10) {
									Bimp.taskStateMap.put(taskCode,"10");
								}
								
								startActivity(intent);
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								Intent intent = new Intent(AccidentEndActivity.this,
										ChuLiActivity.class);
								if (Tool.StrToInt(Bimp.taskStateMap.get(taskCode)) <10) {
									Bimp.taskStateMap.put(taskCode,"10");
								}
								intent.putExtra("taskCode", taskCode);
								intent.putExtra("RecType", RecType);
								startActivity(intent);
								finish();
							}
						}).show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AccidentEndActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();
					}
				});
	}
	
	
	// Builds the first-type popup once, with its list backed by type1list, which getType1Data
	// fills asynchronously, and sets up the start of the cascade: any new first type rebuilds the
	// second picker and clears the two dependent fields. The arrow and its row both open the same
	// popup anchored under the arrow.
	private void initControls() {
		View view = LayoutInflater.from(this).inflate(R.layout.listview_accident_type1,null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.lightlategray));
		// With the background drawable set just above, outside touch lets a tap outside the popup
		// close it; focusable lets its list take focus.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		SimpleAdapter simpleAdapter =new SimpleAdapter(this, getType1Data(), R.layout.listview_accident, new String[]{"text"}, new int[]{R.id.listview_accident_item});
		
		listView = (ListView) view.findViewById(R.id.listview_accident_type1);
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each item is one of the maps built by getType1Data, whose only key is text.
				Map<String, String> map=(Map<String, String>) listView.getItemAtPosition(position);
		 
				type1_text.setText(map.get("text").toString());
				 
				popupWindow.dismiss();
			}
			
		});

		//输入框添加文本变化监听事件
		type1_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// Runs on every change of the first type, including the change setData makes when
			// loading a record, so the second picker is always requested for the current first
			// type.
			@Override
			public void afterTextChanged(Editable s) {
				//当文本内容改变时要执行的操作
				initType2();//初始化二级菜单选项
				
				type2_text.setText("");//清空被救援车辆类型
				chargetype_text.setText(""); //计费类型
			}
		});
		
		//点击箭头
		type1_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isShowing keeps showAsDropDown from being called on a popup that is already on
				// screen.
				if (!popupWindow.isShowing()) {
					
					popupWindow.showAsDropDown(type1_more, 0, 0);
				}
			}
		});
		
		//点击控件RelativeLayout
		accident_catype_rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					
					popupWindow.showAsDropDown(type1_more, 0, 0);
				}
			}
		});
	}
	
	
	/**
	 * 初始化二级菜单选项
	 */
	private void initType2() {
		// Replaces type2PopupWindow with a new popup whose list, type2list, getType2Data refills
		// for the current first type. It also adds a watcher to type2_text that blanks the charge
		// type and builds the charge-type picker once both types are set, and binds the
		// second-type row and arrow to the new popup.
		View view = LayoutInflater.from(this).inflate(R.layout.listview_accident_type1,null);
		type2PopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		type2PopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.lightlategray));
		type2PopupWindow.setOutsideTouchable(true);
		type2PopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		type2PopupWindow.update();
		type2PopupWindow.setTouchable(true);
		type2PopupWindow.setFocusable(true);
		SimpleAdapter simpleAdapter =new SimpleAdapter(this, getType2Data(), R.layout.listview_accident, new String[]{"text"}, new int[]{R.id.listview_accident_item});

		type2listView = (ListView) view.findViewById(R.id.listview_accident_type1);
		type2listView.setAdapter(simpleAdapter);
		type2listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> map=(Map<String, String>) type2listView.getItemAtPosition(position);
		 
				type2_text.setText(map.get("text").toString());
				// Lets the rescued plate field take focus once a second type has been chosen.
				licenseno2.setFocusable(true); //设置被救援车牌号可以输入
				type2PopupWindow.dismiss();
			}
			
		});
		
		//输入框添加文本变化监听事件
		type2_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//当文本内容改变时要执行的操作
				chargetype_text.setText(""); //清空计费类型
				// Both types must be non-empty; when the first-type watcher blanks type2_text this
				// check fails, so no charge-type request is sent for an empty second type.
				if ((type1_text.getText().toString() != null && !"".equals(type1_text.getText().toString())) 
						&& (type2_text.getText().toString() != null && !"".equals(type2_text.getText().toString()))) {
					initChargeType(); //初始化计费类型三级菜单选项
				}
				
			}
		});
		
		//点击控件RelativeLayout
		accident_catype_rela1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!type2PopupWindow.isShowing()) {
					
					type2PopupWindow.showAsDropDown(type2_more, 0, 0);
				}
			}
		});
		
		//点击箭头
		type2_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!type2PopupWindow.isShowing()) {
					
					type2PopupWindow.showAsDropDown(type2_more, 0, 0);
				}
			}
		});
	}
	
	
	/**
	 * 初始化计费类型
	 */
	private void initChargeType() {
		// Same popup setup for the charge type, backed by chargeTypelist, which getChargeTypeData
		// refills for the current pair of types; picking an entry fills chargetype_text and lets
		// the mileage field take focus.
		View view = LayoutInflater.from(this).inflate(R.layout.listview_accident_type1,null);
		chargeTypePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chargeTypePopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.lightlategray));
		chargeTypePopupWindow.setOutsideTouchable(true);
		chargeTypePopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		chargeTypePopupWindow.update();
		chargeTypePopupWindow.setTouchable(true);
		chargeTypePopupWindow.setFocusable(true);
		SimpleAdapter simpleAdapter =new SimpleAdapter(this, getChargeTypeData(), R.layout.listview_accident, new String[]{"text"}, new int[]{R.id.listview_accident_item});

		chargetypelistView = (ListView) view.findViewById(R.id.listview_accident_type1);
		chargetypelistView.setAdapter(simpleAdapter);
		chargetypelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> map=(Map<String, String>) chargetypelistView.getItemAtPosition(position);
		 
				chargetype_text.setText(map.get("text").toString());
				km.setFocusable(true);//设置里程数可以输入
				chargeTypePopupWindow.dismiss();
			}
			
		});
		
		//点击控件RelativeLayout
		accident_chargetype_rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!chargeTypePopupWindow.isShowing()) {
					
					chargeTypePopupWindow.showAsDropDown(chargetype_more, 0, 0);
				}
			}
		});
		
		//点击箭头
		chargetype_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!chargeTypePopupWindow.isShowing()) {
					
					chargeTypePopupWindow.showAsDropDown(chargetype_more, 0, 0);
				}
			}
		});
	}
	
    /**
     * 获取类型最新数据
     */
	private List<Map<String, String>> getType1Data() {
		// Returns type1list at once, before the reply arrives; the adapter built on this list
		// shows the options when the callback appends them and notifies it. Each option becomes a
		// map with the single key text holding one string of the options array. The list is
		// appended to rather than cleared, and any exception while handling the reply is
		// swallowed, leaving the list as it was.
		HttpUtils httpUtils = HttpUtil.getHttpUtils(AccidentEndActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getType1");
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params
				, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
		
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("救援车辆类型====="+response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							if (json.has("error")) {
								if ("登录超时请重新登录".equals(json.getString("error").trim())) {
									Toast.makeText(AccidentEndActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(AccidentEndActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(AccidentEndActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
								}
							} else {
								JSONArray jsonArray = json.getJSONArray("options");
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("text", jsonArray.getString(i));
										type1list.add(map);
									}
								}
								((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
							}
						}  catch (Exception e) {
						}
					}
		
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AccidentEndActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
		return type1list;
	}
	
	// Sends the current first type as Type1 and, like getType1Data, returns type2list before the
	// reply arrives. The reply clears the list first, so a reply without an options array leaves
	// the picker empty; an error key is shown, but options are still read if present.
	private List<Map<String, String>> getType2Data() {
		String type1 = type1_text.getText().toString();
		HttpUtils httpUtils = HttpUtil.getHttpUtils(AccidentEndActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getType2");
		params.addBodyParameter("Type1", type1);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params
				, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
		
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						type2list.clear();
							try {
								JSONObject json = new JSONObject(response.result);
								if (json.has("error")) {
									Toast.makeText(AccidentEndActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
								}
								JSONArray jsonArray = json.getJSONArray("options");
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("text", jsonArray.getString(i));
										type2list.add(map);
									}
								}
							} catch (Exception e) {
								
							}
							((SimpleAdapter) type2listView.getAdapter()).notifyDataSetChanged();
					}
		
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AccidentEndActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
		return type2list;
	}
	
	// Sends both current types and refills chargeTypelist the same way; no error key is read, so
	// an error reply without options simply leaves the list empty. The adapter is notified even
	// when parsing fails, so the popup never keeps charge types from an earlier pair of types.
	private List<Map<String, String>> getChargeTypeData() {
		String type1 = type1_text.getText().toString();
		String type2 = type2_text.getText().toString();
		HttpUtils httpUtils = HttpUtil.getHttpUtils(AccidentEndActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getChargeType");
		params.addBodyParameter("Type1", type1);
		params.addBodyParameter("Type2", type2);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params
				, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
		
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						chargeTypelist.clear();
							try {
								JSONObject json = new JSONObject(response.result);
								JSONArray jsonArray = json.getJSONArray("options");
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("text", jsonArray.getString(i));
										chargeTypelist.add(map);
									}
								}
							} catch (Exception e) {
								
							}
							((SimpleAdapter) chargetypelistView.getAdapter()).notifyDataSetChanged();
					}
		
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AccidentEndActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
		return chargeTypelist;
	}
	
	// Closes the screen; used by both back controls, the hardware back key and postData.
	private void back() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back finishes the activity here, and the key event is still passed on to the default
		// handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}
