/*
 * Wraps a list in a vertical layout and adds a hidden refreshing header as the first child.
 * onInterceptTouchEvent remembers where a gesture began and takes it over once the finger moves
 * down past the touch slop while the list is at its top; after that, onTouchEvent receives the
 * moves. pulled fires the listener when the drag reaches 60 dp and sets refreshing, which blocks
 * further calls until finishRefresh clears it and hides the header.
 */
package com.pelveno.software.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局：列表在顶部时向下拉动，回调 onRefresh 一次，直到 finishRefresh
 */
public class NLPullRefreshView extends LinearLayout {
    public interface RefreshListener {
        void onRefresh(NLPullRefreshView view);
    }

    private final TextView header;
    private final float pullDistance;
    private final int touchSlop;
    private RefreshListener refreshListener;
    private boolean refreshing;
    private float downY;

    public NLPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This converts 60 dp to pixels; at density 3.0 that is 180 px of downward drag.
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setText("正在刷新…");
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 16, 0, 16);
        header.setVisibility(GONE);
        // Added in the constructor, before any children inflated from XML, so the header stays
        // above the list.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // downY is set only here, so every distance below is measured from the start of the
            // current gesture.
            downY = ev.getY();
        }
        // Upward moves give a negative difference and are never intercepted, which leaves normal
        // scrolling to the list.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && listAtTop()) {
            pulled(ev);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            pulled(ev);
        }
        // Returning true keeps the rest of the gesture in this view after interception.
        return true;
    }

    private void pulled(MotionEvent ev) {
        // Example: with a touch slop of 24 px and a pull distance of 180 px, interception starts
        // past 24 px and the refresh fires at 180 px, once per refresh cycle.
        if (ev.getY() - downY >= pullDistance && !refreshing && refreshListener != null) {
            refreshing = true;
            header.setVisibility(VISIBLE);
            refreshListener.onRefresh(this);
        }
    }

    private boolean listAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView && child.getVisibility() == VISIBLE) {
                AbsListView list = (AbsListView) child;
                // At top means the list is empty, or the first item is showing with its top not
                // above the list's top padding. Only the first visible AbsListView child is
                // checked, and with none the layout counts as at top.
                return list.getChildCount() == 0
                        || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
            }
        }
        return true;
    }
}
