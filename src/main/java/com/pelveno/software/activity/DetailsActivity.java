/*
 * Shows the details of one rescue task fetched from a remote API, and lets the user assign the
 * task to an employee or phone the task's contact. onCreate reads the task code from the launching
 * Intent. Init then binds the views, shows a loading dialog and starts setData's request, whose
 * callback fills the fields and dismisses the dialog. initControls builds a popup listing
 * employees from setUserList; the assign button posts acceptRescu and opens that popup, and
 * choosing an employee posts assignRescu. Every request is a POST carrying module, fun and the
 * access token. An "error" reply with the login-timeout text sends the user to LoginActivity.
 */
package com.pelveno.software.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.adapter.SimpleAdapter_Color;
import com.pelveno.software.myUtils.L;
import com.pelveno.software.util.CustomProgressDialog;
import com.pelveno.software.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class DetailsActivity extends Activity {

    /**
     * Task code from the "taskCode" extra, sent as the TaskCode parameter by every task-specific
     * request in this class.
     */
    private String taskCode;
    private String RecType;

    // 数据显示部分

    String url = "http://203.0.113.10:18080/service/api";

    /**
     * Read once when the activity object is constructed, so a token refreshed later is not seen by
     * this instance.
     */
    String access_token = MeterApplication.getInstance().getAccess_token();

    /**
     * Employee rows shared with the popup's adapter; setUserList hands this same list to the
     * adapter empty and its callback appends to it later.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private PopupWindow popupWindow;
    private Button fenpei = null;
    private TextView jiuyuanbianhao = null;
    private TextView chepaihao = null;
    private TextView lianxiren = null;
    private TextView telephone = null;
    private TextView baoandidian = null;
    private TextView guzhangmiaoshu = null;
    private TextView sanzheche = null;
    private TextView trouble_type_text = null;
    private TextView contactButton = null;
    /**
     * Row for the trouble type, made visible only when the task reply has RecType "1".
     */
    RelativeLayout trouble_type;
    /**
     * First bound to a list in the activity layout, then reassigned in initControls to the popup's
     * list; the employee callbacks read the adapter and items from that popup list.
     */
    ListView listView;

    private ImageView fanhui;
    private TextView fanhuiText;
    CustomProgressDialog dialog;

    // 工单级别

    @BindView(R.id.star)
    TextView star;

    /**
     * ButterKnife.bind must run before Init, because setData's callback writes to the bound star
     * field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        taskCode = intent.getStringExtra("taskCode");
        RecType = intent.getStringExtra("RecType");
        L.e("detailActivity==" + taskCode);
        // 数据初始化操作
        Init();

    }

    /**
     * Finds the detail views before setData is called, so the response callback has targets to
     * fill. The reply is delivered on the UI thread after Init returns, so contactButton, found
     * later in this method, is already set when the callback uses it.
     */
    private void Init() {

        listView = (ListView) findViewById(R.id.username_listview);

        jiuyuanbianhao = (TextView) findViewById(R.id.detail_taskcode);
        chepaihao = (TextView) findViewById(R.id.detail_licenno);
        lianxiren = (TextView) findViewById(R.id.detail_linkername);
        telephone = (TextView) findViewById(R.id.detail_linkerphone);
        baoandidian = (TextView) findViewById(R.id.detail_baoandidian);
        guzhangmiaoshu = (TextView) findViewById(R.id.detail_guzhangmiaoshu);
        sanzheche = (TextView) findViewById(R.id.detail_sanzheche);
        trouble_type = (RelativeLayout) findViewById(R.id.detail_trouble_type);
        trouble_type_text = (TextView) findViewById(R.id.detail_jiuyuantype);

        // loading对话框
        dialog = new CustomProgressDialog(this,"正在加载中",R.anim.frame);
        // Dismissed by setData's callback on both success and failure.
        dialog.show();

        setData();

        initControls();
        contactButton = (TextView) findViewById(R.id.detail_content);

        fanhui = (ImageView) findViewById(R.id.details_fanhuiimg);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        fanhuiText = (TextView) findViewById(R.id.details_fanhuitext);
        fanhuiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
    }

    /**
     * Builds the employee-picker popup once and wires the assign button to it; the popup's list
     * fills in later from setUserList.
     */
    private void initControls() {
        // 调用指派救援人
        View view = LayoutInflater.from(this).inflate(
                R.layout.listview_accident_type1, null);
        
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.lightlategray));
        popupWindow.setOutsideTouchable(true); // 设置点击屏幕其他地方弹出框消失
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // setUserList returns the shared list right away, before any employee data has arrived, so
        // the adapter starts out empty.
        SimpleAdapter_Color adapter = new SimpleAdapter_Color(setUserList(),this);
        listView = (ListView) view.findViewById(R.id.listview_accident_type1);

        listView.setAdapter(adapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {

                // The item is one of the maps built in setUserList, which carries the keys "text",
                // "State" and "Id".
                Map<String, String> map = (Map<String, String>) listView
                        .getItemAtPosition(position);
                // Sends the chosen employee's Id as AssignedUser for the current task.
                assignRescu(map.get("Id").toString());
            }
        };
        listView.setOnItemClickListener(listener);

        fenpei = (Button) findViewById(R.id.details_fenpei);

        fenpei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // acceptRescu is posted on every tap, before the isShowing check, so each tap
                // sends its own request.
                acceptRescu();
                if (!popupWindow.isShowing()) {
                    int[] location = new int[2];
                    arg0.getLocationOnScreen(location);
                    // Drops the popup below the button, offset 400 px right and 160 px down from
                    // its anchor.
                    popupWindow.showAsDropDown(fenpei, 400, 160);
                }
            }
        });

    }

    /**
     * Posts acceptRescu for the current task; the reply is only logged and a failure is ignored.
     */
    private void acceptRescu() {
        HttpUtils http = HttpUtil.getHttpUtils(this);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "acceptRescu");
        params.addQueryStringParameter("TaskCode", taskCode);
        params.addQueryStringParameter("access_token", access_token);

        params.setContentType("application/x-www-form-urlencoded");
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.10:18080/service/api", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> object) {
                        L.e("任务详情---" + object.result);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * Posts assignRescu with the chosen employee. On an "error" key it dismisses the popup and
     * shows the message, or redirects to login on the timeout text. Otherwise it reports success
     * and opens MainFragmentActivity.
     */
    private void assignRescu(String AssignedUser) {

        HttpUtils http = HttpUtil.getHttpUtils(this);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "assignRescu");
        params.addQueryStringParameter("TaskCode", taskCode);
        params.addQueryStringParameter("AssignedUser", AssignedUser);
        params.addQueryStringParameter("access_token", access_token);

        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> object) {
                        L.e("--------救援商分配任务-----------------------"
                                + object.result);
                        try {
                            // A body that is not JSON throws here; the catch only prints the
                            // trace, so control falls through to the success toast below.
                            JSONObject json = new JSONObject(object.result);
                            if (json.has("error")) {
                                popupWindow.dismiss();
                                if ("登录超时请重新登录".equals(json.getString("error"))) {
                                    Toast.makeText(DetailsActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(DetailsActivity.this, LoginActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(DetailsActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                                // Returns early so the success toast and the navigation are
                                // skipped when the server reports an error.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(DetailsActivity.this, "该任务已经成功分配",
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(DetailsActivity.this,
                                MainFragmentActivity.class);
                        startActivity(intent);
                        // The popup is dismissed after MainFragmentActivity is started; this
                        // activity itself is not finished.
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(DetailsActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Requests the employee list and returns the shared list immediately, before the reply. On
     * success, each element of "rows" becomes a map, is appended to the list, and the adapter is
     * notified.
     */
    private List<Map<String, String>> setUserList() {
        HttpUtils http = HttpUtil.getHttpUtils(this);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getEmployee");
        params.addQueryStringParameter("access_token", access_token);

        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> object) {
                        L.e("-------------------------------" + object.result);

                        try {
                            JSONObject jsonObj = new JSONObject(object.result);
                            JSONArray jsonArr = jsonObj.getJSONArray("rows");

                            // An empty "rows" array adds nothing and skips the adapter
                            // notification.
                            if (jsonArr.length() > 0) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject json = jsonArr.getJSONObject(i);

                                    // A row missing UserName, State or Id throws, and the catch
                                    // swallows it: rows added before it stay in the list, but
                                    // notifyDataSetChanged is then not called.
                                    Map<String, String> map = new HashMap<String, String>();

                                    L.e("终于等到你==" + json.getString("UserName"));
                                    map.put("text", json.getString("UserName"));
                                    map.put("State", json.getString("State"));
                                    map.put("Id", json.getString("Id"));
                                    list.add(map);
                                }
                                ((SimpleAdapter_Color) listView.getAdapter()).notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(DetailsActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
        // Returned before the request finishes; callers see it grow later, only through the
        // adapter notification.
        return list;
    }

    /**
     * Fetches the task with getTaskInfo and fills the detail views. Whatever the JSON outcome, the
     * loading dialog is dismissed at the end of the success callback.
     */
    private void setData() {
        HttpUtils http = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getTaskInfo");
        params.addQueryStringParameter("access_token", access_token);
        params.addQueryStringParameter("TaskCode", taskCode);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> object) {
                        L.e("救援商任务===" + object.result);

                        try {
                            JSONObject json = new JSONObject(object.result);
                            if (json.has("error")) {
                                if ("登录超时请重新登录".equals(json
                                        .getString("error"))) {
                                    Toast.makeText(DetailsActivity.this,
                                            "登录超时请重新登录",
                                            Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(
                                            DetailsActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(DetailsActivity.this,
                                            json.getString("error"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Only a RecType of "1" in the reply shows the trouble-type row;
                                // its text is set only when TroubleRecType is present.
                                if ("1".equals(json.getString("RecType"))) {

                                    trouble_type.setVisibility(View.VISIBLE);
                                    if (json.has("TroubleRecType")) {
                                        trouble_type_text.setText(json
                                                .getString("TroubleRecType"));
                                    }
                                }
                                // getString throws when a key is absent, so the fields after the
                                // first missing key stay empty and the exception is caught below.
                                jiuyuanbianhao.setText(json.getString("TaskCode"));
                                star.setText(json.getString("CusLevel"));
                                chepaihao.setText(json.getString("Licenseno"));
                                lianxiren.setText(json.getString("Linkername"));
                                telephone.setText(json.getString("LinkerPhone"));
                                sanzheche.setText(json.getString("SZLicensenoes"));
                                baoandidian.setText(json.getString("TroubleSpot"));
                                guzhangmiaoshu.setText(json.getString("Remarks"));
                                // 具有联系人电话的时候才可以电话。
                                if (null != telephone && !telephone.getText().toString().equals("")) {
                                    L.e("--------------------------tel--");
                                    contactButton.setOnClickListener(new contactButtonOnclick());
                                } else {
                                    L.e("--------------------------tel1--");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after the error branch, the filled-data branch and a
                        // JSONException alike, so the dialog never stays up after a reply.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        Toast.makeText(DetailsActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Back closes this screen without returning a result.
     */
    private void back() {
        finish();
    }

    /**
     * Handles taps on contactButton; it is attached only when a phone number was shown.
     * ACTION_CALL dials at once and needs the CALL_PHONE permission.
     */
    private class contactButtonOnclick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL); // Action打电话
            L.e("该电话号===" + telephone.getText().toString());

            // Posts getmakecall for the task before the dial intent is started; the call does not
            // wait for that reply.
            call();
            // Uses the number currently shown in the telephone view, e.g. "13800000000" becomes
            // the URI "tel:13800000000".
            intent.setData(Uri.parse("tel:" + telephone.getText().toString()));
            startActivity(intent);
        }

    }

    /**
     * Consumes the back key by finishing through back() and returning true, so the default
     * handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts getmakecall for the task; a success reply is only logged, and a failure shows the
     * network-error toast.
     */
    private void call() {
        HttpUtils http = HttpUtil.getHttpUtils(this);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getmakecall");
        params.addQueryStringParameter("TaskCode", taskCode);
        params.addQueryStringParameter("access_token", access_token);

        params.setContentType("application/x-www-form-urlencoded");
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.10:18080/service/api", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> object) {
                        L.e("======" + object.result.toString());


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(DetailsActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
