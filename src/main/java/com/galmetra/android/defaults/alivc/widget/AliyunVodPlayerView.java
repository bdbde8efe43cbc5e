/*
 * A caller picks a setAuthInfo overload, which loads the source and hands the item's rules to
 * play(). The prepared callback then seeks to the start position, and each state change swaps the
 * play icon and starts or stops a chain of main-thread ticks. Each tick, updateProgress, moves the
 * seek bar and time, raises furthestPlayedMs and checks the finish threshold. Releasing the seek
 * bar goes through seekTo, which applies allowDrag. Listeners are optional and are read when their
 * event comes, so they may be set in any order, but onDestroy must come last because it releases
 * the player.
 */
package com.galmetra.android.defaults.alivc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.alivc.listener.OnChangeQualityListener;
import com.galmetra.android.defaults.alivc.view.control.ControlView;
import com.galmetra.android.defaults.els.util.ElsPlayUtil;
import com.galmetra.android.defaults.els.view.ElsDetailLandActionView;

/**
 * The app's player UI on the video vendor's player: plays a course item from a start position, reports the
 * first time the position reaches the finish threshold, and applies the item's rules (no seeking beyond the
 * furthest point played without allowDrag, no speed above 1.0 without allowHighSpeed).
 */
public class AliyunVodPlayerView extends FrameLayout {
    /**
     * One tick per second of media time; scheduleProgress aligns the ticks to whole seconds.
     */
    private static final long PROGRESS_MS = 1000;
    /**
     * The speed button cycles through these steps. Index 0, normal speed, is the only step
     * reachable without allowHighSpeed.
     */
    private static final float[] SPEEDS = {1f, 1.25f, 1.5f, 2f};

    public interface OnTimeToFinishListener {
        void timeToFinish(int currentPositionSec);
    }

    public interface OnPlayStateBtnClickListener {
        void onPlayBtnClick(int playerState);
    }

    public interface OnSeekShowToastListener {
        void onSeekShowToast();
    }

    public interface OnPlayStateChangeListener {
        void onStateChanged(int newState);
    }

    public interface OnSpeedChangeListener {
        void onSpeedChange(float speed);
    }

    public interface OnTimeExpiredErrorListener {
        void onTimeExpiredError();
    }

