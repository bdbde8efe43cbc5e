/*
 * Declares the view callbacks that receive a video course's play authorization, first and
 * refreshed, its chapter list and study records, plus a signal that loading the course info
 * failed.
 */
package com.galmetra.android.defaults.els.view;

import com.galmetra.android.defaults.app.business.base.BaseMVPView;
import com.galmetra.android.defaults.els.domain.AliChapterInfo;
import com.galmetra.android.defaults.els.domain.AliVideoInfo;
import com.galmetra.android.defaults.els.domain.AliplayAuthInfo;
import com.galmetra.android.defaults.els.domain.AliplayRecordInfo;

import java.util.List;

public interface ElsDetailAliView extends BaseMVPView {

    //点播课程播放信息
    void showVideoPlayAuth(AliplayAuthInfo videoPlayAuth,AliVideoInfo aliVideoInfo);

    //学习记录列表
    void showStudyRecordList(List<AliplayRecordInfo> recordList);

    //刷新点播课程的播放信息
    void refreshVideoPlayAuth(AliplayAuthInfo aliplayAuthInfo);

    //获取阿里云点播章节课程
    void showAliChapterList(List<AliChapterInfo> chapterList);


    /**
     * Takes no argument, so implementers get no error detail.
     */
    void getCourseInfoFailed();
}
