/*
 * Drives the dispatcher's flows end to end. A task's details or history screen opens a worker
 * popup, and the picked worker is assigned through the stub. The tests then check the stub's
 * recorded calls, the task's state and each account's new-task list. Other tests cover the contact
 * call, which buttons the history screen shows for each task state, a session that ends during
 * assignment, and a details load that fails.
 */
package com.pelveno.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelveno.software.activity.ChuLiActivity;
import com.pelveno.software.activity.DetailsActivity;
import com.pelveno.software.activity.HistoryActivity;
import com.pelveno.software.activity.HistoryPhotoActivity;
import com.pelveno.software.activity.LoginActivity;
import com.pelveno.software.activity.MainFragmentActivity;
import com.pelveno.software.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The dispatcher's jobs and the history details, against the stub service. */
public class DispatcherTest extends AppTest {

    /** Opens the employee popup with the given button and picks a worker from it. */
    private void assignTo(Activity screen, int button, int worker) throws Exception {
        // The popup is the latest one the application showed, and its worker list must load
        // exactly two rows before the chosen row is clicked.
        click(screen, button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView workers = loadedList(popup.getContentView(), R.id.listview_accident_type1, 2);
        // Row 0 is in one red shade and row 1 in a green shade.
        assertEquals(Color.rgb(0xD9, 0x36, 0x3E), ((TextView) workers.getAdapter().getView(0, null, workers)).getCurrentTextColor());
        assertEquals(Color.rgb(0x2E, 0x8B, 0x57), ((TextView) workers.getAdapter().getView(1, null, workers)).getCurrentTextColor());
        clickRow(workers, worker);
        // A finished assignment returns to the main tabs.
        follow(screen, MainFragmentActivity.class);
    }

    @Test
    public void assignedTaskLeavesTheNewListAndReachesTheWorker() throws Exception {
        login("diaodu");
        DetailsActivity details = open(DetailsActivity.class, extras("taskCode", "JY001"));
        // Waiting for the star field's loaded value makes sure the details have arrived before the
        // assign button is used.
        waitForText(details, R.id.star, "三星");
        assignTo(details, R.id.details_fenpei, 1);
        // Accept then assign: row 1 maps to AssignedUser 3 and state 2, which leaves only JY002 in
        // the dispatcher's list while jiuyuan2 now sees JY001.
        assertEquals(1, calls("acceptRescu").size());
        assertEquals("3", calls("assignRescu").get(0).get("AssignedUser"));
        assertEquals("2", taskState("JY001"));
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        assertEquals("JY002", rowValue(loadedList(main, R.id.listview, 1), 0, "taskCode"));
        login("jiuyuan2");
        main = open(MainFragmentActivity.class, new Intent());
        assertEquals("JY001", rowValue(loadedList(main, R.id.listview, 1), 0, "taskCode"));
    }

    @Test
    public void tappingTheContactReportsTheCallAndDialsIt() throws Exception {
        login("diaodu");
        DetailsActivity details = open(DetailsActivity.class, extras("taskCode", "JY002"));
        waitForText(details, R.id.detail_linkerphone, "13800000002");
        click(details, R.id.detail_content);
        Intent call = started(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        // The report to the service is asynchronous, so it is awaited after the dial intent has
        // been checked.
        waitFor("getmakecall", called("getmakecall", 1));
    }

    @Test
    public void historyOfAPendingTaskAssignsIt() throws Exception {
        login("diaodu");
        HistoryActivity history = open(HistoryActivity.class, extras("taskCode", "JY001"));
        waitForText(history, R.id.history_user_taskcode, "JY001");
        // For a pending task the handling button is hidden and the continue button assigns
        // instead; here row 0 maps to AssignedUser 2.
        assertEquals(View.GONE, history.findViewById(R.id.history_chuli).getVisibility());
        assignTo(history, R.id.history_goon, 0);
        assertEquals("2", calls("assignRescu").get(0).get("AssignedUser"));
        assertEquals("2", taskState("JY001"));
    }

    @Test
    public void historyOffersFeedbackOrHandlingByState() throws Exception {
        login("jiuyuan2");
        HistoryActivity done = open(HistoryActivity.class, extras("taskCode", "JY005"));
        waitForText(done, R.id.history_user_taskcode, "JY005");
        // A finished task hides handling and offers feedback; the open task below hides both
        // feedback and continue, and offers handling with RecType 2.
        assertEquals(View.GONE, done.findViewById(R.id.history_chuli).getVisibility());
        click(done, R.id.history_fedback);
        assertEquals("JY005", follow(done, HistoryPhotoActivity.class).getIntent().getStringExtra("taskCode"));

        login("jiuyuan1");
        HistoryActivity open = open(HistoryActivity.class, extras("taskCode", "JY004"));
        waitForText(open, R.id.history_user_taskcode, "JY004");
        assertEquals(View.GONE, open.findViewById(R.id.history_fedback).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.history_goon).getVisibility());
        click(open, R.id.history_chuli);
        Intent handling = follow(open, ChuLiActivity.class).getIntent();
        assertEquals("JY004", handling.getStringExtra("taskCode"));
        assertEquals("2", handling.getStringExtra("RecType"));
    }

    /** Picks a worker after the session has expired: the screen asks for a new login instead of reporting success. */
    private void assignAfterLogout(Activity screen, int button) throws Exception {
        click(screen, button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The worker list is loaded before logout, so only the assignment itself meets the ended
        // session.
        ListView workers = loadedList(popup.getContentView(), R.id.listview_accident_type1, 2);
        // Ends the session on the stub with the token the app still holds.
        api("logout");
        clickRow(workers, 0);
        follow(screen, LoginActivity.class);
        assertEquals("登录超时请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assigningWithAnExpiredSessionAsksForLoginAgain() throws Exception {
        login("diaodu");
        DetailsActivity details = open(DetailsActivity.class, extras("taskCode", "JY001"));
        waitForText(details, R.id.star, "三星");
        assignAfterLogout(details, R.id.details_fenpei);
        // Logs in again so that the next screen starts with a valid token.
        login("diaodu");
        HistoryActivity history = open(HistoryActivity.class, extras("taskCode", "JY001"));
        waitForText(history, R.id.history_user_taskcode, "JY001");
        assignAfterLogout(history, R.id.history_goon);
        login("diaodu");
        // Neither attempt changed the task, which keeps state 1.
        assertEquals("1", taskState("JY001"));
    }

    @Test
    public void detailsThatCannotLoadCloseTheLoadingDialogAndSaySo() throws Exception {
        login("diaodu");
        // The proxy now points at a closed port, so the details request fails when it tries to
        // connect.
        network(false);
        open(DetailsActivity.class, extras("taskCode", "JY001"));
        waitFor("the loading dialog to close", dialogClosed());
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
