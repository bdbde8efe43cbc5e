/*
 * Holds the answer of the play-auth request that the course screen uses to start an item.
 */
package com.galmetra.android.defaults.els.domain;

/**
 * How to play an item: a VOD play auth with its video id, or a plain URL; the duration in seconds.
 */
public class AliplayAuthInfo {
    private String playAuth;
    private String videoId;
    private String title;
    private String coverURL;
    private String playUrl;
    /**
     * A primitive, so it reads 0 when never set.
     */
    private long duration;

    public String getPlayAuth() {
        return playAuth;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getDuration() {
        return duration;
    }
}
