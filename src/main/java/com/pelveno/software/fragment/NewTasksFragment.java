/*
 * Loads the newest tasks from the API and shows them in a pull-to-refresh list. onActivityCreated
 * sets the refresh listener and makes the first getData() call. Each pull posts a delayed handler
 * message, which ends the refresh animation and calls getData() again. Every response replaces the
 * shared data list and installs a new MyAdapter. The list shows an empty view when there are no
 * rows, and a tapped row opens a details screen chosen by the user's man type. The same type also
 * picks which API function is asked for.
 */
package com.pelveno.software.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.activity.DetailsActivity;
import com.pelveno.software.activity.LoginActivity;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.activity.R;
import com.pelveno.software.activity.UserDetailsActivity;
import com.pelveno.software.listview.NLPullRefreshView;
import com.pelveno.software.myUtils.L;
import com.pelveno.software.util.HttpUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTasksFragment extends Fragment implements NLPullRefreshView.RefreshListener  {
	String url = "http://203.0.113.10:18080/app/api";
	/**
	 * Read once, when the fragment instance is created, so a token that changes later is not seen
	 * by this instance's requests.
	 */
	String access_token = MeterApplication.getInstance().getAccess_token();
	/**
	 * The one list that onSuccess fills and MyAdapter reads; each item is a map keyed by the names
	 * used in getView.
	 */
	private LinkedList<HashMap<String, Object>> data = new LinkedList<HashMap<String, Object>>();
	static int count;
	private ListView UserList;
	private FragmentActivity activity;
	TextView emptyTextView;
	/**
	 * Every message, whatever its what value, stops the refresh indicator and reloads the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mPullRefreshView.finishRefresh();
			getData();
		}
	};
	private NLPullRefreshView mPullRefreshView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_tasks, container, false);

		emptyTextView = (TextView) view.findViewById(R.id.listview_empty);
		UserList = (ListView) view.findViewById(R.id.listview);
		mPullRefreshView = (NLPullRefreshView) view.findViewById(R.id.newtask_fragment_linerlayout);
		return view;
	}

	/**
	 * Caches the activity for MyAdapter.getView and registers this fragment for pulls before the
	 * first load.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		//刷新
		mPullRefreshView.setRefreshListener(this);

		getData();

	}

	/**
	 * Always asks for page 1, so a refresh replaces the list and never pages. A man type of "1"
	 * asks for getRescuNew and "2" asks for getUserNew. Any other type sends the request with no
	 * fun parameter.
	 */
	private void getData() {
		HttpUtils http = HttpUtil.getHttpUtils(getActivity());
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("module", "App");
		param.addQueryStringParameter("page", "1");
		param.addQueryStringParameter("access_token", access_token);
		if ("1".equals(MeterApplication.getInstance().getManType())) {
			System.out.println("");
			param.addQueryStringParameter("fun", "getRescuNew");//获取最新的数据
		} else if ("2".equals(MeterApplication.getInstance().getManType())) {
			System.out.println("");
			param.addQueryStringParameter("fun", "getUserNew");

		}
		param.setContentType("application/x-www-form-urlencoded");
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<String>() {

					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The callback can arrive after the fragment has been detached; returning
						// here avoids using a null activity.
						if (getActivity() == null) return;

						// Cleared before parsing, so the result replaces the old rows. If parsing
						// throws partway through, the list keeps only the rows read before the
						// failure.
						data.clear();

						L.e("" + arg0.result);
						try {
							JSONObject jo = new JSONObject(arg0.result);
							// An error field skips the rows entirely. One branch sends the user to
							// the login screen and finishes the activity; the other shows the
							// error text.
							if (jo.has("error")) {
								if ("".equals(jo.getString("error").trim())) {
									Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
									//回到登录页面
									Intent i_login = new Intent(getActivity(), LoginActivity.class);
									startActivity(i_login);
									getActivity().finish();
								} else {
									Toast.makeText(getActivity(), jo.getString("error"), Toast.LENGTH_SHORT).show();
								}
							} else {
								JSONArray jar = jo.getJSONArray("rows");

								if (jar.length() > 0) {
									System.out.println("");
									for (int i = 0; i < jar.length(); i++) {

										JSONObject jb = jar.getJSONObject(i);
										HashMap<String, Object> item = new HashMap<String, Object>();
										System.out.println( jb.getString("TaskCode"));
										// getString throws JSONException when a field is missing,
										// which ends the loop. Rows already added stay in the
										// list.
										item.put("taskCode", jb.getString("TaskCode"));
										item.put("time", jb.getString("InsertTime"));
										item.put("baoxianren", jb.getString("Linkername"));
										item.put("chepaihao", jb.getString("Licenseno"));
										item.put("RecType", jb.getString("RecType"));


										item.put("", "");
										item.put("Linkername", jb.getString("Linkername"));

										data.add(item);

									}
								}

							}


						} catch (JSONException e) {
							e.printStackTrace();
						}

						// A fresh adapter is set on every response, even after an error, so the
						// list always reflects the current contents of data.
						UserList.setAdapter(new MyAdapter());
						//判断 是否有
						if (data != null && data.size() != 0) {
							System.out.println("");
							UserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									@SuppressWarnings("unchecked")
									Map<String, Object> object = (Map<String, Object>) UserList.getItemAtPosition(arg2);
									System.out.println(object.get("taskCode") + "");
									//根据身份跳转到 对应的 详情
									if ("1".equals(MeterApplication.getInstance().getManType())) {
										Intent i = new Intent(getActivity(), DetailsActivity.class);
										i.putExtra("taskCode", (String) object.get("taskCode"));
										startActivity(i);
									} else if ("2".equals(MeterApplication.getInstance().getManType())) {
										Intent i = new Intent(getActivity(), UserDetailsActivity.class);
										i.putExtra("taskCode", (String) object.get("taskCode"));
										startActivity(i);
									}


								}

							});
						} else {
							System.out.println("");
							UserList.setEmptyView(emptyTextView);
						}


					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();


					}
				});


	}

	/**
	 * 下拉刷新，延时后重新获取数据
	 *
	 * @param view 下拉刷新控件
	 */

	@Override
	public void onRefresh(NLPullRefreshView view) {

		// A pull waits 5000 ms before the handler ends the refresh and reloads; the message's what
		// value of 1 is what onDestroyView removes.
		handler.sendEmptyMessageDelayed(1, 5000);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any pending reload so the handler cannot touch the list or the refresh view after
		// the view is gone.
		handler.removeMessages(1);
	}


	/**
	 * An inner class, so it reads the fragment's shared data list directly; rows are addressed
	 * only by position.
	 */
	class MyAdapter extends BaseAdapter {

		////listview必回溯的4个方法
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				// Recycled row views are reused, and new ones are inflated through the activity
				// cached in onActivityCreated.
				view = activity.getLayoutInflater().inflate(R.layout.adapt_news, arg2, false);
			}
			Map<String, Object> mp = (Map<String, Object>) getItem(position);
			TextView tv_time = (TextView) view.findViewById(R.id.time);
			TextView tv_renwuhao = (TextView) view.findViewById(R.id.renwuhao);
			TextView tv_baoxianren = (TextView) view.findViewById(R.id.baoxianren);
			TextView tv_chepaihao = (TextView) view.findViewById(R.id.chepaihao);
			TextView tv_rectype = (TextView) view.findViewById(R.id.rectype);//申请类型
			// Calling toString on these values needs all five keys present, and onSuccess always
			// puts every one of them.
			tv_time.setText(mp.get("time").toString());
			tv_renwuhao.setText(mp.get("taskCode").toString());
			tv_baoxianren.setText(mp.get("baoxianren").toString());//联系人

			tv_chepaihao.setText(mp.get("chepaihao").toString());//车牌号
			tv_rectype.setText(mp.get("RecType").toString());

			return view;
		}
	}
}
