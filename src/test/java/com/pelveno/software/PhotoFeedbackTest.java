/*
 * Drives the photo, give-up and feedback screens with Robolectric and checks both what they show
 * and which requests the stub service records. Each test logs in, opens an activity with task
 * extras, clicks views by id, then waits on recorded calls, toasts or view text, because the
 * screens answer asynchronously. Recorded calls add up within a test, so counts passed to called()
 * are running totals, and helpers read the current count before acting. The network is switched
 * off only around failure checks and switched back on afterwards.
 */
package com.pelveno.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelveno.software.activity.AccidentEndActivity;
import com.pelveno.software.activity.AccidentListActivity;
import com.pelveno.software.activity.ChuLiActivity;
import com.pelveno.software.activity.FanKuiActivity;
import com.pelveno.software.activity.GalleryActivity;
import com.pelveno.software.activity.HistoryPhotoActivity;
import com.pelveno.software.activity.LoginActivity;
import com.pelveno.software.activity.R;
import com.pelveno.software.activity.TroubleActivity;
import com.pelveno.software.activity.photo2Activity;
import com.pelveno.software.activity.photo4Activity;
import com.pelveno.software.util.Bimp;
import com.pelveno.software.util.ItemEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Photos, give-up and the feedback screens, against the stub service. */
public class PhotoFeedbackTest extends AppTest {

