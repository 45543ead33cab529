/*
 * Follows a worker's task from acceptance through departure, arrival, remarks, photos, feedback
 * and finishing, and checks the JieShouService track and the ArriveService report against the stub
 * service. GPS positions are fed with gpsFix or nextFix, and the task state is read back from the
 * service, e.g. "3" after accepting, "4" after departing, "5" after arriving and "11" after
 * finishing. handling and departed build the usual starting points; departed returns only after
 * the first rescue call is recorded, so tests begin after departure.
 */
package com.pelveno.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.pelveno.software.activity.AccidentListActivity;
import com.pelveno.software.activity.ChuLiActivity;
import com.pelveno.software.activity.LoginActivity;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.activity.MainFragmentActivity;
import com.pelveno.software.activity.R;
import com.pelveno.software.activity.ReturnContentActivity;
import com.pelveno.software.activity.TroubleActivity;
import com.pelveno.software.activity.UserDetailsActivity;
import com.pelveno.software.activity.photo4Activity;
import com.pelveno.software.activity4gd.IndexActivity;
import com.pelveno.software.util.Bimp;
import com.pelveno.software.service.ArriveService;
import com.pelveno.software.service.JieShouService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** The worker's handling of a task in ChuLiActivity and its services, against the stub service. */
public class WorkerTest extends AppTest {

    /** The handling screen of an accepted task, as UserDetailsActivity opens it. */
    private ChuLiActivity handling(String taskCode, String recType) throws Exception {
        // Accepting through the API gives ChuLiActivity an accepted task without going through the
        // details screen.
        login("jiuyuan1");
        api("acceptUser", "TaskCode", taskCode);
        return open(ChuLiActivity.class, extras("taskCode", taskCode, "RecType", recType));
    }

    private ChuLiActivity departed() throws Exception {
        // The first position is the starting point; the second, given after the depart click, is
        // the one rescue must send, so the order of these calls matters.
        gpsFix(39.90, 116.40);
        ChuLiActivity chuli = handling("JY003", "1");
        click(chuli, R.id.chuli_jieshou);
        gpsFix(39.91, 116.41);
        waitFor("rescue", called("rescue", 1));
        return chuli;
    }

