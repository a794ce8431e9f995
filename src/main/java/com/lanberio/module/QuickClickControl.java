/*
 * Debounces two kinds of trigger with process-wide static timestamps. Each check passes, and
 * records the time, only if more than its window has passed since the last pass; otherwise it
 * reports the call as blocked.
 */
package com.lanberio.module;

public class QuickClickControl {
    private static long lastTime = -1;
    public static long DEFAULT_MAX_DIFF_TIME_BETWEEN_CLICKS = 2000;
    public static long MAX_DIFF_TIME_BETWEEN_CLICKS = DEFAULT_MAX_DIFF_TIME_BETWEEN_CLICKS;

    private static long lastTimeRaiseHand = -1;
    public static long DEFAULT_RAISEHAND_DIFF_TIME_BETWEEN_CLICKS = 5 * 1000;

    /**
     * 是否防抖
     */
    public static boolean isForbiddenTrigerSDK() {
        boolean b = false;
        long now = System.currentTimeMillis();
        // Blocked calls do not move lastTime, so the window runs from the last allowed call. The
        // initial -1 lets the first call pass.
        if (now - lastTime > MAX_DIFF_TIME_BETWEEN_CLICKS) {
            lastTime = now;
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 是否防抖
     */
    public static boolean isForbiddenRaiseHandTrigerSDK() {
        boolean b = false;
        long now = System.currentTimeMillis();
        if (now - lastTimeRaiseHand > DEFAULT_RAISEHAND_DIFF_TIME_BETWEEN_CLICKS) {
            lastTimeRaiseHand = now;
            b = false;
        } else {
            b = true;
        }
        return b;
    }
}
