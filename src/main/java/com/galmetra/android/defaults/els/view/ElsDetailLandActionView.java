/*
 * A landscape overlay that inflates its own layout and exposes a replay button and a play-next
 * button. The host passes in one listener that receives both taps, and it toggles the next
 * button's enabled state.
 */
package com.galmetra.android.defaults.els.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galmetra.android.defaults.R;

/**
 * The landscape end-of-play overlay: replay, and next (disabled on the last item).
 */
public class ElsDetailLandActionView extends LinearLayout {

    public interface OnActionClickListener {
        void onReplay();

        void onPlayNext();
    }

    public ElsDetailLandActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.els_detail_land_action_view, this);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        // Both click handlers capture the listener, so calling this again replaces both handlers.
        findViewById(R.id.tvLandActionReplay).setOnClickListener(v -> listener.onReplay());
        findViewById(R.id.tvLandActionNext).setOnClickListener(v -> listener.onPlayNext());
    }

    public void setPlayNextStatus(boolean enabled) {
        // A disabled view does not deliver clicks, so onPlayNext stops firing while this is false.
        findViewById(R.id.tvLandActionNext).setEnabled(enabled);
    }
}
