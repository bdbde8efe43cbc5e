/*
 * Measures study time on the main thread's Handler with one-second ticks. Each tick adds uptime
 * deltas to three counters: recordedMs for uploads, itemRecordedMs for the minimum study time, and
 * heartMs for the heartbeat. Call updateRecordTime for each item, then startRecord and stopRecord
 * around playback. getRecordTime and syncRecordWithUpdate read and reset the upload counter.
 */
package com.galmetra.android.defaults.els.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galmetra.lib.base.GlobalData;

/**
 * Counts study time between startRecord and stopRecord. With the minimum study time open it ticks down every
 * second (onTick with the milliseconds left) until the time studied before plus the time recorded reaches the
 * minimum, then calls onComplete once. With the heartbeat open it calls onHeart every heartbeat interval of
 * the course system setting, while recording.
 */
public class TimeRecordUtil {
    private static final long TICK_MS = 1000;

    public interface OnTimeRecordListener {
        void onTick(long millisUntilFinished);

        void onComplete();

        void onHeart();
    }

    private final OnTimeRecordListener listener;
    /**
     * Uses the main looper, so every listener callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private boolean openMinStudyTime;
    private boolean openHeart;
    private boolean recording;
    private boolean completed;
    private long studiedBeforeMs;
    private long minStudyTimeMs;
    private long recordedMs;
    private long itemRecordedMs;
    private long heartMs;
    /**
     * Holds the uptime at the last accounting; each account adds the time since then to all three
     * counters.
     */
    private long lastMark;

    public TimeRecordUtil(OnTimeRecordListener listener) {
        this.listener = listener;
    }

    /** Starts a new item: the time studied before and the minimum are in seconds. */
    public void updateRecordTime(boolean openMinStudyTime, boolean openHeart, long currentStudyTime, Long minStudyTime) {
        // Stopping first accounts the old item's last stretch and cancels its tick, so no pending
        // tick reads the new item's values.
        stopRecord();
        this.openMinStudyTime = openMinStudyTime;
        this.openHeart = openHeart;
        studiedBeforeMs = currentStudyTime * 1000;
        // For example, a 300 s minimum with 120 s studied before gives 300000 and 120000. A null
        // minimum gives 0, which completes at the first tick when the minimum is open.
        minStudyTimeMs = minStudyTime == null ? 0 : minStudyTime * 1000;
        completed = false;
        recordedMs = 0;
        itemRecordedMs = 0;
        heartMs = 0;
    }

    public void setOpenHeartState(boolean openHeart) {
        this.openHeart = openHeart;
    }

    public void startRecord() {
        // A second start is ignored, so only one tick chain runs and lastMark is not reset, which
        // would drop the time since it.
        if (recording) {
            return;
        }
        recording = true;
        lastMark = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
    }

    public void stopRecord() {
        if (!recording) {
            return;
        }
        // Accounting before recording is cleared keeps the time up to this call.
        account();
        recording = false;
        handler.removeCallbacks(tick);
    }

    /** Seconds recorded since the last syncRecordWithUpdate. */
    public long getRecordTime() {
        if (recording) {
            account();
        }
        // Reports whole seconds; the remainder stays in recordedMs.
        return recordedMs / 1000;
    }

    /** The recorded time has been sent: count anew. */
    public void syncRecordWithUpdate() {
        getRecordTime();
        // Keeps only the sub-second remainder: 65400 ms reports 65 and leaves 400 for the next
        // count.
        recordedMs %= 1000;
    }

    private void account() {
        long now = SystemClock.uptimeMillis();
        long delta = now - lastMark;
        lastMark = now;
        recordedMs += delta;
        itemRecordedMs += delta;
        heartMs += delta;
    }

    private void tick() {
        account();
        if (openMinStudyTime && !completed) {
            // For example, 300000 - 120000 - 170500 leaves 9500, which goes to onTick. Once it
            // reaches 0, onComplete fires and completed stops the countdown for this item.
            long left = minStudyTimeMs - studiedBeforeMs - itemRecordedMs;
            if (left <= 0) {
                completed = true;
                listener.onComplete();
            } else {
                listener.onTick(left);
            }
        }
        // The interval is read on every tick, so a changed setting applies at once; an interval of
        // 0 fires onHeart on every tick.
        long heartIntervalMs = GlobalData.getInstance().getAppBaseInfo().getCourseSystemSetting().getHeartBeatInterval() * 1000L;
        if (openHeart && heartMs >= heartIntervalMs) {
            // Resetting to 0 drops any overshoot, so beats come at least one interval apart.
            heartMs = 0;
            listener.onHeart();
        }
        // Re-posted only while recording, with the one-second delay counted from here.
        if (recording) {
            handler.postDelayed(tick, TICK_MS);
        }
    }
}
