// Stand-in for the live vendor scenes (the vendor's player and camera streaming cannot run here): see README.md, "Stand-ins".
package com.easefun.polyv.live.rtmp;

import com.easefun.polyv.livescenes.scenes.PLVSceneActivity;

/** The push-stream (camera) screen. */
public class PolyvRTMPActivity extends PLVSceneActivity {
}
