/*
 * Drives NewsService under Robolectric in two tests. In the first, a login as diaodu makes the
 * polling ask for page 1 of getRescuNew and set the application's new-task flag to 1, and the next
 * Work pass plays the notification sound; a later login as jiuyuan2 polls getUserNew and leaves
 * the flag at 0. The second test restarts a running service after a new login and checks that it
 * sends the new access token. It also checks that the restart adds one timer thread at most and
 * that destroy ends it.
 */
package com.pelveno.software.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.pelveno.software.AppTest;
import com.pelveno.software.activity.MainFragmentActivity;
import com.pelveno.software.activity.MeterApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** New-task polling: started by the main tabs, it asks for the role's new tasks and rings when there are some. */
public class NewsServiceTest extends AppTest {

    /**
     * Opening the main tabs must start NewsService. The recorded start intent is then replayed
     * into a real service instance with create and one startCommand, so the service gets exactly
     * what the activity sent.
     */
    private NewsService startedByMainTabs() throws Exception {
        open(MainFragmentActivity.class, new Intent());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(NewsService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(NewsService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Condition for waitFor: true once the application-wide new-task flag equals value. It is read
     * afresh on every check.
     */
    private static Callable<Boolean> flag(final long value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return MeterApplication.getInstance().getNewTaskFlag() == value;
            }
        };
    }

    @Test
    public void pollsTheRolesNewTasksAndRingsOnTheNextPassWhenThereAreSome() throws Exception {
        // the device's notification sound, audible
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Gives the default notification URI a 500 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and play it rather than rejecting an unknown source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer created, so the test can see whether a pass rang.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        login("diaodu");
        NewsService service = startedByMainTabs();
        // Flag 1 means the first pass's answer listed new tasks, and that pass asked for page "1".
        waitFor("the first pass's answer", flag(1));
        assertEquals("1", calls("getRescuNew").get(0).get("page"));
        // Runs one polling pass directly instead of waiting for the timer. With the flag at 1 it
        // must create and start exactly one player.
        service.new Work().run();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        waitFor("the second pass", called("getRescuNew", 2));

        // Same service class, different login: this role polls getUserNew instead of getRescuNew.
        login("jiuyuan2");
        startedByMainTabs();
        waitFor("getUserNew", called("getUserNew", 1));
        // After settle, the flag must be 0 for this role.
        settle();
        assertEquals(0L, (long) MeterApplication.getInstance().getNewTaskFlag());
    }

    /**
     * Counts live threads whose names start with "Timer-", the default name of a java.util.Timer
     * thread, to see whether the service added or ended a timer.
     */
    private static int timers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startedAgainAfterANewLoginItPollsWithTheNewSessionAndStopsWithTheService() throws Exception {
        login("diaodu");
        // Baseline taken before the service exists, so timers already running in the JVM do not
        // skew the later comparisons.
        final int timers = timers();
        ServiceController<NewsService> news = Robolectric.buildService(NewsService.class).create().startCommand(0, 1);
        api("logout");
        login("jiuyuan2");              // the main tabs start the running service again
        // Second start on the same instance, as the main tabs would send after the new login.
        news.startCommand(0, 2);
        waitFor("getUserNew", called("getUserNew", 1));
        assertEquals(MeterApplication.getInstance().getAccess_token(), calls("getUserNew").get(0).get("access_token"));
        // The restart may keep one timer but must not leave two: exactly one more than the
        // baseline.
        assertEquals(timers + 1, timers());
        news.destroy();
        // The timer thread ends after destroy returns, so this is polled rather than asserted at
        // once.
        waitFor("the polling to end", () -> timers() == timers);
    }
}
