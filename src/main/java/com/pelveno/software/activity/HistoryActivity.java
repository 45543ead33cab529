/*
 * Shows the details of one rescue task, named by the "taskCode" intent extra, and offers follow-up
 * actions that depend on the task state and the user's role. onCreate binds the views and then
 * calls setData, which POSTs to the app API. Its success callback fills the text fields, stores
 * RecType and TaskState in fields, and reveals the assign, feedback and process buttons, whose
 * handlers reuse those fields. For assigning, initControls builds a popup list that setUserList
 * fills asynchronously; tapping an entry sends its Id to assignRescu. Tapping the contact view
 * posts a call record through call and then dials the linked phone.
 */
package com.pelveno.software.activity;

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
import com.nostra13.universalimageloader.utils.L;
import com.pelveno.software.adapter.SimpleAdapter_Color;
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

public class HistoryActivity extends Activity{
    ImageView fanhuiImg;    //返回按钮图片
    TextView fanhuiText;    //返回按钮文字
    CustomProgressDialog dialog;    //加载中
    ListView listView;
    /**
     * Assign, feedback and process buttons; setData makes each one visible only when its state and
     * role condition holds.
     */
    Button goonButton,fankui,chuli;  //分配按钮,反馈按钮,处理按钮
    /**
     * taskCode comes from the launching intent; RecType is filled from the task response and
     * forwarded to the next screens.
     */
    String taskCode,RecType;
    /**
     * Holds the launching intent first; the feedback and process handlers later overwrite it with
     * the intent they start.
     */
    Intent intent;
    String TaskState;
    RelativeLayout trouble_type;
    TextView trouble_type_text;
    /**
     * Resolved by ButterKnife.bind in onCreate, so it is null until that call has run.
     */
    @BindView(R.id.star)
    TextView star;
    /**
     * Read once when the activity object is created, so every request from this screen sends that
     * same token.
     */
    String access_token = MeterApplication.getInstance().getAccess_token(); // 访问令牌
    /**
     * Backing data for the assign popup's adapter; setUserList appends one map per employee row
     * and nothing in this class clears it.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * Single API endpoint; each request selects its operation through the "module" and "fun"
     * parameters.
     */
    String url = "http://203.0.113.10:18080/picc_jys/api";
    /**
     * Created only in initControls, which runs only on the assign path; assignRescu dismisses it,
     * and it is reached only from this popup's list.
     */
    private PopupWindow popupWindow;

