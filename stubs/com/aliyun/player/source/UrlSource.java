// Stand-in for the video vendor's player SDK (a renderer; not served here): see README.md, "Stand-ins".
package com.aliyun.player.source;

/** A media to play by its URL. */
public class UrlSource {
    private String uri;
    private String title;
    private String coverPath;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
