/*
 * Renders one row per photo type: an optional icon on the left and a horizontal strip of square
 * thumbnails, which ImageLoader fills from each URL in the ItemEntity.
 */
package com.pelveno.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelveno.software.activity.R;
import com.pelveno.software.util.ItemEntity;

import java.util.ArrayList;

/**
 * 照片列表：每一行是一类照片，左边是类型图标，右边是从服务器加载的照片
 */
public class ListItemAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ItemEntity> items;

    public ListItemAdapter(Context context, ArrayList<ItemEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_photo_list, parent, false);
        }
        ItemEntity item = items.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.item_photo_icon);
        // Icon resource 0 means the type has no icon; no resource is set and the icon is hidden.
        if (item.getIconRes() != 0) {
            icon.setImageResource(item.getIconRes());
        }
        icon.setVisibility(item.getIconRes() != 0 ? View.VISIBLE : View.GONE);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.item_photo_container);
        // Rows are recycled, so the previous row's thumbnails must be removed first, or images
        // from several rows would pile up.
        container.removeAllViews();
        // This converts 80 dp to pixels; for example, density 2.0 gives 160, so each thumbnail is
        // 160 by 160 px.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        for (String url : item.getUrls()) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(image, new LinearLayout.LayoutParams(size, size));
            // Loading happens in the background and the view is filled when it finishes; an empty
            // URL list leaves the strip empty.
            ImageLoader.getInstance().displayImage(url, image);
        }
        return view;
    }
}