    private TextView jiuyuanbianhao = null;//编号
    private TextView chepaihao = null;//车牌号
    private TextView lianxiren = null;//联系人
    private TextView telephone = null;//电话
    private TextView baoandidian = null;//事故地点
    private TextView guzhangmiaoshu = null;//故障描述
    private TextView sanzheche = null;     //三者车
    private TextView contactButton = null;//联系
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Must run after setContentView so the annotated star view can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        intent = getIntent();
        taskCode = intent.getStringExtra("taskCode");
        goonButton = (Button)findViewById(R.id.history_goon);
        fanhuiImg = (ImageView)findViewById(R.id.history_user_fanhuiimg);
        jiuyuanbianhao = (TextView)findViewById(R.id.history_user_taskcode);
        chepaihao = (TextView)findViewById(R.id.history_user_licenno);
        lianxiren = (TextView)findViewById(R.id.history_user_linkername);
        telephone = (TextView)findViewById(R.id.history_user_linkerphone);
        baoandidian = (TextView)findViewById(R.id.history_user_baoandidian);
        guzhangmiaoshu = (TextView)findViewById(R.id.history_user_guzhangmiaoshu);
        contactButton = (TextView) findViewById(R.id.history_user_content);
        sanzheche = (TextView) findViewById(R.id.history_user_sanzheche);
        fankui = (Button)findViewById(R.id.history_fedback);
        chuli = (Button)findViewById(R.id.history_chuli);
        trouble_type_text = (TextView)findViewById(R.id.history_jiuyuantype);
        trouble_type = (RelativeLayout)findViewById(R.id.history_trouble_type);
        fanhuiImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        fanhuiText = (TextView)findViewById(R.id.history_user_fanhuitext);
        fanhuiText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Called last so that every view field is already resolved before the network callback
        // writes to them.
        setData();
    }
    /**
     * 加载数据
     */
    private void setData(){
        // 设置进度条
        dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
        // The dialog is dismissed on failure and at the end of onSuccess, including after a JSON
        // parse error.
        dialog.show();
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getTaskInfo");
        params.addQueryStringParameter("access_token", access_token);
        // Parameters travel as query-string values even though the request method is POST.
        params.addQueryStringParameter("TaskCode",taskCode);
        // 开启异步网络请求访问网络
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.e("历史详情页面"+responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // The server reports problems with an "error" key. The trimmed login-timeout
                    // message sends the user to LoginActivity and closes this screen; any other
                    // message is only toasted and no field is filled.
                    if (jo.has("error")) {
                        if("登录超时请重新登录".equals(jo.getString("error").trim())){
                            Toast.makeText(HistoryActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(HistoryActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            Toast.makeText(HistoryActivity.this, jo.getString("error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        RecType = jo.getString("RecType");
                        TaskState = jo.getString("TaskState");
                        // Records the latest state under this task code in a shared static map.
                        Bimp.taskStateMap.put(taskCode, jo.getString("TaskState"));
                        L.e("历史详情页面--------救援类型==="+RecType);
                        // Only RecType "1" shows the trouble-type row; TroubleRecType is optional,
                        // so it is checked with has() before it is read.
                        if("1".equals(RecType))
                        {
                            trouble_type.setVisibility(View.VISIBLE);
                            if(jo.has("TroubleRecType")){
                                trouble_type_text.setText(jo.getString("TroubleRecType"));
                            }

                        }
                        //编号
                        jiuyuanbianhao.setText(jo.getString("TaskCode"));
                        //车牌号
                        chepaihao.setText(jo.getString("Licenseno"));
                        // getString throws JSONException when a key is missing, which skips every
                        // later step. For example, with no "CusLevel" the phone listener and the
                        // buttons are never set up, but the dialog is still dismissed.
                        star.setText(jo.getString("CusLevel"));
                        //联系人
                        lianxiren.setText(jo.getString("Linkername"));
                        //联系人电话
                        telephone.setText(jo.getString("LinkerPhone"));
                        //事故地点
                        baoandidian.setText(jo.getString("TroubleSpot"));
                        //故障描述
                        guzhangmiaoshu.setText(jo.getString("Remarks"));
                        //三者车
                        sanzheche.setText(jo.getString("SZLicensenoes"));
                        //判断是否有数据
                        if(telephone != null && !telephone.getText().toString().equals("")){
                            contactButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The call record is sent asynchronously and the dial intent
                                    // starts at once without waiting for it. ACTION_CALL needs the
                                    // CALL_PHONE permission on Android.
                                    call();
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);

                                    L.e("该电话号==="+telephone.getText().toString());
                                    intent.setData(Uri
                                            .parse("tel:"
                                                    + telephone.getText().toString()));// 拨打该电话号
                                    startActivity(intent);
                                }
                            });
                        }
                        //判断是否是派工并是否是待处理
                        if("1".equals(MeterApplication.getInstance().getManType())&&"1".equals(TaskState)){
                            goonButton.setVisibility(View.VISIBLE);
                            initControls();
                        }
                        // The numeric state decides feedback visibility: "6" shows the button, "5"
                        // leaves it hidden.
                        if(Tool.StrToInt(TaskState)>5){
                            fankui.setVisibility(View.VISIBLE);
                        }
                        //反馈按钮点击事件
                        fankui.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                intent = new Intent(HistoryActivity.this,HistoryPhotoActivity.class);
                                intent.putExtra("taskCode", taskCode);
                                intent.putExtra("RecType", RecType);
                                startActivity(intent);
                            }
                        });
                        // Manager type "2" with a state below 11 shows the process button: "10"
                        // shows it, "11" hides it.
                        if("2".equals(MeterApplication.getInstance().getManType())&&Tool.StrToInt(TaskState)<11){
                            chuli.setVisibility(View.VISIBLE);
                        }
                        // Passes TaskState as well, unlike the feedback handler, so the process
                        // screen receives the current state.
                        chuli.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent = new Intent(HistoryActivity.this,ChuLiActivity.class);
                                intent.putExtra("taskCode", taskCode);
                                intent.putExtra("RecType", RecType);
                                intent.putExtra("TaskState", TaskState);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after normal filling, after an error toast, and after a caught
                // JSONException, so the dialog never stays open on a parsed or failed response.
                dialog.dismiss();
            }
        });
    }
    /**
     * 界面控件初始化
     */
    private void initControls() {
        // Builds the employee popup once: it inflates the list layout, wires the adapter to the
        // shared list, sends a tapped row's Id to assignRescu, and makes goonButton open the
        // popup.
        LayoutInflater inflater = LayoutInflater.from(this);//获取一个填充器
        //使用填充器转化上面的xml文件
        View view = inflater.inflate(R.layout.listview_accident_type1, null);
        //创建一个PopuWindow对象
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置PopuWindow的背景及其他
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.lightlategray));
        popupWindow.setOutsideTouchable(true);//点击外面隐藏弹出窗口
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);//设置进入退出动画
        popupWindow.update();
        popupWindow.setTouchable(true);
        // Being focusable lets the popup take key events; with the background drawable and
        // outside-touchable set, a touch outside the popup dismisses it.
        popupWindow.setFocusable(true);
        // setUserList returns the shared list at once, empty at first, and its callback fills it
        // and refreshes this adapter later.
        SimpleAdapter_Color adapter = new SimpleAdapter_Color(setUserList(), this);
        listView = (ListView) view.findViewById(R.id.listview_accident_type1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Items are the maps built in setUserList, so "Id" holds the employee's server id.
                Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(position);
                final String clickOnItem = map.get("Id").toString();
                assignRescu(clickOnItem);
            }
        });
        goonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips opening the popup again while it is already showing; the popup is anchored
                // below goonButton, 400 px right and 160 px down.
                if (!popupWindow.isShowing()) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    popupWindow.showAsDropDown(goonButton,400,160);
                }
            }
        });
    }
    /**
     * 获取下属用户列表（异步填充）
     */
    private List<Map<String, String>> setUserList() {
        // Returns the shared list synchronously, before any response. On success it appends a map
        // per row with keys "text", "State" and "Id" and notifies the adapter. The callback relies
        // on listView, which initControls sets before any response can arrive.
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        // 将需要传递的参数加入这个容器
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getEmployee");
        params.addQueryStringParameter("access_token", access_token);
        // 开启异步网络请求访问网络
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(HistoryActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.e("-------------------------------" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);//最外层
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    // An empty "rows" array changes nothing. Any exception, such as a missing key,
                    // silently stops the loop and keeps the rows already added without notifying
                    // the adapter.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            L.e("终于等到你==" + json.getString("UserName"));
                            map.put("text", json.getString("UserName"));
                            map.put("State", json.getString("State"));   //救援商状态值
                            map.put("Id", json.getString("Id"));
                            list.add(map);
                        }
                        ((SimpleAdapter_Color) listView.getAdapter()).notifyDataSetChanged();
                    }

                } catch (Exception e) {
                }
            }
        });
        return list;
    }
    /**
     * 分配救援任务
     * @param userId 被分配用户的Id
     */
    private void assignRescu(String userId) {
        // On an "error" response the popup is dismissed and the method returns. Otherwise it
        // toasts success, opens MainFragmentActivity and dismisses the popup, without finishing
        // this activity.
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        // 将需要传递的参数加入这个容器
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "assignRescu");
        params.addQueryStringParameter("access_token", access_token);
        params.addQueryStringParameter("TaskCode",taskCode);
        params.addQueryStringParameter("AssignedUser",userId);
        // 开启异步网络请求访问网络
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(HistoryActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.e("--------救援商分配任务-------------1111----------" + responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.has("error")) {
                        // Dismissed before the timeout branch can finish the activity, so the
                        // popup is not left attached to a closing window.
                        popupWindow.dismiss();
                        if("登录超时请重新登录".equals(jo.getString("error").trim())){
                            Toast.makeText(HistoryActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(HistoryActivity.this, LoginActivity.class));
                            finish();
                        }else{
                            Toast.makeText(HistoryActivity.this, jo.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(HistoryActivity.this, "该任务已经成功分配", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(HistoryActivity.this, MainFragmentActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }
    /**
     * 返回键
     */
    private void back(){
        // Shared by the back image, the back text and the hardware back key, so all three only
        // close this screen.
        HistoryActivity.this.finish();
    }
    /**
     * 返回键关闭当前界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it goes through back(); other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 点击联系电话键
     */
    private void call() {
        // Posts a form-encoded "getmakecall" request for this task. The response is only logged,
        // and a failure only shows a toast, so dialing goes ahead either way.
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        // 将需要传递的参数加入这个容器
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getmakecall");
        params.addQueryStringParameter("TaskCode",taskCode);
        params.addQueryStringParameter("access_token", access_token);
        params.setContentType("application/x-www-form-urlencoded");
        // 开启异步网络请求访问网络;
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/picc_jys/api", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                L.e("===电话hi+="+responseInfo.result.toString());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(HistoryActivity.this, "网络异常，请稍后再试",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
