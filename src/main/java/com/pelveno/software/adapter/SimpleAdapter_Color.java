/*
 * Shows one line of text per rescuer map in a list row and colors it from the State value.
 */
package com.pelveno.software.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelveno.software.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 救援人员列表，按状态着色：空闲(0)绿色，忙碌红色
 */
public class SimpleAdapter_Color extends BaseAdapter {
    private final List<Map<String, String>> list;
    private final Context context;

    /**
     * Takes the list before the context, the reverse of the order used by the other adapters here.
     */
    public SimpleAdapter_Color(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_accident, parent, false);
        }
        TextView text = (TextView) view.findViewById(R.id.listview_accident_item);
        text.setText(list.get(position).get("text"));
        // Only the exact string "0" gives green; any other state, or a missing State key, gives
        // red.
        text.setTextColor("0".equals(list.get(position).get("State")) ? Color.rgb(0x2E, 0x8B, 0x57) : Color.rgb(0xD9, 0x36, 0x3E));
        return view;
    }
}