    /**
     * Reads the latest toast right after the click, so it only suits checks that answer
     * synchronously on the click; replies that come back from the service are awaited with
     * waitForToast instead.
     */
    private static void submitShows(Activity activity, int submit, String toast) throws Exception {
        click(activity, submit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The upload count is read before acting so the wait holds whatever was uploaded earlier; with
     * one upPic already recorded it waits for the second. The kind button is clicked before
     * takePhoto so the photo lands under that kind before its submit control sends it.
     */
    private void photograph(Activity screen, int kind, int submit) throws Exception {
        int uploads = calls("upPic").size();
        click(screen, kind);
        takePhoto(screen);
        click(screen, submit);
        waitFor("upPic", called("upPic", uploads + 1));
    }

    /**
     * Idling the main looper for 100 ms lets the spinner's selection callback run, so visibility
     * changes it causes can be asserted straight after.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens a type popup from its arrow and picks a row of it. */
    private static void pick(Activity form, int more, int rows, int row) throws Exception {
        // The popup is fetched after the click, so getLatestPopupWindow returns the one this arrow
        // just opened; loadedList waits until the list holds the expected number of rows before
        // the chosen row is clicked.
        click(form, more);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        clickRow(loadedList(popup.getContentView(), R.id.listview_accident_type1, rows), row);
    }

    /** A key other than back, such as volume, leaves the screen open. */
    private static void pressVolume(Activity screen) {
        // The key goes straight to onKeyDown, so only the activity's own key handling decides
        // whether the screen closes.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse("a volume key left the screen", screen.isFinishing());
    }

    /**
     * Comparing this count before and after screens close shows whether they removed the location
     * listeners they registered.
     */
    private static int gpsListeners() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size();
    }

    @Test
    public void photoScreensFileTheSubmittedKindLeaveOnlyOnBackAndReportFailures() throws Exception {
        login("jiuyuan1");
        // A GPS position exists before any photo screen opens.
        gpsFix(39.9418, 116.4346);
        pressVolume(open(photo4Activity.class, extras("taskCode", "JY003", "RecType", "1", "kilometre", "0")));
        // Taken while the first photo screen is still open, so it is the baseline the closed
        // screens must return to.
        int listening = gpsListeners();
        // One screen closes from its image back control and the other from its text back control.
        click(open(photo4Activity.class, extras("taskCode", "JY003", "RecType", "1", "kilometre", "0")), R.id.cheliang_img_fanhui);
        click(open(photo2Activity.class, extras("taskCode", "JY003", "RecType", "1")), R.id.cheliang_text_fanhui);
        assertEquals("the screens left go on listening to the GPS", listening, gpsListeners());

        photo4Activity photos = open(photo4Activity.class, extras("taskCode", "JY003", "RecType", "1", "kilometre", "0"));
        click(photos, R.id.bt11);
        takePhoto(photos);
        click(photos, R.id.bt22);
        // The second kind is cancelled, so this submit uploads only the first kind's photo, filed
        // as PicType "1".
        cancelPhoto(photos);
        click(photos, R.id.cheliang_submit);
        waitFor("upPic", called("upPic", 1));
        assertEquals("1", calls("upPic").get(0).get("PicType"));
        click(photos, R.id.bt22);
        takePhoto(photos);
        // With the network off, the jiashi submit can only end in the failure toast.
        network(false);
        click(photos, R.id.jiashi_submit);
        waitForToast("网络异常，请稍后再试");

        network(true);
        // The give-up screen files its first kind as PicType "3", not "1" as on photo4Activity.
        photo2Activity giveUp = open(photo2Activity.class, extras("taskCode", "JY003", "RecType", "1"));
        pressVolume(giveUp);
        click(giveUp, R.id.bt11);
        takePhoto(giveUp);
        click(giveUp, R.id.bt22);
        cancelPhoto(giveUp);
        click(giveUp, R.id.cheliang_submit);
        waitFor("upPic", called("upPic", 2));
        assertEquals("3", calls("upPic").get(1).get("PicType"));
        click(giveUp, R.id.bt11);
        takePhoto(giveUp);
        network(false);
        // Resetting before each failing submit stops waitForToast from matching the earlier toast
        // with the same text.
        ShadowToast.reset();
        click(giveUp, R.id.cheliang_submit);
        waitForToast("网络异常，请稍后再试");
        ShadowToast.reset();
        // A mileage is typed first, so the give-up submit gets as far as the failing request.
        type(giveUp, R.id.giveup_fklc, "8");
        click(giveUp, R.id.fangqi_submit);
        waitForToast("网络异常，请稍后再试");
        network(true);
    }

    @Test
    public void eachPhotoKindIsShownWatermarkedAndUploaded() throws Exception {
        login("jiuyuan1");
        gpsFix(39.9418, 116.4346);
        photo4Activity photos = open(photo4Activity.class, extras("taskCode", "JY003", "RecType", "1", "kilometre", "0"));
        // The five arrays are index-aligned: e.g. i = 4 pairs bt55 with the bupai grid, the bupai
        // submit, the prompt naming that kind and PicType "7".
        int[] kinds = {R.id.bt11, R.id.bt22, R.id.bt33, R.id.bt44, R.id.bt55};
        int[] grids = {R.id.cheliangScrollgridview, R.id.jiashiScrollgridview, R.id.xianchangScrollgridview,
                R.id.gongdanScrollgridview, R.id.bupaiScrollgridview};
        int[] submits = {R.id.cheliang_submit, R.id.jiashi_submit, R.id.xianchang_submit, R.id.gongdan_submit, R.id.bupai_submit};
        String[] toasts = {"车辆信息", "驾驶员信息", "现场信息", "救援工单", "补拍"};
        String[] picTypes = {"1", "2", "3", "4", "7"};
        for (int i = 0; i < kinds.length; i++) {
            click(photos, kinds[i]);
            // With the photo cancelled there is nothing to submit, so the submit shows the prompt
            // built from the kind's name.
            cancelPhoto(photos);
            submitShows(photos, submits[i], "请先拍摄关于" + toasts[i] + "的照片");
            click(photos, kinds[i]);
            takePhoto(photos);
            final GridView grid = (GridView) photos.findViewById(grids[i]);
            waitFor("the photo in its grid", new Callable<Boolean>() {
                public Boolean call() {
                    // A count of 2 after one taken photo is the state the grid reaches once it has
                    // picked the photo up.
                    return grid.getAdapter().getCount() == 2;
                }
            });
            ImageView shown = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_grida_image);
            // The first cell must show a bitmap 64 pixels wide.
            assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
            // Only the first kind is clicked through to GalleryActivity, which receives the kind
            // "CheLiang" and position 0.
            if (i == 0) {
                grid.performItemClick(shown, 0, 0);
                GalleryActivity gallery = follow(photos, GalleryActivity.class);
                assertEquals("CheLiang", gallery.getIntent().getStringExtra("type"));
                assertEquals(0, gallery.getIntent().getIntExtra("ID", -1));
            }
            click(photos, submits[i]);
            // i + 1 because each pass adds one upload to the running total.
            waitFor("upPic", called("upPic", i + 1));
            assertEquals(picTypes[i], calls("upPic").get(i).get("PicType"));
        }
        // Five uploads, one per kind, give five pictures in the task's deal info.
        JSONArray pics = api("getDealInfo", "TaskCode", "JY003").getJSONArray("pics");
        assertEquals(5, pics.length());
        // The first uploaded picture is fetched back from the service so the stored file, not the
        // on-screen copy, is checked.
        InputStream in = new URL("http://203.0.113.10:18080/app/" + pics.getJSONObject(0).getString("PicPath")).openStream();
        Bitmap uploaded = BitmapFactory.decodeStream(in);
        boolean marked = false;
        for (int x = 0; x < uploaded.getWidth(); x++) {
            for (int y = 0; y < uploaded.getHeight(); y++) {
                int pixel = uploaded.getPixel(x, y);
                // A pixel counts as the red watermark text when red is above 150 and blue below
                // 120: (200, 40, 40) matches, while white (255, 255, 255) fails on blue.
                marked |= Color.red(pixel) > 150 && Color.blue(pixel) < 120;
            }
        }
        assertTrue("the watermark's red text", marked);
    }

