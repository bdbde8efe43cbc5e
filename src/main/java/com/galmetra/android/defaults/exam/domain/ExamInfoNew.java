/*
 * Carries one exam's details, timing, grading, make-up, ranking and screen-monitoring switches as
 * a plain data holder, with a getter and setter for each field. Every accessor except
 * getExamStatus simply reads or writes its field; getExamStatus rewrites the stored status to
 * lowercase with underscores removed. Boxed fields (Boolean, Integer, Long, Double) are null until
 * set, so unboxing them without a check throws NullPointerException. The primitive fields mark,
 * currentRank, minimumSubmissionTime and allowDownload default to zero or false.
 */
package com.galmetra.android.defaults.exam.domain;

import android.util.Log;

import com.galmetra.lib.base.constant.CommonConstant;

/**
 * Has only the implicit no-argument constructor. Several fields, such as allowUsePhone,
 * faceDetectionExam, currentRank and isPhone, are declared beside or after their accessors instead
 * of in the block at the top.
 */
public class ExamInfoNew {
    //考试活动Id
    private String examId;
    //考试活动Code
    private String examCode;
    //考试类型(EXAM? MOCK?CERTIFICATION)
    private String examType;
    //考试名称
    private String examName;
    //考试简介
    private String examExplain;
    //添加学分到账活动
    private Double credit;
    //考试开始时间
    private Long startTime;
    //考试结束时间
    private Long endTime;
    //考试试卷id
    private String paperId;
    //获奖
    private String certId;
    //证书
    private String certName;
    //考试状态:
    // 数据是小写没有分割线
    // 进行中inprogress
    // 考试结束ended
    // 待参加enrolled
    private String examStatus;
    //考试成绩
    private double mark;

    //考试关联的考试计划id
    private String referId;

    //考试发起类型
    private String sponsor;
    //是否是管理员
    private Boolean isAdmin;

    //活动总成绩
    private Double totalMarkFin;
    //活动及格率
    protected Integer passRateFin;

    /**
     * Returns null, not false, when the flag was never set, so using it directly in a condition
     * can throw on unboxing.
     */
    public Boolean getAllowUsePhone() {
        return allowUsePhone;
    }

    public void setAllowUsePhone(Boolean allowUsePhone) {
        this.allowUsePhone = allowUsePhone;
    }

    private Boolean allowUsePhone;

    /**
     * Like the other Boolean getters, yields null when unset; compare with Boolean.TRUE to treat
     * null as false.
     */
    public Boolean getFaceDetectionExam() {
        return faceDetectionExam;
    }

    public void setFaceDetectionExam(Boolean faceDetectionExam) {
        this.faceDetectionExam = faceDetectionExam;
    }

    private Boolean faceDetectionExam;


    /**
     * 交卷时间
     */
    private Long handInTime;


    /**
     * Null when no hand-in time was recorded; the class does not fix the unit of this value.
     */
    public Long getHandInTime() {
        return handInTime;
    }

    public void setHandInTime(Long handInTime) {
        this.handInTime = handInTime;
    }

    /**
     * Primitive, so an unset rank reads as 0 and cannot be told apart from a rank of 0.
     */
    public int getCurrentRank() {
        return currentRank;
    }

    public void setCurrentRank(int currentRank) {
        this.currentRank = currentRank;
    }

    //排名
    private int currentRank;

    /**
     * Kept separately from examTimeLength; nothing here chooses between the two or falls back from
     * one to the other.
     */
    public Integer getDefaultExamTimeLength() {
        return defaultExamTimeLength;
    }

    public void setDefaultExamTimeLength(Integer defaultExamTimeLength) {
        this.defaultExamTimeLength = defaultExamTimeLength;
    }

    /**
     * 考试时长默认值
     */
    private Integer defaultExamTimeLength;

    /**
     * 答题时长
     */
    private Integer examTimeLength;

    /**
     * 及格率中间量
     */
    private Integer passRate;

