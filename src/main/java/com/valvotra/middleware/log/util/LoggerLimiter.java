/*
 * Limits repeated log messages per time window and reports afterwards how many were held back. Two
 * windows alternate by time: the time in seconds shifted right by intervalShift, masked to one
 * bit, picks the slot. deferLog lets the first message with a given hash through and records its
 * action; later matches in the same window only raise a counter. A daemon task running every 100
 * ms notices when the time has moved into a different window and switches currentWindow. It then
 * runs the action of each entry in the outgoing window that repeated at least once, passing the
 * count.
 */
package com.valvotra.middleware.log.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description: 基于时间窗口的日志限流
 */
public class LoggerLimiter {

    /**
     * Two slots chosen by one bit of the shifted time, so consecutive windows alternate between
     * them.
     */
    private final Window[] windows = new Window[2];
    /**
     * A single daemon thread runs slide, so windows are replaced only there and the JVM can still
     * exit. Logging threads only read currentWindow.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });
    /**
     * 延时日志大小
     */
    private final int limiterSize;
    /**
     * 时间间隔 (位移数)
     */
    private final int intervalShift;

    /**
     * Window length in seconds, 2 to the power of intervalShift; also the age beyond which a
     * slot's window is replaced.
     */
    private final int interval;

    /**
     * Volatile because slide on the executor thread replaces it while logging threads read it.
     */
    private volatile Window currentWindow;

    /**
     * @param limiterSize   延时日志大小
     * @param intervalShift 时间间隔 (位移数）
     */
    public LoggerLimiter(int limiterSize, int intervalShift) {
        this.limiterSize = limiterSize;
        this.intervalShift = intervalShift;
        // Example: shift 1 gives 2-second windows; shift 3 gives 8.
        this.interval = 1 << intervalShift;
        // Set before the task is scheduled, so deferLog never sees a null window.
        currentWindow = getCurrentWindow();
        // No initial delay; each run starts 100 ms after the previous one ends.
        executor.scheduleWithFixedDelay(this::slide, 0, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * 处理延时日志
     * @param hashcode           日志信息 hashid
     * @param action 记录日志的action,
     * @return 返回 true 表示不需要log 了
     */
    public boolean deferLog(int hashcode, Action action) {
        // Read once into a local so the repeat check and the put use the same window, even if
        // slide switches windows in between.
        Window window = currentWindow;
        if (window.repeat(hashcode)) {
            return true;
        }
        DebugLog.log("log immediately. put next defer log: %d", hashcode);
        // If the window already holds limiterSize entries, put stores nothing, so later matches
        // are not counted and are logged immediately.
        window.put(hashcode, action);
        return false;
    }

    /**
     * 滑动窗口
     */
    private void slide() {
        Window last = slideWindow();
        if (null == last) {
            return;
        }
        // Runs the summaries for the outgoing window on the executor thread.
        deferLog(last);
    }

    /**
     * 滑动窗口
     * @return null or last
     */
    private Window slideWindow() {
        // This may build a new Window for the slot, so identity comparison tells whether the time
        // has moved into a different window.
        Window current = getCurrentWindow();
        if (current == currentWindow) {
            return null;
        }
        Window last = currentWindow;
        currentWindow = current;
        return last;
    }

    /**
     * 记录以前延时的日志
     */
    private void deferLog(Window window) {
        for (WindowItemData item : window.items.values()) {
            // A zero count means only the first occurrence was seen, and that one was already
            // logged.
            if (item.repeat.get() == 0) {
                continue;
            }
            item.action.log(item.repeat.get());
        }
    }

    /**
     * 获取当前时间所在的窗口
     */
    private Window getCurrentWindow() {
        return getTimeWindow(currentTimeInSec());
    }

    /**
     * 获取指定时间点的窗口
     */
    private Window getTimeWindow(long timeInSec) {
        // Shift binds tighter than the mask. With shift 1, second 1001 gives 500 & 1 = 0 and
        // second 1002 gives 501 & 1 = 1, so the slot flips every 2 seconds.
        int windowIdx = (int) (timeInSec >>> intervalShift & 1);
        DebugLog.log("time: %d, get window: %d", timeInSec, windowIdx);
        Window win = windows[windowIdx];
        // A slot's window is reused only within interval seconds of its creation. Example: with
        // interval 2, a window made at 1000 is replaced at 1004 (age 4 > 2) when slot 0 comes
        // round again.
        if (null == win || isWindowExpired(timeInSec, win)) {
            win = new Window(timeInSec, limiterSize);
            windows[windowIdx] = win;
        }
        return win;
    }

    private long currentTimeInSec() {
        // Whole seconds; milliseconds are dropped by integer division.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 判断窗口是否过期了.
     */
    private boolean isWindowExpired(long currentTimeInSec, Window window) {
        return currentTimeInSec - window.currentInSec > interval;
    }

    /**
     * One time window: hashes seen in it mapped to their deferred action and repeat count, holding
     * at most limiterSize entries.
     */
    private static class Window {

        private final Map<Integer, WindowItemData> items = new ConcurrentHashMap<>();
        /**
         * 当前时间(秒)
         */
        private final long currentInSec;

        /**
         * 延时日志大小
         */
        private final int limiterSize;

        private Window(long currentInSec, int limiterSize) {
            this.currentInSec = currentInSec;
            this.limiterSize = limiterSize;
        }

        /**
         * 尝试重复次数+1
         * @param hashcode 日志信息 hashid
         * @return 是否成功, true 表示当前窗口允许重复， 否则需要直接记录日志, false 其他窗口分配 defer log
         */
        private boolean repeat(int hashcode) {
            // A missing hash means this is the first occurrence in the window, so the caller logs
            // it now.
            WindowItemData item = items.get(hashcode);
            if (null == item) {
                return false;
            }
            item.repeat.incrementAndGet();
            return true;
        }

        /**
         * 记录 hashcode 以及需要记录日志的行为
         * @param hashcode 日志信息 hashid
         * @param action 真实记录日志的 action
         */
        private void put(int hashcode, Action action) {
            // Caps the number of distinct hashes tracked per window.
            if (items.size() >= limiterSize) {
                return;
            }
            items.put(hashcode, new WindowItemData(action));
        }
    }

    /**
     * The counter starts at zero and counts only occurrences after the first, which was logged
     * directly.
     */
    private static class WindowItemData {

        private final Action action;

        private final AtomicInteger repeat = new AtomicInteger();

        public WindowItemData(Action action) {
            this.action = action;
        }
    }
}