    @Test
    public void givingUpUploadsItsPhotosAndSendsTheReasonAndMileage() throws Exception {
        login("jiuyuan1");
        photo2Activity giveUp = open(photo2Activity.class, extras("taskCode", "JY003", "RecType", "1"));
        // Position 2 of the reason spinner is sent as reason "2".
        select((Spinner) giveUp.findViewById(R.id.fangqi_spinner1), 2);
        Spinner fee = (Spinner) giveUp.findViewById(R.id.isfeiyong_spinner);
        // The cd2 section stays hidden until the fee spinner moves to position 1 and hides again
        // at position 0.
        assertEquals(View.GONE, giveUp.findViewById(R.id.cd2).getVisibility());
        select(fee, 1);
        assertEquals(View.VISIBLE, giveUp.findViewById(R.id.cd2).getVisibility());
        assertEquals(View.VISIBLE, giveUp.findViewById(R.id.jiashiScrollgridview).getVisibility());
        photograph(giveUp, R.id.bt11, R.id.cheliang_submit);
        // On the give-up screen bt11 is filed as PicType "3" and bt22 as "6".
        assertEquals("3", calls("upPic").get(0).get("PicType"));
        photograph(giveUp, R.id.bt22, R.id.jiashi_submit);
        assertEquals("6", calls("upPic").get(1).get("PicType"));
        select(fee, 0);
        assertEquals(View.GONE, giveUp.findViewById(R.id.cd2).getVisibility());
        type(giveUp, R.id.giveup_fklc, "8");
        click(giveUp, R.id.fangqi_submit);
        waitFor("giveUp", called("giveUp", 1));
        assertEquals("2", calls("giveUp").get(0).get("reason"));
        assertEquals("8", calls("giveUp").get(0).get("GiveUpMileage"));
        // Giving up sets the task state to "11".
        assertEquals("11", taskState("JY003"));
    }

    @Test
    public void troubleFeedbackChecksItsFieldsSavesAndReloads() throws Exception {
        login("jiuyuan1");
        TroubleActivity trouble = open(TroubleActivity.class, extras("taskCode", "JY003", "RecType", "1"));
        waitFor("the feedback", called("getDealInfo", 1));
        // Empty fields are checked in order, fee before mileage, each with its own toast.
        submitShows(trouble, R.id.trouble_submit, "客户收费不能为空");
        type(trouble, R.id.trouble_shoufei, "150");
        submitShows(trouble, R.id.trouble_submit, "里程数不能为空");
        type(trouble, R.id.trouble_km, "12");
        click(trouble, R.id.trouble_submit);
        // A saved feedback returns to ChuLiActivity and sets the task state "10" both on the
        // service and in Bimp.taskStateMap.
        follow(trouble, ChuLiActivity.class);
        assertEquals("10", taskState("JY003"));
        assertEquals("10", Bimp.taskStateMap.get("JY003"));
        TroubleActivity again = open(TroubleActivity.class, extras("taskCode", "JY003", "RecType", "1"));
        // Reopening loads the saved values back into the fields.
        waitForText(again, R.id.trouble_km, "12");
        assertEquals("150", ((EditText) again.findViewById(R.id.trouble_shoufei)).getText().toString());
        // Logging out through the API ends the session, so the next submit fails with the
        // session-expired toast and opens LoginActivity.
        api("logout");
        click(again, R.id.trouble_submit);
        waitForToast("登录超时请重新登录");
        follow(again, LoginActivity.class);
    }

