/*
 * Checks screens that run without logging in first: the splash's route to login, login field
 * checks, the notification screen, the about and help back controls, the gallery, and a launch of
 * every activity the manifest declares. Most checks read toasts, started activities or view
 * contents straight after a click, since none of them waits for a service reply.
 */
package com.pelveno.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelveno.software.activity.AboutActivity;
import com.pelveno.software.activity.GalleryActivity;
import com.pelveno.software.activity.HelpActivity;
import com.pelveno.software.activity.LoginActivity;
import com.pelveno.software.activity.R;
import com.pelveno.software.activity.SplashScreen;
import com.pelveno.software.activity.TestActivity;
import com.pelveno.software.util.Bimp;
import com.pelveno.software.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** The screens that need no service. */
public class ScreensTest extends AppTest {

    @Test
    public void splashWithoutSavedAccountOpensLogin() throws Exception {
        SplashScreen splash = open(SplashScreen.class, new Intent());
        // Idling 2900 ms is enough for the splash to move on; with no saved account it starts
        // LoginActivity and finishes itself.
        ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginWithAnEmptyFieldShowsItsToastAndSendsNothing() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.login_submit);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, "diaodu");
        click(login, R.id.login_submit);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // settle drains pending work so the empty call list proves neither failed check sent a
        // request.
        settle();
        assertTrue(server.calls().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void testActivityShowsTheNotificationTitleAndContent() {
        TestActivity activity = open(TestActivity.class, new Intent()
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新任务").putExtra(JPushInterface.EXTRA_ALERT, "JY001"));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The text joins title and alert in a fixed form, with two spaces before "Content".
        assertEquals("Title : 新任务  Content : JY001", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void aboutAndHelpCloseFromTheirBackControls() throws Exception {
        int[][] backs = {{R.id.about_img_fanhui, R.id.about_text_fanhui}, {R.id.help_img_fanhui, R.id.help_text_fanhui}};
        Class<?>[] screens = {AboutActivity.class, HelpActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // A fresh screen is opened for each back control, because the first click already
            // finishes it.
            for (int back : backs[i]) {
                Activity screen = open(screens[i].asSubclass(Activity.class), new Intent());
                click(screen, back);
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void galleryShowsATakenPhoto() {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        Map<String, ArrayList<String>> photos = new HashMap<String, ArrayList<String>>();
        // The saved path is registered under JY003 and kind "CheLiang", and the extras type
        // "CheLiang" and ID 0 select that entry.
        photos.put("CheLiang", new ArrayList<String>(Collections.singletonList(FileUtils.saveBitmap(photo, "taken"))));
        Bimp.tempSelectMap.put("JY003", photos);
        GalleryActivity gallery = open(GalleryActivity.class, new Intent()
                .putExtra("taskCode", "JY003").putExtra("type", "CheLiang").putExtra("ID", 0));
        ImageView image = (ImageView) gallery.findViewById(R.id.gallery_image);
        // A width of 64 shows the gallery displays the saved 64×48 bitmap.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void everyActivityInTheManifestOpens() throws Exception {
        PackageManager packageManager = app().getPackageManager();
        for (ActivityInfo info : packageManager.getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // The map is filled again on every pass so each screen starts from the same entry,
            // which points at a cache path no code here writes.
            Bimp.tempSelectMap.put("JY001", new HashMap<String, ArrayList<String>>());
            Bimp.tempSelectMap.get("JY001").put("CheLiang", new ArrayList<String>(Collections.singletonList(app().getCacheDir() + "/none.jpg")));
            // One set of extras carries every key the screens read, so the same intent serves
            // every activity.
            Intent intent = extras("taskCode", "JY001", "RecType", "1", "Id", "1", "kilometre", "0", "type", "CheLiang");
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // setup() runs create through resume, and settle drains pending work before the next
            // activity starts.
            Robolectric.buildActivity(type, intent.setClassName(app(), info.name)).setup();
            settle();
        }
    }
}
