/*
 * Binds each history task, held as a map of string fields, to a recycled row view. The list is
 * kept by reference, so changes to it appear once the adapter is refreshed.
 */
package com.pelveno.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelveno.software.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 历史任务列表
 */
public class HistoryListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, String>> list;

    public HistoryListAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as is; every text field is set again below, so nothing from
        // the earlier row remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapt_history, parent, false);
        }
        // Keys missing from the map give null, which a TextView shows as empty text.
        Map<String, String> map = list.get(position);
        ((TextView) view.findViewById(R.id.renwuhao)).setText(map.get("TaskCode"));
        ((TextView) view.findViewById(R.id.time)).setText(map.get("time"));
        ((TextView) view.findViewById(R.id.baoxianren)).setText(map.get("baoxianren"));
        ((TextView) view.findViewById(R.id.chepaihao)).setText(map.get("Licenseno"));
        ((TextView) view.findViewById(R.id.rectype)).setText(map.get("RecType"));
        // 救援完成状态 1：未到达 2：已到达
        ((TextView) view.findViewById(R.id.state)).setText("2".equals(map.get("RescuCompleteStat")) ? "已到达" : "未到达");
        return view;
    }
}
