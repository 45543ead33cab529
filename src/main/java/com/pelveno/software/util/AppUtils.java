/*
 * Holds at most one partial wake lock per instance, which keeps the CPU running while the screen
 * may turn off.
 */
package com.pelveno.software.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 处理任务期间保持 CPU 运行
 */
public class AppUtils {
    private PowerManager.WakeLock wakeLock;

    public void acquireWakeLock(Context context) {
        // A second acquire while a lock exists does nothing.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rescue:task");
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Cleared even when the lock was not held, so the next acquire creates a fresh lock.
        wakeLock = null;
    }
}
