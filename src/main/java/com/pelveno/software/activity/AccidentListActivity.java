/*
 * Lists the feedback records saved for one task and lets the user open or delete them. onCreate
 * reads taskCode and RecType from the launching intent, shows a progress dialog and calls Init,
 * which wires the back controls and then calls getData. getData posts a getFedBack request, and
 * its callback fills list with one map per record and binds it to the ListView. A tap forwards the
 * record to AccidentEndActivity or TroubleActivity depending on RecType, and a long press confirms
 * and calls delFedBack. After a successful delete the activity restarts itself with the same
 * extras, which reloads the list.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.util.CustomProgressDialog;
import com.pelveno.software.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈详情列表
 */
public class AccidentListActivity extends Activity {

	ImageView fanhui_img;
	TextView fanhui_text;
	ListView listView;
	/**
	 * Both come from the launching intent; RecType "2" routes to AccidentEndActivity and "1" to
	 * TroubleActivity, and any other value opens nothing.
	 */
	String taskCode,RecType;
	Intent intent;
	/**
	 * Shared by the getData callback and the SimpleAdapter; each map holds a display line under
	 * "fedBacks" and the record key under "Id".
	 */
	List<HashMap<String, String>>list = new ArrayList<HashMap<String,String>>();
	/**
	 * Read once when the activity object is constructed, so every request from this instance sends
	 * that token.
	 */
	String access_token = MeterApplication.getInstance().getAccess_token();
	/**
	 * Shown in onCreate and dismissed at the end of either getData callback, so it covers the
	 * whole first load.
	 */
	CustomProgressDialog dialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_list);
		intent=getIntent();
		taskCode=intent.getStringExtra("taskCode");
		RecType=intent.getStringExtra("RecType");
		listView=(ListView) findViewById(R.id.accident_listview);

		dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
		dialog.show();
		Init();
	}
	private void Init() {

		fanhui_img=(ImageView) findViewById(R.id.accident_list_img_fanhui);
		fanhui_text=(TextView) findViewById(R.id.accident_list_text_fanhui);
		
		fanhui_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		fanhui_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getData();
		
	}
	private void getData() {
		HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
		RequestParams params = new RequestParams();
		// module and fun select the server operation and access_token identifies the session; all
		// values travel as query-string parameters on a POST.
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getFedBack");
		params.addQueryStringParameter("TaskCode",taskCode);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/picc_jys/api", params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("反馈详情列表==============" + arg0.result);
						//登录超时
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// An "error" key marks a failed call; the session-timeout message
							// sends the user to LoginActivity and closes this screen, while any
							// other message is only shown.
							if (jsonObject.has("error")) {
								String re = jsonObject.getString("error").trim();
								if ("登录超时请重新登录".equals(re)) {
									Toast.makeText(AccidentListActivity.this, "登录超时请重新登录",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											AccidentListActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(AccidentListActivity.this,
											jsonObject.getString("error"),
											Toast.LENGTH_SHORT).show();
								}
							} else {

								// Clearing first keeps rows already in list from being shown twice
								// if the list is filled again.
								list.clear();
								//获取成功
								JSONArray array = jsonObject.getJSONArray("fedBacks");
								System.out.println("反馈详情数组======="+ array);
								if (array!=null&&array.length()>0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										HashMap<String, String>map = new HashMap<String, String>();
										// Rows are numbered from 1: for i = 0 the text starts with
										// "1：" followed by the task number, the rescued vehicle's
										// plate and the mileage labels with their values.
										map.put("fedBacks",(i+1)+ "："+ " 任务编号："+ object.getString("TaskCode")+ 
												" 被救援车牌号："+ object.getString("Licenseno2")+ 
												" 里程数："+ object.getString("RescMileage"));
										map.put("Id", object.getString("Id"));
										list.add(map);
									}
								}else {
									// With no records the list is skipped and the user goes
									// straight to the entry screen for this RecType, with no Id
									// extra, and this screen closes.
									if ("2".equals(RecType)) {
										
										Intent intent=new Intent(AccidentListActivity.this, AccidentEndActivity.class);
										intent.putExtra("taskCode", taskCode);
										intent.putExtra("RecType", RecType);
										startActivity(intent);
										finish();
									}else if ("1".equals(RecType)) {
										Intent intent=new Intent(AccidentListActivity.this, TroubleActivity.class);
										intent.putExtra("taskCode", taskCode);
										intent.putExtra("RecType", RecType);
										startActivity(intent);
										finish();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                        // Runs after every parse outcome, including errors and redirects; the
                        // "fedBacks" value of each map fills the listview_accident_item text view.
                        SimpleAdapter adapter=new SimpleAdapter(AccidentListActivity.this, list,R.layout.listview_accident,  new String[]{"fedBacks"}, new int[]{R.id.listview_accident_item });
                        listView.setAdapter(adapter);

                        // Returning true consumes the long press, so the tap handler below does
                        // not also fire for the same gesture.
                        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                @SuppressWarnings("unchecked")
                                final Map<String, String> temp = (Map<String, String>) listView.getItemAtPosition(position);
                                temp.get("Id").toString();
                                // The negative button has no listener and only closes the dialog;
                                // nothing is deleted unless the user confirms.
                                new AlertDialog.Builder(AccidentListActivity.this).setTitle("温馨提示").setMessage("确认删除该条反馈信息？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        delFedBack(temp.get("Id").toString());
                                    }
                                }).setNegativeButton("取消",null).show();
                                return true;
                            }
                        });
                        // A tap passes the row's Id along with taskCode and RecType, unlike the
                        // empty-list path above, which sends no Id.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                @SuppressWarnings("unchecked")
                                Map<String, String> temp = (Map<String, String>) listView.getItemAtPosition(position);
                                if ("2".equals(RecType)) {
                                    Intent intent = new Intent(AccidentListActivity.this, AccidentEndActivity.class);
                                    intent.putExtra("taskCode", taskCode);
                                    intent.putExtra("RecType", RecType);
                                    intent.putExtra("Id",temp.get("Id").toString());
                                    startActivity(intent);
                                    finish();
                                }else if ("1".equals(RecType)) {
                                    Intent intent=new Intent(AccidentListActivity.this, TroubleActivity.class);
                                    intent.putExtra("taskCode", taskCode);
                                    intent.putExtra("RecType", RecType);
                                    intent.putExtra("Id",temp.get("Id").toString());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                        // Reached on every success path, so the loading dialog closes even when
                        // the response held an error or could not be parsed.
                        dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						dialog.dismiss();
						Toast.makeText(AccidentListActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	
	}
    /**
     * Posts delFedBack for the given record Id under the current task. On an error response the
     * message is shown, a session timeout also goes to LoginActivity, and the return skips the
     * success steps. If the response cannot be parsed, the exception is printed and execution
     * continues to the success toast and reload.
     */
    public void delFedBack(String id){
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "delFedBack");
        params.addQueryStringParameter("TaskCode",taskCode);
        params.addQueryStringParameter("Id",id);
        params.addQueryStringParameter("access_token", access_token);
        params.setContentType("application/x-www-form-urlencoded");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/picc_jys/api", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        System.out.println("反馈详情列表==============" + arg0.result);
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            if (jsonObject.has("error")) {
                                Toast.makeText(AccidentListActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                                // The message is trimmed before comparing, so trailing whitespace
                                // from the server still matches the timeout text.
                                if ("登录超时请重新登录".equals(jsonObject.getString("error").trim())) {
                                    startActivity(new Intent(AccidentListActivity.this, LoginActivity.class));
                                    finish();
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(AccidentListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // Starting a fresh instance reruns onCreate, which shows the dialog and
                        // reloads the list through getData, and finish removes the current
                        // instance so only one copy stays open.
                        Intent intent = new Intent(AccidentListActivity.this,AccidentListActivity.class);
                        intent.putExtra("taskCode", taskCode);
                        intent.putExtra("RecType", RecType);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException arg0,
                                          String arg1) {
                        dialog.dismiss();
                        Toast.makeText(AccidentListActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
	/**
	 * The back key finishes the activity, and the event is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
