/*
 * Loads the rescue-history list for the signed-in user and shows it in a pull-to-refresh list.
 * After the activity is created, setLists posts a form request whose "fun" value depends on the
 * user type held in MeterApplication. It parses the JSON "rows" array into one map per task and
 * binds the maps to a HistoryListAdapter. Tapping a row opens HistoryActivity with that row's task
 * code. A pull refresh waits five seconds through the handler, ends the refresh animation and then
 * calls setLists again, so every load goes through that same method.
 */
package com.pelveno.software.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.activity.HistoryActivity;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.activity.R;
import com.pelveno.software.adapter.HistoryListAdapter;
import com.pelveno.software.listview.NLPullRefreshView;
import com.pelveno.software.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the pull view's refresh listener, so onRefresh is called from
 * NLPullRefreshView.
 */
public class HistoryFragment extends Fragment implements NLPullRefreshView.RefreshListener {
	private NLPullRefreshView mPullRefreshView;
	ListView listView;
	TextView emptyTextView;
	HistoryListAdapter listAdapter;
	Activity activity;
	static int count = 0;
	String url="http://203.0.113.10:18080/app/api";
	/**
	 * This single list is cleared and refilled on every load and is the one handed to each
	 * adapter, so the adapter reads the newest rows after notifyDataSetChanged.
	 */
	List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	/**
	 * Read once when the fragment object is constructed, so every request from this instance sends
	 * this same token.
	 */
	String access_token = MeterApplication.getInstance().getAccess_token();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up here but wired only in onActivityCreated, once getActivity() is
		// available.
		View view = inflater.inflate(R.layout.fragment_history, null);
		mPullRefreshView = (NLPullRefreshView) view.findViewById(R.id.history_fragment_linerlayout);
		listView = (ListView) view.findViewById(R.id.history_listview);
		emptyTextView = (TextView) view
				.findViewById(R.id.history_listview_empty);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// The listener is set before the first load, so a pull during that load already reaches
		// onRefresh.
		mPullRefreshView.setRefreshListener(this);
		setLists();
	}

	/**
	 * The list is not reloaded at once; message 1 is sent after 5000 ms and handleMessage then
	 * finishes the refresh and reloads.
	 */
	public void onRefresh(NLPullRefreshView view) {
		handler.sendEmptyMessageDelayed(1, 5000); // 延时后重新加载列表
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any pending refresh message so that handleMessage does not touch mPullRefreshView
		// after this view is gone.
		handler.removeMessages(1);
	}

	/**
	 * User type "1" asks the server for getRescuHis and type "2" for getUserHis; for any other
	 * type no request is sent and the list stays as it is. Both branches fill the list in the same
	 * way.
	 */
	private void setLists() {
		HttpUtils http = HttpUtil.getHttpUtils(getActivity());
		RequestParams params = new RequestParams();
		if ("1".equals(MeterApplication.getInstance().getManType())) {
			System.out.println("\ufffd\ufffd\u052e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0431\ufffd");
			params.addQueryStringParameter("fun", "getRescuHis");
			params.addQueryStringParameter("module", "App");
			params.addQueryStringParameter("page", "1");
			params.addQueryStringParameter("access_token", access_token);
			params.addQueryStringParameter("fun", "getRescuHis");
			

			/* set the request contentType as form */
			params.setContentType("application/x-www-form-urlencoded");
			http.send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);

						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							// The response can arrive after the fragment has been detached; in
							// that case getActivity() is null and the result is ignored.
							if (getActivity() == null) return;

							System.out.println("\ufffd\u047d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd===="+result.result);

							// Here the list is emptied before parsing, so it is already empty even
							// when the reply turns out to be an error.
							list.clear();
							try {
								JSONObject jsonObject = new JSONObject(result.result);
								// A reply that has an "error" key is treated as a failure and its
								// text is shown as a toast instead of rows.
								if (jsonObject.has("error")) {
									Toast.makeText(HistoryFragment.this.getActivity(),
											jsonObject.getString("error"),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONArray jsonArray = jsonObject
											.getJSONArray("rows");
									
									// A new adapter is built only when rows is non-empty;
									// otherwise listAdapter keeps any adapter from an earlier
									// load, and that adapter wraps the now-cleared list.
									if (jsonArray.length() > 0) {
										System.out.println("json\ufffd\ufffd\ufffd\u0761\ufffd0");
										
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonMap = (JSONObject) jsonArray
													.getJSONObject(i);
											// Each row becomes a string map with the keys
											// TaskCode, time, baoxianren, Licenseno, RecType and
											// RescuCompleteStat; getString throws JSONException if
											// any source field is missing, which ends the loop.
											Map<String, String> map=new HashMap<String,String>();
											System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd=="+jsonMap.getString("TaskCode"));
											map.put("TaskCode", jsonMap.getString("TaskCode"));
											map.put("time",jsonMap.getString("InsertTime"));
											map.put("baoxianren", jsonMap.getString("Linkername"));
											System.out.println("\ufffd\ufffd\ufffd\u01ba\ufffd=="+jsonMap.getString("Licenseno"));
											map.put("Licenseno",jsonMap.getString("Licenseno"));
											map.put("RecType",jsonMap.getString("RecType"));
											System.out.println("\ufffd\ufffd\ufffd\ufffd\u05f4\u032c=="+jsonMap.getString("RescuCompleteStat"));
											map.put("RescuCompleteStat",jsonMap.getString("RescuCompleteStat"));
											list.add(map);
										}
										System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+list.size());
										listAdapter = new HistoryListAdapter(
												HistoryFragment.this
														.getActivity(), list);
									}

									// With no adapter yet, only the empty view is attached;
									// otherwise the adapter is set and a click listener is added.
									if (listAdapter == null) {
										listView.setEmptyView(emptyTextView);
									} else {
										listView.setAdapter(listAdapter);
										listAdapter.notifyDataSetChanged();
										
										
										listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@SuppressWarnings("unchecked")
											public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
												// The item is the map built above, and its TaskCode
												// is passed to HistoryActivity under the extra name
												// "taskCode".
												Map<String, Object> map = (Map<String, Object>) listView
														.getItemAtPosition(position);
												Intent intent = new Intent(getActivity(),HistoryActivity.class);
												intent.putExtra("taskCode", map.get("TaskCode").toString());
												startActivity(intent);
											}
										});
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// This runs after the try block too, so rows added before a
							// JSONException are still shown.
							if (listAdapter != null) listAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() == null) return;
							// A network or HTTP failure only shows a toast and leaves the current
							// list unchanged.
							Toast.makeText(HistoryFragment.this.getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();

						}
					});
		} else if ("2".equals(MeterApplication.getInstance().getManType())) {
			System.out.println("\ufffd\ufffd\u052e\ufffd\ufffd\u0531\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0431\ufffd");
			params.addQueryStringParameter("fun", "getUserHis");
			params.addQueryStringParameter("module", "App");
			params.addQueryStringParameter("page", "1");
			params.addQueryStringParameter("access_token", access_token);
			params.addQueryStringParameter("fun", "getUserHis");

			/* set the request contentType as form */
			params.setContentType("application/x-www-form-urlencoded");
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							if (getActivity() == null) return;
							System.out
									.println("--------------\ufffd\ufffd\u052e\ufffd\ufffd\u0531\ufffd\ufffd\u02b7\ufffd\ufffd\ufffd\ufffd\u04b3\ufffd\ufffd-----------------"
											+ result.result);
							try {
								JSONObject jsonObject = new JSONObject(result.result);
								if (jsonObject.has("error")) {
									Toast.makeText(HistoryFragment.this.getActivity(),
											jsonObject.getString("error"),
											Toast.LENGTH_SHORT).show();
									// Returning here also skips the final notifyDataSetChanged
									// below.
									return;
								}
								JSONArray jsonArray = jsonObject
										.getJSONArray("rows");
								list.clear();
								if (jsonArray.length() > 0) {
									System.out.println("json\ufffd\ufffd\ufffd\u0761\ufffd0");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonMap = jsonArray
												.getJSONObject(i);
										Map<String, String> map=new HashMap<String,String>();
										System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd=="+jsonMap.getString("TaskCode"));
										map.put("TaskCode", jsonMap.getString("TaskCode"));
										map.put("time",jsonMap.getString("InsertTime"));
										map.put("baoxianren", jsonMap.getString("Linkername"));
										map.put("Licenseno",jsonMap.getString("Licenseno"));
										map.put("RecType",jsonMap.getString("RecType"));
										System.out.println("\ufffd\ufffd\ufffd\ufffd\u05f4\u032c=="+jsonMap.getString("RescuCompleteStat"));
										map.put("RescuCompleteStat",jsonMap.getString("RescuCompleteStat"));
										list.add(map);
									}
									System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+list.size());

									listAdapter = new HistoryListAdapter(

											HistoryFragment.this.getActivity(), list
													);

								}
								if (listAdapter == null) {
									listView.setEmptyView(emptyTextView);
								} else {
									listView.setAdapter(listAdapter);
									listAdapter.notifyDataSetChanged();
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@SuppressWarnings("unchecked")
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											Map<String, Object> map = (Map<String, Object>) listView
													.getItemAtPosition(position);
											Intent intent = new Intent(getActivity(),HistoryActivity.class);
											intent.putExtra("taskCode", map.get("TaskCode").toString());
											startActivity(intent);
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (listAdapter != null) listAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() == null) return;
							 Toast.makeText(HistoryFragment.this.getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the fragment; its
	 * messages therefore run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The refresh indicator is closed first, so the pull view is released even if the
			// following load sends no request because the user type is neither "1" nor "2".
			mPullRefreshView.finishRefresh(); // 完成刷新
			setLists();
		}
	};
}