    private static void nextFix(double latitude, double longitude) {
        // The main looper is advanced six seconds before the new position so it arrives later than
        // the previous one, then idled so the listeners run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        gpsFix(latitude, longitude);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptingATaskOpensItsHandling() throws Exception {
        login("jiuyuan1");
        UserDetailsActivity details = open(UserDetailsActivity.class, extras("taskCode", "JY004"));
        waitFor("the task", new Callable<Boolean>() {
            public Boolean call() {
                return calls("getTaskInfo").size() == 1;
            }
        });
        settle();
        // With the network off, the handle click closes its dialog and shows the failure toast
        // without opening anything.
        network(false);
        click(details, R.id.details_user_chuli);
        waitFor("the dialog to close", dialogClosed());
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        network(true);
        click(details, R.id.details_user_chuli);
        Intent handling = follow(details, ChuLiActivity.class).getIntent();
        assertEquals("JY004", handling.getStringExtra("taskCode"));
        // The task's kind, "2" for JY004, comes from the loaded task, and accepting sets its state
        // to "3".
        assertEquals("2", handling.getStringExtra("RecType"));
        assertEquals("3", taskState("JY004"));
        // A third click on the accepted task starts ChuLiActivity again with no dialog left
        // showing.
        click(details, R.id.details_user_chuli);
        assertEquals(ChuLiActivity.class.getName(), started(details).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void taskDetailsThatFailToLoadCloseTheLoadingDialog() throws Exception {
        login("jiuyuan1");
        network(false);
        open(UserDetailsActivity.class, extras("taskCode", "JY004"));
        waitFor("the dialog to close on a network failure", dialogClosed());
        network(true);
        // A token the service does not accept makes the load fail as an expired session, which
        // also closes the dialog.
        MeterApplication.getInstance().setAccess_token("x");
        UserDetailsActivity details = open(UserDetailsActivity.class, extras("taskCode", "JY004"));
        waitFor("the dialog to close on an expired session", dialogClosed());
        click(details, R.id.details_user_chuli);
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());
        assertEquals("登录超时请重新登录", ShadowToast.getTextOfLatestToast());
        // After the expired session no state is recorded for the task.
        assertEquals(null, Bimp.taskStateMap.get("JY004"));
    }

    @Test
    public void departingSendsTheFirstFixAsItIsAndStartsTheTrack() throws Exception {
        ChuLiActivity chuli = departed();
        Map<String, String> rescue = calls("rescue").get(0);
        // The rescue call carries the second position unchanged, 39.91 and 116.41.
        assertEquals("116.41", rescue.get("Longitudes2"));
        assertEquals("39.91", rescue.get("Latitudes2"));
        Intent track = shadowOf(app()).getNextStartedService();
        assertEquals(JieShouService.class.getName(), track.getComponent().getClassName());
        assertEquals("JY003", track.getStringExtra("taskCode"));
        int sent = calls("rescue").size();
        // A later position sends neither another rescue nor an arrival.
        nextFix(39.92, 116.42);
        settle();
        assertEquals(sent, calls("rescue").size());
        assertEquals("departing is no arrival", 0, calls("arrive").size());
        assertEquals("4", taskState("JY003"));
        assertTrue(chuli.findViewById(R.id.chuli_daoda).isEnabled());
    }

    @Test
    public void theTrackReportsMovesBetweenOneAnd2000Metres() throws Exception {
        login("jiuyuan1");
        gpsFix(39.90, 116.40);
        // A position is already known at 39.90, 116.40 when the track starts.
        ServiceController<JieShouService> track = Robolectric.buildService(JieShouService.class, extras("taskCode", "JY003")).create().startCommand(0, 1);
        nextFix(39.901, 116.40);        // about 111 m: reported
        nextFix(10.0, 116.40);          // thousands of km: a jump, not reported
        nextFix(10.0000045, 116.40);    // half a metre: not reported
        nextFix(10.0045, 116.40);       // about 500 m: reported
        waitFor("two track points", called("addOrbit", 2));
        settle();
        // Exactly two after settling, so the jump and the half-metre move sent nothing.
        assertEquals(2, calls("addOrbit").size());
        assertEquals("39.901", calls("addOrbit").get(0).get("Latitudes2"));
        // The track point carries the logged-in worker's UserId, "2".
        assertEquals("2", calls("addOrbit").get(0).get("UserId"));
        track.startCommand(0, 2);       // started again, as the test-navigation button does
        track.destroy();                // stopped when the task is finished
        nextFix(10.009, 116.40);        // about 500 m: no longer reported
        settle();
        assertEquals(2, calls("addOrbit").size());
        Robolectric.buildService(JieShouService.class).create().get().onStartCommand(null, 0, 1); // restarted by the system
    }

    @Test
    public void arrivingSendsTheArrivalFix() throws Exception {
        ChuLiActivity chuli = departed();
        int arrivals = calls("arrive").size();
        click(chuli, R.id.chuli_daoda);
        // The arrival sends the position that comes after the click, so Longitudes3 is 116.45.
        nextFix(39.95, 116.45);
        waitFor("arrive", called("arrive", arrivals + 1));
        assertEquals("116.45", calls("arrive").get(arrivals).get("Longitudes3"));
        assertEquals("5", taskState("JY003"));
    }

    @Test
    public void arriveServiceSendsTheLastKnownPosition() throws Exception {
        login("jiuyuan1");
        // With a position already known, the service sends it at once without waiting for a new
        // one.
        gpsFix(39.94, 116.43);
        final ServiceController<ArriveService> arrive = Robolectric.buildService(ArriveService.class, extras("taskCode", "JY004")).create().startCommand(0, 1);
        waitFor("arrive", called("arrive", 1));
        assertEquals("39.94", calls("arrive").get(0).get("Latitudes3"));
        assertEquals("5", taskState("JY004"));
        // a one-shot report: started again, it reports, stops itself and leaves no location updates behind
        arrive.startCommand(0, 2);
        waitFor("the service to stop itself", () -> calls("arrive").size() == 2 && shadowOf(arrive.get()).isStoppedBySelf());
        arrive.destroy();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // After destroy no GPS request remains on the location manager.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        network(false);
        // With the network off, the report ends in the failure toast.
        Robolectric.buildService(ArriveService.class, extras("taskCode", "JY004")).create().startCommand(0, 1);
        waitForToast("网络异常，请稍后再试");
        network(true);
        Robolectric.buildService(ArriveService.class).create().get().onStartCommand(null, 0, 1); // restarted by the system
    }

    @Test
    public void arriveServiceWithNoFixYetSendsTheFirstFix() throws Exception {
        login("jiuyuan1");
        // The provider is on but has no position yet, so the service waits for the first one and
        // sends that.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(ArriveService.class, extras("taskCode", "JY004")).create().startCommand(0, 1);
        settle();
        gpsFix(39.95, 116.45);
        waitFor("arrive", called("arrive", 1));
        assertEquals("39.95", calls("arrive").get(0).get("Latitudes3"));
    }

    @Test
    public void navigationOpensTheRoutePageToTheTasksSpot() throws Exception {
        departed();
        ChuLiActivity again = open(ChuLiActivity.class, extras("taskCode", "JY003", "RecType", "1"));
        click(again, R.id.chuli_daohang);
        IndexActivity index = follow(again, IndexActivity.class);
        // The route page logs its destination and coordinates under the log tag, and IndexActivity
        // finishes once the route opens.
        waitFor("the route page", new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AmapNaviPage")) {
                    if (item.msg.equals("route to 北京市东城区东直门外大街 (39.9418, 116.4346)")) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue(index.isFinishing());

        // Clearing the started services makes the next one read the start from the ceshi click,
        // not from departed.
        shadowOf(app()).clearStartedServices();
        click(again, R.id.ceshi);
        Intent track = shadowOf(app()).getNextStartedService();
        assertEquals(JieShouService.class.getName(), track.getComponent().getClassName());
        assertEquals("JY003", track.getStringExtra("taskCode"));
        again.onGetNavigationText("前方路口右转"); // guidance without a distance and time
    }

    @Test
    public void leavingTheHandlingReleasesTheWakeLock() throws Exception {
        login("jiuyuan1");
        ActivityController<ChuLiActivity> screen = Robolectric.buildActivity(ChuLiActivity.class,
                extras("taskCode", "JY003", "RecType", "1").setClass(app(), ChuLiActivity.class)).setup();
        // setup() takes a wake lock; leaving by the back control and running pause, stop and
        // destroy releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(screen.get(), R.id.chuli_text_fanhui);
        screen.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void remarksLoadAreRequiredAndSave() throws Exception {
        ChuLiActivity chuli = handling("JY003", "1");
        click(chuli, R.id.chuli_returncontent);
        ReturnContentActivity remarks = follow(chuli, ReturnContentActivity.class);
        waitFor("the remarks", called("getReturnContent", 1));
        settle();
        click(remarks, R.id.returncontent_submit);
        // Submitting empty remarks shows a toast and sends nothing; a saved text finishes the
        // screen and is stored on the service.
        assertEquals("请先填写反馈备注信息再提交", ShadowToast.getTextOfLatestToast());
        type(remarks, R.id.returncontent_shoufei, "已到达现场");
        click(remarks, R.id.returncontent_submit);
        waitFor("saved", new Callable<Boolean>() {
            public Boolean call() {
                return remarks.isFinishing();
            }
        });
        assertEquals("已到达现场", api("getReturnContent", "TaskCode", "JY003").getString("JYReturnContent"));

        ReturnContentActivity expired = open(ReturnContentActivity.class, extras("taskCode", "JY003"));
        // Three calls: one from the first screen, one from the API check above and one from this
        // new screen.
        waitFor("the remarks", called("getReturnContent", 3));
        // After logout the submit fails with the session-expired toast and opens LoginActivity.
        api("logout");
        type(expired, R.id.returncontent_shoufei, "已离开现场");
        click(expired, R.id.returncontent_submit);
        waitForToast("登录超时请重新登录");
        follow(expired, LoginActivity.class);
    }

    @Test
    public void feedbackNeedsUploadedPhotosThenOpensTheFormOfTheTaskKind() throws Exception {
        ChuLiActivity chuli = departed();
        click(chuli, R.id.chuli_fankui);
        // Before any photo the feedback button shows one toast; with state "9" but no upload
        // recorded it shows another after asking the service.
        assertEquals("请先确认拍摄照片并上传成功", ShadowToast.getTextOfLatestToast());
        com.pelveno.software.util.Bimp.taskStateMap.put("JY003", "9"); // photos submitted, upload not landed
        click(chuli, R.id.chuli_fankui);
        waitForToast("请先拍摄并上传照片");

        String[][] tasks = {{"JY003", "1"}, {"JY004", "2"}};
        Class<?>[] forms = {TroubleActivity.class, AccidentListActivity.class};
        for (int i = 0; i < tasks.length; i++) {
            photo4Activity photos = open(photo4Activity.class, extras("taskCode", tasks[i][0], "RecType", tasks[i][1], "kilometre", "0"));
            click(photos, R.id.bt44);
            takePhoto(photos);
            click(photos, R.id.gongdan_submit);
            // i + 1 because each task's upload adds to the running total.
            waitFor("upPic", called("upPic", i + 1));
            ChuLiActivity back = open(ChuLiActivity.class, extras("taskCode", tasks[i][0], "RecType", tasks[i][1]));
            click(back, R.id.chuli_fankui);
            // Once a photo is uploaded, feedback opens TroubleActivity for RecType "1" and
            // AccidentListActivity for "2".
            assertEquals(tasks[i][0], follow(back, forms[i].asSubclass(android.app.Activity.class)).getIntent().getStringExtra("taskCode"));
        }
    }

    @Test
    public void finishingNeedsArrivalAndFeedbackThenCompletesTheTask() throws Exception {
        ChuLiActivity chuli = departed();
        click(chuli, R.id.chuli_jieshu);
        // Before arrival finishing shows one toast; after arrival it shows another until the
        // feedback is saved.
        assertEquals("请先拍摄照片", ShadowToast.getTextOfLatestToast());
        click(chuli, R.id.chuli_daoda);
        click(chuli, R.id.chuli_jieshu);
        assertEquals("请先填写反馈信息", ShadowToast.getTextOfLatestToast());

        TroubleActivity trouble = open(TroubleActivity.class, extras("taskCode", "JY003", "RecType", "1"));
        waitFor("the feedback", called("getDealInfo", 1));
        type(trouble, R.id.trouble_shoufei, "150");
        type(trouble, R.id.trouble_km, "12");
        click(trouble, R.id.trouble_submit);
        ChuLiActivity last = follow(trouble, ChuLiActivity.class);

        // Listing JieShouService as running lets the finish step find it and stop it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), JieShouService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        click(last, R.id.chuli_jieshu);
        follow(last, MainFragmentActivity.class);
        assertEquals("11", taskState("JY003"));
        // Finishing sets the state "11", stops the track, releases the wake lock and closes the
        // screen.
        assertEquals(JieShouService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(last.isFinishing());
    }
}
