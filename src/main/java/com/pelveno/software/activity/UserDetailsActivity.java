/*
 * Shows one task's details fetched from an HTTP API by task code, lets the user accept and handle
 * the task, and dials the task's contact. onCreate shows a progress dialog, reads the taskCode
 * extra and calls Init, which binds the views and calls setData; its getTaskInfo callback fills
 * the views, stores RecType and dismisses the dialog. The handle button checks the shared
 * Bimp.taskStateMap: a state above 2 opens ChuLiActivity directly, otherwise acceptUser posts the
 * request first and then records state "3" and opens ChuLiActivity. Tapping the content view posts
 * getmakecall and starts a phone call. taskCode, RecType and the dialog field are shared by these
 * callbacks.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsActivity extends Activity{
	ImageView fanhuiImageView;
	TextView fanhuiTextView;
	TextView taskcodeTextView;
	TextView licennoTextView;
	TextView linkernameTextView;   
	TextView linkerphoneTextView;
	TextView baoandidianTextView;
	TextView guzhangmiaoshuTextView;
	TextView sanzheche;
	TextView contentTextView;
	Button chuliButton;
	String taskCode="";
	/**
	 * Read once when the activity instance is created, then sent as a query parameter with every
	 * request in this class.
	 */
	String access_token = MeterApplication.getInstance().getAccess_token();
	
	RelativeLayout trouble_type;
	TextView trouble_type_text;
	
	/**
	 * Stays null until the getTaskInfo response arrives, so a handle click before then forwards a
	 * null RecType to ChuLiActivity.
	 */
	String RecType;
	 /**
	  * Reassigned on each handle-button click, so callbacks dismiss whichever dialog was created
	  * last.
	  */
	 CustomProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_details_user);
		  dialog = new CustomProgressDialog(UserDetailsActivity.this, "正在加载中", R.anim.frame);

		  // Shown before the details request starts; setData's callbacks dismiss it on success,
		  // parse error or network failure.
		  dialog.show();
		  // Overwrites the empty default and becomes null if the extra is absent; every request
		  // and the state-map lookup use this value.
		  taskCode=getIntent().getStringExtra("taskCode");
		Init();
	}
	/**
	 * 返回键操作
	 */
	private void back(){
		// Going back opens the main screen explicitly and then finishes this one, rather than just
		// popping the stack.
		this.startActivity(new Intent(this, MainFragmentActivity.class));
		this.finish();
	}

	/**
	 * 初始化操作
	 */
	private void Init() {
		fanhuiImageView=(ImageView)findViewById(R.id.details_user_fanhuiimg);
		
		fanhuiImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				back();
			}
		});
		fanhuiTextView=(TextView)findViewById(R.id.details_user_fanhuitext);
		fanhuiTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				back();
			}
		});
		
		trouble_type = (RelativeLayout)findViewById(R.id.detail_user_trouble_type);
		trouble_type_text =(TextView)findViewById(R.id.detail_user_jiuyuantype);
		
		taskcodeTextView=(TextView)findViewById(R.id.detail_user_taskcode);
		licennoTextView=(TextView)findViewById(R.id.detail_user_licenno);
		linkernameTextView=(TextView)findViewById(R.id.detail_user_linkername);
		linkerphoneTextView=(TextView)findViewById(R.id.detail_user_linkerphone);
		baoandidianTextView=(TextView)findViewById(R.id.detail_user_baoandidian);
		guzhangmiaoshuTextView=(TextView)findViewById(R.id.detail_user_guzhangmiaoshu);
		sanzheche=(TextView)findViewById(R.id.detail_user_sanzheche);
		// The request runs asynchronously, so the views bound above are filled later in its
		// callback, not before the next line runs.
		setData();
		contentTextView=(TextView)findViewById(R.id.detail_user_content);
		L.e("该===");
		if(linkerphoneTextView!=null&&!linkerphoneTextView.equals("")){
			contentTextView.setOnClickListener(new contactButtonOnclick());
		}
		
		chuliButton=(Button)findViewById(R.id.details_user_chuli);
		chuliButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click shows a fresh dialog; the direct-open branch dismisses it at once,
				// and the acceptUser callbacks dismiss it otherwise.
				dialog = new CustomProgressDialog(UserDetailsActivity.this, "正在加载中", R.anim.frame);

				dialog.show();
				// State lookup by task code, for example: no entry means the task was never
				// accepted here, so it is accepted; "3" parses to 3, which is above 2, so the
				// handling screen opens without a request; "2" is accepted again.
				if(Bimp.taskStateMap.get(taskCode)==null){
					acceptUser();
				}else if(Tool.StrToInt(Bimp.taskStateMap.get(taskCode))>2){
					 dialog.dismiss();
					 Intent intent=new Intent(UserDetailsActivity.this,ChuLiActivity.class);
					  intent.putExtra("taskCode", taskCode);
					  intent.putExtra("RecType", RecType);
					  startActivity(intent);
				}else {
					acceptUser();
				}			
			}
		});
	}
	 /**
	  * Posts acceptUser for the current task; on success it marks the task as state "3" and opens
	  * the handling screen with taskCode and RecType.
	  */
	 private void acceptUser(){
			HttpUtils http=HttpUtil.getHttpUtils(UserDetailsActivity.this);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("module", "App");
			params.addQueryStringParameter("fun", "acceptUser");
			params.addQueryStringParameter("TaskCode", taskCode);
			params.addQueryStringParameter("access_token", access_token);
			  params.setContentType("application/x-www-form-urlencoded");
			http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:18080/picc_jys/api", params,new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				  public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println("任务详情---"+responseInfo.result);
					dialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// A response carrying an "error" key stops here and does not open the
						// handling screen; one specific session-timeout message sends the user to
						// LoginActivity and closes this screen, and any other error text is shown
						// as a toast.
						if (jsonObject.has("error")) {
							if ("登录超时请重新登录".equals(jsonObject.getString("error"))) {
								Toast.makeText(UserDetailsActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
								startActivity(new Intent(UserDetailsActivity.this, LoginActivity.class));
								finish();
							} else {
								Toast.makeText(UserDetailsActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
							}
							return;
						}
					} catch (JSONException e) {
						// A response that is not valid JSON falls through to the code below and is
						// treated as an accepted task.
						e.printStackTrace();
					}
					Intent intent=new Intent(UserDetailsActivity.this,ChuLiActivity.class);
					intent.putExtra("taskCode", taskCode);
					intent.putExtra("RecType", RecType);
					// Recording "3" makes later clicks for this task take the direct-open branch,
					// because 3 is greater than 2.
					Bimp.taskStateMap.put(taskCode, "3");
					startActivity(intent);
			    }
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					Toast.makeText(UserDetailsActivity.this, "网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
				}
			});		 
	    }

	/**
	 * 设置详情数据
	 */
	private void setData() {
    	HttpUtils http=HttpUtil.getHttpUtils(UserDetailsActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "getTaskInfo");
		params.addQueryStringParameter("TaskCode", taskCode);
		params.addQueryStringParameter("access_token", access_token);
		  params.setContentType("application/x-www-form-urlencoded");
		http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:18080/picc_jys/api", params,new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			  public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("任务详情---"+responseInfo.result);
				try{
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					// getString throws JSONException when a key is missing, which skips every
					// setText after it and goes to the catch block.
					RecType = jsonObject.getString("RecType");
					
					// The trouble-type row is only made visible when RecType is "1"; its text is
					// set only if TroubleRecType is present.
					if("1".equals(RecType)){
						trouble_type.setVisibility(View.VISIBLE);
						if(jsonObject.has("TroubleRecType")){
							trouble_type_text.setText(jsonObject.getString("TroubleRecType"));
						}
					}
					
					taskcodeTextView.setText(jsonObject.getString("TaskCode"));
					licennoTextView.setText(jsonObject.getString("Licenseno"));
					linkernameTextView.setText(jsonObject.getString("Linkername"));
					linkerphoneTextView.setText(jsonObject.getString("LinkerPhone"));
					baoandidianTextView.setText(jsonObject.getString("TroubleSpot"));
					guzhangmiaoshuTextView.setText(jsonObject.getString("Remarks"));
					sanzheche.setText(jsonObject.getString("SZLicensenoes"));
					dialog.dismiss();
				}catch(JSONException e){
					// On a parse failure the views keep their layout defaults and only the dialog
					// is dismissed.
					e.printStackTrace();
					dialog.dismiss();
				}			    }
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(UserDetailsActivity.this, "网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
			}
		});		
		
	}
	 /**
	   * 点击联系客户后通知服务器，并直接拨打客户电话
	   * 
	   */
	  private class contactButtonOnclick implements OnClickListener {

	   @Override
	   public void onClick(View view) {  
		    Intent intent = new Intent();
		    // The server notification is sent asynchronously and not awaited, so dialing starts
		    // whether or not it succeeds.
		    call();
		    intent.setAction(Intent.ACTION_CALL);
		    // Dials the number currently shown in the contact-phone view, trimmed; before
		    // setData's callback fills it, this is the layout's initial text.
		    intent.setData(Uri.parse("tel:" + linkerphoneTextView.getText().toString().trim()));
		    startActivity(intent);
	   }

	  }
	  /**
	   * Tells the server a call was made for this task; it has no progress dialog and no effect on
	   * the screen except a toast on network failure.
	   */
	  private void call() {
	    	HttpUtils http=HttpUtil.getHttpUtils(UserDetailsActivity.this);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("module", "App");
			params.addQueryStringParameter("fun", "getmakecall");
			params.addQueryStringParameter("TaskCode", taskCode);
			params.addQueryStringParameter("access_token", access_token);
			  params.setContentType("application/x-www-form-urlencoded");
			http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:18080/picc_jys/api", params,new RequestCallBack<String>() {

				@Override
				  public void onSuccess(ResponseInfo<String> responseInfo) {
					// The response is only logged; its content changes nothing in the UI or in the
					// task state.
					L.e("===电话==="+responseInfo.result.toString());
					
			    }
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(UserDetailsActivity.this, "网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
				}
			});		
			
		}

	
	
}
