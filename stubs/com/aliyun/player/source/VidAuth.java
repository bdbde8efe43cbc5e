// Stand-in for the video vendor's player SDK (a renderer; not served here): see README.md, "Stand-ins".
package com.aliyun.player.source;

/** A media to play by its video id and play auth. */
public class VidAuth {
    private String vid;
    private String playAuth;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }
}
