/*
 * Collects the rescue mileage, customer fee and feedback note for one task and submits them. Init
 * shows a loading dialog and calls setData, which fetches stored feedback with getDealInfo and
 * fills the mileage and fee fields. The submit button validates both fields and calls sendData,
 * which posts addFedBack. A successful submit raises the shared Bimp.taskStateMap entry for the
 * task to at least "10" and opens ChuLiActivity with the same taskCode and RecType. Timeout errors
 * from either request open LoginActivity and finish this screen.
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
import com.pelveno.software.myUtils.L;
import com.pelveno.software.util.Bimp;
import com.pelveno.software.util.CustomProgressDialog;
import com.pelveno.software.util.HttpUtil;
import com.pelveno.software.util.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TroubleActivity extends Activity {
    /**
     * Task identifier from the launching intent; sent as TaskCode, shown in the header, used as
     * the Bimp.taskStateMap key and forwarded to ChuLiActivity.
     */
    String taskCode;
    TextView taskCodeText;
    ImageView fanhuiImage;
    TextView fanhuiText;
    EditText shoufei;
    EditText km;
    Button submit;
    EditText edit;
    Intent intent;
    /**
     * Read once when the activity object is constructed, so it holds whatever token
     * MeterApplication had at that moment.
     */
    String access_token = MeterApplication.getInstance().getAccess_token();
    /**
     * Shown only for the initial load; sendData shows no dialog.
     */
    CustomProgressDialog dialog;
    /**
     * Not used in any request; passed through unchanged to ChuLiActivity after a successful
     * submit.
     */
    String RecType;
    /**
     * Sent as the Id body field of the submit request.
     */
    String Id;
    String url = "http://203.0.113.1:18080/picc_jys/api";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble);
        intent = getIntent();
        taskCode = intent.getStringExtra("taskCode");
        RecType = intent.getStringExtra("RecType");
        Id = intent.getStringExtra("Id");
        setView();
        Init();
    }

    private void setView() {
        taskCodeText = (TextView) findViewById(R.id.trouble_taskcode);
        fanhuiImage = (ImageView) findViewById(R.id.trouble_img_fanhui);
        fanhuiText = (TextView) findViewById(R.id.trouble_text_fanhui);
        shoufei = (EditText) findViewById(R.id.trouble_shoufei);
        km = (EditText) findViewById(R.id.trouble_km);
        submit = (Button) findViewById(R.id.trouble_submit);
        edit = (EditText) findViewById(R.id.returncontent_shoufei);
    }

    /**
     * 描述 : 获取反馈信息
     */
    private void setData() {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(TroubleActivity.this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getDealInfo");
        params.addQueryStringParameter("TaskCode", taskCode);
        params.addQueryStringParameter("access_token", access_token);
        params.setContentType("application/x-www-form-urlencoded");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("------历史任务反馈详情-------------------------" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.has("error")) {
                        if ("登录超时请重新登录".equals(jsonObject.getString("error").trim())) {
                            Toast.makeText(TroubleActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(TroubleActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(TroubleActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // getJSONArray throws when "fedBacks" is missing; the catch only logs it,
                        // the fields stay as they are, and the dialog is still dismissed.
                        JSONArray jsonArray = jsonObject.getJSONArray("fedBacks");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Each entry overwrites both fields, so the last entry wins: entries
                            // with mileage 5 and then 8 leave 8 in the mileage field.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject secondJson = jsonArray.getJSONObject(i);
                                km.setText(secondJson.getString("RescMileage"));
                                shoufei.setText(secondJson.getString("CustFee"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every parsed or unparsed success path, so the loading dialog always
                // closes after a reply.
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                Toast.makeText(TroubleActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 描述 : 初始化
     */
    private void Init() {
        taskCodeText.setText(taskCode);
        // The dialog must exist before setData, because its callbacks dismiss it.
        dialog = new CustomProgressDialog(TroubleActivity.this, "正在加载中", R.anim.frame);
        dialog.show();
        setData();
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
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fee is checked first, so when both fields are empty only the fee message
                // appears.
                if (shoufei.getText().toString() != null && !shoufei.getText().toString().equals("")) {
                    if (km.getText().toString() != null && !km.getText().toString().equals("")) {
                        sendData();
                    } else {
                        Toast.makeText(TroubleActivity.this, "里程数不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TroubleActivity.this, "客户收费不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 描述 :提交反馈数据
     */
    private void sendData() {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(TroubleActivity.this);
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "addFedBack");
        params.addQueryStringParameter("TaskCode", taskCode);
        params.addBodyParameter("Id", Id);
        params.addBodyParameter("CustFee", shoufei.getText().toString());
        params.addBodyParameter("RescMileage", km.getText().toString());
        // The optional feedback note goes in the body next to the two required values.
        params.addBodyParameter("JYReturnContent", edit.getText().toString());
        params.addQueryStringParameter("access_token", access_token);
        params.setContentType("application/x-www-form-urlencoded");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.e("------完成提交-------------------------" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // An error keeps the screen open; the return stops the navigation to
                    // ChuLiActivity below.
                    if (jsonObject.has("error")) {
                        if ("登录超时请重新登录".equals(jsonObject.getString("error").trim())) {
                            Toast.makeText(TroubleActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(TroubleActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(TroubleActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; control falls through and proceeds
                    // to ChuLiActivity as if the submit had succeeded.
                    e.printStackTrace();
                }
                Intent intent = new Intent(TroubleActivity.this, ChuLiActivity.class);
                L.e("------taskCode-------------------------" + Bimp.taskStateMap.get(taskCode));
                L.e("------RecType-------------------------" + RecType);
                // 任务状态尚未到达 10 时提升为 10
                if (Bimp.taskStateMap.get(taskCode) == null || Tool.StrToInt(Bimp.taskStateMap.get(taskCode)) < 10) {
                    Bimp.taskStateMap.put(taskCode, "10");
                }
                intent.putExtra("taskCode", taskCode);
                intent.putExtra("RecType", RecType);
                startActivity(intent);
                // Finishing here means returning from ChuLiActivity does not show this form again.
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // No dialog is shown by sendData, so only a toast appears and the form stays
                // filled for another attempt.
                Toast.makeText(TroubleActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 描述 : 返回
     */
    private void back() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key closes the screen through back() before the default key
            // handling runs.
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
}
