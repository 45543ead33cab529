/*
 * Base for the Robolectric tests. Each test gets a new stub server, and the JVM's HTTP proxy
 * properties are pointed at it, so this class's own direct calls land there too. Helpers open
 * activities through kept controllers, idle the main looper with a 10-second cap while background
 * requests run, and drive views, lists, the camera and GPS. Other helpers read back what the stub
 * recorded. startServer must run before any helper that uses server, and camera works only on
 * activities opened with open, whose controllers stopServer drops after each test.
 */
package com.pelveno.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelveno.software.activity.MeterApplication;
import com.pelveno.software.util.Bimp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/** Runs each test against a fresh stub service, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Created in startServer and stopped in stopServer; the proxy port, calls() and network() all
     * read it.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed in; the port actually used is read back through port() wherever it is
        // needed.
        server = ApiServer.start(0);
        // Plain-HTTP URLConnection requests in this JVM use these properties, so a request to any
        // host reaches the stub; network() later rewrites only the port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Both static maps are cleared so each test starts with them empty.
        Bimp.tempSelectMap.clear();
        Bimp.taskStateMap.clear();
        // Registers the provider below under the media store authority, so calls to that authority
        // resolve in the test.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media scanner. For an app that targets SDK 22 the platform hands a camera's file: output
     * to it first; it answers with the file's own Uri, so the camera writes to the file the app named.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded; every other operation below is a no-op that
         * returns null or 0.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the callbacks of requests still under way, so that none lands in the next test. */
    @After
    public void stopServer() throws Exception {
        // A one-element array lets the anonymous callbacks set a flag that the waiting loop reads.
        final boolean[] done = new boolean[1];
        // A throwaway request sent straight to the stub; success and failure both set the flag, so
        // only its completion matters, not its answer.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, "http://127.0.0.1:" + server.port() + "/", new RequestParams(),
                new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> response) {
                        done[0] = true;
                    }

                    public void onFailure(HttpException error, String msg) {
                        done[0] = true;
                    }
                });
        // The test fails if neither callback has set the flag within 10 seconds.
        waitFor("the requests under way", new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        // The server is stopped only after that wait, so the probe request can still reach it.
        server.stop();
        // Cleared so that camera() in a later test cannot find an activity from this one.
        controllers.clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Maps each activity opened by open() to its controller, which camera() needs to pause, stop,
     * restart and resume it. Activities started any other way are absent.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass overwrites any component already in the intent, so follow() can pass on the
        // intent the app built; setup() creates, starts, resumes and shows the activity.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    protected static Intent extras(String... keyValues) {
        Intent intent = new Intent();
        // Arguments alternate key and value: extras("taskCode", "JY001") gives one string extra.
        // An odd count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        return intent;
    }

    /** Idles the main looper until the condition holds, while the app's requests run. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds of wall time. The looper is idled before each check, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // A real sleep gives the app's background request threads time to finish and post
            // back.
            Thread.sleep(10);
        }
    }

    /** Lets pending requests finish when there is nothing to wait for. */
    protected static void settle() throws Exception {
        // There is no condition here: it idles and sleeps for a fixed 400 ms, so late requests can
        // arrive before something is counted.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next activity the given one starts, once it has started it. */
    protected static Intent started(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call of started
                // sees the next start, and a start returned here is gone for later readers.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity activity, Class<T> expected) throws Exception {
        Intent next = started(activity);
        // The message is the actual class name, so a wrong screen shows which one was started.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        return open(expected, next);
    }

    protected static void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    protected static void click(View view) throws Exception {
        // Fails on a missing view, a disabled view, or a view with no click listener, because
        // performClick returns false in that case. The idle then runs any work the click posted.
        assertNotNull(view);
        assertTrue("view is disabled", view.isEnabled());
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // Whole-text match, so a partial value keeps waiting until the timeout.
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent toast is compared; a matching toast followed by another one
                // does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static ListView loadedList(Activity activity, int id, int rows) throws Exception {
        return loadedList(activity.getWindow().getDecorView(), id, rows);
    }

    /** The list, once its adapter holds the given number of rows. */
    protected static ListView loadedList(View root, int id, final int rows) throws Exception {
        final ListView list = (ListView) root.findViewById(id);
        waitFor(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // The count must equal rows exactly; an adapter holding more rows never satisfies
                // the wait and times out.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    protected static void clickRow(ListView list, int position) {
        // A fresh row view is built for the click, and position is also used as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static String rowValue(ListView list, int position, String key) {
        // Rows must be Maps; a missing key gives the text "null", and a row that is not a Map
        // throws ClassCastException.
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(position)).get(key));
    }

    /** Logs in through the service and keeps the session in the application, as a finished login does. */
    protected void login(String account) throws Exception {
        // Every account uses the same password, and the account goes into the query unencoded;
        // getUserInfo is asked with the token just issued.
        JSONObject token = call("fun=login&username=" + account + "&password=123456");
        JSONObject info = call("fun=getUserInfo&access_token=" + token.getString("access_token"));
        // Only these three application fields are set; the login screen is not involved.
        MeterApplication.getInstance().setAccess_token(token.getString("access_token"));
        MeterApplication.getInstance().setManType(info.getString("ManType"));
        MeterApplication.getInstance().setUserId(info.getString("Id"));
    }

    /** Asks the service for the current state with the session's token. */
    protected JSONObject api(String fun, String... keyValues) throws Exception {
        // Example: api("getTaskInfo", "TaskCode", "JY001") builds
        // fun=getTaskInfo&access_token=<token>&TaskCode=JY001. Only the values are URL-encoded.
        StringBuilder query = new StringBuilder("fun=" + fun + "&access_token=" + MeterApplication.getInstance().getAccess_token());
        for (int i = 0; i < keyValues.length; i += 2) {
            query.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return call(query.toString());
    }

    private static JSONObject call(String query) throws Exception {
        // The query travels in the URL under module=App, and the proxy properties send it to the
        // stub whatever host is named.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.10:18080/app/api?module=App&" + query).openConnection();
        connection.setRequestMethod("POST");
        InputStream in = connection.getInputStream();
        // The \A delimiter reads the whole body as one token, which must parse as a JSON object.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    protected String taskState(String taskCode) throws Exception {
        // Uses the current session's token, so a login must come first.
        return api("getTaskInfo", "TaskCode", taskCode).getString("TaskState");
    }

    /** The calls of one function the service received. */
    protected List<Map<String, String>> calls(String fun) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        // Keeps the calls whose fun entry matches, in the order server.calls() gives them.
        for (Map<String, String> call : server.calls()) {
            if (fun.equals(call.get("fun"))) {
                found.add(call);
            }
        }
        return found;
    }

    /** Sends the app's requests to a closed port (down) or to the service again. */
    protected void network(boolean up) throws Exception {
        // Binding port 0 and closing it at once leaves a port number with no listener, so proxied
        // connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // When up, the stub's port is restored; when down, the closed port is used. The proxy host
        // stays as startServer set it.
        System.setProperty("http.proxyPort", String.valueOf(up ? server.port() : closed.getLocalPort()));
    }

    protected static Callable<Boolean> dialogClosed() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    protected Callable<Boolean> called(final String fun, final int times) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // At least the given count, so extra calls still satisfy it.
                return calls(fun).size() >= times;
            }
        };
    }

    /** Plays the camera for the capture the activity asked for: a small JPEG in EXTRA_OUTPUT, then RESULT_OK. */
    protected static void takePhoto(Activity activity) throws Exception {
        camera(activity, true);
    }

    protected static void cancelPhoto(Activity activity) throws Exception {
        camera(activity, false);
    }

    private static void camera(Activity activity, boolean shoot) throws Exception {
        // The capture must be the next start-for-result; its intent supplies both the action
        // checked below and the EXTRA_OUTPUT path.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity(); // the same start, in the list of all starts
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        ActivityController<?> controller = controllers.get(activity);
        // Pause and stop, then restart, deliver the result and resume: this is the order an
        // activity sees when it returns from another screen, with the result arriving before
        // onResume.
        controller.pause().stop();
        if (shoot) {
            File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            file.getParentFile().mkdirs();
            // Writes a 64 by 48 solid-blue JPEG at quality 90, so a readable image sits at the
            // path the app named.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        controller.restart();
        // Cancelling writes no file; both cases pass null data, so any image is only at the output
        // path.
        shadowOf(activity).receiveResult(capture, shoot ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the device's position, as its GPS reports it. */
    protected static void gpsFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first so that the simulated fix is reported through GPS.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wall time and elapsed realtime are both set to now, so the fix reads as current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }
}
