/*
 * Keeps the signed-in user's session in memory: access token, man type, user id and the new-task
 * flag. These are reachable anywhere through the static instance set when the application is
 * created. It also builds the single LocationService and initializes the image loader with default
 * settings. Nothing here is persisted, so the values are empty again after the process restarts.
 */
package com.pelveno.software.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelveno.software.service.LocationService;

/**
 * 全局应用：保存登录信息，持有唯一的定位服务
 */
public class MeterApplication extends Application {
    /**
     * Assigned in onCreate; getInstance returns null before the application object has been
     * created.
     */
    private static MeterApplication instance;
    public static boolean islogin = false;
    public LocationService locationService;
    private String access_token;
    private String manType;
    private String userId;
    private Long newTaskFlag = 0L; // 有新任务时为 1

    public static MeterApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locationService = new LocationService(getApplicationContext());
        // Must run before any ImageLoader.displayImage call, such as those made by
        // ListItemAdapter.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getManType() {
        return manType;
    }

    public void setManType(String manType) {
        this.manType = manType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId_2() {
        return userId;
    }

    public Long getNewTaskFlag() {
        return newTaskFlag;
    }

    public void setNewTaskFlag(Long newTaskFlag) {
        this.newTaskFlag = newTaskFlag;
    }
}
