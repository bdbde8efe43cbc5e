/*
 * Carries one item of a chapter. The adapter and ElsPlayUtil match items to study records by
 * resourceId.
 */
package com.galmetra.android.defaults.els.domain;

/**
 * One course item: a video, an audio, a document or a url (whose address is its content).
 */
public class AliVideoInfo {
    private String resourceId;
    private String resourceType;
    /**
     * This is the id the play-auth request takes.
     */
    private String resourceRelId;
    private String resourceName;
    /** Seconds to study before the item counts as finished; null for none. */
    private Long minStudyTime;
    private String content;
    /** Seconds; 0 for a document or url item, which has none. */
    private long playTime;
    /**
     * Its shape is not fixed here, so it is kept as a plain Object.
     */
    private Object noteResource;
    private String noteId;

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceRelId() {
        return resourceRelId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Long getMinStudyTime() {
        return minStudyTime;
    }

    public String getContent() {
        return content;
    }

    /**
     * Boxes the primitive field, so it never returns null.
     */
    public Long getPlayTime() {
        return playTime;
    }

    public Object getNoteResource() {
        return noteResource;
    }

    public String getNoteId() {
        return noteId;
    }
}
