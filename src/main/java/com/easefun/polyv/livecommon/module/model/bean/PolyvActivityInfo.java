/*
 * Serializable, so it can travel as an Intent or Bundle extra. It has only getters, each marked
 * nullable, so any field may be missing and every reader has to check it.
 */
package com.easefun.polyv.livecommon.module.model.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * A live activity as the caller hands it: the channel (roomId), the playback video (vid, blank for live)
 * and how it was started (startWay "APP" for the e-commerce scene).
 */
public class PolyvActivityInfo implements Serializable {
    private String roomId;
    private String vid;
    private String startWay;

    @Nullable
    public String getRoomId() {
        return roomId;
    }

    @Nullable
    public String getVid() {
        return vid;
    }

    @Nullable
    public String getStartWay() {
        return startWay;
    }
}