    /**
     * 补考次数
     */
    private Long makeupCount;
    /**
     * The switch and minimumSubmissionTime are independent fields; nothing in this class links
     * them.
     */
    private Boolean enableMinimumSubmissionTime;

    public Boolean getEnableMinimumSubmissionTime() {
        return enableMinimumSubmissionTime;
    }

    public void setEnableMinimumSubmissionTime(Boolean enableMinimumSubmissionTime) {
        this.enableMinimumSubmissionTime = enableMinimumSubmissionTime;
    }

    /**
     * Returns 0 when unset, whatever enableMinimumSubmissionTime holds.
     */
    public int getMinimumSubmissionTime() {
        return minimumSubmissionTime;
    }

    public void setMinimumSubmissionTime(int minimumSubmissionTime) {
        this.minimumSubmissionTime = minimumSubmissionTime;
    }

    private int minimumSubmissionTime;

    /**
     * 考试关联的类别
     */
    private String client;

    /**
     * Plain pass-through; any meaning of the category value is decided by callers.
     */
    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    /**
     * 活动试卷是否开启三套方案
     */
    private Boolean multipleScoreMechanism;

    /**
     * 是否开启双国标
     */
    private Boolean multipleNationalStandard;

    /**
     * 是否隐藏合格条件
     */
    private Boolean hiddenPassCondition;

    /**
     * 是否可以补考
     * 考试记录状态为(已结束 ENDED 或 待考 ENROLLED)
     * 并且补考为开启状态
     * 并且补考次数大于考试做答次数
     * 并且考试不是试用账号创建的
     * 并且考试的创建人不是自己
     */
    private Boolean isCanMakeup;

    /**
     * 是否显示补考按钮
     * 考试记录状态为(已结束 ENDED 或 待考 ENROLLED或进行中INPROGRESS)
     * 并且补考为开启状态
     * 并且考试不是试用账号创建的
     * 并且不是组织管理员和管理员创建的
     */
    private Boolean showMakeUp;

    /**
     * 补考类型
     * AFTER_ACTITEM_END 活动结束后补考
     * AFTER_ACTITEM_FAIL 未合格补考
     */
    private String makeupType;

    /**
     * 补考限制次数
     */
    private Integer takeLimit;

    /**
     * 中间量补考学分
     */
    private Double takeCredit;

    /**
     * 补考是否自动审核
     */
    private Boolean isAutoMakeUp;

    /**
     * 离开考卷未操作限制
     */
    private Integer noOperateLimit;

    /**
     * 考试是否可以撤销
     */
    private String isAllowBack;

    /**
     * 排名
     */
    private Boolean isShowRank;
    /**
     * Ranking display is split over three fields: isShowRank, this type string and
     * isShowRankButton, each with its own accessor.
     */
    private String showRankType;
    private Boolean isShowRankButton;

    /**
     * 考试是否需要验证
     */
    private Boolean needValidate;

    /**
     * 切屏次数
     */
    private Integer cutNums;
    /**
     * 是否需要切屏验证
     */
    private Boolean openCutScreen;
    /**
     * 是否需要截屏验证
     */
    private Boolean openScreenshots;

    /**
     * 查看答案
     * REVIEW 查看
     * DONT_REVIEW 不查看
     */
    private String viewAnswer;

    /**
     * 是否允许下载
     */
    private boolean allowDownload;

    /**
     * 是否自动阅卷
     */
    private Boolean isAutoJudge;

    /**
     * 智能阅卷时切换阅卷方式新加变量
     * 自动改卷 AUTO
     * 手动改卷 MANUAL
     */
    private String judgeWay;


    /**
     * 手机考试类型
     * LINEAR 线性
     * FREE 随意
     */
    private String examMode;

    /**
     * The accessors below mix getter styles: for fields named isX, the getter drops the prefix, so
     * getAdmin reads isAdmin.
     */
    public String getPaperId() {
        return paperId;
    }

    /**
     * Reads isAdmin; null when the role was not supplied.
     */
    public Boolean getAdmin() {
        return isAdmin;
    }

