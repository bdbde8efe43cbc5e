/*
 * Helpers for the course screen. They pick which item to resume, map records and resource ids to
 * chapter and item positions or objects, and format play times. Items are matched to records by
 * resourceId, and chapters and items are walked in list order, returning the first match.
 */
package com.galmetra.android.defaults.els.util;

import com.galmetra.android.defaults.els.domain.AliChapterInfo;
import com.galmetra.android.defaults.els.domain.AliVideoInfo;
import com.galmetra.android.defaults.els.domain.AliplayRecordInfo;

import java.util.List;
import java.util.Locale;

public class ElsPlayUtil {

    /** The record to continue: the one studied last, else the first unfinished one; null when there is none. */
    public static AliplayRecordInfo getRecordInfoByComfirmLearning(List<AliplayRecordInfo> records) {
        AliplayRecordInfo last = null;
        for (AliplayRecordInfo record : records) {
            // The strict comparison keeps the earlier record on a tie, and records with 0 are
            // never chosen here. For example, last study times of 0, 5000 and 9000 pick the third.
            if (record.getLastStudyTime() > 0 && (last == null || record.getLastStudyTime() > last.getLastStudyTime())) {
                last = record;
            }
        }
        if (last != null) {
            return last;
        }
        // Reached only when no record was ever studied. Then the first record whose confirmFinish
        // is null or not 1 is taken; the result is null when all are finished or the list is
        // empty.
        for (AliplayRecordInfo record : records) {
            if (record.getConfirmFinish() == null || record.getConfirmFinish() != 1) {
                return record;
            }
        }
        return null;
    }

    /** {chapter, item} of the record's item; {0, 0} for no record or an item not in the chapters. */
    public static int[] getCurrentPositionByVideoId(AliplayRecordInfo record, List<AliChapterInfo> chapters) {
        if (record != null) {
            for (int group = 0; group < chapters.size(); group++) {
                List<AliVideoInfo> items = chapters.get(group).getResourceDTOS();
                for (int child = 0; child < items.size(); child++) {
                    if (items.get(child).getResourceId().equals(record.getResourceId())) {
                        return new int[]{group, child};
                    }
                }
            }
        }
        // The fallback points at the first item of the first chapter, so it looks the same as a
        // real match there.
        return new int[]{0, 0};
    }

    public static AliplayRecordInfo getRecordInfoByVideoId(String resourceId, List<AliplayRecordInfo> records) {
        for (AliplayRecordInfo record : records) {
            // Because equals is called on the argument, records with a null resourceId never
            // match.
            if (resourceId.equals(record.getResourceId())) {
                return record;
            }
        }
        return null;
    }

    public static AliVideoInfo getAliVideoInfoByVideoId(String resourceId, List<AliChapterInfo> chapters) {
        for (AliChapterInfo chapter : chapters) {
            for (AliVideoInfo item : chapter.getResourceDTOS()) {
                // Returns the first match in chapter order, or null when no item has this id.
                if (item.getResourceId().equals(resourceId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Milliseconds as mm:ss, or hh:mm:ss from an hour up. */
    public static String stringForTimeNew(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        // Seconds are truncated, and Locale.ROOT keeps ASCII digits. For example, 3725000 ms is
        // 3725 s, which is one hour, so it prints 01:02:05; 65999 ms is 65 s, so it prints 01:05.
        return hours > 0 ? String.format(Locale.ROOT, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
