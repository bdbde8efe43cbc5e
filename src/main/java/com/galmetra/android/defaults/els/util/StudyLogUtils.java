/*
 * Keeps the shared LogBean of the course being studied and sends study logs built from it.
 * saveStudyLog stamps an action with the current time and the bean, posts it on the io scheduler,
 * and ignores both the answer and any error. Callers fill the bean's item fields through its
 * setters as the learner moves between items.
 */
package com.galmetra.android.defaults.els.util;

import com.galmetra.android.defaults.els.api.ElsService;
import com.galmetra.lib.base.net.ApiClient;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The study log: what the learner does in a course (enter or quit an item, play, pause, speed, anti-cheat),
 * sent with the course's values to the server's study-log endpoint, fire and forget.
 */
public class StudyLogUtils {
    /** The course being studied; the course load fills it. */
    public static LogBean logBean;

    public static void saveStudyLog(String action) {
        // The field is replaced, not updated, when a course loads, and is null before the first
        // load. Reading it once into a local ties this log to a single bean.
        LogBean bean = logBean;
        // The time is wall-clock milliseconds since the epoch.
        StudyLog log = new StudyLog(action, System.currentTimeMillis(), bean);
        // Nothing observes the result, so a failed log is lost without notice.
        ApiClient.create(ElsService.class).saveStudyLog(log)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> { }, error -> { });
    }

    /** The course's values that each log carries. */
    public static class LogBean {
        private final String courseId;
        private String courseItemId;
        private String courseItemName;
        private Long videoDuration;
        private Long minStudyTime;
        private Float mark;

        public LogBean(String courseId) {
            this.courseId = courseId;
        }

        public void setCourseItemId(String courseItemId) {
            this.courseItemId = courseItemId;
        }

        public void setCourseItemName(String courseItemName) {
            this.courseItemName = courseItemName;
        }

        public void setVideoDuration(Long videoDuration) {
            this.videoDuration = videoDuration;
        }

        public void setMinStudyTime(Long minStudyTime) {
            this.minStudyTime = minStudyTime;
        }

        /** The play speed. */
        public void setMark(Float mark) {
            this.mark = mark;
        }
    }

    /** One log entry as sent. */
    public static class StudyLog {
        /**
         * The bean is held by reference, not copied, so later setter calls change what this entry
         * refers to.
         */
        final String action;
        final long time;
        final LogBean course;

        StudyLog(String action, long time, LogBean course) {
            this.action = action;
            this.time = time;
            this.course = course;
        }
    }
}
