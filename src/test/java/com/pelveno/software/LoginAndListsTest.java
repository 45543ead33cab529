/*
 * Drives login, the main tabs' lists, and change password and logout from the my tab, all against
 * the stub. Sessions come either from the real login screen through logInAs or directly from
 * login(). Lists are reloaded by the synthetic drag in pullDown. Some tests point the proxy at a
 * closed port or at a socket held by the test to script failures and late replies, then count what
 * the stub received.
 */
package com.pelveno.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.pelveno.software.activity.ChangePassWorldActivity;
import com.pelveno.software.activity.DetailsActivity;
import com.pelveno.software.activity.HistoryActivity;
import com.pelveno.software.activity.LoginActivity;
import com.pelveno.software.activity.MainFragmentActivity;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.activity.R;
import com.pelveno.software.activity.SplashScreen;
import com.pelveno.software.activity.UserDetailsActivity;
import com.pelveno.software.db.DbHelper;
import com.pelveno.software.db.Rec_T_Users;
import com.pelveno.software.listview.NLPullRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/** Login, the main tabs' lists, change password and logout, against the stub service. */
public class LoginAndListsTest extends AppTest {

    private static MainFragmentActivity logInAs(LoginActivity login, String account, String password) throws Exception {
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, password);
        // Clicking submit sends the request; follow then waits for the main tabs to be started.
        click(login, R.id.login_submit);
        return follow(login, MainFragmentActivity.class);
    }

    @Test
    public void splashLogsInWithTheSavedAccountAndReachesTheMainTabs() throws Exception {
        Rec_T_Users saved = new Rec_T_Users();
        saved.setUserCode("jiuyuan1");
        saved.setUserPwd("123456");
        // The saved row gives the splash an account to log in with.
        DbHelper.getInstance(app()).save(saved);
        SplashScreen splash = open(SplashScreen.class, new Intent());
        // Advances the main looper's clock by 2.9 seconds so delayed work posted by the splash can
        // run.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), started(splash).getComponent().getClassName());
        // The splash itself starts LoginActivity and then MainFragmentActivity, so the login
        // screen is never opened; ManType and user id 2 come from the stub's record for jiuyuan1.
        follow(splash, MainFragmentActivity.class);
        assertEquals("2", MeterApplication.getInstance().getManType());
        assertEquals("2", MeterApplication.getInstance().getUserId_2());
    }

    @Test
    public void loginShowsTheServiceErrorThenReachesTheMainTabsAndSavesTheAccount() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.login_account, "diaodu");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_submit);
        // The wrong password shows the service's error and stays on this screen, so the same
        // activity is reused for the good attempt.
        waitForToast("用户名或密码错误");
        logInAs(login, "diaodu", "123456");
        assertTrue(MeterApplication.islogin);
        assertEquals("1", MeterApplication.getInstance().getManType());
        assertEquals("diaodu", DbHelper.getInstance(app()).searchDesc(Rec_T_Users.class).get(0).getUserCode());
    }

    @Test
    public void newTaskRowsOpenTheDetailsOfTheUsersRole() throws Exception {
        login("diaodu");
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        // The dispatcher's row opens DetailsActivity; jiuyuan1's row 1, JY003, opens
        // UserDetailsActivity instead.
        ListView list = loadedList(main, R.id.listview, 2);
        assertEquals("JY002", rowValue(list, 0, "taskCode"));
        clickRow(list, 0);
        assertEquals("JY002", follow(main, DetailsActivity.class).getIntent().getStringExtra("taskCode"));

        login("jiuyuan1");
        main = open(MainFragmentActivity.class, new Intent());
        list = loadedList(main, R.id.listview, 2);
        clickRow(list, 1);
        assertEquals("JY003", follow(main, UserDetailsActivity.class).getIntent().getStringExtra("taskCode"));
    }

    @Test
    public void historyRowOpensTheHistoryDetails() throws Exception {
        login("jiuyuan2");
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        click(main, R.id.main_tab_history);
        ListView list = loadedList(main, R.id.history_listview, 1);
        clickRow(list, 0);
        assertEquals("JY005", follow(main, HistoryActivity.class).getIntent().getStringExtra("taskCode"));
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        login("diaodu");
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        loadedList(main, R.id.listview, 2);
        // Assigns JY001 directly on the stub, so only a reload can shrink the list to one row.
        api("assignRescu", "TaskCode", "JY001", "AssignedUser", "3");
        pullDown(main, R.id.newtask_fragment_linerlayout);
        // Advances the looper's clock by 5 seconds so the timed work started by the pull can
        // finish.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("JY002", rowValue(loadedList(main, R.id.listview, 1), 0, "taskCode"));
        // Two calls: the first load and the pull's reload.
        assertEquals(2, calls("getRescuNew").size());

        // a tab left within the five seconds of its refresh reloads nothing
        pullDown(main, R.id.newtask_fragment_linerlayout);
        click(main, R.id.main_tab_history);
        loadedList(main, R.id.history_listview, 5);
        pullDown(main, R.id.history_fragment_linerlayout);
        click(main, R.id.main_tab_new);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        loadedList(main, R.id.listview, 1);
        // settle lets late requests reach the stub before counting; getRescuHis stays at 1, the
        // history tab's first load only.
        settle();
        assertEquals(3, calls("getRescuNew").size());
        assertEquals(1, calls("getRescuHis").size());
    }

    @Test
    public void historyRefreshWithAnEndedSessionShowsTheErrorAndAnEmptyList() throws Exception {
        login("diaodu");
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        click(main, R.id.main_tab_history);
        ListView list = loadedList(main, R.id.history_listview, 5);
        api("logout");
        pullDown(main, R.id.history_fragment_linerlayout);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitForToast("登录超时请重新登录");
        assertEquals(0, list.getCount()); // the list view told of the cleared rows
    }

    @Test
    public void listRepliesAfterTheTabIsLeftAreDroppedAndFailuresShown() throws Exception {
        login("jiuyuan1");
        // Connections sit in this socket's backlog without an answer until accepted, so each
        // proxied request waits until the test serves or drops it.
        ServerSocket hold = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        click(main, R.id.main_tab_history);
        click(main, R.id.main_tab_new);
        // accept hands out connections in arrival order, so the first is the new-tasks request.
        Socket newTasks = hold.accept(); // answers the first tab after it was left
        // A raw HTTP/1.0 reply with an error body; shutdownOutput ends the body, since no
        // Content-Length is sent.
        newTasks.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"error\":\"登录超时请重新登录\"}".getBytes("UTF-8"));
        newTasks.shutdownOutput();
        Socket history = hold.accept(); // fails the history tab after it was left
        // The proxy is moved back to the stub before the history connection is dropped, so
        // whatever the app sends next reaches the service.
        network(true);
        history.close();
        loadedList(main, R.id.listview, 2);
        newTasks.close();
        hold.close();
        // With the network down, a pull on the new tab must end in the network toast.
        network(false);
        pullDown(main, R.id.newtask_fragment_linerlayout);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitForToast("网络异常，请稍后再试");
    }

    private static void pullDown(Activity activity, int id) {
        NLPullRefreshView pull = (NLPullRefreshView) activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Down at y 20, moves to 40 and then 400, lifted at 400, all at x 100 and 1 ms apart: a
        // 380-pixel drag downward.
        float[] ys = {20, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void changedPasswordMustMatchItsConfirmationAndThenLogsIn() throws Exception {
        login("jiuyuan1");
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        click(main, R.id.main_tab_my);
        click(main, R.id.my_xiugai);
        ChangePassWorldActivity change = follow(main, ChangePassWorldActivity.class);
        type(change, R.id.password_old, "123456");
        type(change, R.id.password_new, "654321");
        type(change, R.id.password_new_, "654322");
        click(change, R.id.change_submit);
        // The mismatch is caught before any request, so the toast is checked at once without
        // waiting.
        assertEquals("两次输入的新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(change, R.id.password_new_, "654321");
        // This attempt never reaches the stub, which is why changePwd is counted only once at the
        // end.
        network(false);
        click(change, R.id.change_submit);
        waitForToast("网络异常，请稍后再试");
        network(true);
        click(change, R.id.change_submit);
        waitForToast("密码更新成功");
        // Success leads to the login screen, where the new password must log in.
        logInAs(follow(change, LoginActivity.class), "jiuyuan1", "654321");
        assertEquals(1, calls("changePwd").size());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login("diaodu");
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        click(main, R.id.main_tab_my);
        click(main, R.id.my_tuichu);
        follow(main, LoginActivity.class);
        assertFalse(MeterApplication.islogin);
        waitFor("logout", called("logout", 1));
        // The old token is refused after logout, which shows in the error field of a list request.
        assertEquals("登录超时请重新登录", api("getRescuNew", "page", "1").getString("error"));
    }
}
