/*
 * Holds a course's ids, creating corp code and cover. Being Serializable, it can travel in an
 * Intent extra or a Bundle from the course list to the course screen.
 */
package com.galmetra.android.defaults.app.mapper;

import java.io.Serializable;

/**
 * A course as the course list hands it to the course screen.
 */
public class ElsCourseInfo implements Serializable {
    private String id;
    private String createCorpCode;
    private String sourceCourseId;
    private String coverPath;
    /**
     * Boxed, so it is null when never set rather than false.
     */
    private Boolean defaultCover;

    public String getId() {
        return id;
    }

    public String getCreateCorpCode() {
        return createCorpCode;
    }

    public String getSourceCourseId() {
        return sourceCourseId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public Boolean getDefaultCover() {
        return defaultCover;
    }
}
