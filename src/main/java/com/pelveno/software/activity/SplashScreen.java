/*
 * Shows a splash layout and, after a 2.9 second delay, tries an automatic login with the first
 * user record read from the local database. The login reply's access token is stored in
 * MeterApplication and passed to getUserInfo, which fetches ManType and Id; only when that request
 * also succeeds does MainFragmentActivity open. An empty user list, a login error or a network
 * failure in either request leads to LoginActivity instead, and each of those paths finishes this
 * activity.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.db.DbHelper;
import com.pelveno.software.db.Rec_T_Users;
import com.pelveno.software.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述       : 启动页，有保存的用户时自动登录 <br/>
 */
public class SplashScreen extends Activity {
    Intent mainIntent;
    private DbHelper dbHelper;
    /**
     * Replaced by the first list entry when saved users exist; its code and password feed the
     * login request.
     */
    Rec_T_Users users = new Rec_T_Users();
    /**
     * Replaced in onCreate by the database query result; only its first entry is ever used.
     */
    List<Rec_T_Users> list = new ArrayList<Rec_T_Users>();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Splash screen view
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // RGBA_8888 with dithering lets the splash image render at full colour depth with smoother
        // gradients.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.splashscreen);
        dbHelper = DbHelper.getInstance(this);
        // The database query runs synchronously on the main thread, before the delay starts.
        list = dbHelper.searchDesc(Rec_T_Users.class);
        // The 2900 ms delay keeps the splash visible before any navigation or network call
        // happens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                startActivity(intent);

                    // A null or empty list means no saved account, so the user goes straight to
                    // the login screen.
                    if (list != null && list.size() != 0) {
                        users = list.get(0);
                        // The first saved record's credentials drive the automatic login; the
                        // outcome decides the next screen.
                        getData(users.getUserCode(), users.getUserPwd());
                    } else {
                        mainIntent = new Intent(SplashScreen.this, LoginActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }

        }, 2900);

    }

    /**
     * 描述 : 自动登录
     *
     * @param userCode 登录帐号
     * @param userPwd  登录密码
     */
    private void getData(String userCode, String userPwd) {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        // Identification and client fields go in the query string, while the password alone is
        // placed in the form body.
        params.addQueryStringParameter("username", userCode);
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "login");
        params.addBodyParameter("password", userPwd);
        params.addQueryStringParameter("client_id", "YOUR_CLIENT_ID");
        // grant_type=password with a client id and client secret follows the OAuth 2.0
        // password-grant request form.
        params.addQueryStringParameter("grant_type", "password");
        params.addQueryStringParameter("client_secret", "YOUR_CLIENT_SECRET");
        params.setContentType("application/x-www-form-urlencoded");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/picc_jys/api", params,
                new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);

                    // A reply without "error" counts as success; if access_token is then absent,
                    // getString throws, the exception is only logged and no screen is opened.
                    if (!jsonObject.has("error")) {
                        String access_token = jsonObject.getString("access_token");
                        // Stored globally so activities created later, such as
                        // ReturnContentActivity and TroubleActivity, read it in their field
                        // initialisers.
                        MeterApplication.getInstance().setAccess_token(access_token);
                        // The user info request runs only after a token has been obtained, since
                        // it sends that token.
                        getUserInfo(access_token);
                    } else {
                        mainIntent = new Intent(SplashScreen.this, LoginActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure during auto-login falls back to manual login.
                mainIntent = new Intent(SplashScreen.this, LoginActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    /**
     * 描述 : 获取登录信息
     * @param access_token 网络访问令牌
     */
    public void getUserInfo(final String access_token) {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getUserInfo");
        params.addQueryStringParameter("access_token", access_token);
        params.addQueryStringParameter("redirect_uri", "");
        params.addQueryStringParameter("client_secret", "YOUR_USER_INFO_CLIENT_SECRET");
        params.setContentType("application/x-www-form-urlencoded");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/picc_jys/api", params,
                new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("|||--" + responseInfo.result);
                try {

                    JSONObject object = new JSONObject(responseInfo.result);
                    // Both ManType and Id are required: a missing key throws before navigation, so
                    // MainFragmentActivity opens only after both have been stored.
                    String ManType = object.getString("ManType");
                    MeterApplication.getInstance().setManType(ManType);
                    String userId = object.getString("Id");
                    MeterApplication.getInstance().setUserId(userId);
                    mainIntent = new Intent(SplashScreen.this, MainFragmentActivity.class);
                    startActivity(mainIntent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Even with a valid token, a failed user info request sends the user to manual
                // login.
                mainIntent = new Intent(SplashScreen.this, LoginActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }
}