    @Test
    public void accidentListOpensDeletesOrStartsTheFeedback() throws Exception {
        login("jiuyuan1");
        // Before any feedback exists, the list goes straight to the form of the task's kind:
        // AccidentEndActivity for RecType "2", TroubleActivity for "1".
        follow(open(AccidentListActivity.class, extras("taskCode", "JY004", "RecType", "2")), AccidentEndActivity.class);
        follow(open(AccidentListActivity.class, extras("taskCode", "JY003", "RecType", "1")), TroubleActivity.class);
        api("addFedBack", "TaskCode", "JY004", "Licenseno2", "京B00001", "RescMileage", "5");
        api("addFedBack", "TaskCode", "JY004", "Licenseno2", "京B00002", "RescMileage", "7");
        // With two records on the service, the list stays open and shows both rows.
        AccidentListActivity list = open(AccidentListActivity.class, extras("taskCode", "JY004", "RecType", "2"));
        ListView rows = loadedList(list, R.id.accident_listview, 2);
        String first = rowValue(rows, 0, "Id");
        String second = rowValue(rows, 1, "Id");
        clickRow(rows, 0);
        assertEquals(first, follow(list, AccidentEndActivity.class).getIntent().getStringExtra("Id"));
        // A long press on row 1 followed by the positive button deletes the second record.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        JSONArray left = api("getFedBack", "TaskCode", "JY004").getJSONArray("fedBacks");
        assertEquals(1, left.length());
        assertEquals(first, left.getJSONObject(0).getString("Id"));
        // The two ids differ, so the single remaining record is shown to be the first.
        assertTrue(!first.equals(second));
    }

