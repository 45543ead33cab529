/*
 * Shows one feedback record of a task and offers to edit it. onCreate reads taskCode, RecType and
 * Id from the Intent, shows a loading dialog and calls Init. Init wires the back controls and
 * starts setData. setData's callback scans the "fedBacks" array for the entry whose Id matches and
 * fills the trouble layout when RecType is "1", or the accident scroll view otherwise. The change
 * button opens the matching editor with the same three extras and finishes this screen.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanKuiActivity extends Activity {
    String taskCode;
    ImageView fanhuiImage;
    TextView fanhuiText;
    LinearLayout trouble;
    ScrollView accident;
    TextView biaodi;
    Button change;
    CustomProgressDialog dialog;
    TextView bianhao;
    /**
     * The server field is RescMileage; this view is looked up again for whichever layout is
     * filled.
     */
    TextView km;//救援距离
    TextView shoufei;
    TextView carType;//出险车型
    TextView carType1;//牵引车型
    TextView licenseno;//出险车牌
    TextView licenseno1;//牵引车牌
    TextView chargeType;//收费类型
    /**
     * Feedback kind from the Intent: "1" selects the trouble layout and editor, and "2" the
     * accident editor. Any value other than "1" is shown in the accident layout, but only "1" and
     * "2" open an editor.
     */
    String RecType;
    Intent intent;
    /**
     * Feedback Id from the "Id" extra, compared with each entry's Id to pick the record to show.
     */
    String id;
    /**
     * Captured once at construction, like url, and sent with the getDealInfo request.
     */
    String access_token = MeterApplication.getInstance().getAccess_token();
    String url = "http://203.0.113.10:18080/service/api";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
         intent = getIntent();
        taskCode = intent.getStringExtra("taskCode");
        RecType = intent.getStringExtra("RecType");
        id = intent.getStringExtra("Id");
        // loading对话框
        dialog = new CustomProgressDialog(this,"正在加载中",R.anim.frame);
        // Dismissed in setData's callback on both success and failure.
        dialog.show();
        Init();
    }
    private void Init() {
        fanhuiImage=(ImageView) findViewById(R.id.fankui_img_fanhui);
        fanhuiImage.setOnClickListener(new View.OnClickListener() {         
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        fanhuiText=(TextView) findViewById(R.id.fankui_text_fanhui);
        fanhuiText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        trouble =(LinearLayout) findViewById(R.id.fankui_fankui);
        accident =(ScrollView) findViewById(R.id.fankui_scrollview);
        // Sent before the change button is wired; the reply is delivered later, on the UI thread,
        // so the order does not matter for the callback.
        setData();
        change = (Button) findViewById(R.id.fankui_change);
        change.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View arg0) {
                // Any RecType other than "1" or "2" leaves the button with no effect.
                if ("2".equals(RecType)) {
                        changeAccidentData();
                }else if ("1".equals(RecType)) {
                        changeTroubleData();
                }
            }
        });
    }
    // 获取任务的反馈详情
    private void setData() {
        HttpUtils http = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getDealInfo");
        params.addQueryStringParameter("TaskCode", taskCode);
        params.addQueryStringParameter("access_token", access_token);
        params.setContentType("application/x-www-form-urlencoded");
        http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {          
            @Override
            public void onLoading(long total, long current,boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
            @Override
            public void onSuccess(ResponseInfo<String> object) {
                System.out.println("------历史任务反馈详情-------------------------"+object.result);
                try {
                    JSONObject json = new JSONObject(object.result);
                    if (json.has("error")) {
                        // The error text is trimmed before the comparison, so surrounding
                        // whitespace still matches the login-timeout message.
                        if ("登录超时请重新登录".equals(json.getString("error").trim())) {
                            Toast.makeText(FanKuiActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(FanKuiActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            Toast.makeText(FanKuiActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // getJSONArray throws when "fedBacks" is absent; the catch below prints
                        // the trace and the dialog is still dismissed.
                        JSONArray arr  = json.getJSONArray("fedBacks");
                        if (arr!=null&&arr.length()>0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject fedBack = arr.getJSONObject(i);
                                // When no entry matches, neither layout is made visible. When
                                // several match, each one overwrites the views, so the last match
                                // is what is shown.
                                if (id.equals(fedBack.getString("Id"))) {
                                    // The views are looked up only inside the matched branch,
                                    // because each layout has its own ids for the task code and
                                    // mileage.
                                    if ("1".equals(RecType)) {
                                        trouble.setVisibility(View.VISIBLE);
                                        bianhao = (TextView) findViewById(R.id.fankui_taskcode);
                                        bianhao.setText(taskCode);
                                        km = (TextView) findViewById(R.id.fankui_trouble_km);
                                        km.setText(fedBack.getString("RescMileage"));
                                        shoufei = (TextView) findViewById(R.id.fankui_shoufei);
                                        shoufei.setText(fedBack.getString("CustFee"));
                                    }else {
                                        accident.setVisibility(View.VISIBLE);
                                        bianhao = (TextView) findViewById(R.id.fankui_bianhao);
                                        bianhao.setText(taskCode);
                                        carType = (TextView) findViewById(R.id.fankui_catype);
                                        carType.setText(fedBack.getString("CarType1"));
                                        licenseno = (TextView) findViewById(R.id.fankui_licenseno);
                                        licenseno.setText(fedBack.getString("Licenseno1"));
                                        carType1 = (TextView) findViewById(R.id.fankui_catype1);
                                        carType1.setText(fedBack.getString("CarType2"));
                                        licenseno1 = (TextView) findViewById(R.id.fankui_licenseno1);
                                        licenseno1.setText(fedBack.getString("Licenseno2"));
                                        chargeType = (TextView) findViewById(R.id.fankui_chargetype);
                                        chargeType.setText(fedBack.getString("ChargeType"));
                                        km = (TextView) findViewById(R.id.fankui_accident_km);
                                        km.setText(fedBack.getString("RescMileage"));
                                        biaodi = (TextView) findViewById(R.id.fankui_mTogBtn);
                                        // IsBD "0" shows 否 and "1" shows 是; any other value leaves
                                        // the view's text as it was.
                                        if ("0".equals(fedBack.getString("IsBD"))) {
                                            biaodi.setText("否");
                                        }else if ("1".equals(fedBack.getString("IsBD"))) {
                                            biaodi.setText("是");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after the error, data and JSONException paths alike, so the loading
                // dialog always closes after a reply.
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                Toast.makeText(FanKuiActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void back() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void changeAccidentData() {
        change(AccidentEndActivity.class);
    }
//故障类型
    private void changeTroubleData() {
        change(TroubleActivity.class);
    }

    // 打开对应的反馈编辑界面
    private void change(Class<?> editor) {
        Intent intent = new Intent(FanKuiActivity.this, editor);
        intent.putExtra("taskCode", taskCode);
        intent.putExtra("RecType", RecType);
        intent.putExtra("Id", id);
        startActivity(intent);
        finish();
    }
}
