/*
 * Drives AliyunVodPlayerView inside a real Robolectric activity, against an AliPlayer whose media
 * duration is registered per URI. Every listener callback is logged into calls as a label plus its
 * argument, so each test can assert the exact order of events. setUp wires six listeners and turns
 * auto play on. Tests then start media with setAuthInfo, move virtual time with advance and
 * simulate a drag with seekTo. Position-based events, such as the finish report, only happen once
 * advance has moved the main looper's clock.
 */
package com.galmetra.android.defaults.alivc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.SeekBar;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.UrlSource;
import com.galmetra.android.defaults.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AliyunVodPlayerViewTest {
    private static final String VIDEO = "http://127.0.0.1/v.mp4";
    /**
     * Shared event log written by every listener in setUp, for example "finish 100" or "button 3";
     * tests compare it with the whole expected list, so any extra or reordered event fails them.
     */
    private final List<String> calls = new ArrayList<>();
    private AliyunVodPlayerView view;

    @Before
    public void setUp() {
        // The duration must be known before a source with this URI is set; getDuration and the
        // completion at 120 s both rely on 120 000 ms.
        AliPlayer.setMediaDuration(VIDEO, 120_000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AliyunVodPlayerView(activity, null);
        activity.setContentView(view);
        view.setAutoPlay(true);
        view.setTimeToFinishListener(position -> calls.add("finish " + position));
        view.setOnSeekStartListener(() -> calls.add("seek refused"));
        view.setOnCompletionListener(() -> calls.add("completion"));
        view.setOnPlayStateBtnClickListener(state -> calls.add("button " + state));
        view.setOnErrorListener(error -> calls.add("error " + error.getCode()));
        view.setOnSpeedChangeListener(speed -> calls.add("speed " + speed));
    }

    private static UrlSource source(String uri) {
        UrlSource source = new UrlSource();
        source.setUri(uri);
        return source;
    }

    /**
     * idleFor moves the main looper clock by the span and runs the tasks falling due in it; the
     * following idle then runs whatever those tasks queued for the current time.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setProgress alone does not deliver the touch release, so onStopTrackingTouch is called by
     * hand to run the view's release handling; progress is in seconds, as seekTo(110) later yields
     * 110 000 ms.
     */
    private void seekTo(int seconds) {
        SeekBar seekBar = view.findViewById(R.id.sbAlivcProgress);
        seekBar.setProgress(seconds);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void playsFromTheStartReportsTheFinishRefusesDragAndCompletes() {
        // Start at 30 s with 100 s as the finish point and all three flags false;
        // dragAndSpeedFollowTheItemsRules shows that the first flag allows dragging and the second
        // allows speed changes.
        view.setAuthInfo(source(VIDEO), 30, 100, false, false, false);
        assertTrue(view.isPlaying());
        assertEquals(30_000, view.getCurrentPosition());
        assertEquals(120_000, view.getDuration());
        // 30 s + 70 s reaches the 100 s finish point, so the finish listener fires once, with the
        // position in seconds.
        advance(70);
        assertEquals(List.of("finish 100"), calls);
        // With dragging off, the drag to 110 s is refused through the seek-start listener and
        // playback stays at 100 s.
        seekTo(110);
        assertEquals(List.of("finish 100", "seek refused"), calls);
        assertEquals(100, view.getCurrentPosition() / 1000);

        // Each click on the play-state button reports its state: 3 on the pause and 4 on the
        // resume.
        view.findViewById(R.id.ivAlivcPlayState).performClick();
        assertFalse(view.isPlaying());
        view.findViewById(R.id.ivAlivcPlayState).performClick();
        assertTrue(view.isPlaying());
        // 100 s + 20 s reaches the 120 s end, so completion follows, and the finish report is not
        // repeated.
        advance(20);
        assertEquals(List.of("finish 100", "seek refused", "button 3", "button 4", "completion"), calls);

        // A source without a URI ends in the error listener with ErrorCode.ERROR_LOADING_SOURCE.
        view.setAuthInfo(source(null), 0, 0, false, false, false);
        assertEquals("error " + ErrorCode.ERROR_LOADING_SOURCE, calls.get(calls.size() - 1));
    }

    @Test
    public void aRefreshedAuthKeepsThePlayedPosition() {
        view.setAuthInfo(source(VIDEO), 30, 0, false, false, false);
        advance(10);
        // 30 s + 10 s = 40 s played; resetPlayAuth keeps that position rather than returning to
        // the start value 30 that setAuthInfo was given.
        view.resetPlayAuth(source(VIDEO));
        assertTrue(view.isPlaying());
        assertEquals(40, view.getCurrentPosition() / 1000);
    }

    @Test
    public void dragAndSpeedFollowTheItemsRules() {
        // With the first flag on, the drag to 110 s is accepted, and passing the 100 s mark
        // reports "finish 110".
        view.setAuthInfo(source(VIDEO), 0, 100, true, false, false);
        seekTo(110);
        assertEquals(110_000, view.getCurrentPosition());
        view.findViewById(R.id.tvAlivcSpeed).performClick();
        // Restarting from 0 with the speed flag on; after the tap, 10 s at 1.25x gives 10 000 ×
        // 1.25 = 12 500 ms.
        view.setAuthInfo(source(VIDEO), 0, 100, false, true, false);
        view.findViewById(R.id.tvAlivcSpeed).performClick();
        advance(10);
        assertEquals(List.of("finish 110", "speed 1.0", "speed 1.25"), calls);
        assertEquals(12_500, view.getCurrentPosition());
    }
}
