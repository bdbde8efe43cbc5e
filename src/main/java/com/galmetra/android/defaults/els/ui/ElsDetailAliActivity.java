/*
 * Plays a course's chapters of video and audio resources in an Aliyun player view, opens document
 * and URL resources as web pages, and reports study progress through ElsDetailAliPresenter.
 * Loading is a callback chain. onCreate reads the course from the intent and requests course info.
 * The chapter list arrives in showAliChapterList, which requests study records.
 * showStudyRecordList picks the resource and its flags and requests play auth. showVideoPlayAuth
 * then configures the player. These callbacks write the shared fields: selected group and child
 * positions, resource ids, timeToFinish and the completion flags. The periodic record task,
 * completion, the timer listeners and finish read them back. A TimeRecordUtil counts study time
 * and heartbeats, and a countdown from PreventCheatIntervalUtil pauses playback for verification.
 */
package com.galmetra.android.defaults.els.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.logger.Logger;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.alivc.listener.OnChangeQualityListener;
import com.galmetra.android.defaults.alivc.utils.FixedToastUtils;
import com.galmetra.android.defaults.alivc.view.control.ControlView;
import com.galmetra.android.defaults.alivc.widget.AliyunVodPlayerView;
import com.galmetra.android.defaults.app.business.base.BaseMVPActivity;
import com.galmetra.android.defaults.app.business.x5.X5WebView;
import com.galmetra.android.defaults.app.mapper.ElsCourseInfo;
import com.galmetra.android.defaults.app.utils.AppCommonUtil;
import com.galmetra.android.defaults.app.utils.LogUtil;
import com.galmetra.android.defaults.app.utils.StatusBarUtil;
import com.galmetra.android.defaults.els.adapter.ElsAliChapterListAdapter;
import com.galmetra.android.defaults.els.domain.AliChapterInfo;
import com.galmetra.android.defaults.els.domain.AliVideoInfo;
import com.galmetra.android.defaults.els.domain.AliplayAuthInfo;
import com.galmetra.android.defaults.els.domain.AliplayRecordInfo;
import com.galmetra.android.defaults.els.presenter.ElsDetailAliPresenter;
import com.galmetra.android.defaults.els.util.ElsPlayUtil;
import com.galmetra.android.defaults.els.util.StudyLogUtils;
import com.galmetra.android.defaults.els.util.TimeRecordUtil;
import com.galmetra.android.defaults.els.view.ElsDetailAliView;
import com.galmetra.android.defaults.els.view.ElsDetailLandActionView;
import com.galmetra.android.defaults.els.widget.CustomExpandableListView;
import com.galmetra.android.mc.comp.listview.TbcFastClickUtil;
import com.galmetra.lib.base.ExtensionsKt;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.EventFinishCourseAct;
import com.galmetra.lib.base.constant.CommonConstant;
import com.galmetra.lib.base.constant.WebBizConstant;
import com.galmetra.lib.base.dao.AppRemoteDatabase;
import com.galmetra.lib.base.dao.CourseStudyRecordBean;
import com.galmetra.lib.base.utils.LoadingUtils;
import com.galmetra.lib.base.utils.OrientationDetectorUtils;
import com.galmetra.lib.base.utils.PreventCheatIntervalUtil;
import com.galmetra.lib.base.utils.WebUrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ElsDetailAliActivity extends BaseMVPActivity<ElsDetailAliPresenter> implements ElsDetailAliView {
    @BindView(R.id.els_detail_alivc_list)
    CustomExpandableListView mElsDetailAlivcList;
    @BindView(R.id.els_detail_alivcplayer)
    AliyunVodPlayerView mAliyunVodPlayerView;
    @BindView(R.id.els_detail_course_cover_img)
    ImageView mElsDetailCourseCoverImg;
    @BindView(R.id.els_detail_cover_rl)
    RelativeLayout mElsDetailCoverRl;
    @BindView(R.id.els_detail_cover_back)
    ImageView mElsDetailCoverBack;
    @BindView(R.id.els_detail_ali_handout_content)
    X5WebView mElsHandoutWebView;
    @BindView(R.id.els_detail_ali_handout_layout)
    LinearLayout mElsHandoutLayout;
    @BindView(R.id.els_detail_ali_handout_title)
    TextView mElsHandoutTitle;

    /**
     * Chapters act as the list's groups, and each chapter's getResourceDTOS() list supplies the
     * children. Every lookup indexes this list as
     * [currentSelectGroupPosition][currentVideoPosition], so both positions must stay in range for
     * it.
     */
    private List<AliChapterInfo> mAliChapterInfos;
    private ElsAliChapterListAdapter mElsAliChapterListAdapter;
    /**
     * currentVideoPosition is the child index inside the chosen group, and
     * currentSelectGroupPosition is the group index. The item click handler clamps both to at
     * least 0 after reading them from the adapter.
     */
    private int currentVideoPosition = 0, currentSelectGroupPosition = 0;
    private ElsCourseInfo mCourseInfo;
    private String providerCorpCode = null;
    private String sourceId = null;
    private String courseId = null;
    private String coverPath = null;
    /**
     * Both flags are recomputed for each resource in showStudyRecordList and passed to setAuthInfo
     * when playback is configured.
     */
    private boolean allowHighSpeed = false;
    private boolean allowDrag = false;
    /**
     * Makes sure the "administrator adjusted this course" toast shows at most once while this
     * activity lives.
     */
    private boolean isShow = false;

    //当前选中的视频ResourceId
    private String resourceId = null;
    private String resourceType = null;
    /**
     * The study time stored on the server record for the resource. It seeds timeRecordUtil so the
     * minimum-study countdown continues rather than restarts.
     */
    private long currentStudyTime = 0;
    //当前选中的视频名称
    private String resourceName = null;
    private String resourceRelId = null;
    private String recordId = null;

    //视频播放标记
    private boolean isVideoplay = false;
    private String chapterId = null;
    /**
     * Start position handed to the player. It stays -1 until a resource has been entered, and the
     * QUIT_COURSE_ITEM log is written only once it is 0 or more.
     */
    private Integer currentPosition = -1;
    /**
     * Playback point at which the resource counts as finished: the auth duration times the
     * chapter's finish percent, truncated.
     */
    private Integer timeToFinish = 0;
    /**
     * For non-media resources, the first showStudyRecordList after entry only shows the cover, and
     * later ones open the web page. An item click sets this to true; returning from the web page
     * resets it to false so the page is not reopened.
     */
    private boolean isFirst = false;
    /**
     * Set when a play auth arrives and cleared by changeStudyStatus. This way completion and the
     * timeToFinish listener mark the resource finished only once per load.
     */
    private boolean needUpdata = false;
    /**
     * True after playback completes. Replay, play-next, a play-button press or a list click reset
     * it. While true, a finished report uses timeToFinish if the position falls short, and
     * rotating to landscape re-shows the end-of-play actions.
     */
    private boolean isPLayComplete = false;
    /**
     * Heartbeat and continue-after-completion settings, both read from the global course system
     * settings in initData.
     */
    private boolean heartBeat = false;
    private boolean continueHeartBeat = false;
    private boolean isCurrentCourseComplete;
    private OrientationDetectorUtils orientationEventListener;
    /**
     * Computed per media resource in showStudyRecordList. When both are false, player state
     * changes do not start or stop the study timer.
     */
    private boolean isOpenHeart = false, isOpenMinStudyTime = false;
    private TimeRecordUtil timeRecordUtil;
    /**
     * Period of the record-update task started in onCreate: 10 s in debug mode, 60 s otherwise.
     */
    private int delayMills = CommonConstant.getDebugMode() ? 10000 : 60000;
    private String urlContent;
    private Long minStudyTime;
    private boolean isAllowMinStudyTime;
    private boolean isShowVidResButton;
    private boolean mIsFullScreen;
    /**
     * Set when the anti-cheat flow toggles playback, and cleared in onStop if the player was
     * playing. Its negation is passed to the player's onResume.
     */
    private boolean isManualSwitchPlayerState = false;

    @Override
    protected ElsDetailAliPresenter initPresenter() {
        return new ElsDetailAliPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防录屏处理
        AppCommonUtil.addWindowFlagSecure(getWindow(), "up_my_course");
        setContentView(R.layout.els_detail_ali_activity);
        mAliChapterInfos = new ArrayList<>();
        initAliyunPlayerView();
        initData();
        // Notched screens get a plain black status bar; all others let ImmersionBar pad the title
        // bar.
        if (ImmersionBar.hasNotchScreen(this)) {
            StatusBarUtil.setColor(this, Color.BLACK, false);
        } else {
            ImmersionBar.with(this).titleBar(R.id.titlebar).init();
        }
        // Self-rescheduling task that reports progress every delayMills while the player is
        // playing. Only playing ticks advance count, and every fifth one uploads. With 60 s that
        // means uploads after 5 and 10 playing minutes, and local-only updates on the other ticks.
        // It reposts itself even when paused.
        mAliyunVodPlayerView.postDelayed(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                if (mAliyunVodPlayerView.isPlaying()) {
                    count++;
                    boolean isCommit = (count % 5 == 0);
                    updateCourseRecord(isCommit);
                }
                mAliyunVodPlayerView.postDelayed(this, delayMills);
            }
        }, delayMills);
        // Receives EventFinishCourseAct, which the anti-cheat logout path posts, and closes this
        // screen. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        // The intent must carry a serializable courseInfo extra, because its fields are read
        // immediately.
        mCourseInfo = (ElsCourseInfo) getIntent().getSerializableExtra("courseInfo");
        providerCorpCode = mCourseInfo.getCreateCorpCode();
        courseId = mCourseInfo.getId();
        sourceId = mCourseInfo.getSourceCourseId();
        // An empty coverPath makes non-media resources show the bundled default drawable instead
        // of loading a cover. That happens when the path is null or empty, or when the
        // default-cover flag is null or true.
        if (mCourseInfo.getCoverPath() == null || StringUtils.isEmpty(mCourseInfo.getCoverPath()) || mCourseInfo.getDefaultCover() == null || mCourseInfo.getDefaultCover()) {
            coverPath = "";
        } else {
            coverPath = mCourseInfo.getCoverPath();
        }
        // Starts the load chain; the chapters come back through showAliChapterList.
        mPresenter.getCourseInfo(sourceId, courseId, providerCorpCode);
        mElsDetailCoverBack.setOnClickListener(view -> onBackPressedSupport());
        mElsAliChapterListAdapter = new ElsAliChapterListAdapter(this);
        mElsDetailAlivcList.setAdapter(mElsAliChapterListAdapter);
        // Switching resources: fast double taps and items without a resourceRelId are ignored. If
        // a video was playing, its progress is uploaded before the fields change and the timer is
        // stopped. The new resource's fields are then copied and the records are reloaded.
        // showStudyRecordList, with resourceId now set, looks up that resource's record and starts
        // it.
        mElsAliChapterListAdapter.setOnScoItemClickListener(aliResourceInfo -> {
            if (TbcFastClickUtil.isFastDoubleClick()) {
                return;
            }
            if (aliResourceInfo.getResourceRelId() == null) {
                return;
            }
            isPLayComplete = false;
            if (isVideoplay) {
                updateCourseRecord(true);
            }
            timeRecordUtil.stopRecord();
            currentVideoPosition = mElsAliChapterListAdapter.getCurrentSelectChildPosition();
            currentSelectGroupPosition = mElsAliChapterListAdapter.getCurrentSelectGroupPosition();
            // The adapter reports -1 when nothing is selected, and 0 is used instead.
            currentVideoPosition = currentVideoPosition > -1 ? currentVideoPosition : 0;
            currentSelectGroupPosition = currentSelectGroupPosition > -1 ? currentSelectGroupPosition : 0;

            resourceId = aliResourceInfo.getResourceId();
            resourceType = aliResourceInfo.getResourceType();
            resourceRelId = aliResourceInfo.getResourceRelId();
            resourceName = aliResourceInfo.getResourceName();
            minStudyTime = aliResourceInfo.getMinStudyTime();
            urlContent = aliResourceInfo.getContent();

            chapterId = mAliChapterInfos.get(currentSelectGroupPosition).getChapterId();
            mPresenter.getStudyRecordList(courseId, sourceId, providerCorpCode);
            // Because this is an explicit choice, a non-media resource opens its web page instead
            // of just showing the cover.
            isFirst = true;
        });
        // Created here, but the periodic task, the click handler and the player listeners call it
        // later, so it must exist before any of them fires.
        timeRecordUtil = new TimeRecordUtil(new MyTimeRecordListener(this));
        heartBeat = GlobalData.getInstance().getAppBaseInfo().getCourseSystemSetting().getHeartBeat();
        continueHeartBeat = GlobalData.getInstance().getAppBaseInfo().getCourseSystemSetting().getContinueHeartBeat();

    }


    private void initAliyunPlayerView() {
        mAliyunVodPlayerView.setKeepScreenOn(true);
        String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String downloadDir = sdDir + "/test_save_cache";
        // The first argument turns playback caching off.
        mAliyunVodPlayerView.setPlayingCache(false, downloadDir, 60 * 60, 300L);
        mAliyunVodPlayerView.setCirclePlay(false);
        mAliyunVodPlayerView.setAutoPlay(true);
        mAliyunVodPlayerView.setOnCompletionListener(new MyCompletionListener(this));
        mAliyunVodPlayerView.setTimeToFinishListener(new MyTimeToFinishListener(this));
        mAliyunVodPlayerView.setOnPlayStateBtnClickListener(new MyPlayStateBtnClickListener(this));
        mAliyunVodPlayerView.setOnSeekStartListener(new MySeekShowToastListener(this));
        mAliyunVodPlayerView.setOnPlayStateChangeListener(new MyPlayStateChangeListener(this));
        mAliyunVodPlayerView.setOnHandoutClickListener(new MyHandoutClickListener());
        mAliyunVodPlayerView.setLandActionClickListener(new MyLandActionClickListener());
        // Records the new speed on the shared log bean, if one exists, before logging the change.
        mAliyunVodPlayerView.setOnSpeedChangeListener(speed -> {
            if (StudyLogUtils.logBean != null) {
                StudyLogUtils.logBean.setMark(speed);
            }
            StudyLogUtils.saveStudyLog("SPEED_CHANGE");
        });
        mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(this));
        //播放器设置报错监听
        mAliyunVodPlayerView.setOnErrorListener(errorInfo -> {
            Logger.t("AliyunVodPlayerErrorListener").d("errorInfo = " + errorInfo);
            if (ErrorCode.ERROR_SERVER_POP_UNKNOWN.equals(errorInfo.getCode())) {
                mPresenter.refreshVideoPlayAuth(resourceRelId);
            }
        });
        // An expired auth also requests a new one for the current resource.
        mAliyunVodPlayerView.setOnTimeExpiredErrorListener(() -> mPresenter.refreshVideoPlayAuth(resourceRelId));
    }

    private void onChangeQualitySuccess(String finalQuality) {
        FixedToastUtils.show(getApplicationContext(), getString(R.string.log_change_quality_success));
    }

    void onChangeQualityFail(int code, String msg) {
        FixedToastUtils.show(getApplicationContext(), getString(R.string.log_change_quality_fail));
    }

    @Override
    public void showAliChapterList(List<AliChapterInfo> aliChapterInfos) {
        if (aliChapterInfos != null && aliChapterInfos.size() > 0) {
            mAliChapterInfos = aliChapterInfos;
            mPresenter.getStudyRecordList(courseId, sourceId, providerCorpCode);
        } else {
            FixedToastUtils.show(getApplicationContext(), "课程视频不存在");
            finish();
        }
    }

    @Override
    public void getCourseInfoFailed() {
        finish();
    }

    @Override
    public void refreshVideoPlayAuth(AliplayAuthInfo aliplayAuthInfo) {
        // Makes the same source choice as showVideoPlayAuth, but passes it to resetPlayAuth, so no
        // start position, finish threshold or permission flags are passed.
        if (!StringUtils.isEmpty(aliplayAuthInfo.getPlayAuth())) {
            VidAuth vidAuth = new VidAuth();
            vidAuth.setPlayAuth(aliplayAuthInfo.getPlayAuth());
            vidAuth.setVid(aliplayAuthInfo.getVideoId());
            mAliyunVodPlayerView.resetPlayAuth(vidAuth);
        } else {
            UrlSource urlSource = new UrlSource();
            urlSource.setTitle(aliplayAuthInfo.getTitle());
            urlSource.setCoverPath(aliplayAuthInfo.getCoverURL());
            urlSource.setUri(aliplayAuthInfo.getPlayUrl());
            mAliyunVodPlayerView.resetPlayAuth(urlSource);
        }
    }

    @Override
    public void showVideoPlayAuth(AliplayAuthInfo aliplayAuthInfo, AliVideoInfo aliVideoInfo) {
        // One-shot listener: it clears itself on the first prepare so the anti-cheat countdown
        // starts once per configured source. The countdown takes three callbacks. The popup
        // callback returns false and does nothing unless playing; otherwise it pauses playback and
        // the countdown. Verification success toggles playback back and resumes the countdown.
        // Logout posts EventFinishCourseAct, which reaches onEventFinishCourseAct and finishes the
        // activity.
        mAliyunVodPlayerView.setOnPreparedListener(() -> {
            mAliyunVodPlayerView.setOnPreparedListener(null);
            PreventCheatIntervalUtil.getUtil().startPreventCheatCountdown(mContext,
                    () -> {
                        if (!mAliyunVodPlayerView.isPlaying()) {
                            return false;
                        }
                        StudyLogUtils.saveStudyLog("PREVENT_CHEAT_POPUP");
                        switchPlayerState();
                        PreventCheatIntervalUtil.getUtil().pause();
                        return true;
                    },
                    () -> {
                        StudyLogUtils.saveStudyLog("PREVENT_CHEAT_VERIFY_SUCCESS");
                        switchPlayerState();
                        PreventCheatIntervalUtil.getUtil().resume();
                        return null;
                    },
                    () -> {
                        StudyLogUtils.saveStudyLog("PREVENT_CHEAT_LOGOUT");
                        EventBus.getDefault().post(new EventFinishCourseAct());
                        return null;
                    }
            );

        });

        //完成百分比
        Double finishPercent = mAliChapterInfos.get(currentSelectGroupPosition).getFinishPercent();
        // A missing finish percent defaults to 0.9. For example, a duration of 600 with 0.9 gives
        // timeToFinish 540, and 0.75 gives 450.
        finishPercent = finishPercent == null ? 0.9 : finishPercent;
        timeToFinish = (int) ((double) aliplayAuthInfo.getDuration() * finishPercent);
        // Arms the one-time completion mark for this resource; changeStudyStatus clears it.
        needUpdata = true;

        // A non-empty playAuth selects VID-based playback with the video id. Otherwise the plain
        // URL, title and cover from the auth info are used.
        if (!StringUtils.isEmpty(aliplayAuthInfo.getPlayAuth())) {
            VidAuth vidAuth = new VidAuth();
            vidAuth.setPlayAuth(aliplayAuthInfo.getPlayAuth());
            vidAuth.setVid(aliplayAuthInfo.getVideoId());
            mAliyunVodPlayerView.setAuthInfo(vidAuth, currentPosition, timeToFinish, allowDrag, allowHighSpeed, isShowVidResButton);
        } else {
            UrlSource urlSource = new UrlSource();
            urlSource.setTitle(aliplayAuthInfo.getTitle());
            urlSource.setCoverPath(aliplayAuthInfo.getCoverURL());
            urlSource.setUri(aliplayAuthInfo.getPlayUrl());
            mAliyunVodPlayerView.setAuthInfo(urlSource, currentPosition, timeToFinish, allowDrag, allowHighSpeed, isShowVidResButton);
        }
    }

    private void updateCourseStudyFinished(boolean isUpload) {
        LogUtil.debug("updateCourseStudySatisfyMinTimeSuccess courseId:" + courseId + "---sourceId:" + sourceId + "--providerCorpCode:" + providerCorpCode);
        // Does nothing unless the player reports a positive duration, that is, a source is loaded.
        if (mAliyunVodPlayerView.getDuration() > 0) {
            // Converts the player position from milliseconds to whole seconds by truncation, so
            // 123456 ms becomes 123.
            long position = (long) ((double) mAliyunVodPlayerView.getCurrentPosition() * 0.001);
            // After completion the position can stop just short of the threshold, and the
            // threshold is reported in that case. With timeToFinish 540 and a final position of
            // 538, 540 is sent.
            long currentTimeSecond = isPLayComplete && (position < timeToFinish) ? timeToFinish : position;
            mPresenter.updateCourseStudyFinished(
                    isUpload,
                    recordId,
                    sourceId,
                    courseId,
                    chapterId,
                    resourceId,
                    timeRecordUtil.getRecordTime(),
                    timeToFinish,
                    currentTimeSecond,
                    providerCorpCode,
                    resourceType,
                    0L
            );
            // After an upload, the timer's accumulated time is synced with what was sent.
            if (isUpload) {
                timeRecordUtil.syncRecordWithUpdate();
            }
        }
    }

    /**
     * Same report as updateCourseStudyFinished but with the raw position. The periodic task,
     * resource switches, switchPlayerState (without upload) and the timeToFinish listener call it.
     */
    private void updateCourseRecord(boolean isUpload) {
        if (mAliyunVodPlayerView.getDuration() > 0) {
            long position = (long) ((double) mAliyunVodPlayerView.getCurrentPosition() * 0.001);
            mPresenter.updateCourseRecord(
                    isUpload,
                    recordId,
                    sourceId,
                    courseId,
                    chapterId,
                    resourceId,
                    timeRecordUtil.getRecordTime(),
                    timeToFinish,
                    position,
                    providerCorpCode,
                    resourceType,
                    0L
            );
            if (isUpload) {
                timeRecordUtil.syncRecordWithUpdate();
            }
        }
    }

    /**
     * Called from the timer's onHeart callback.
     */
    private void uploadHeartBeat() {
        mPresenter.uploadHeartBeat(courseId);
    }

    @Override
    public void showStudyRecordList(List<AliplayRecordInfo> aliplayRecordInfoList) {
        // If a resource was already entered (currentPosition is 0 or more), its exit is logged
        // before the next one is entered.
        if (currentPosition >= 0) {
            StudyLogUtils.saveStudyLog("QUIT_COURSE_ITEM");
        }
        mElsAliChapterListAdapter.updateRecordData(mAliChapterInfos, aliplayRecordInfoList);
        // Expands every chapter so all resources are visible.
        if (mAliChapterInfos != null) {
            for (int i = 0; i < mAliChapterInfos.size(); i++) {
                mElsDetailAlivcList.expandGroup(i);
            }
        }
        AliVideoInfo aliVideoInfo = null;
        if (aliplayRecordInfoList != null && aliplayRecordInfoList.size() > 0) {
            if (!isShow && aliplayRecordInfoList.get(0).isAlert()) {
                showToast("管理员调整了这门课程的内容，您的学习记录可能因此发生变化");
                isShow = true;
            }
            AliplayRecordInfo recordInfoByVideoId;
            // No resource chosen yet, which is the first load or the case where no records existed
            // before. The record to resume comes from getRecordInfoByComfirmLearning and is mapped
            // to [group, child] positions. Otherwise the record of the already chosen resource is
            // looked up by id.
            if (resourceId == null) {
                recordInfoByVideoId = ElsPlayUtil.getRecordInfoByComfirmLearning(aliplayRecordInfoList);
                int[] currentPositionByVideoId = ElsPlayUtil.getCurrentPositionByVideoId(recordInfoByVideoId, mAliChapterInfos);
                currentSelectGroupPosition = currentPositionByVideoId[0];
                currentVideoPosition = currentPositionByVideoId[1];
            } else {
                recordInfoByVideoId = ElsPlayUtil.getRecordInfoByVideoId(resourceId, aliplayRecordInfoList);
            }
            if (recordInfoByVideoId != null) {
                //当前视频已完成
                isCurrentCourseComplete = recordInfoByVideoId.getConfirmFinish() != null && recordInfoByVideoId.getConfirmFinish().compareTo(1) == 0;
                int progressCompareLocal = getProgressCompareLocal(recordInfoByVideoId.getResourceId(), recordInfoByVideoId.getCurrentPosition());
                // The resume point is the larger of the server and local positions. If it equals
                // the resource's play time, meaning it ended there, playback restarts at 0. With
                // playTime 600, a progress of 600 becomes 0 and 420 stays 420.
                currentPosition = (progressCompareLocal == mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getPlayTime()) ? 0 : progressCompareLocal;//重置进度条位置
                recordId = recordInfoByVideoId.getRecordId();
                resourceId = recordInfoByVideoId.getResourceId();
                chapterId = mAliChapterInfos.get(currentSelectGroupPosition).getChapterId();
                // Resource fields are reloaded from the chapter list by resourceId, so they match
                // the record even when positions were derived from it.
                aliVideoInfo = ElsPlayUtil.getAliVideoInfoByVideoId(resourceId, mAliChapterInfos);
                resourceRelId = aliVideoInfo.getResourceRelId();
                resourceType = aliVideoInfo.getResourceType();
                resourceName = aliVideoInfo.getResourceName();
                minStudyTime = aliVideoInfo.getMinStudyTime();
                urlContent = aliVideoInfo.getContent();
                currentStudyTime = recordInfoByVideoId.getCurrentStudyTime();
                allowDrag = recordInfoByVideoId.getConfirmFinish() != null && recordInfoByVideoId.getConfirmFinish().compareTo(1) == 0;

            } else {
                // Records exist but none matches, so the resource starts from scratch.
                // aliVideoInfo stays null on this path.
                recordId = null;
                currentPosition = 0;
                isCurrentCourseComplete = false;
                currentStudyTime = 0;
                allowDrag = false;
            }

        } else {
            // No records at all: the resource at the current positions is used directly, with no
            // completion or stored study time.
            aliVideoInfo = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition);
            chapterId = mAliChapterInfos.get(currentSelectGroupPosition).getChapterId();
            resourceId = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getResourceId();
            resourceRelId = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getResourceRelId();
            resourceType = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getResourceType();
            resourceName = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getResourceName();
            minStudyTime = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getMinStudyTime();
            urlContent = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getContent();
            isCurrentCourseComplete = false;
            currentStudyTime = 0;
            allowDrag = false;
        }

        if (!allowDrag) {
            // The chapter setting can also enable dragging, but only when it equals 1.
            allowDrag = mAliChapterInfos.get(currentSelectGroupPosition).getAllowDrag() != null && mAliChapterInfos.get(currentSelectGroupPosition).getAllowDrag() == 1;
        }

        allowHighSpeed = mAliChapterInfos.get(currentSelectGroupPosition).getAllowHighSpeed() != null && mAliChapterInfos.get(currentSelectGroupPosition).getAllowHighSpeed() == 1;

        // A null custom-corp flag means the VID resource button is hidden.
        isShowVidResButton = mAliChapterInfos.get(currentSelectGroupPosition).getCustomAliVideoCorp() == null ? false : mAliChapterInfos.get(currentSelectGroupPosition).getCustomAliVideoCorp();

        isAllowMinStudyTime = mAliChapterInfos.get(currentSelectGroupPosition).getAllowMinStudyTime() == 1;
        // The list selection is updated before the resource check below, so it is refreshed even
        // when the resource is then rejected.
        mElsAliChapterListAdapter.setSelected(currentVideoPosition, currentSelectGroupPosition);
        mElsAliChapterListAdapter.notifyDataSetChanged();
        // Stops here without touching the player when the resource lacks a relation id or type.
        if (resourceRelId == null || resourceType == null) {
            FixedToastUtils.show(getApplicationContext(), "资源不存在");
            return;
        }
        if (StudyLogUtils.logBean != null) {
            Logger.t("AliEls").d(aliVideoInfo != null);
            if (aliVideoInfo != null) {
                StudyLogUtils.logBean.setCourseItemId(aliVideoInfo.getResourceId());
                StudyLogUtils.logBean.setCourseItemName(aliVideoInfo.getResourceName());
                StudyLogUtils.logBean.setVideoDuration(aliVideoInfo.getPlayTime());
                StudyLogUtils.logBean.setMinStudyTime(aliVideoInfo.getMinStudyTime());
            }

        }
        StudyLogUtils.saveStudyLog("ENTER_COURSE_ITEM");
        // Media means a type containing "video" or exactly "audio"; every other type goes to the
        // cover and web-page branch.
        if (resourceType.contains("video") || resourceType.equals("audio")) {
            // Heartbeat runs when enabled and the resource is incomplete, or continues after
            // completion when continueHeartBeat is set. For example, with heartBeat true, a
            // completed resource and continueHeartBeat false, no heartbeat runs. The minimum-study
            // timer runs only for incomplete resources that allow it.
            isOpenHeart = heartBeat && (!isCurrentCourseComplete || continueHeartBeat);
            isOpenMinStudyTime = isAllowMinStudyTime && !isCurrentCourseComplete;
            if (minStudyTime == null) {
                minStudyTime = 0L;
            }
            timeRecordUtil.updateRecordTime(isOpenMinStudyTime, isOpenHeart, currentStudyTime, minStudyTime);
            mElsDetailCoverRl.setVisibility(View.GONE);
            mAliyunVodPlayerView.setIsAudio(resourceType.equals("audio"));
            mAliyunVodPlayerView.setIsAllowMinStudyTime(isAllowMinStudyTime);
            mAliyunVodPlayerView.setIsCourseComplete(isCurrentCourseComplete);
            mAliyunVodPlayerView.setHandoutStatus(mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getNoteResource() != null);
            mAliyunVodPlayerView.onResume(!isManualSwitchPlayerState);
            mAliyunVodPlayerView.setVisibility(View.VISIBLE);
            // The auth comes back through showVideoPlayAuth, which sets the source and start
            // position.
            mPresenter.getVideoPlayAuth(resourceRelId, aliVideoInfo);
            isVideoplay = true;
        } else {
            // Leaves fullscreen first, because the cover view is portrait only and rotation is
            // blocked while it shows.
            if (mIsFullScreen) {
                mAliyunVodPlayerView.changedToPortrait(true);
            }
            mElsDetailCoverRl.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(coverPath)) {
                Glide.with(this)
                        .asBitmap()
                        .load(coverPath)
                        .apply(new RequestOptions().placeholder(R.drawable.els_course_cover_default_new))
                        .into(mElsDetailCourseCoverImg);
                mElsDetailCourseCoverImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                mElsDetailCourseCoverImg.setImageResource(R.drawable.els_course_cover_default_new);
                mElsDetailCourseCoverImg.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            //        如果不是音视频，就关闭视频播放
            mAliyunVodPlayerView.setVisibility(View.GONE);
            mAliyunVodPlayerView.onStop();
            // On entry this only shows the cover; after an explicit choice it opens the web page
            // and stops counting this as video play.
            if (!isFirst) {
                isFirst = true;
            } else {
                isVideoplay = false;
                jumpToWebView();
            }
        }
    }

    /**
     * Prefers whichever progress is further along, the server's or the locally stored record's for
     * this resource. A remote 120 with a local 300 gives 300, and with no local record the remote
     * value is returned.
     */
    private int getProgressCompareLocal(String resourceId, int remoteProgress) {
        int progress = remoteProgress;
        CourseStudyRecordBean localRecord = AppRemoteDatabase.Companion.getInstance().getCourseStudyRecordDao().queryCourseStudyRecordByResourceId(resourceId);
        if (localRecord != null) {
            progress = Math.max(localRecord.getCurrentPosition(), progress);
        }
        return progress;
    }

    public void jumpToWebView() {
        String url = "";
        // Document resources open a detail page, and URL resources open a page built around their
        // URL-encoded content. Any other type leaves the URL empty. On return, onActivityResult
        // with REQUEST_CODE_TBC_WEB reloads the records.
        if (resourceType.equals("document")) {
            url = WebUrlUtils.INSTANCE.getElsDetailAliUrl(courseId, providerCorpCode, sourceId, chapterId, resourceId);
        } else if (resourceType.equals("url")) {
            String encode = EncodeUtils.urlEncode(urlContent);
            url = WebUrlUtils.INSTANCE.getElsUrlCourseUrl(courseId, providerCorpCode, sourceId, chapterId, resourceId, encode);
        }
        ExtensionsKt.intent2TbcWeb(mContext, resourceName, url, WebBizConstant.WebType.WEB_COURSE);
    }


    private void onCompletion() {
        // Pauses the countdown so no verification popup appears over finished playback.
        PreventCheatIntervalUtil.getUtil().pause();
        isPLayComplete = true;
        updateCourseStudyFinished(true);
        // Marks the resource finished in the list only if it hasn't been already. The
        // minimum-study timer must not govern completion, since in that case the timer's
        // onComplete does it.
        if (needUpdata && !isAllowMinStudyTime) {
            changeStudyStatus();
        }
        mAliyunVodPlayerView.onStop();
        // In landscape the end-of-play actions appear, and play-next is offered unless this is the
        // last resource.
        if (mIsFullScreen) {
            mAliyunVodPlayerView.showLandActionView();
            mAliyunVodPlayerView.setPlayNextStatus(!isCurrentCourseLast());
        }
    }

    private void changeStudyStatus() {
        isCurrentCourseComplete = true;
        // After completion, heartbeats continue only if both settings are on. needUpdata is
        // cleared so completion and the threshold listener do not mark again.
        timeRecordUtil.setOpenHeartState(heartBeat && continueHeartBeat);
        needUpdata = false;
        mElsAliChapterListAdapter.changeStudyStatus(currentVideoPosition, currentSelectGroupPosition);
        mElsAliChapterListAdapter.notifyDataSetChanged();
    }

    /**
     * Only the started state starts the study-time timer; paused, stopped and completion stop it,
     * and any other state leaves it as it is.
     */
    private void recordTime(int newState) {
        if (newState == IPlayer.started) {
            timeRecordUtil.startRecord();
        } else if (newState == IPlayer.paused) {
            timeRecordUtil.stopRecord();
        } else if (newState == IPlayer.stopped || newState == IPlayer.completion) {
            timeRecordUtil.stopRecord();
        }
    }

    /**
     * Used by play-next after the positions are moved. Setting resourceId makes
     * showStudyRecordList look up this resource's record instead of picking one.
     */
    private void startCourse(int groupPosition, int childPosition) {
        AliChapterInfo aliChapterInfo = mAliChapterInfos.get(groupPosition);
        AliVideoInfo aliVideoInfo = aliChapterInfo.getResourceDTOS().get(childPosition);
        resourceId = aliVideoInfo.getResourceId();
        resourceType = aliVideoInfo.getResourceType();
        resourceRelId = aliVideoInfo.getResourceRelId();
        resourceName = aliVideoInfo.getResourceName();
        minStudyTime = aliVideoInfo.getMinStudyTime();
        urlContent = aliVideoInfo.getContent();
        chapterId = aliChapterInfo.getChapterId();
        mPresenter.getStudyRecordList(courseId, sourceId, providerCorpCode);
    }

    /**
     * True only for the last child of the last group. With three groups and four children in the
     * last, that is group 2, child 3.
     */
    private boolean isCurrentCourseLast() {
        return currentSelectGroupPosition == mElsAliChapterListAdapter.getGroupCount() - 1 &&
                currentVideoPosition == mElsAliChapterListAdapter.getChildrenCount(currentSelectGroupPosition) - 1;

    }

    /**
     * Called with the state at the time of the button press. Started pauses the anti-cheat
     * countdown, paused resumes it, completion replays.
     */
    private void onPlayStateSwitch(int newState) {
        // Any press clears the completion state and hides the landscape end-of-play actions before
        // acting on the state.
        isPLayComplete = false;
        mAliyunVodPlayerView.hideLandActionView();
        if (newState == IPlayer.started) {
            PreventCheatIntervalUtil.getUtil().pause();
            StudyLogUtils.saveStudyLog("PAUSE");
        } else if (newState == IPlayer.paused) {
            PreventCheatIntervalUtil.getUtil().resume();
            StudyLogUtils.saveStudyLog("PLAY");
        } else if (newState == IPlayer.completion) {
            mAliyunVodPlayerView.rePlay();
        }
    }

    /**
     * Toggles playback for the anti-cheat flow, marks the toggle as manual for later onResume
     * calls, and saves progress locally without uploading.
     */
    private void switchPlayerState() {
        isManualSwitchPlayerState = true;
        mAliyunVodPlayerView.switchPlayerState();
        updateCourseRecord(false);
    }

    private void onShowToast() {
        FixedToastUtils.show(getApplicationContext(), getString(R.string.sorry_seek_content));
    }

    @Override
    public void showProgress() {
        LoadingUtils.INSTANCE.showLoading(mContext);
    }

    @Override
    public void hideProgress() {
        LoadingUtils.INSTANCE.dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the anti-cheat countdown that onPause paused.
        PreventCheatIntervalUtil.getUtil().resume();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onResume(!isManualSwitchPlayerState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreventCheatIntervalUtil.getUtil().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            // When another activity covers this one, the player is stopped. If it was playing, the
            // manual flag is cleared first.
            if (ActivityUtils.getTopActivity() != null && !ActivityUtils.getTopActivity().equals(this)) {
                if (mAliyunVodPlayerView.isPlaying()) {
                    isManualSwitchPlayerState = false;
                }
                mAliyunVodPlayerView.onStop();
            }
            // If the cloud setting allows playback with the screen closed and this activity is
            // still on top, playback continues. Otherwise the player is stopped here too.
            if (GlobalData.getInstance().getCloudSetting().getAllowCloseScreenPlay()) {
                return;
            }
            if (mAliyunVodPlayerView.isPlaying()) {
                isManualSwitchPlayerState = false;
            }
            mAliyunVodPlayerView.onStop();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a resource's web page reloads the records. isFirst is reset so the
        // document or URL resource then shows its cover instead of reopening the page.
        if (requestCode == ExtensionsKt.REQUEST_CODE_TBC_WEB) {
            mPresenter.getStudyRecordList(courseId, sourceId, providerCorpCode);
            isFirst = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAliyunVodPlayerView.onDestroy();
        if (null != mElsHandoutWebView) {
            mElsHandoutWebView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        // Stops the timer first so the final record carries the total study time.
        timeRecordUtil.stopRecord();
        if (mAliyunVodPlayerView != null) {
            // A closing record is written only if a media resource was loaded and has a finish
            // threshold.
            if (isVideoplay && timeToFinish > 0) {
                mPresenter.writeRecordWhileClose(
                        recordId,
                        sourceId,
                        courseId,
                        chapterId,
                        resourceId,
                        timeRecordUtil.getRecordTime(),
                        timeToFinish,
                        (long) ((double) mAliyunVodPlayerView.getCurrentPosition() * 0.001),
                        providerCorpCode,
                        resourceType,
                        0L
                );
            }
            if (mElsAliChapterListAdapter != null) {
                // Result code 510 goes back to the caller whenever the list adapter exists.
                setResult(510);
            }
        }
        PreventCheatIntervalUtil.getUtil().destroy();

        if (currentPosition >= 0) {
            StudyLogUtils.saveStudyLog("QUIT_COURSE_ITEM");
        }
        // orientationEventListener is created in onAttachedToWindow, so this line relies on the
        // window having been attached.
        orientationEventListener.disable();
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinishCourseAct(EventFinishCourseAct action) {
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        orientationEventListener = new OrientationDetectorUtils(this);
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
        // Rotation is allowed only while the cover is hidden, that is, while a media resource is
        // shown.
        orientationEventListener.setOnOrientationChangeAllowed(() -> mElsDetailCoverRl.getVisibility() == View.GONE);
    }

    /**
     * 屏幕转向发生变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the status bar and hides the end-of-play actions. Landscape hides the
        // status bar and re-shows those actions if playback had completed.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            mIsFullScreen = false;
            BarUtils.setStatusBarVisibility(this, true);
            mAliyunVodPlayerView.hideLandActionView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            mIsFullScreen = true;
            BarUtils.setStatusBarVisibility(this, false);
            if (isPLayComplete) {
                mAliyunVodPlayerView.showLandActionView();
                mAliyunVodPlayerView.setPlayNextStatus(!isCurrentCourseLast());
            }
        }
        // Lets the player view adjust its layout to the new orientation.
        mAliyunVodPlayerView.autoChangeScreenModeUI();
    }

    public void showExamDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_exam_layout, null));
        dialog.show();
    }

    private class MyLandActionClickListener implements ElsDetailLandActionView.OnActionClickListener {

        @Override
        public void onReplay() {
            isPLayComplete = false;
            mAliyunVodPlayerView.rePlay();
            mAliyunVodPlayerView.hideLandActionView();
        }

        @Override
        public void onPlayNext() {
            isPLayComplete = false;
            List<AliVideoInfo> resourceDTOS = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS();
            if (currentVideoPosition < resourceDTOS.size() - 1) {
                currentVideoPosition++;
            } else if (currentSelectGroupPosition < mAliChapterInfos.size() - 1) {
                currentSelectGroupPosition++;
                currentVideoPosition = 0;
            }
            mAliyunVodPlayerView.hideLandActionView();
            startCourse(currentSelectGroupPosition, currentVideoPosition);
        }
    }

    /**
     * Holds the activity weakly and forwards play-button presses only while it still exists.
     */
    private static class MyPlayStateBtnClickListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {
        WeakReference<ElsDetailAliActivity> weakReference;

        MyPlayStateBtnClickListener(ElsDetailAliActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onPlayBtnClick(int playerState) {
            ElsDetailAliActivity activity = weakReference.get();
            if (activity != null) {
                activity.onPlayStateSwitch(playerState);
            }

        }
    }

    /**
     * Forwards the player's blocked-seek notice so the activity can show a toast.
     */
    private static class MySeekShowToastListener implements AliyunVodPlayerView.OnSeekShowToastListener {
        WeakReference<ElsDetailAliActivity> weakReference;

        MySeekShowToastListener(ElsDetailAliActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onSeekShowToast() {
            ElsDetailAliActivity activity = weakReference.get();
            if (activity != null) {
                activity.onShowToast();
            }
        }
    }

    /**
     * Forwards quality-change results to the activity's toasts while it still exists.
     */
    private static class MyChangeQualityListener implements OnChangeQualityListener {
        private WeakReference<ElsDetailAliActivity> activityWeakReference;

        public MyChangeQualityListener(ElsDetailAliActivity activity) {
            activityWeakReference = new WeakReference<ElsDetailAliActivity>(activity);
        }

        @Override
        public void onChangeQualitySuccess(String finalQuality) {
            ElsDetailAliActivity playerViewActivity = activityWeakReference.get();
            if (playerViewActivity != null) {
                playerViewActivity.onChangeQualitySuccess(finalQuality);
            }
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            ElsDetailAliActivity playerViewActivity = activityWeakReference.get();
            if (playerViewActivity != null) {
                playerViewActivity.onChangeQualityFail(code, msg);
            }
        }
    }

    /**
     * Forwards playback completion to the activity's onCompletion, which reports finished
     * progress.
     */
    private static class MyCompletionListener implements IPlayer.OnCompletionListener {
        private WeakReference<ElsDetailAliActivity> activityWeakReference;

        public MyCompletionListener(ElsDetailAliActivity activity) {
            activityWeakReference = new WeakReference<ElsDetailAliActivity>(activity);
        }

        @Override
        public void onCompletion() {
            Logger.t("AliyunVodPlayer").d("onCompletion");
            ElsDetailAliActivity playerViewActivity = activityWeakReference.get();
            if (playerViewActivity != null) {
                playerViewActivity.onCompletion();
            }
        }
    }

    private class MyPlayStateChangeListener implements AliyunVodPlayerView.OnPlayStateChangeListener {
        private final WeakReference<ElsDetailAliActivity> weakReference;

        public MyPlayStateChangeListener(ElsDetailAliActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onStateChanged(int newState) {
            ElsDetailAliActivity activity = weakReference.get();
            if (activity == null) return;
            // Player state changes drive the study timer only when heartbeat or the minimum-study
            // countdown is enabled for the current resource.
            if (!isOpenHeart && !isOpenMinStudyTime) return;
            activity.recordTime(newState);
        }
    }

    /**
     * Bridges TimeRecordUtil events. Ticks show the remaining minimum study time, completion marks
     * the resource finished, and heartbeat ticks upload a heartbeat.
     */
    private class MyTimeRecordListener implements TimeRecordUtil.OnTimeRecordListener {
        private final WeakReference<ElsDetailAliActivity> weakReference;

        public MyTimeRecordListener(ElsDetailAliActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mAliyunVodPlayerView.setMinStudyTimeText(ElsPlayUtil.stringForTimeNew(millisUntilFinished));
        }

        @Override
        public void onComplete() {
            ElsDetailAliActivity activity = weakReference.get();
            if (activity == null) return;
            LogUtil.debug("onComplete : " + timeRecordUtil.getRecordTime());
            mAliyunVodPlayerView.setStudyTimeComplete();
            activity.updateCourseStudyFinished(true);
            activity.changeStudyStatus();
        }

        @Override
        public void onHeart() {
            uploadHeartBeat();
        }
    }

    private class MyTimeToFinishListener implements AliyunVodPlayerView.OnTimeToFinishListener {
        private final WeakReference<ElsDetailAliActivity> weakReference;

        public MyTimeToFinishListener(ElsDetailAliActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void timeToFinish(int currentPosition) {
            Logger.t("AliyunVodPlayer").d("timeToFinish\ncurrentPosition = " + currentPosition);
            if (isAllowMinStudyTime) {
                return;
            }
            ElsDetailAliActivity activity = weakReference.get();
            if (activity == null || !activity.needUpdata) return;
            activity.currentPosition = currentPosition;
            activity.updateCourseRecord(true);
            activity.changeStudyStatus();
        }
    }

    private class MyHandoutClickListener implements ControlView.OnHandoutClickListener {
        /**
         * The note id last loaded into the web view. Reopening the handout for the same resource
         * does not reload the page.
         */
        String preNoteId;

        @Override
        public void onClick(boolean isShow) {
            if (isShow) {
                mElsHandoutLayout.setVisibility(View.VISIBLE);
                String noteId = mAliChapterInfos.get(currentSelectGroupPosition).getResourceDTOS().get(currentVideoPosition).getNoteId();
                if (!noteId.equals(preNoteId)) {
                    mElsHandoutWebView.loadUrl(WebUrlUtils.INSTANCE.getElsDetailHandoutUrl(noteId));
                    preNoteId = noteId;
                }
            } else {
                mElsHandoutLayout.setVisibility(View.GONE);
            }
        }
    }
}
