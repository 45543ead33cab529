/*
 * Checks that both fields are filled, then runs two chained POST requests. The login call returns
 * an access token, which is stored in MeterApplication and passed to the user-info call. Only when
 * that second response parses does it store the man type and user id, save the account to the
 * local database, set MeterApplication.islogin and move to the main screen. Server error messages
 * and network failures are shown as toasts, while a response that fails to parse is only logged
 * and leaves this screen open.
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
import com.pelveno.software.db.DbHelper;
import com.pelveno.software.db.Rec_T_Users;
import com.pelveno.software.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述       : 登录页，登录成功后保存帐号，供启动页自动登录 <br/>
 */
public class LoginActivity extends Activity {
    EditText account;
    EditText password;
    Button submit;
    /**
     * One endpoint serves both calls; the module and fun query parameters select the operation.
     */
    String url = "http://203.0.113.1:18080/picc_jys/api";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        account = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        submit = (Button) findViewById(R.id.login_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userCode = account.getText().toString().trim();
                String userPwd = password.getText().toString().trim();
                // Both values are trimmed first, so input made only of spaces counts as empty.
                if (userCode.equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                } else if (userPwd.equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    login(userCode, userPwd);
                }
            }
        });
    }

    /**
     * 描述 : 登录
     */
    private void login(final String userCode, final String userPwd) {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        // The account and operation go in the query string, while the password goes in the form
        // body.
        params.addQueryStringParameter("username", userCode);
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "login");
        params.addBodyParameter("password", userPwd);
        params.setContentType("application/x-www-form-urlencoded");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A failed login is reported through an error field whose text is shown as is.
                    // Without that field, access_token is required, and its absence throws
                    // JSONException, which is only logged.
                    if (jsonObject.has("error")) {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        String access_token = jsonObject.getString("access_token");
                        // The token must be stored before getUserInfo runs, because other screens
                        // such as IndexActivity read it from MeterApplication for their requests.
                        MeterApplication.getInstance().setAccess_token(access_token);
                        getUserInfo(access_token, userCode, userPwd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 描述 : 获取登录信息，保存帐号后进入主页
     */
    private void getUserInfo(String access_token, final String userCode, final String userPwd) {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getUserInfo");
        params.addQueryStringParameter("access_token", access_token);
        params.setContentType("application/x-www-form-urlencoded");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // A missing ManType or Id throws JSONException before anything is saved, so
                    // the user stays on the login screen.
                    MeterApplication.getInstance().setManType(object.getString("ManType"));
                    MeterApplication.getInstance().setUserId(object.getString("Id"));
                    Rec_T_Users users = new Rec_T_Users();
                    users.setUserCode(userCode);
                    users.setUserPwd(userPwd);
                    // save inserts a new row on each successful login, so the table can hold
                    // repeated entries for one account; searchDesc returns the newest first.
                    DbHelper.getInstance(LoginActivity.this).save(users);
                    MeterApplication.islogin = true;
                    startActivity(new Intent(LoginActivity.this, MainFragmentActivity.class));
                    // Finishing removes the login screen, so Back from the main screen does not
                    // return here.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
