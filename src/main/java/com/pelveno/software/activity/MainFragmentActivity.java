/*
 * Hosts three tabs whose position in the tabs array is the index passed to showTab. Each click
 * builds a fresh fragment and replaces the content area, so a tab's fragment state is not kept
 * between switches. The new-task service is started on every creation of this screen.
 */
package com.pelveno.software.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.pelveno.software.fragment.HistoryFragment;
import com.pelveno.software.fragment.MyFragment;
import com.pelveno.software.fragment.NewTasksFragment;
import com.pelveno.software.service.NewsService;

/**
 * 主页：新任务、历史任务、我的 三个标签，并启动新任务轮询服务
 */
public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {
    TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_new),
                (TextView) findViewById(R.id.main_tab_history), (TextView) findViewById(R.id.main_tab_my)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
        startService(new Intent(this, NewsService.class));
    }

    @Override
    public void onClick(View view) {
        // Tabs are matched to the clicked view by object identity.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Index 0 gives NewTasksFragment, 1 gives HistoryFragment, and any other index falls
        // through to MyFragment.
        Fragment fragment = index == 0 ? new NewTasksFragment() : index == 1 ? new HistoryFragment() : new MyFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab turns white and all others light gray.
            tabs[i].setTextColor(i == index ? Color.WHITE : Color.LTGRAY);
        }
    }
}
