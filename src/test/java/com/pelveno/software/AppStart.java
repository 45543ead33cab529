package com.pelveno.software;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): with the stub service running, launches the app's launcher under Robolectric, the app's
 * host here. It opens each activity the app starts, idles the looper until the screen settles, prints the name
 * of each screen reached and leaves a PNG of it in target/screens.
 */
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        List<Activity> opened = new ArrayList<Activity>();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity top = openIntent(launch, opened);
        for (int screen = 1; screen <= 20; screen++) {
            settleScreen();
            String name = top.getClass().getSimpleName();
            screenshot(top, new File(dir, screen + "-" + name + ".png"));
            System.out.println("screen " + screen + ": " + name);
            List<Intent> started = new ArrayList<Intent>();
            for (Activity activity : opened) {
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    started.add(next);
                }
            }
            if (started.isEmpty()) {
                return;
            }
            for (Intent next : started) {
                top = openIntent(next, opened);
            }
        }
    }

    private static Activity openIntent(Intent intent, List<Activity> opened) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    /** Runs the main looper, with its clock, for a while, so that delays pass and answers arrive. */
    private static void settleScreen() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
