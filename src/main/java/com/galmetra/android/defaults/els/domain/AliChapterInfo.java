/*
 * Carries one chapter as the server sends it: its name, its items and the rules for playing them.
 */
package com.galmetra.android.defaults.els.domain;

import java.util.List;

/**
 * A chapter of a course, its items and its play rules.
 */
public class AliChapterInfo {
    private String chapterId;
    private String chapterName;
    /** Share of an item's duration that finishes it; null for the default. */
    private Double finishPercent;
    /**
     * The adapter and ElsPlayUtil iterate this list without a null check.
     */
    private List<AliVideoInfo> resourceDTOS;
    /**
     * Boxed, like the other rule fields, so it is null when never set.
     */
    private Integer allowDrag;
    private Integer allowHighSpeed;
    private Boolean customAliVideoCorp;
    /**
     * A primitive, so it reads 0 when never set, unlike the boxed rules above.
     */
    private int allowMinStudyTime;

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public Double getFinishPercent() {
        return finishPercent;
    }

    public List<AliVideoInfo> getResourceDTOS() {
        return resourceDTOS;
    }

    public Integer getAllowDrag() {
        return allowDrag;
    }

    public Integer getAllowHighSpeed() {
        return allowHighSpeed;
    }

    public Boolean getCustomAliVideoCorp() {
        return customAliVideoCorp;
    }

    public int getAllowMinStudyTime() {
        return allowMinStudyTime;
    }
}
