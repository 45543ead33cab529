/*
 * Lets a logged-in user change the password. The submit button reads three fields and checks them
 * in order, and only when all checks pass does it call getData, which posts changePwd with the old
 * and new values. A server error is shown, and a session timeout sends the user to LoginActivity;
 * a success also opens LoginActivity and closes this screen.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassWorldActivity extends Activity{

	
	EditText oldPass;
	EditText newPass;
	EditText qnewPass;
	
	Button submit;
	/**
	 * These hold the trimmed text captured when submit is clicked; getData reads old and newWord
	 * from here, so it only runs after the click handler has set them.
	 */
	String old;
	String newWord;
	String submitWord;
	/**
	 * Read once when the activity is constructed and sent with the change request as the session
	 * token.
	 */
	String access_token=MeterApplication.getInstance().getAccess_token();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		oldPass = (EditText) findViewById(R.id.password_old);
		newPass = (EditText) findViewById(R.id.password_new);
		qnewPass = (EditText) findViewById(R.id.password_new_);
		submit = (Button) findViewById(R.id.change_submit);
		
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty and ignores edge spaces, so
				// a new password "abc " and a confirmation "abc" count as equal.
				old = oldPass.getText().toString().trim();
				newWord = newPass.getText().toString().trim();
				submitWord = qnewPass.getText().toString().trim();
				
				// Checks run in order and only the first failing one shows its message; for
				// example, with the old password empty, the new-password checks are not reached.
				if (old==null||old.equals("")) {
					Toast.makeText(ChangePassWorldActivity.this, "请先输入旧密码", Toast.LENGTH_SHORT).show();
				}else if (newWord==null||newWord.equals("")) {
					Toast.makeText(ChangePassWorldActivity.this, "请先输入新密码", Toast.LENGTH_SHORT).show();
				}else if (submitWord==null||submitWord.equals("")) {
					Toast.makeText(ChangePassWorldActivity.this, "请先输入确认密码", Toast.LENGTH_SHORT).show();
					
				}else if (!newWord.equals(submitWord)) {
					Toast.makeText(ChangePassWorldActivity.this, "两次输入的新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				}else {
					getData();
				}
				
			}
		});
	}
	private void getData(){
		
		HttpUtils httpUtils = HttpUtil.getHttpUtils(ChangePassWorldActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("module", "App");
		params.addQueryStringParameter("fun", "changePwd");
		// Only the old and new passwords are sent; the confirmation value is used solely for the
		// local match check.
		params.addQueryStringParameter("oldPwd", old);
		params.addQueryStringParameter("newPwd", newWord);
		params.addQueryStringParameter("access_token", access_token);
		params.setContentType("application/x-www-form-urlencoded");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/picc_jys/api",params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("修改密码---"+arg0.result);
						
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Here the timeout text is compared without trimming, so it must match
							// exactly to redirect to login.
							if (jsonObject.has("error")) {
								String re=jsonObject.getString("error");
								if ("登录超时请重新登录".equals(re)) {
									Toast.makeText(ChangePassWorldActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(ChangePassWorldActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}else {
									Toast.makeText(ChangePassWorldActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
								}
							}else {
								// After a successful change the user is sent to LoginActivity and
								// this screen closes.
								Toast.makeText(ChangePassWorldActivity.this, "密码更新成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(ChangePassWorldActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure only a toast appears; the fields keep their text,
						// so the user can submit again.
						Toast.makeText(ChangePassWorldActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