    @Test
    public void accidentFormCascadesItsTypesChecksEachFieldAndSaves() throws Exception {
        login("jiuyuan1");
        Bimp.taskStateMap.put("JY004", "9"); // reached from the feedback button after the photos
        AccidentEndActivity form = open(AccidentEndActivity.class, extras("taskCode", "JY004", "RecType", "2"));
        waitFor("getType1", called("getType1", 1));
        // Each submit shows the toast of the first empty field, in this order: rescue car type,
        // its plate, rescued car type, its plate, charge type, mileage, remarks.
        submitShows(form, R.id.accident_submit, "救援车辆类型不能为空");
        // Row 0 of the first list is sent as CarType1 "平板拖车", row 1 of the second as CarType2
        // "越野车", and row 1 of the charge list as "一口价".
        pick(form, R.id.accident_catype_more, 2, 0);
        submitShows(form, R.id.accident_submit, "救援车牌号不能为空");
        type(form, R.id.accident_licenseno, "京A00001");
        submitShows(form, R.id.accident_submit, "被救援车辆类型不能为空");
        pick(form, R.id.accident_catype1_more, 2, 1);
        submitShows(form, R.id.accident_submit, "被救援车牌号不能为空");
        type(form, R.id.accident_licenseno1, "京B00002");
        submitShows(form, R.id.accident_submit, "计费类型不能为空");
        pick(form, R.id.accident_chargetype_more, 2, 1);
        submitShows(form, R.id.accident_submit, "里程数不能为空");
        type(form, R.id.accident_km, "20");
        submitShows(form, R.id.accident_submit, "反馈备注信息不能为空");
        type(form, R.id.returncontent_shoufei, "已拖至修理厂");
        click(form, R.id.accident_submit);
        waitFor("addFedBack", called("addFedBack", 1));
        assertEquals("平板拖车", calls("addFedBack").get(0).get("CarType1"));
        assertEquals("越野车", calls("addFedBack").get(0).get("CarType2"));
        assertEquals("一口价", calls("addFedBack").get(0).get("ChargeType"));
        // The latest charge-type request carried the chosen rescue car type as Type1, so the
        // charge list follows the first choice.
        assertEquals("平板拖车", calls("getChargeType").get(calls("getChargeType").size() - 1).get("Type1"));
        // After saving, a dialog with three buttons appears; its negative button returns to
        // ChuLiActivity.
        waitFor("the three choices", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增", choices.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("修改", choices.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        choices.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        follow(form, ChuLiActivity.class);

        String id = api("getFedBack", "TaskCode", "JY004").getJSONArray("fedBacks").getJSONObject(0).getString("Id");
        // Opening with the record's Id loads it, and saving updates that record: the count stays 1
        // and the mileage becomes 25.
        AccidentEndActivity edit = open(AccidentEndActivity.class, extras("taskCode", "JY004", "RecType", "2", "Id", id));
        waitForText(edit, R.id.accident_km, "20");
        waitForText(edit, R.id.returncontent_shoufei, "已拖至修理厂");
        type(edit, R.id.accident_km, "25");
        click(edit, R.id.accident_submit);
        waitFor("the update", called("addFedBack", 2));
        JSONArray records = api("getFedBack", "TaskCode", "JY004").getJSONArray("fedBacks");
        assertEquals(1, records.length());
        assertEquals("25", records.getJSONObject(0).getString("RescMileage"));
        api("logout");
        click(edit, R.id.accident_submit);
        waitForToast("登录超时请重新登录");
        follow(edit, LoginActivity.class);
    }

    @Test
    public void accidentTypeListsShowOptionsThatLandAfterTheyOpen() throws Exception {
        login("jiuyuan1");
        AccidentEndActivity form;
        // While this thread holds the server's lock the form and its popup open first, so the
        // options arrive into a list that is already showing.
        synchronized (server) { // the service answers once the dropdown is open
            form = open(AccidentEndActivity.class, extras("taskCode", "JY004", "RecType", "2"));
            click(form, R.id.accident_catype_more);
        }
        // Two rows in the list show it refreshed when the late answer landed.
        ListView type1 = loadedList(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.listview_accident_type1, 2);
        assertEquals(2, type1.getCount());
        // Picking row 0 asks for the second list; it too is answered only once its popup is open.
        synchronized (server) {
            clickRow(type1, 0);
            click(form, R.id.accident_catype1_more);
        }
        ListView type2 = loadedList(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.listview_accident_type1, 2);
        assertEquals(2, type2.getCount());
    }

    @Test
    public void feedbackViewShowsTheRecordOfEachKindAndOpensItsEditor() throws Exception {
        // jiuyuan2 reads the finished task JY005, whose trouble record with Id "1" shows mileage
        // 15 and fee 200.
        login("jiuyuan2");
        FanKuiActivity trouble = open(FanKuiActivity.class, extras("taskCode", "JY005", "RecType", "1", "Id", "1"));
        waitForText(trouble, R.id.fankui_trouble_km, "15");
        assertEquals("200", ((TextView) trouble.findViewById(R.id.fankui_shoufei)).getText().toString());
        assertEquals(View.VISIBLE, trouble.findViewById(R.id.fankui_fankui).getVisibility());
        click(trouble, R.id.fankui_change);
        // The change button opens TroubleActivity for the same record Id, preloaded with its fee.
        TroubleActivity change = follow(trouble, TroubleActivity.class);
        assertEquals("1", change.getIntent().getStringExtra("Id"));
        waitForText(change, R.id.trouble_shoufei, "200");
        type(change, R.id.trouble_shoufei, "250");
        click(change, R.id.trouble_submit);
        waitFor("the change", called("addFedBack", 1));
        // Saving with an Id edits that record, so JY005 still has one record, now with fee 250.
        JSONArray changed = api("getDealInfo", "TaskCode", "JY005").getJSONArray("fedBacks");
        assertEquals("the record changes, no second one", 1, changed.length());
        assertEquals("250", changed.getJSONObject(0).getString("CustFee"));

        login("jiuyuan1");
        // An accident record for JY004 is created through the API with its three type fields.
        api("addFedBack", "TaskCode", "JY004", "CarType1", "吊车", "CarType2", "大型货车", "ChargeType", "按吨位计费");
        String id = api("getFedBack", "TaskCode", "JY004").getJSONArray("fedBacks").getJSONObject(0).getString("Id");
        FanKuiActivity accident = open(FanKuiActivity.class, extras("taskCode", "JY004", "RecType", "2", "Id", id));
        waitForText(accident, R.id.fankui_catype, "吊车");
        assertEquals("按吨位计费", ((TextView) accident.findViewById(R.id.fankui_chargetype)).getText().toString());
        // The toggle field reads "否" for this record.
        assertEquals("否", ((TextView) accident.findViewById(R.id.fankui_mTogBtn)).getText().toString());
        click(accident, R.id.fankui_change);
        // The editor for an accident record is AccidentEndActivity, given the record's Id and
        // RecType "2".
        AccidentEndActivity editor = follow(accident, AccidentEndActivity.class);
        assertEquals(id, editor.getIntent().getStringExtra("Id"));
        assertEquals("2", editor.getIntent().getStringExtra("RecType"));
    }

    @Test
    public void historyPhotosShowTheFeedbackAndThePicturesByKind() throws Exception {
        login("jiuyuan2");
        HistoryPhotoActivity trouble = open(HistoryPhotoActivity.class, extras("taskCode", "JY005", "RecType", "1"));
        // The mileage is shown with a "公里" suffix, e.g. "15公里".
        waitForText(trouble, R.id.history_trouble_km, "15公里");
        assertEquals("200", ((TextView) trouble.findViewById(R.id.history_trouble_shoufei)).getText().toString());
        waitForText(trouble, R.id.history_beizhu1, "已完成");
        pressVolume(trouble);

        login("jiuyuan1");
        photo4Activity photos = open(photo4Activity.class, extras("taskCode", "JY004", "RecType", "2", "kilometre", "0"));
        // Two kinds are uploaded, bt11 then bt33, so the history shows two photo groups.
        photograph(photos, R.id.bt11, R.id.cheliang_submit);
        photograph(photos, R.id.bt33, R.id.xianchang_submit);
        api("addFedBack", "TaskCode", "JY004", "CarType1", "吊车", "JYReturnContent", "现场已处理");
        HistoryPhotoActivity accident = open(HistoryPhotoActivity.class, extras("taskCode", "JY004", "RecType", "2"));
        waitForText(accident, R.id.history_beizhu1, "现场已处理");
        // One feedback record gives one message row, showing its car type and remarks.
        ListView messages = loadedList(accident, R.id.history_message_listview, 1);
        View message = messages.getAdapter().getView(0, null, messages);
        assertEquals("吊车", ((TextView) message.findViewById(R.id.adapt_accident_catype)).getText().toString());
        assertEquals("现场已处理", ((TextView) message.findViewById(R.id.adapt_accident_beizhu)).getText().toString());
        ListView groups = loadedList(accident, R.id.history_photo_listview, 2);
        int[] icons = {R.drawable.photolist001, R.drawable.photolist003};
        for (int i = 0; i < icons.length; i++) {
            ItemEntity group = (ItemEntity) groups.getAdapter().getItem(i);
            assertEquals(icons[i], group.getIconRes());
            // Each group's icon follows its kind (photolist001 for bt11, photolist003 for bt33),
            // while the file name follows upload order: 1.jpg for the first group, 2.jpg for the
            // second.
            assertEquals("http://203.0.113.10:18080/picc_jys/upload/JY004/" + (i + 1) + ".jpg", group.getUrls().get(0));
        }
        View row = groups.getAdapter().getView(0, null, groups);
        // The first image of the first group gets its drawable only once the picture has loaded
        // from the service, hence the wait.
        final ImageView image = (ImageView) ((LinearLayout) row.findViewById(R.id.item_photo_container)).getChildAt(0);
        waitFor("the picture from the service", new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
    }
}
