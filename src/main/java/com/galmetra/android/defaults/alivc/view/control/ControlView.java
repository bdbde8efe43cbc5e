/*
 * Only inflates alivc_control_view into itself. AliyunVodPlayerView flips the handout flag this
 * declares on each tap and resets it to hidden in setHandoutStatus.
 */
package com.galmetra.android.defaults.alivc.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galmetra.android.defaults.R;

/**
 * The player's controls: play/pause, the seek bar with the time, speed, quality, the handout button and the
 * minimum-study-time label. AliyunVodPlayerView drives them.
 */
public class ControlView extends LinearLayout {

    /** The handout button: whether the handout is to be shown. */
    public interface OnHandoutClickListener {
        void onClick(boolean isShow);
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the layout's views as children of this LinearLayout.
        inflate(context, R.layout.alivc_control_view, this);
    }
}
