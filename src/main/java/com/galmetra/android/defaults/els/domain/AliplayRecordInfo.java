/*
 * Holds one study record. ElsPlayUtil picks the record to resume from these, and the adapter marks
 * items finished from them.
 */
package com.galmetra.android.defaults.els.domain;

/**
 * The server's study record of one item (positions and times in seconds).
 */
public class AliplayRecordInfo {
    private String recordId;
    /**
     * Links the record to the AliVideoInfo with the same resourceId.
     */
    private String resourceId;
    /** 1 when the item is finished. */
    private Integer confirmFinish;
    private int currentPosition;
    private long currentStudyTime;
    /** When the item was last studied (ms); 0 when never. */
    private long lastStudyTime;
    /** The course's content was changed since the record was made. */
    private boolean alert;

    public String getRecordId() {
        return recordId;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * A null value counts as unfinished both in the adapter and in ElsPlayUtil.
     */
    public Integer getConfirmFinish() {
        return confirmFinish;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public long getCurrentStudyTime() {
        return currentStudyTime;
    }

    /**
     * ElsPlayUtil resumes from the record with the largest value above 0.
     */
    public long getLastStudyTime() {
        return lastStudyTime;
    }

    public boolean isAlert() {
        return alert;
    }
}