    private final AliPlayer player = new AliPlayer();
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private final TextView speedText;
    private final TextView qualityText;
    private final TextView handoutText;
    private final TextView minStudyTimeText;
    private final ElsDetailLandActionView landActionView;
    /**
     * Uses the main looper, because every tick touches views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so the same instance can be removed from the handler before each new post.
     */
    private final Runnable progress = this::updateProgress;
    private IPlayer.OnErrorListener onErrorListener;
    private OnTimeToFinishListener timeToFinishListener;
    private OnPlayStateBtnClickListener playStateBtnClickListener;
    private OnSeekShowToastListener seekShowToastListener;
    private OnPlayStateChangeListener playStateChangeListener;
    private ControlView.OnHandoutClickListener handoutClickListener;
    private OnSpeedChangeListener speedChangeListener;
    private OnChangeQualityListener changeQualityListener;
    private OnTimeExpiredErrorListener timeExpiredErrorListener;
    private boolean isVidSource;
    private boolean allowDrag;
    private boolean allowHighSpeed;
    private boolean handoutShown;
    private boolean highQuality;
    private int speedIndex;
    /**
     * Seconds of media time that trigger timeToFinish; 0 turns the report off.
     */
    private int timeToFinishSec;
    /**
     * Set when the finish threshold is reached and reset only by play(). Each item therefore
     * reports at most once, even across resetPlayAuth or seeking back.
     */
    private boolean finishReported;
    /**
     * Highest position seen so far, starting at the start position. It never falls, so seeking
     * back does not shrink how far a later seek may go.
     */
    private long furthestPlayedMs;
    /**
     * Where each prepare lands, through the prepared callback. play() sets it, and resetPlayAuth
     * may move it to the current position.
     */
    private long startPositionMs;

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.alivc_player_view, this);
        playButton = findViewById(R.id.ivAlivcPlayState);
        seekBar = findViewById(R.id.sbAlivcProgress);
        timeText = findViewById(R.id.tvAlivcTime);
        speedText = findViewById(R.id.tvAlivcSpeed);
        qualityText = findViewById(R.id.tvAlivcQuality);
        handoutText = findViewById(R.id.tvAlivcHandout);
        minStudyTimeText = findViewById(R.id.tvAlivcMinStudyTime);
        landActionView = findViewById(R.id.alivcLandActionView);
        player.setOnStateChangedListener(this::onStateChanged);
        player.setOnErrorListener(errorInfo -> {
            // An expired auth goes only to its own listener when one is set, so the caller can
            // fetch a new one and call resetPlayAuth. Without that listener it falls through to
            // the general error listener like any other error.
            if (errorInfo.getCode() == ErrorCode.ERROR_SERVER_VOD_AUTH_EXPIRED && timeExpiredErrorListener != null) {
                timeExpiredErrorListener.onTimeExpiredError();
            } else if (onErrorListener != null) {
                onErrorListener.onError(errorInfo);
            }
        });
        // Installs the seek-to-start wrapper at once, so a source prepared before the caller sets
        // a listener still starts at startPositionMs.
        setOnPreparedListener(null);
        playButton.setOnClickListener(v -> {
            if (playStateBtnClickListener != null) {
                // The listener sees the state from before the toggle below.
                playStateBtnClickListener.onPlayBtnClick(player.getState());
            }
            switchPlayerState();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progressSec, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Only releasing the thumb seeks. The bar counts seconds, so 125 becomes 125000
                // ms.
                seekTo(bar.getProgress() * 1000L);
            }
        });
        speedText.setOnClickListener(v -> {
            // With allowHighSpeed the index steps 0, 1, 2, 3 and wraps back to 0, so 2x goes to
            // 1x. Without it, every tap stays at 1x.
            speedIndex = allowHighSpeed ? (speedIndex + 1) % SPEEDS.length : 0;
            player.setSpeed(SPEEDS[speedIndex]);
            speedText.setText(getContext().getString(R.string.alivc_speed, SPEEDS[speedIndex]));
            if (speedChangeListener != null) {
                speedChangeListener.onSpeedChange(SPEEDS[speedIndex]);
            }
        });
        qualityText.setOnClickListener(v -> {
            // Without a listener a tap changes nothing, not even the label.
            if (changeQualityListener == null) {
                return;
            }
            if (!isVidSource) {
                changeQualityListener.onChangeQualityFail(-1, "only a vid source has qualities");
                return;
            }
            // Only the flag and label flip here; switching the stream is left to the listener,
            // which receives the quality text.
            highQuality = !highQuality;
            String quality = getContext().getString(highQuality ? R.string.alivc_quality_high : R.string.alivc_quality_standard);
            qualityText.setText(quality);
            changeQualityListener.onChangeQualitySuccess(quality);
        });
        handoutText.setOnClickListener(v -> {
            // Flips on each tap; setHandoutStatus resets it to hidden.
            handoutShown = !handoutShown;
            if (handoutClickListener != null) {
                handoutClickListener.onClick(handoutShown);
            }
        });
    }

    public boolean isPlaying() {
        // Only the started state counts: paused, prepared and completed all read as not playing,
        // which is also what ends the tick chain.
        return player.getState() == IPlayer.started;
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setPlayingCache(boolean enable, String dir, int maxDurationSec, long maxSize) {
        player.setCacheConfig(enable, dir, maxDurationSec, maxSize);
    }

    public void setCirclePlay(boolean circlePlay) {
        player.setLoop(circlePlay);
    }

    public void setAutoPlay(boolean autoPlay) {
        player.setAutoPlay(autoPlay);
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        // Stored here rather than passed to the player, because the player's own error listener,
        // set in the constructor, routes to it.
        onErrorListener = listener;
    }

    /** Called once the source is prepared, before it plays; null clears it. */
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        // Each call replaces the previous wrapper. The seek to startPositionMs always runs before
        // the caller's listener.
        player.setOnPreparedListener(() -> {
            player.seekTo(startPositionMs);
            if (listener != null) {
                listener.onPrepared();
            }
        });
    }

    public void setTimeToFinishListener(OnTimeToFinishListener listener) {
        timeToFinishListener = listener;
    }

    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {
        playStateBtnClickListener = listener;
    }

    public void setOnSeekStartListener(OnSeekShowToastListener listener) {
        seekShowToastListener = listener;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        playStateChangeListener = listener;
    }

    public void setOnHandoutClickListener(ControlView.OnHandoutClickListener listener) {
        handoutClickListener = listener;
    }

    public void setLandActionClickListener(ElsDetailLandActionView.OnActionClickListener listener) {
        landActionView.setOnActionClickListener(listener);
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener listener) {
        speedChangeListener = listener;
    }

    public void setOnChangeQualityListener(OnChangeQualityListener listener) {
        changeQualityListener = listener;
    }

    public void setOnTimeExpiredErrorListener(OnTimeExpiredErrorListener listener) {
        timeExpiredErrorListener = listener;
    }

    /** Plays [source] from startPosSec; timeToFinish comes the first time the position reaches timeToFinishSec. */
    public void setAuthInfo(VidAuth source, Integer startPosSec, Integer timeToFinishSec, boolean allowDrag,
                            boolean allowHighSpeed, boolean showVidResButton) {
        player.setDataSource(source);
        // true marks a vid source, the only kind whose quality button can switch.
        play(true, startPosSec, timeToFinishSec, allowDrag, allowHighSpeed, showVidResButton);
    }

    public void setAuthInfo(UrlSource source, Integer startPosSec, Integer timeToFinishSec, boolean allowDrag,
                            boolean allowHighSpeed, boolean showVidResButton) {
        player.setDataSource(source);
        play(false, startPosSec, timeToFinishSec, allowDrag, allowHighSpeed, showVidResButton);
    }

    private void play(boolean vid, Integer startPosSec, Integer timeToFinishSec, boolean allowDrag, boolean allowHighSpeed,
                      boolean showVidResButton) {
        isVidSource = vid;
        this.allowDrag = allowDrag;
        this.allowHighSpeed = allowHighSpeed;
        // null becomes 0, which disables the finish report.
        timeToFinishSec = timeToFinishSec == null ? 0 : timeToFinishSec;
        this.timeToFinishSec = timeToFinishSec;
        // A new item may report again.
        finishReported = false;
        // null or negative starts at 0; otherwise seconds become milliseconds, so 90 becomes
        // 90000.
        startPositionMs = startPosSec == null || startPosSec < 0 ? 0 : startPosSec * 1000L;
        // Lets the user seek anywhere up to the start point without allowDrag. For example,
        // starting at 90 s, a seek to 80 s or 90 s passes.
        furthestPlayedMs = startPositionMs;
        // The speed step and its label restart at index 0 for each item.
        speedIndex = 0;
        speedText.setText(getContext().getString(R.string.alivc_speed, SPEEDS[0]));
        // Shown only when the caller asks; for a URL source, a tap on it reports failure.
        qualityText.setVisibility(showVidResButton ? VISIBLE : GONE);
        // Once preparing finishes, the prepared callback seeks to startPositionMs.
        player.prepare();
        // Shows the bar and time at once. Ticks begin only after a state change reports started.
        updateProgress();
    }

    /** Swaps the source (a refreshed auth), keeping the position, or the start position while none has played. */
    public void resetPlayAuth(VidAuth source) {
        // Must run before the new source replaces the old one, while the position still belongs to
        // the playing item. For example, at 125 s the new source resumes from 125000 ms.
        keepPosition();
        player.setDataSource(source);
        // allowDrag, the speed rule, furthestPlayedMs and finishReported all carry over, because
        // play() is not called.
        player.prepare();
    }

    public void resetPlayAuth(UrlSource source) {
        keepPosition();
        player.setDataSource(source);
        player.prepare();
    }

    private void keepPosition() {
        // A position of 0 means nothing has played yet, so the start position from play() is kept.
        if (player.getCurrentPosition() > 0) {
            startPositionMs = player.getCurrentPosition();
        }
    }

    public void setIsAudio(boolean isAudio) {
        findViewById(R.id.ivAlivcAudioCover).setVisibility(isAudio ? VISIBLE : GONE);
    }

    public void setIsAllowMinStudyTime(boolean allow) {
        minStudyTimeText.setVisibility(allow ? VISIBLE : GONE);
    }

    public void setIsCourseComplete(boolean complete) {
        // Passing false changes nothing; only setMinStudyTimeText writes the time-left text.
        if (complete) {
            setStudyTimeComplete();
        }
    }

    public void setMinStudyTimeText(String timeLeft) {
        minStudyTimeText.setText(getContext().getString(R.string.alivc_min_study_time_left, timeLeft));
    }

    public void setStudyTimeComplete() {
        minStudyTimeText.setText(R.string.alivc_min_study_time_complete);
    }

    public void setHandoutStatus(boolean hasHandout) {
        handoutText.setVisibility(hasHandout ? VISIBLE : GONE);
        // A new handout status starts hidden, so the next tap reports true.
        handoutShown = false;
    }

    /** Resumes a paused play only when asked to. */
    public void onResume(boolean autoResume) {
        // Every other state is left as it is.
        if (autoResume && player.getState() == IPlayer.paused) {
            player.start();
        }
    }

    public void onStop() {
        // Pausing ends the ticks once its state change arrives, because scheduleProgress posts
        // only while playing.
        player.pause();
    }

    public void onDestroy() {
        // The pending tick is removed first, or it could run against the released player.
        handler.removeCallbacks(progress);
        player.release();
    }

    /** Toggles play and pause; a completed play is left to rePlay. */
    public void switchPlayerState() {
        // A started player pauses; paused, prepared or stopped starts; any other state, such as
        // preparing or error, is left unchanged.
        int state = player.getState();
        if (state == IPlayer.started) {
            player.pause();
        } else if (state == IPlayer.paused || state == IPlayer.prepared || state == IPlayer.stopped) {
            player.start();
        }
    }

    public void rePlay() {
        // Seeks straight through the player and skips the allowDrag check, which 0 could never
        // fail.
        player.seekTo(0);
        player.start();
    }

    public void showLandActionView() {
        landActionView.setVisibility(VISIBLE);
    }

    public void hideLandActionView() {
        landActionView.setVisibility(GONE);
    }

    public void setPlayNextStatus(boolean enabled) {
        landActionView.setPlayNextStatus(enabled);
    }

    /** Back to portrait, as the activity asks when leaving a media item in full screen. */
    public void changedToPortrait(boolean fromPort) {
        // Only an Activity can change the orientation; in any other context this does nothing.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Fills the screen in landscape, and takes its layout height in portrait. */
    public void autoChangeScreenModeUI() {
        // Needs layout params, so the view must already be inside a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.alivc_player_height);
        setLayoutParams(params);
    }

    private void seekTo(long positionMs) {
        // Without allowDrag, a target beyond both furthestPlayedMs and the current position is
        // refused. With furthest at 300 s, a drag to 400 s snaps the bar back to the current
        // second and raises the toast listener, while a drag to 250 s passes.
        if (!allowDrag && positionMs > Math.max(furthestPlayedMs, player.getCurrentPosition())) {
            seekBar.setProgress((int) (player.getCurrentPosition() / 1000));
            if (seekShowToastListener != null) {
                seekShowToastListener.onSeekShowToast();
            }
            return;
        }
        player.seekTo(positionMs);
        // Refreshes the bar and restarts the tick chain from the new position.
        updateProgress();
    }

    private void onStateChanged(int newState) {
        playButton.setImageResource(newState == IPlayer.started ? R.drawable.alivc_ic_pause : R.drawable.alivc_ic_play);
        // Starts ticks on started and stops them on any other state.
        scheduleProgress();
        if (playStateChangeListener != null) {
            playStateChangeListener.onStateChanged(newState);
        }
    }

    private void updateProgress() {
        long position = player.getCurrentPosition();
        // Raises the bound that seekTo allows without allowDrag.
        furthestPlayedMs = Math.max(furthestPlayedMs, position);
        // Bar max and progress are whole seconds, matching the seconds that seekTo multiplies back
        // by 1000.
        seekBar.setMax((int) (player.getDuration() / 1000));
        seekBar.setProgress((int) (position / 1000));
        timeText.setText(ElsPlayUtil.stringForTimeNew(position) + "/" + ElsPlayUtil.stringForTimeNew(player.getDuration()));
        int positionSec = (int) (position / 1000);
        // With timeToFinishSec 600, a position of 600400 ms gives positionSec 600, so 600 is
        // reported once. Later ticks skip because finishReported is set.
        if (!finishReported && timeToFinishSec > 0 && positionSec >= timeToFinishSec) {
            finishReported = true;
            // The flag is set even without a listener, so a listener set later will not get this
            // item's report.
            if (timeToFinishListener != null) {
                timeToFinishListener.timeToFinish(positionSec);
            }
        }
        scheduleProgress();
    }

    /** While playing, the next update comes when the position reaches its next whole second. */
    private void scheduleProgress() {
        // Cleared first, because both state changes and ticks call here, and two pending posts
        // would tick twice per second.
        handler.removeCallbacks(progress);
        if (isPlaying()) {
            // Waits until the next whole second of media time, scaled by speed. At 2300 ms and
            // 1.5x, (1000 - 300) / 1.5 is about 466 ms.
            handler.postDelayed(progress, (long) ((PROGRESS_MS - player.getCurrentPosition() % PROGRESS_MS) / SPEEDS[speedIndex]));
        }
    }
}
