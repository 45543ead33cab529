// Stand-in for the JPush push SDK (a push service, not served here): the extra names of a notification's Intent.
package cn.jpush.android.api;

public class JPushInterface {
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
}