    /**
     * Writes isAdmin; the parameter name drops the is prefix.
     */
    public void setAdmin(Boolean admin) {
        isAdmin = admin;
    }

    public String getReferId() {
        return referId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    /**
     * examStatus must be set before calling, because toLowerCase on null throws
     * NullPointerException.
     */
    public String getExamStatus() {
        // Normalises the raw value on every call: "IN_PROGRESS" becomes "inprogress" and "ENDED"
        // becomes "ended", matching the forms listed on the field.
        String newExamStatus = examStatus.toLowerCase().replaceAll("_", "");
        // The original and normalised values are logged only when CommonConstant reports debug
        // mode.
        if (CommonConstant.getDebugMode()) {
            Log.d("ExamInfoNew", "getExamStatus:oriStatus:" + examStatus + "--newExamStatus:" + newExamStatus);
        }
        return newExamStatus;
    }

    /**
     * Stores the raw value unchanged; normalisation happens only when it is read.
     */
    public void setExamStatus(String examStatus) {
        this.examStatus = examStatus;
    }

    /**
     * Primitive, so an exam with no score yet reads as 0.0.
     */
    public double getMark() {
        return mark;
    }

    public void setMark(double mark) {
        this.mark = mark;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getExamCode() {
        return examCode;
    }

    public void setExamCode(String examCode) {
        this.examCode = examCode;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getExamExplain() {
        return examExplain;
    }

    public void setExamExplain(String examExplain) {
        this.examExplain = examExplain;
    }

    public Double getCredit() {
        return credit;
    }

    public void setCredit(Double credit) {
        this.credit = credit;
    }

    /**
     * Null when the start time is absent; the unit is not fixed by this class.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getExamTimeLength() {
        return examTimeLength;
    }

    public void setExamTimeLength(Integer examTimeLength) {
        this.examTimeLength = examTimeLength;
    }

    /**
     * passRate is an Integer separate from passRateFin, and neither is derived from the other
     * here.
     */
    public Integer getPassRate() {
        return passRate;
    }

    public void setPassRate(Integer passRate) {
        this.passRate = passRate;
    }

    /**
     * passRateFin is the only protected field, so subclasses and the package can reach it
     * directly.
     */
    public Integer getPassRateFin() {
        return passRateFin;
    }

    public void setPassRateFin(Integer passRateFin) {
        this.passRateFin = passRateFin;
    }

    /**
     * A Long, unlike takeLimit, which is an Integer; the two counts are stored independently.
     */
    public Long getMakeupCount() {
        return makeupCount;
    }

    public void setMakeupCount(Long makeupCount) {
        this.makeupCount = makeupCount;
    }

    /**
     * Returns the stored isCanMakeup value as given; none of the conditions listed on that field
     * is evaluated here.
     */
    public Boolean getCanMakeup() {
        return isCanMakeup;
    }

    public void setCanMakeup(Boolean canMakeup) {
        isCanMakeup = canMakeup;
    }

    /**
     * Also a stored flag, not computed from status or make-up settings.
     */
    public Boolean getShowMakeUp() {
        return showMakeUp;
    }

    public void setShowMakeUp(Boolean showMakeUp) {
        this.showMakeUp = showMakeUp;
    }

    public String getMakeupType() {
        return makeupType;
    }

    public void setMakeupType(String makeupType) {
        this.makeupType = makeupType;
    }

    public Integer getTakeLimit() {
        return takeLimit;
    }

    public void setTakeLimit(Integer takeLimit) {
        this.takeLimit = takeLimit;
    }

    public Double getTakeCredit() {
        return takeCredit;
    }

    public void setTakeCredit(Double takeCredit) {
        this.takeCredit = takeCredit;
    }

    public Boolean getAutoMakeUp() {
        return isAutoMakeUp;
    }

    public void setAutoMakeUp(Boolean autoMakeUp) {
        isAutoMakeUp = autoMakeUp;
    }

    /**
     * Returns a String, not a Boolean, despite the is prefix in its name.
     */
    public String getIsAllowBack() {
        return isAllowBack;
    }

    public void setIsAllowBack(String isAllowBack) {
        this.isAllowBack = isAllowBack;
    }

    /**
     * Reads isShowRank, following the same prefix-dropping pattern as getAdmin.
     */
    public Boolean getShowRank() {
        return isShowRank;
    }

    public void setShowRank(Boolean showRank) {
        isShowRank = showRank;
    }

    public String getShowRankType() {
        return showRankType;
    }

    public void setShowRankType(String showRankType) {
        this.showRankType = showRankType;
    }

    public Boolean getShowRankButton() {
        return isShowRankButton;
    }

    public void setShowRankButton(Boolean showRankButton) {
        isShowRankButton = showRankButton;
    }

    public Boolean getNeedValidate() {
        return needValidate;
    }

    public void setNeedValidate(Boolean needValidate) {
        this.needValidate = needValidate;
    }

    public Integer getCutNums() {
        return cutNums;
    }

    public void setCutNums(Integer cutNums) {
        this.cutNums = cutNums;
    }

    public Boolean getOpenCutScreen() {
        return openCutScreen;
    }

    public void setOpenCutScreen(Boolean openCutScreen) {
        this.openCutScreen = openCutScreen;
    }

    public Boolean getOpenScreenshots() {
        return openScreenshots;
    }

    public void setOpenScreenshots(Boolean openScreenshots) {
        this.openScreenshots = openScreenshots;
    }

    public String getViewAnswer() {
        return viewAnswer;
    }

    public void setViewAnswer(String viewAnswer) {
        this.viewAnswer = viewAnswer;
    }

    /**
     * The only boolean getter using the is form, because the field is primitive; it reads false
     * when unset.
     */
    public boolean isAllowDownload() {
        return allowDownload;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public Integer getNoOperateLimit() {
        return noOperateLimit;
    }

    public void setNoOperateLimit(Integer noOperateLimit) {
        this.noOperateLimit = noOperateLimit;
    }

    /**
     * isAutoJudge and judgeWay are stored separately; nothing here keeps them in agreement.
     */
    public Boolean getAutoJudge() {
        return isAutoJudge;
    }

    public void setAutoJudge(Boolean autoJudge) {
        isAutoJudge = autoJudge;
    }

    public String getJudgeWay() {
        return judgeWay;
    }

    public void setJudgeWay(String judgeWay) {
        this.judgeWay = judgeWay;
    }

    public String getExamMode() {
        return examMode;
    }

    public void setExamMode(String examMode) {
        this.examMode = examMode;
    }

    public Double getTotalMarkFin() {
        return totalMarkFin;
    }

    public void setTotalMarkFin(Double totalMarkFin) {
        this.totalMarkFin = totalMarkFin;
    }

    /**
     * Reads isPhone, which is declared below these accessors.
     */
    public Boolean getPhone() {
        return isPhone;
    }

    public void setPhone(Boolean phone) {
        isPhone = phone;
    }

    /**
     * Null when unset, like the other boxed flags.
     */
    private Boolean isPhone;

    public Boolean getMultipleScoreMechanism() {
        return multipleScoreMechanism;
    }

    public void setMultipleScoreMechanism(Boolean multipleScoreMechanism) {
        this.multipleScoreMechanism = multipleScoreMechanism;
    }

    public Boolean getMultipleNationalStandard() {
        return multipleNationalStandard;
    }

    public void setMultipleNationalStandard(Boolean multipleNationalStandard) {
        this.multipleNationalStandard = multipleNationalStandard;
    }

    /**
     * Null when unset; callers decide how a missing value is treated.
     */
    public Boolean getHiddenPassCondition() {
        return hiddenPassCondition;
    }

    public void setHiddenPassCondition(Boolean hiddenPassCondition) {
        this.hiddenPassCondition = hiddenPassCondition;
    }
}
