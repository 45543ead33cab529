/*
 * Shows one task's details, read from two form POST requests to the same endpoint, both keyed by
 * the task code passed in the launching Intent. onCreate picks which block is visible from
 * RecType, finds the views, then starts both requests without waiting for either. setData fills
 * either the fee and mileage text views or a row per feedback, and it groups picture URLs by type.
 * setbeizhu fetches the remark text. Because the two replies can arrive in either order, the rows
 * in list and the SGbeizhu field are shared, and whichever reply comes second completes the remark
 * column.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.pelveno.software.adapter.ListItemAdapter;
import com.pelveno.software.myUtils.L;
import com.pelveno.software.util.HttpUtil;
import com.pelveno.software.util.ItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个界面是查看管理里面的照片
 */
public class HistoryPhotoActivity extends Activity {
    /**
     * Read when the activity object is built, before onCreate, and sent with both requests.
     */
    String access_token = MeterApplication.getInstance().getAccess_token();
    /**
     * Endpoint for both requests; picture paths are joined to a separate base on the same server.
     */
    String url = "http://203.0.113.10:18080/picc_jys/api";
    Intent intent;
    String taskCode;
    String RecType;
    TextView trouble_shoufei, trouble_km;
    LinearLayout troubleLiner, accidentLiner;
    @BindView(R.id.history_beizhu1)
    TextView historyBeizhu1;
    /**
     * Stays null until the remark request succeeds, so rows built before then hold a null remark.
     */
    String SGbeizhu;
    /**
     * Backing list of the SimpleAdapter: setData clears and refills it, and setbeizhu rewrites
     * each map's "beizhu" entry in place.
     */
    List<Map<String, String>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_photo);
        // Must follow setContentView so the bound remark view exists; the other views are looked
        // up by hand below.
        ButterKnife.bind(this);

        intent = getIntent();
        taskCode = intent.getStringExtra("taskCode");
        RecType = intent.getStringExtra("RecType");
        troubleLiner = (LinearLayout) findViewById(R.id.history_trouble_liner);
        accidentLiner = (LinearLayout) findViewById(R.id.history_accident_liner);
        // Only the exact string "1" shows the fee/mileage block; any other value, including a
        // missing extra (null), shows the vehicle block.
        if ("1".equals(RecType)) {
            troubleLiner.setVisibility(View.VISIBLE);
        } else {
            accidentLiner.setVisibility(View.VISIBLE);
        }
        fanhuiImg = (ImageView) findViewById(R.id.history_photo_fanhuiimg);
        fanhuiImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        fanhuiText = (TextView) findViewById(R.id.history_photo_fanhuitext);
        fanhuiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        empty = (TextView) findViewById(R.id.history_photo_empty);
        System.out.println("这里是历史任务详情界面");
        listview = (ListView) findViewById(R.id.history_photo_listview);
        messagelistview = (ListView) findViewById(R.id.history_message_listview);
        messageempty = (TextView) findViewById(R.id.history_message_empty);
        trouble_shoufei = (TextView) findViewById(R.id.history_trouble_shoufei);
        trouble_km = (TextView) findViewById(R.id.history_trouble_km);
        // Both requests are sent at once; nothing fixes which reply is handled first, which is why
        // each callback tolerates the other not having run yet.
        setData();
        setbeizhu();
    }

    private void setbeizhu() {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("module", "App");
        params.addQueryStringParameter("fun", "getReturnContent");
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
                System.out.println("救援人员反馈备注信息==========" + responseInfo.result);
                try {
                    // A reply that is not a JSON object, or lacks the expected key, throws
                    // JSONException and is only printed, leaving the remark view unchanged.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.has("error")) {
                        // The trimmed error text is compared with the session-timeout message; on
                        // a match the user is sent to LoginActivity and this screen closes,
                        // otherwise the raw error is shown.
                        if ("登录超时请重新登录".equals(jsonObject.getString("error").trim())) {
                            Toast.makeText(HistoryPhotoActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HistoryPhotoActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(HistoryPhotoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Stored as well as displayed, so that if the detail reply comes later,
                        // setData can copy it into each new row.
                        SGbeizhu = jsonObject.getString("JYReturnContent");
                        historyBeizhu1.setText(jsonObject.getString("JYReturnContent"));
                        //详情先返回时，给已列出的各行补上备注
                        for (Map<String, String> map : list) {
                            map.put("beizhu", SGbeizhu);
                        }
                        // The adapter is null when details have not arrived yet, when RecType is
                        // "1", or when there were no feedback rows. Since the adapter reads the
                        // same map objects, notifying it redraws the rows with the new remark.
                        if (messagelistview.getAdapter() != null) {
                            ((SimpleAdapter) messagelistview.getAdapter()).notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(HistoryPhotoActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取数据
     */
    private void setData() {
        HttpUtils httpUtils = HttpUtil.getHttpUtils(this);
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
                L.e("------历史任务详情-------------------------" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Same timeout handling as the remark request, so whichever reply reports the
                    // timeout first starts the login screen.
                    if (jsonObject.has("error")) {
                        if ("登录超时请重新登录".equals(jsonObject.getString("error").trim())) {
                            Toast.makeText(HistoryPhotoActivity.this, "登录超时请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HistoryPhotoActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(HistoryPhotoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // getJSONArray throws when "fedBacks" is missing, so such a reply skips
                        // the pictures as well and ends in the catch below.
                        JSONArray fedBacks = jsonObject.getJSONArray("fedBacks");
                        if ("1".equals(RecType)) {
                            if (fedBacks != null && fedBacks.length() > 0) {
                                // Each entry overwrites the same two views, so with several
                                // feedbacks only the last one's fee and mileage remain, e.g.
                                // mileage "12" shows as "12公里".
                                for (int i = 0; i < fedBacks.length(); i++) {
                                    JSONObject fedBack = fedBacks.getJSONObject(i);
                                    trouble_shoufei.setText(fedBack.getString("CustFee"));
                                    trouble_km.setText(fedBack.getString("RescMileage") + "公里");
                                }
                            }
                        } else {
                            // Cleared before refilling so the list only ever holds this reply's
                            // rows.
                            list.clear();
                            if (fedBacks != null && fedBacks.length() > 0) {
                                for (int i = 0; i < fedBacks.length(); i++) {
                                    JSONObject fedBack = fedBacks.getJSONObject(i);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("CarType1", fedBack.getString("CarType1"));
                                    map.put("Licenseno1", fedBack.getString("Licenseno1"));
                                    map.put("CarType2", fedBack.getString("CarType2"));
                                    map.put("Licenseno2", fedBack.getString("Licenseno2"));
                                    map.put("ChargeType", fedBack.getString("ChargeType"));
                                    map.put("RescMileage", fedBack.getString("RescMileage"));
                                    // Null if the remark reply has not arrived; setbeizhu then
                                    // patches these maps when it does.
                                    map.put("beizhu", SGbeizhu);
                                    list.add(map);
                                }
                                L.e("beuzhu"+SGbeizhu);
                                // The key array and id array pair up by position, seven to seven:
                                // "CarType2" fills adapt_accident_catype1 and "beizhu" fills
                                // adapt_accident_beizhu. Reordering one array without the other
                                // misplaces columns.
                                SimpleAdapter adapter = new SimpleAdapter(HistoryPhotoActivity.this, list, R.layout.adapt_accident_message, new String[]{"CarType1", "Licenseno1", "CarType2", "Licenseno2", "ChargeType", "RescMileage","beizhu"}, new int[]{R.id.adapt_accident_catype, R.id.adapt_accident_licenseno, R.id.adapt_accident_catype1, R.id.adapt_accident_licenseno1, R.id.adapt_accident_chargetype, R.id.adapt_accident_km,R.id.adapt_accident_beizhu});
                                // No adapter is set for an empty feedback array, which is the null
                                // case setbeizhu checks for.
                                messagelistview.setAdapter(adapter);
                            }
                        }
                        // Also thrown on a missing "pics" key, leaving the photo list without an
                        // adapter or empty view.
                        JSONArray jsonArray = jsonObject.getJSONArray("pics");
                        //普通图片列表
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Rebuilt on every reply rather than appended to.
                            itemEntities = new ArrayList<>();
                            //各个类型的图片
                            ArrayList<String> car = new ArrayList<>();
                            ArrayList<String> dri = new ArrayList<>();
                            ArrayList<String> scene = new ArrayList<>();
                            ArrayList<String> res = new ArrayList<>();
                            ArrayList<String> other = new ArrayList<>();
                            // Each picture goes to one bucket by its PicType string "1" to "5";
                            // any other value is dropped. Its path is joined to the server base,
                            // e.g. PicType "3" with path "p/a.jpg" adds base + "p/a.jpg" to scene.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject pic = jsonArray.getJSONObject(i);
                                System.out.println("图片路径===" + pic.getString("PicPath"));
                                if ("1".equals(pic.getString("PicType"))) {
                                    System.out.println("这是车辆信息====" + pic.getString("PicPath"));
                                    car.add("http://203.0.113.10:18080/picc_jys/" + pic.getString("PicPath"));
                                }
                                if ("2".equals(pic.getString("PicType"))) {
                                    System.out.println("这是驾驶员信息====" + pic.getString("PicPath"));
                                    dri.add("http://203.0.113.10:18080/picc_jys/" + pic.getString("PicPath"));
                                }
                                if ("3".equals(pic.getString("PicType"))) {
                                    System.out.println("这是现场照片====" + pic.getString("PicPath"));
                                    scene.add("http://203.0.113.10:18080/picc_jys/" + pic.getString("PicPath"));
                                }
                                if ("4".equals(pic.getString("PicType"))) {
                                    System.out.println("这是救援工单====" + pic.getString("PicPath"));
                                    res.add("http://203.0.113.10:18080/picc_jys/" + pic.getString("PicPath"));
                                }
                                if ("5".equals(pic.getString("PicType"))) {
                                    System.out.println("这是救援工单====" + pic.getString("PicPath"));
                                    other.add("http://203.0.113.10:18080/picc_jys/" + pic.getString("PicPath"));
                                }
                            }
                            // Groups are added in fixed order 1 to 5 and empty ones are skipped,
                            // so a reply holding only types 2 and 5 gives two entries,
                            // photolist002 then photolist005.
                            if (car.size() > 0) {
                                ItemEntity itemEntity = new ItemEntity(R.drawable.photolist001, car);
                                itemEntities.add(itemEntity);
                            }
                            if (dri.size() > 0) {
                                ItemEntity itemEntity = new ItemEntity(R.drawable.photolist002, dri);
                                itemEntities.add(itemEntity);
                            }
                            if (scene.size() > 0) {
                                ItemEntity itemEntity = new ItemEntity(R.drawable.photolist003, scene);
                                itemEntities.add(itemEntity);
                            }
                            if (res.size() > 0) {
                                ItemEntity itemEntity = new ItemEntity(R.drawable.photolist004, res);
                                itemEntities.add(itemEntity);
                            }

                            if (other.size() > 0) {
                                ItemEntity itemEntity = new ItemEntity(R.drawable.photolist005, other);
                                itemEntities.add(itemEntity);
                            }
                            ListItemAdapter listItemAdapter = new ListItemAdapter(HistoryPhotoActivity.this, itemEntities);
                            listview.setAdapter(listItemAdapter);
                        } else {
                            // The empty view is attached only when the picture array is empty; a
                            // non-empty array whose types all fall outside 1 to 5 instead gets an
                            // adapter with no entries.
                            listview.setEmptyView(empty);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(HistoryPhotoActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private ArrayList<ItemEntity> itemEntities;
    TextView messageempty;
    private ListView listview;
    private ListView messagelistview;
    TextView empty;
    ImageView fanhuiImg;
    TextView fanhuiText;

    //页面返回
    private void back() {
        finish();
    }

    //返回键返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen through back() and is still passed to the superclass;
        // other keys go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
}
