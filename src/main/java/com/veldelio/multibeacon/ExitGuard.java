/*
 * Answers true only when the previous back press came less than 2000 ms earlier on the uptime
 * clock; every call records the new press.
 */
package com.veldelio.multibeacon;

import android.os.SystemClock;

/**
 * Lets the list close at once only on a second back press within two seconds of the first.
 */
public final class ExitGuard {
    private static final long WINDOW_MS = 2000;
    private static long lastBackPress = 0;

    public static boolean allowDirectExit() {
        long now = SystemClock.uptimeMillis();
        boolean allow = lastBackPress != 0 && now - lastBackPress < WINDOW_MS;
        lastBackPress = now;
        return allow;
    }
}
