/*
 * Lets a rescuer view and edit the feedback note for one task, identified by the "taskCode" intent
 * extra. On creation it wires the back controls and posts a getReturnContent request whose
 * JYReturnContent value fills the edit box. The submit button then posts the edited text with
 * addReturnContent and closes the screen on success. Both requests share the endpoint, the access
 * token read at construction and the single progress dialog field, which their callbacks dismiss.
 * A server "error" reporting a login timeout opens LoginActivity and finishes this screen.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述       : 填写反馈备注信息<br/>
 */
public class ReturnContentActivity extends Activity {
    ImageView fanhui_img;
    TextView fanhui_text;
    EditText edit;
    Button submit;
    Intent intent;
    /**
     * Sent as the TaskCode query parameter of both requests; stays null when the launching intent
     * has no "taskCode" extra.
     */
    String taskCode;
    /**
     * Shared by loading and submitting: each flow assigns a new dialog here, and the callbacks
     * dismiss whichever dialog the field holds when they run.
     */
    CustomProgressDialog dialog;

    /**
     * Read once when the activity object is constructed, so a token stored in MeterApplication
     * afterwards is not seen by this instance.
     */
    String access_token = MeterApplication.getInstance().getAccess_token();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returncontent);
        intent = getIntent();
        taskCode = intent.getStringExtra("taskCode");
        // setView must run before Init, because Init attaches listeners to these views and
        // setData's callback writes into the edit box.
        setView();
        Init();
    }

    private void setView() {
        edit = (EditText) findViewById(R.id.returncontent_shoufei);
        submit = (Button) findViewById(R.id.returncontent_submit);
        fanhui_img = (ImageView) findViewById(R.id.returncontent_img_fanhui);
        fanhui_text = (TextView) findViewById(R.id.returncontent_text_fanhui);
    }

    /**
     * 描述 : 初始化
     */
    private void Init() {
        fanhui_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        fanhui_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // The load starts before the submit listener is attached; its reply arrives asynchronously
        // and replaces whatever text the box holds at that moment.
        setData();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text is submitted; whitespace-only text such as "  " passes
                // because the text is compared untrimmed.
                if (edit.getText().toString() != null && !edit.getText().toString().equals("")) {
                    // Created before postData so that every callback of the request has a dialog
                    // to dismiss.
                    dialog = new CustomProgressDialog(ReturnContentActivity.this, "数据提交中", R.anim.frame);
                    dialog.show();
                    postData();
                } else {
                    Toast.makeText(ReturnContentActivity.this, "请先填写反馈备注信息再提交", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 描述 : 提交反馈信息
     */
    private void postData() {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(ReturnContentActivity.this);
        RequestParams params = new RequestParams();
        // module and fun select the server operation; they, TaskCode and the token travel in the
        // query string, while the note itself goes in the form body.
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "addReturnContent");
        params.addQueryStringParameter("TaskCode", taskCode);
        params.addBodyParameter("JYReturnContent", edit.getText().toString());
        params.addQueryStringParameter("access_token", access_token);
        params.setContentType("application/x-www-form-urlencoded");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/picc_jys/api", params,
                new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("救援人员反馈备注信息提交之后" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Any "error" key counts as failure: the dialog closes, a timeout message
                    // triggers re-login, other messages are shown as a toast, and the return keeps
                    // the screen open with the typed text.
                    if (jsonObject.has("error")) {
                        dialog.dismiss();
                        // The message is trimmed so surrounding whitespace from the server still
                        // matches the timeout text.
                        if ("登录超时请重新登录".equals(jsonObject.getString("error").trim())) {
                            Toast.makeText(ReturnContentActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ReturnContentActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(ReturnContentActivity.this, jsonObject.getString("error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; control falls through to back(), so
                    // the screen closes just as after a successful submit.
                    e.printStackTrace();
                }
                // A reply without "error" closes the screen; the dialog is dismissed after
                // finish() has been requested.
                back();
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves the screen and the typed note in place so the user can
                // submit again.
                dialog.dismiss();
                Toast.makeText(ReturnContentActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 描述 : 获取救援人员反馈备注信息
     */
    private void setData() {
        // Shown while the saved note loads; both the success path, including parse errors, and the
        // failure path dismiss it.
        dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
        dialog.show();
        HttpUtils httpUtils = HttpUtil.getHttpUtils(ReturnContentActivity.this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getReturnContent");
        params.addQueryStringParameter("TaskCode", taskCode);
        params.addQueryStringParameter("access_token", access_token);
        params.setContentType("application/x-www-form-urlencoded");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:18080/picc_jys/api", params,
                new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("救援人员反馈备注信息==========" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // On an error nothing is written into the edit box; a timeout additionally
                    // opens LoginActivity and finishes this screen.
                    if (jsonObject.has("error")) {
                        if ("登录超时请重新登录".equals(jsonObject.getString("error").trim())) {
                            Toast.makeText(ReturnContentActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ReturnContentActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(ReturnContentActivity.this, jsonObject.getString("error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // getString throws JSONException when JYReturnContent is absent; the catch
                        // below only logs it and the box keeps its current text.
                        edit.setText(jsonObject.getString("JYReturnContent"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                Toast.makeText(ReturnContentActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 描述 : 返回
     */
    private void back() {
        // Used by both back controls, the hardware back key and a successful submit; it only
        // finishes the activity.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回时触发的事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key goes through back() before the default handling in super.
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
}
