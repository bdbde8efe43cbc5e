/*
 * Models one feed post as deserialized from the server, with nested types for its likes and
 * comments, a micro video and an audio course's tracks. Most fields are read-only. The like flag,
 * persons, tipAmount and both lists have setters, so a post can be updated in place. Two getters
 * return a fresh empty list for a null field instead of null.
 */
package com.galmetra.biz.community.mvp.model.bean;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A post of the community feed, as the server sends it.
 */
public class WorkmateCircleItem {
    private String messageId;
    private String userId;
    private String nickName;
    private String headUrl;
    private String content;
    private long createTime;
    /** "MICRO_VIDEO", "AUDIO_COURSE", or pictures otherwise. */
    private String publishType;
    private List<String> picList;
    private String topicId;
    private String topicName;
    /** Shared content ({title, url}), null when the post shares nothing. */
    private JsonElement imColleagueShare;
    private MicroVideo microVideo;
    private MicroCourse microCourse;
    /**
     * Kotlin reads this as the property myAgree through getMyAgree; the presenter sends
     * CANCEL_AGREE when it is true and AGREE otherwise.
     */
    private boolean myAgree;
    private int persons;
    private int tipAmount;
    private List<ColleagueComment> imColleagueAgreeList;
    private List<ColleagueComment> imColleagueCommentList;

    public String getMessageId() {
        return messageId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getPublishType() {
        return publishType;
    }

    public List<String> getPicList() {
        // The empty list is new on each call and is not stored, so adding to it does not change
        // the post; picList has no setter.
        return picList == null ? new ArrayList<>() : picList;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public JsonElement getImColleagueShare() {
        return imColleagueShare;
    }

    public MicroVideo getMicroVideo() {
        return microVideo;
    }

    public MicroCourse getMicroCourse() {
        return microCourse;
    }

    public boolean getMyAgree() {
        return myAgree;
    }

    public void setMyAgree(boolean myAgree) {
        this.myAgree = myAgree;
    }

    public int getPersons() {
        return persons;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public int getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(int tipAmount) {
        this.tipAmount = tipAmount;
    }

    public List<ColleagueComment> getImColleagueAgreeList() {
        return imColleagueAgreeList;
    }

    public void setImColleagueAgreeList(List<ColleagueComment> imColleagueAgreeList) {
        this.imColleagueAgreeList = imColleagueAgreeList;
    }

    public List<ColleagueComment> getImColleagueCommentList() {
        return imColleagueCommentList;
    }

    public void setImColleagueCommentList(List<ColleagueComment> imColleagueCommentList) {
        this.imColleagueCommentList = imColleagueCommentList;
    }

    /** A like or a comment on the post: who, and for a comment its text and the nickname it replies to. */
    public class ColleagueComment {
        /**
         * As a non-static inner class, each instance is tied to an enclosing WorkmateCircleItem.
         * It is a different type from the top-level ColleagueComment bean of the same name.
         */
        private String commentId;
        private String messageId;
        private String userId;
        private String nickName;
        private String replyNickName;
        private String content;

        public String getCommentId() {
            return commentId;
        }

        public String getMessageId() {
            return messageId;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        /**
         * The only setter in this class, so the nickname is the one part of a comment that can be
         * replaced after creation.
         */
        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getReplyNickName() {
            return replyNickName;
        }

        public String getContent() {
            return content;
        }
    }

    public static class MicroVideo {
        private String microVideoUrl;
        private String coverUrl;

        public String getMicroVideoUrl() {
            return microVideoUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }

    public static class MicroCourse {
        private List<AudioResource> courseResources;

        public List<AudioResource> getCourseResources() {
            // Same rule as getPicList: null becomes a new, unsaved empty list, so callers can
            // iterate without a null check.
            return courseResources == null ? new ArrayList<>() : courseResources;
        }
    }

    /** One audio of an audio course. */
    public static class AudioResource {
        /**
         * name is the text VoicePreviewActivity lists, and url is the source it plays.
         */
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
