// Stand-in for the live vendor scenes (the vendor's player and camera streaming cannot run here): see README.md, "Stand-ins".
package com.easefun.polyv.livescenes.scenes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** A plain screen that shows the channel it was opened for. */
public class PLVSceneActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("channelId"));
        setContentView(text);
    }
}
