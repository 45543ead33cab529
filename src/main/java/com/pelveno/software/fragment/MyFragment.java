/*
 * Shows the account screen, whose four text items lead to password change, logout, help and about.
 * Three items just start the matching activity. Logout clears the selected photos, marks the app
 * as logged out and sends a logout request. Without waiting for the reply, it opens the login
 * screen and finishes the host activity and every non-null activity in PublicWay.activityList. The
 * request's callbacks are empty, so the server's answer never changes what the user sees.
 */
package com.pelveno.software.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.activity.AboutActivity;
import com.pelveno.software.activity.ChangePassWorldActivity;
import com.pelveno.software.activity.HelpActivity;
import com.pelveno.software.activity.LoginActivity;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.activity.R;
import com.pelveno.software.util.Bimp;
import com.pelveno.software.util.HttpUtil;
import com.pelveno.software.util.PublicWay;

public class MyFragment extends Fragment {
    /**
     * Clickable rows found in onCreateView; each one is given its own click listener there.
     */
    TextView xiugai,tuichu,bangzhu,about;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against the container.
        View  view = inflater.inflate(R.layout.fragment_my, null);
        xiugai =(TextView) view.findViewById(R.id.my_xiugai);
        xiugai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(getActivity(), ChangePassWorldActivity.class);
                startActivity(i);
            }
        });
        tuichu =(TextView) view.findViewById(R.id.my_tuichu);
        tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo selection is cleared before the login flag drops, so nothing selected
                // carries over to the next login.
                Bimp.tempSelectMap.clear();//清理选择的相片
                MeterApplication.islogin = false;

                // exit() only queues an asynchronous request, so the screen change below does not
                // wait for the server to confirm the logout.
                exit();//注销
                Intent i_login = new Intent(getActivity(), LoginActivity.class);
                startActivity(i_login);
                getActivity().finish();

                // Finishes every tracked activity so that the login screen is all that is left;
                // null entries in the list are skipped.
                if (PublicWay.activityList.size() > 0) {
                    for (int index =0;index<PublicWay.activityList.size();index++) {
                        if (null != PublicWay.activityList.get(index)){
                            PublicWay.activityList.get(index).finish();
                        }

                    }
                }
            }
        });
        bangzhu =(TextView) view.findViewById(R.id.bangzhu);
        bangzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(getActivity(), HelpActivity.class);
                startActivity(i);
            }
        });
        about =(TextView) view.findViewById(R.id.guanyu);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 Intent i =new Intent(getActivity(), AboutActivity.class);
                startActivity(i);
            }
        });

        return view;
    }
    /**
     * 退出的接口
     */
    private void exit(){
        // The call reads the token from MeterApplication before any local state is cleared. The
        // request is a POST, but module, fun and access_token are added as query-string
        // parameters. Both onSuccess and onFailure are empty, so a failed logout goes unnoticed on
        // the device.
        HttpUtils http = HttpUtil.getHttpUtils(getActivity());
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("module","App");
        param.addQueryStringParameter("fun","logout");
        param.addQueryStringParameter("access_token",  MeterApplication.getInstance().getAccess_token());
        param.setContentType("application/x-www-form-urlencoded");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:18080/app/api", param,
                new RequestCallBack<String>() {

                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }


}
