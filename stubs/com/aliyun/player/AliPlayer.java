// Stand-in for the video vendor's player SDK (a renderer; not served here): see README.md, "Stand-ins".
// A simulated player, with no decoding: prepare reports prepared with the duration the media was told to have
// (setMediaDuration), the position advances with SystemClock while started, completion comes at the end, and a
// source with neither uri nor vid (or a media of unknown duration) reports an error, as does an expired play auth.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AliPlayer implements IPlayer {
    private static final Map<String, Long> DURATIONS = new HashMap<>();
    private static final Set<String> EXPIRED_AUTHS = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = this::complete;
    private String media;
    private String playAuth;
    private int state = idle;
    private long durationMs;
    private long positionMs;
    private long startedAt;
    private float speed = 1f;
    private boolean autoPlay;
    private boolean loop;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnStateChangedListener onStateChangedListener;

    /** Tells the player the duration of a media (a URL or a vid). */
    public static void setMediaDuration(String uriOrVid, long durationMs) {
        DURATIONS.put(uriOrVid, durationMs);
    }

    /** Makes the player refuse this play auth as expired. */
    public static void expirePlayAuth(String playAuth) {
        EXPIRED_AUTHS.add(playAuth);
    }

    public void setDataSource(UrlSource source) {
        setMedia(source.getUri(), null);
    }

    public void setDataSource(VidAuth source) {
        setMedia(source.getVid(), source.getPlayAuth());
    }

    private void setMedia(String media, String playAuth) {
        stop();
        this.media = media;
        this.playAuth = playAuth;
        positionMs = 0;
        setState(initalized);
    }

    /**
     * In this stub, prepare calls onPrepared before it returns, and also start when autoPlay is
     * set, whereas the real player prepares asynchronously and reports through the listener later.
     */
    public void prepare() {
        if (media == null || media.isEmpty() || !DURATIONS.containsKey(media)) {
            fail(ErrorCode.ERROR_LOADING_SOURCE, "no media for source " + media);
        } else if (playAuth != null && EXPIRED_AUTHS.contains(playAuth)) {
            fail(ErrorCode.ERROR_SERVER_VOD_AUTH_EXPIRED, "play auth expired");
        } else {
            durationMs = DURATIONS.get(media);
            setState(prepared);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (autoPlay) {
                start();
            }
        }
    }

    public void start() {
        if (state == prepared || state == paused || state == stopped || state == completion) {
            if (state == completion) {
                positionMs = 0;
            }
            startedAt = SystemClock.uptimeMillis();
            setState(started);
            handler.postDelayed(complete, (long) ((durationMs - positionMs) / speed));
        }
    }

    public void pause() {
        if (state == started) {
            positionMs = getCurrentPosition();
            handler.removeCallbacks(complete);
            setState(paused);
        }
    }

    public void stop() {
        if (state == started || state == paused || state == prepared || state == completion) {
            positionMs = getCurrentPosition();
            handler.removeCallbacks(complete);
            setState(stopped);
        }
    }

    public void seekTo(long positionMs) {
        boolean playing = state == started;
        if (playing) {
            handler.removeCallbacks(complete);
        }
        this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(complete, (long) ((durationMs - this.positionMs) / speed));
        }
    }

    public void setSpeed(float speed) {
        boolean playing = state == started;
        if (playing) {
            pause();
        }
        this.speed = speed;
        if (playing) {
            start();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Local cache of what is played: nothing is cached by the simulated player. */
    public void setCacheConfig(boolean enable, String dir, int maxDurationS, long maxSizeMB) {
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (state != started) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
    }

    public int getState() {
        return state;
    }

    public void release() {
        handler.removeCallbacks(complete);
        state = idle;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    private void complete() {
        positionMs = durationMs;
        setState(completion);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
        if (loop) {
            start();
        }
    }

    private void fail(ErrorCode code, String message) {
        setState(error);
        if (onErrorListener != null) {
            onErrorListener.onError(new ErrorInfo(code, message));
        }
    }

    private void setState(int newState) {
        state = newState;
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(newState);
        }
    }
}
