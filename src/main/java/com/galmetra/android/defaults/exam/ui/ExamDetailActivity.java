/*
 * Shows one exam's details and the buttons that lead into taking or reviewing it. onCreate reads
 * the exam id and collapses the notice section, and each onResume asks the presenter to load the
 * exam. The loaded ExamInfoNew arrives in showExamDetail, which fills the text rows and then calls
 * mBottomShowStatus to choose the bottom buttons. Starting goes through startExam, which may run
 * face verification and a verification-code popup before asking the presenter to enter the paper.
 * Paper results come back to enterMyExamPaperResult or myExamPaperViewResult, are checked by
 * checkExamPagerResult, stored as weak data and handed in a Bundle to the exam web screen through
 * a CC component call. The fields examInfoNew, viewAnswer, isHasMark and isNeedValidate are set
 * during rendering and read later by the buttons and result handlers, so rendering must happen
 * first.
 */
package com.galmetra.android.defaults.exam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.billy.cc.core.component.CC;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galmetra.android.defaults.MainApplication;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.app.business.base.BaseMVPActivity;
import com.galmetra.android.defaults.app.utils.ResourcesUtils;
import com.galmetra.android.defaults.exam.domain.ExamInfoNew;
import com.galmetra.android.defaults.exam.domain.ExamPagerBean;
import com.galmetra.android.defaults.exam.domain.IntentFromEvent;
import com.galmetra.android.defaults.exam.presenter.ExamDetailPresenter;
import com.galmetra.android.defaults.exam.util.ExamUtil;
import com.galmetra.android.defaults.exam.view.ExamDetailView;
import com.galmetra.android.defaults.exam.view.ExamVerificationCodePop;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.listview.TbcFastClickUtil;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.AppBaseInfoBean;
import com.galmetra.lib.base.bean.FaceRecognitionType;
import com.galmetra.lib.base.constant.ExamBizConstant;
import com.galmetra.lib.base.net.BaseResponse;
import com.galmetra.lib.base.utils.DateUtils;
import com.galmetra.lib.base.utils.FaceVerificationUtils;
import com.galmetra.lib.base.utils.MaterialDialogUtils;
import com.galmetra.lib.base.utils.ResUtils;
import com.galmetra.lib.base.utils.WeakDataExtKt;

import java.util.Date;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * 考试详情
 */
public class ExamDetailActivity extends BaseMVPActivity<ExamDetailPresenter> implements
    ExamDetailView {
    /**
     * Exam id from the launching intent's "examId" extra; null when the extra is absent. When it
     * is null or empty, onResume never loads anything and the screen keeps its layout defaults. It
     * is also the id sent when requesting a verification code.
     */
    private String examID;
    /**
     * Views filled by ButterKnife from ids in exam_detail_activity. Many rows are hidden with GONE
     * when their data is missing. A few are only ever made VISIBLE here, so their hidden state
     * comes from the layout.
     */
    @BindView(R.id.tvExamDetailName)
    TextView mTvExamDetailName;
    @BindView(R.id.tvExamDetailProgress)
    TextView mTvExamDetailProgress;
    @BindView(R.id.tvExamDetailPoints)
    TextView mTvExamDetailPoints;
    @BindView(R.id.tvExamDetailEndTime)
    TextView mTvExamDetailLatestTime;
    @BindView(R.id.tvExamDetailStartTime)
    TextView mTvExamDetailStartTime;
    @BindView(R.id.tvExamDetailHandInTime)
    TextView mTvExamDetailHandInTime;
    @BindView(R.id.tvExamDetailDuration)
    TextView mTvExamDetailDuration;
    @BindView(R.id.tvExamDetailSupport)
    TextView mTvExamDetailSupport;
    @BindView(R.id.tvExamDetailPassLine)
    TextView mTvExamDetailPassLine;
    @BindView(R.id.tvExamAnswerMode)
    TextView mTvExamDetailAnswerMode;
    @BindView(R.id.tvExamMultipleChoice)
    TextView mTvExamDetailMultipleChoice;
    @BindView(R.id.tvExamDetailCanMakeUp)
    TextView mTvExamDetailCanMakeUp;
    @BindView(R.id.llExamDetailNoticeHide)
    LinearLayout mLlExamDetailNoticeHide;
    @BindView(R.id.llExamDetailTips)
    LinearLayout mExamDetailTipsLayout;
    @BindView(R.id.tvExamDetailCheckAnswer)
    TextView mTvExamDetailCheckAnswer;
    @BindView(R.id.tvExamDetailCredit)
    TextView mTvExamDetailCredit;
    @BindView(R.id.tvExamDetailCertificate)
    TextView mTvExamDetailCertificate;
    @BindView(R.id.tvExamDetailExplanation)
    TextView mTvExamDetailExplanation;
    @BindView(R.id.tvExamDetailInitiator)
    TextView mTvExamDetailInitiator;
    @BindView(R.id.tvExamDetailLeftBottom)
    TextView mTvExamDetailLeftBottom;
    @BindView(R.id.tvExamDetailMiddleBottom)
    TextView mTvExamDetailMiddleBottom;
    /**
     * Divider between the left (check answers) and middle (rank) bottom buttons. It is shown only
     * when both buttons are visible.
     */
    @BindView(R.id.tvExamDetailBottomLine)
    View mTvExamDetailBottomLine;
    @BindView(R.id.tvExamDetailRight)
    TextView mTvExamDetailRight;
    /**
     * Clickable container for the right bottom button, which is the start, make-up or marking
     * button. Its background, enabled state and listener are reset on every render.
     */
    @BindView(R.id.llExamDetailRight)
    LinearLayout mLlExamDetailRight;
    @BindView(R.id.tvExamDetailRightBottom)
    TextView mTvExamDetailRightBottom;
    @BindView(R.id.llExamDetailBottom)
    LinearLayout mLlExamDetailBottom;
    @BindView(R.id.tvExamDetailControl)
    TextView mTvExamDetailControl;
    @BindView(R.id.imgExamDetailControl)
    ImageView mImgExamDetailControl;
    @BindView(R.id.rlExamDetailControl)
    LinearLayout mRlExamDetailControl;
    @BindView(R.id.tvExamDetailPreventCapture)
    TextView mTvExamDetailPreventCapture;
    @BindView(R.id.tvExamDetailPreventSwitch)
    TextView mTvExamDetailPreventSwitch;
    @BindView(R.id.tvExamDetailVerifyCode)
    TextView mTvExamDetailVerifyCode;
    @BindView(R.id.tvExamDetailVerifyFace)
    TextView mTvExamDetailVerifyFace;
    @BindView(R.id.llExamDetailNotice)
    LinearLayout mLlExamDetailNotice;
    /**
     * Last exam rendered by showExamDetail. The result handlers and the verification-code listener
     * read its id, name and settings, so they depend on a render having happened first.
     */
    private ExamInfoNew examInfoNew;
    /**
     * Tracks whether the notice section is expanded. It starts true only so that the first toggle
     * in initComponents collapses the section. After each toggle it matches what is on screen.
     */
    private boolean mIntroduceExpanded = true;
    /**
     * Answer-review mode copied from the exam; it stays "" when the exam gives none.
     * mBottomShowStatus compares it with "no" to hide the review button. checkExamPagerResult
     * checks it for "noRight"/"showRight", and it is passed to the answer screen.
     */
    private String viewAnswer = "";
    /**
     * Set to true when showExamDetail shows a score. mBottomShowStatus uses it to decide the
     * review, rank, start and make-up buttons. Nothing here sets it back to false.
     */
    private boolean isHasMark = false;
    /**
     * Created on first use and reused for later verification prompts, so the listener is attached
     * only once.
     */
    private ExamVerificationCodePop mExamVerificationCodePop;
    /**
     * Set when the exam requires a verification code. startExam then shows the code popup instead
     * of entering the paper directly.
     */
    private boolean isNeedValidate = false;

    @Override
    protected ExamDetailPresenter initPresenter() {
        return new ExamDetailPresenter(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponents, which looks up return_btn and uses the
        // bound views.
        setContentView(R.layout.exam_detail_activity);
        // initData must run first so examID is known before onResume loads the exam.
        initData();
        initComponents();
    }

    private void initData() {
        Intent intent = getIntent();
        // Returns null if the caller did not supply the extra. onResume checks for this before
        // loading.
        examID = intent.getStringExtra("examId");
    }

    private void initComponents() {
        // The return button may be absent from the layout, so a click handler is attached only
        // when it is found.
        ImageView backBtn = findViewById(R.id.return_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(view -> onBackPressedSupport());
        }
        mRlExamDetailControl.setOnClickListener(v -> {
            setIntroduceExpandState();
        });
        // With mIntroduceExpanded starting true, this first call hides the notice section, shows
        // the down icon and the "expand" text, and flips the flag to false. The screen therefore
        // opens collapsed.
        setIntroduceExpandState();
    }

    @Override
    public void onBackPressedSupport() {
        // Posts an IntentFromEvent("exam") on the default EventBus before closing, for any
        // subscriber that reacts to leaving this screen. The on-screen return button also goes
        // through here.
        EventBus.getDefault().post(new IntentFromEvent("exam"));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!StringUtils.isEmpty(examID)){
            // Reloads on every resume, not just the first, so coming back from the exam screen
            // shows the updated status, score and buttons.
            mPresenter.getViewExam(examID);
        }
    }

    private void setIntroduceExpandState() {
        // The flag holds the current state, so the branches run in reverse. When collapsed
        // (false), this branch expands the section and shows the "hide" text. When expanded, the
        // else branch collapses it. The flag flips last.
        if (!mIntroduceExpanded) {
            mLlExamDetailNoticeHide.setVisibility(View.VISIBLE);
            mImgExamDetailControl.setImageResource(R.drawable.els_introduce_expand_icon_up);
            mTvExamDetailControl.setText(ResourcesUtils.getString(R.string.comment_hide));
        } else {
            mLlExamDetailNoticeHide.setVisibility(View.GONE);
            mImgExamDetailControl.setImageResource(R.drawable.els_introduce_expand_icon_down);
            mTvExamDetailControl.setText(ResourcesUtils.getString(R.string.comment_extends));
        }
        mIntroduceExpanded = !mIntroduceExpanded;
    }

    @Override
    public void showExamDetail(ExamInfoNew examInfoNew) {
        // Kept for the later button handlers and result callbacks, which need this exam's id, name
        // and settings.
        this.examInfoNew = examInfoNew;
        mTvExamDetailName.setText(examInfoNew.getExamName());
        String status = examInfoNew.getExamStatus();
        mTvExamDetailProgress.setText(ExamUtil.getStateName(status));
        // a missing status falls through to the default color
        switch (status == null ? "" : status) {
            // "enterexam", "ongoing" and "judging" all color the status green. The score is
            // colored green only when the mark is above zero.
            case "enterexam":
                mTvExamDetailProgress.setTextColor(ResourcesUtils.getColor(R.color.exam_green_color));
                if (examInfoNew.getMark() > 0) {
                    mTvExamDetailPoints.setTextColor(ResourcesUtils.getColor(R.color.exam_green_color));
                }
                break;
            case "ongoing":
            case "judging":
                mTvExamDetailProgress.setTextColor(ResourcesUtils.getColor(R.color.exam_green_color));
                if (examInfoNew.getMark() > 0) {
                    mTvExamDetailPoints.setTextColor(ResourcesUtils.getColor(R.color.exam_green_color));
                }
                break;
            case "pass":
                // When the pass condition is hidden, the pass label is removed and the score is
                // shown in neutral black, so the result is not revealed by color.
                if (examInfoNew.getHiddenPassCondition() != null && examInfoNew.getHiddenPassCondition()) {
                    mTvExamDetailProgress.setVisibility(View.GONE);
                    mTvExamDetailPoints.setTextColor(ResourcesUtils.getColor(R.color.black));
                } else {
                    mTvExamDetailProgress.setTextColor(
                            ResourcesUtils.getColor(R.color.exam_green_color));
                    mTvExamDetailPoints.setTextColor(
                            ResourcesUtils.getColor(R.color.exam_green_color));
                }
                break;
            case "notpass":
            // "notpass" and "nopass" share this red styling. Only "notpass" also counts a zero
            // mark as a score to show, in the block below.
            case "nopass":
                if (examInfoNew.getHiddenPassCondition() != null && examInfoNew.getHiddenPassCondition()) {
                    mTvExamDetailProgress.setVisibility(View.GONE);
                    mTvExamDetailPoints.setTextColor(ResourcesUtils.getColor(R.color.black));
                } else {
                    mTvExamDetailProgress.setTextColor(
                        ResourcesUtils.getColor(R.color.exam_red_color));
                    mTvExamDetailPoints.setTextColor(
                        ResourcesUtils.getColor(R.color.exam_red_color));
                }
                break;
            case "notstart":
                mTvExamDetailProgress.setTextColor(
                    ResourcesUtils.getColor(R.color.exam_red_color));
                break;
            default:
                mTvExamDetailProgress.setTextColor(ResourcesUtils.getColor(R.color.app_hint_text_color));
                break;
        }
        // 分数显示
        if ((examInfoNew.getMark() > 0 && !"judging".equals(examInfoNew.getExamStatus())) ||
            (examInfoNew.getMark() == 0 && "notpass".equals(examInfoNew.getExamStatus()))) {
            // The score shows when the mark is above zero and the exam is not being judged, or
            // when it is zero and the status is exactly "notpass". For example, mark 0 with
            // "nopass" hides it, while mark 72 with "pass" shows "72" followed by the unit. The
            // number uses size 25 and the unit size 12, both in sp via the true flag.
            isHasMark = true;
            mTvExamDetailPoints.setVisibility(View.VISIBLE);
            SpannableStringBuilder mSpanBuilder = new SpanUtils()
                .append(String.valueOf(examInfoNew.getMark()))
                .setFontSize(25, true)
                .append(ResUtils.INSTANCE.getString(R.string.exam_score_unit))
                .setFontSize(12, true).create();
            mTvExamDetailPoints.setText(mSpanBuilder);
        } else {
            mTvExamDetailPoints.setVisibility(View.GONE);
        }

        // Start and end are epoch-millisecond values formatted as minute-precision local
        // date-times.
        String startTime = DateUtils
            .transferLongToDate("yyyy-MM-dd HH:mm", examInfoNew.getStartTime());
        mTvExamDetailStartTime.setText(
            ResourcesUtils.getString(R.string.exam_detail_start_time, startTime));

        String endTime = DateUtils
            .transferLongToDate("yyyy-MM-dd HH:mm", examInfoNew.getEndTime());
        mTvExamDetailLatestTime.setText(
            ResourcesUtils.getString(R.string.exam_detail_end_time, endTime));

        // Without a hand-in time, the row keeps its layout visibility.
        if (examInfoNew.getHandInTime() != null) {
            String handInTime = DateUtils
                .transferLongToDate("yyyy-MM-dd HH:mm", examInfoNew.getHandInTime());
            SpannableString handInTimeSpannable = new SpannableString(
                ResourcesUtils.getString(R.string.exam_detail_hand_in_time, handInTime));
            // Colors only the last 6 characters of the formatted string. For a 20-character
            // string, the span covers indexes 14 to 20. The color therefore depends on how long
            // the resource text's tail is.
            handInTimeSpannable.setSpan(new ForegroundColorSpan(ResourcesUtils
                .getColor(R.color.exam_detail_tip)), handInTimeSpannable.length() - 6,
                handInTimeSpannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mTvExamDetailHandInTime.setText(handInTimeSpannable);
            mTvExamDetailHandInTime.setVisibility(View.VISIBLE);
        }
        if(examInfoNew.getDefaultExamTimeLength() != null){
            StringBuilder sb = new StringBuilder();
            // A length of 0 uses the "no duration" text instead of a number. For example, length
            // 60 gives the duration text with 60 formatted in.
            if(examInfoNew.getDefaultExamTimeLength() == 0){
                sb.append(ResourcesUtils.getString(R.string.exam_detail_not_duration));
            }else{
                sb.append(ResourcesUtils.getString(R.string.exam_detail_duration, examInfoNew.getDefaultExamTimeLength()));
            }
            // The minimum submission time is appended, after a full-width comma, only when it is
            // enabled and positive. A null enable flag skips it.
            if(examInfoNew.getEnableMinimumSubmissionTime() != null && examInfoNew.getEnableMinimumSubmissionTime() && examInfoNew.getMinimumSubmissionTime() > 0){
                sb.append("，");
                sb.append(ResourcesUtils.getString(R.string.exam_detail_duration_minimum, examInfoNew.getMinimumSubmissionTime()));
            }
            mTvExamDetailDuration.setText(sb.toString());
        }else{
            mTvExamDetailDuration.setVisibility(View.GONE);
        }
        if(examInfoNew.getTotalMarkFin() != null){
            if(examInfoNew.getPassRate()!= null && examInfoNew.getPassRate()>0 && !Boolean.TRUE.equals(examInfoNew.getHiddenPassCondition())){
                // The pass line is the pass rate percent of the total, truncated by the int cast.
                // For example, rate 75 and total 90 give 75 × 90 / 100.0 = 67.5, shown as 67.
                // Dividing by 100.0 keeps the fraction until the cast.
                int score = (int) (examInfoNew.getPassRate().intValue() * examInfoNew.getTotalMarkFin() / 100.0);
                mTvExamDetailPassLine.setText(ResourcesUtils.getString(R.string.exam_detail_pass_line, score, examInfoNew.getTotalMarkFin().intValue()));
            }else{
                // Used when there is no positive pass rate or the pass condition is hidden. Only
                // the total is shown, so no pass line is revealed.
                mTvExamDetailPassLine.setText(ResourcesUtils.getString(R.string.exam_detail_pass_line_total, examInfoNew.getTotalMarkFin().intValue()));
            }
        }else{
            mTvExamDetailPassLine.setVisibility(View.GONE);
        }
        if(examInfoNew.getAllowUsePhone() != null){
            mTvExamDetailSupport.setText(ResourcesUtils.getString(R.string.exam_detail_terminal_support, examInfoNew.getAllowUsePhone()?ResourcesUtils.getString(R.string.exam_detail_allow_use_phone):ResourcesUtils.getString(R.string.exam_detail_not_allow_use_phone)));
        }else{
            mTvExamDetailSupport.setVisibility(View.GONE);
        }

        SpannableString answerMode;
        // Backtracking is allowed when isAllowBack is the string "true" or the exam mode is "all".
        // enterMyExamPaperResult applies the same rule for the bundle flag.
        if ((examInfoNew.getIsAllowBack() != null && examInfoNew
            .getIsAllowBack().equals("true")) || (examInfoNew.getExamMode()
                .equals("all"))) {
            answerMode = new SpannableString(
                ResourcesUtils.getString(R.string.exam_detail_answer_mode,
                    ResourcesUtils.getString(R.string.exam_detail_answer_mode_allow_back)));
            // Colors the last 10 characters here and the last 6 in the other branch, matching the
            // differing tails of the two mode texts.
            answerMode.setSpan(new ForegroundColorSpan(
                ResourcesUtils.getColor(R.color.exam_detail_tip)),
                answerMode.length() - 10,
                answerMode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            answerMode = new SpannableString(
                ResourcesUtils.getString(R.string.exam_detail_answer_mode,
                    ResourcesUtils.getString(R.string.exam_detail_answer_mode_not_allow_back)));
            answerMode.setSpan(new ForegroundColorSpan(
                ResourcesUtils.getColor(R.color.exam_detail_tip)),
                answerMode.length() - 6,
                answerMode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mTvExamDetailAnswerMode.setText(answerMode);
        // The percentage-scoring flag wins over the national-standard flag. When neither is set,
        // the "none" text is shown.
        if((examInfoNew.getMultipleScoreMechanism() != null && examInfoNew.getMultipleScoreMechanism())){
            mTvExamDetailMultipleChoice.setText(ResourcesUtils.getString(R.string.exam_detail_multiple_choice_percent));
        } else if(examInfoNew.getMultipleNationalStandard()){
            mTvExamDetailMultipleChoice.setText(ResourcesUtils.getString(R.string.exam_detail_multiple_choice_national));
        }else{
            mTvExamDetailMultipleChoice.setText(ResourcesUtils.getString(R.string.exam_detail_multiple_choice_none));
        }
        // "AUTO" with a take limit of 0 means unlimited make-ups, and any other limit is shown as
        // a count. "NO" means no make-ups. Any other value, including null, shows the manual text.
        if(examInfoNew.getMakeupType() != null && "AUTO".equals(examInfoNew.getMakeupType())){
            if(examInfoNew.getTakeLimit() == 0){
                mTvExamDetailCanMakeUp.setText(ResourcesUtils.getString(R.string.exam_detail_unlimited_makeup));
            }else{
                mTvExamDetailCanMakeUp.setText(ResourcesUtils.getString(R.string.exam_detail_can_makeup, examInfoNew.getTakeLimit()));
            }
        }else if(examInfoNew.getMakeupType() != null && "NO".equals(examInfoNew.getMakeupType())){
            mTvExamDetailCanMakeUp.setText(ResourcesUtils.getString(R.string.exam_detail_can_not_makeup));
        }else{
            mTvExamDetailCanMakeUp.setText(ResourcesUtils.getString(R.string.exam_detail_manual));
        }
        if (!StringUtils.isEmpty(examInfoNew.getViewAnswer())) {
            viewAnswer = examInfoNew.getViewAnswer();
            String viewAnswerText;
            // Any value not listed, as well as "showRight", gets the text for reviewing incorrect
            // questions with correct answers.
            switch (viewAnswer) {
                case "no":
                    viewAnswerText = ResourcesUtils.getString(R.string.exam_detail_not_review_answer_sheet);
                    break;
                case "allowSome":
                    viewAnswerText = ResourcesUtils.getString(R.string.exam_detail_review_answer_sheet_not_check_correct_answer);
                    break;
                case "allowAll":
                    viewAnswerText = ResourcesUtils.getString(R.string.exam_detail_review_answer_sheet_and_check_correct_answer);
                    break;
                case "noRight":
                    viewAnswerText = ResourcesUtils.getString(R.string.exam_detail_allowed_to_review_incorrect_questions_without_correct_answers);
                    break;
                case "showRight":
                default:
                    viewAnswerText = ResourcesUtils.getString(R.string.exam_detail_allowed_to_review_incorrect_questions_with_correct_answers);
                    break;
            }
            mTvExamDetailCheckAnswer.setText(ResourcesUtils.getString(R.string.exam_detail_check_answer, viewAnswerText));
        }
        // Credit shows only when present and above zero, truncated to an int.
        if(examInfoNew.getCredit() != null && examInfoNew.getCredit()>0){
            mTvExamDetailCredit.setText(ResourcesUtils.getString(R.string.exam_detail_credit, examInfoNew.getCredit().intValue()));
        }else{
            mTvExamDetailCredit.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(examInfoNew.getCertName())){
            mTvExamDetailCertificate.setText(ResourcesUtils.getString(R.string.exam_detail_certificate, examInfoNew.getCertName()));
        }else{
            mTvExamDetailCertificate.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(examInfoNew.getSponsor())){
            mTvExamDetailInitiator.setVisibility(View.VISIBLE);
            mTvExamDetailInitiator.setText(ResourcesUtils.getString(R.string.exam_detail_initiator, examInfoNew.getSponsor()));
        }else{
            mTvExamDetailInitiator.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(examInfoNew.getExamExplain())){
            mTvExamDetailExplanation.setText(ResourcesUtils.getString(R.string.exam_detail_explanation, examInfoNew.getExamExplain()));
        }else{
            mTvExamDetailExplanation.setVisibility(View.GONE);
        }
        // Screenshot blocking comes from the app-wide base info rather than from this exam. The
        // notice shows when its my_exam flag is set.
        AppBaseInfoBean.SnapshotForbidMapBean snapshotForbidMap = GlobalData.getInstance().getAppBaseInfo()
                .getSnapshotForbidMap();
        if(snapshotForbidMap != null && snapshotForbidMap.getMy_exam()){
            mTvExamDetailPreventCapture.setVisibility(View.VISIBLE);
        }else{
            mTvExamDetailPreventCapture.setVisibility(View.GONE);
        }
        if(examInfoNew.getOpenCutScreen() != null && examInfoNew.getOpenCutScreen()){
            mTvExamDetailPreventSwitch.setText(ResourcesUtils.getString(R.string.exam_detail_prevent_switching_screens, examInfoNew.getCutNums()));
            mTvExamDetailPreventSwitch.setVisibility(View.VISIBLE);
        }
        // Besides showing the notice, this records the need for a code, which startExam checks
        // later.
        if(examInfoNew.getNeedValidate() != null && examInfoNew.getNeedValidate()){
            isNeedValidate = true;
            mTvExamDetailVerifyCode.setVisibility(View.VISIBLE);
        }
        if(examInfoNew.getFaceDetectionExam() != null && examInfoNew.getFaceDetectionExam()){
            mTvExamDetailVerifyFace.setVisibility(View.VISIBLE);
        }
        // The tips block is hidden only when all four notices are GONE. Three of them are never
        // set to GONE here, so their layout defaults decide this when the exam does not turn them
        // on.
        if(mTvExamDetailPreventCapture.getVisibility() == View.GONE
            && mTvExamDetailPreventSwitch.getVisibility() == View.GONE
            && mTvExamDetailVerifyCode.getVisibility() == View.GONE
            && mTvExamDetailVerifyFace.getVisibility() == View.GONE){
            mExamDetailTipsLayout.setVisibility(View.GONE);
        }
        mBottomShowStatus(examInfoNew);
    }

    /**
     * Picks the bottom buttons from the exam status and the fields set during rendering. The left
     * button reviews the answers, the middle one opens the ranking, and the right one starts,
     * retakes or shows marking. It must run after showExamDetail has set viewAnswer and isHasMark.
     */
    public void mBottomShowStatus(ExamInfoNew examInfo) {
        //批阅中、查看答案不可见时，都不能预览考卷
        if("no".equals(viewAnswer) || "judging".equals(examInfo.getExamStatus())){
            mTvExamDetailLeftBottom.setVisibility(View.GONE);
        }else{
            // Even when review is allowed, the button is shown only when a score is displayed. Its
            // text and listener are set either way.
            if (isHasMark) {
                mTvExamDetailLeftBottom.setVisibility(View.VISIBLE);
            } else {
                mTvExamDetailLeftBottom.setVisibility(View.GONE);
            }
            mTvExamDetailLeftBottom.setText(ResourcesUtils.getString(R.string.check_the_answers));
            mTvExamDetailLeftBottom.setOnClickListener(v -> {
                // Rapid repeat taps are dropped so the paper is not requested twice.
                if (TbcFastClickUtil.isFastDoubleClick()) {
                    return;
                }
                mPresenter.myExamPaperView(examInfo.getExamId());
            });
        }
        if(examInfo.getShowRank()){
            // && binds tighter than ||, so this reads (show type and has mark) or (not show type
            // and has mark and rank button enabled). For example, type "show" with a score shows
            // the button whatever getShowRankButton returns.
            if("show".equals(examInfo.getShowRankType()) && isHasMark || (!"show".equals(examInfo.getShowRankType()) && isHasMark && examInfo.getShowRankButton())){
                mTvExamDetailMiddleBottom.setVisibility(View.VISIBLE);
                mTvExamDetailMiddleBottom.setText(ResourcesUtils.getString(R.string.exam_detail_rank_btn));
                mTvExamDetailMiddleBottom.setOnClickListener(v -> {
                    if (TbcFastClickUtil.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(ExamDetailActivity.this, ExamRankActivity.class);
                    intent.putExtra("examId", examInfo.getExamId());
                    startActivity(intent);
                });
            }else{
                mTvExamDetailMiddleBottom.setVisibility(View.GONE);
            }
        }else{
            mTvExamDetailMiddleBottom.setVisibility(View.GONE);
        }
        // The divider appears only when both the left and middle buttons are visible, so it never
        // sits next to a single button.
        if(mTvExamDetailMiddleBottom.getVisibility() == View.VISIBLE && mTvExamDetailLeftBottom.getVisibility() == View.VISIBLE){
            mTvExamDetailBottomLine.setVisibility(View.VISIBLE);
        }else{
            mTvExamDetailBottomLine.setVisibility(View.GONE);
        }
        // The start button appears for "notstart" and for "enterexam" without a score. On a
        // not-started exam, startExam only shows a toast. Phone use decides whether the button is
        // enabled and red or disabled and gray.
        if ("notstart"
            .equals(examInfo.getExamStatus()) || (!isHasMark && "enterexam".equals(
                examInfo.getExamStatus()))) {// 开始考试
            mLlExamDetailRight.setVisibility(View.VISIBLE);
            if(examInfo.getAllowUsePhone()){
                mLlExamDetailRight.setBackgroundResource(R.drawable.exam_btn_red_right_stroke);
                mLlExamDetailRight.setEnabled(true);
            }else{
                mLlExamDetailRight.setBackgroundResource(R.drawable.exam_btn_gray_shape);
                mLlExamDetailRight.setEnabled(false);
            }
            mTvExamDetailRightBottom.setVisibility(View.GONE);
            mTvExamDetailRight.setText(ResourcesUtils.getString(R.string.exam_detail_start_exam));
            mLlExamDetailRight.setOnClickListener(v -> {
                if (TbcFastClickUtil.isFastDoubleClick()) {
                    return;
                }
                startExam(examInfo);
            });
        } else if ("judging".equals(examInfo.getExamStatus())) {// 批阅中
            mLlExamDetailRight.setVisibility(View.VISIBLE);
            mTvExamDetailRightBottom.setVisibility(View.GONE);
            mLlExamDetailRight.setBackgroundResource(R.drawable.exam_btn_gray_shape);
            mTvExamDetailRight.setText(ResourcesUtils.getString(R.string.exam_detail_marking));
            // The empty listener replaces any click handler left by an earlier render, so tapping
            // the marking button does nothing.
            mLlExamDetailRight.setOnClickListener(v -> {
            });
        } else if (("enterexam".equals(
                examInfo.getExamStatus()) || ("notpass"
            .equals(examInfo.getExamStatus()) && isInLimitTime(
            examInfo.getStartTime(), examInfo.getEndTime()))) && isHasMark && examInfo.getCanMakeup()) {
            // 补考
            mLlExamDetailRight.setVisibility(View.VISIBLE);
            // A take limit of 0 means unlimited, so no count is shown.
            if(examInfo.getTakeLimit() == 0){
                mTvExamDetailRightBottom.setVisibility(View.GONE);
            }else{
                mTvExamDetailRightBottom.setVisibility(View.VISIBLE);
                // Remaining attempts are the limit minus the make-ups used. For example, limit 3
                // with 1 used shows "(2/3)".
                long makeupCount = examInfo.getTakeLimit() - examInfo.getMakeupCount();
                mTvExamDetailRightBottom.setText("(" + makeupCount + "/" + examInfo.getTakeLimit() + ")");
            }
            if(examInfo.getAllowUsePhone()){
                mLlExamDetailRight.setBackgroundResource(R.drawable.exam_btn_red_right_stroke);
                mLlExamDetailRight.setEnabled(true);
            }else{
                mLlExamDetailRight.setBackgroundResource(R.drawable.exam_btn_gray_shape);
                mLlExamDetailRight.setEnabled(false);
            }
            mTvExamDetailRight.setText(ResourcesUtils.getString(R.string.take_make_up_exam));
            mLlExamDetailRight.setOnClickListener(v -> {
                if (TbcFastClickUtil.isFastDoubleClick()) {
                    return;
                }
                startExam(examInfo);
            });
        } else {
            mLlExamDetailRight.setVisibility(View.GONE);
        }
    }

    /**
     * Chain for entering a paper. A not-started exam only shows a toast. Otherwise face
     * verification runs first when the exam requires it, then the code popup when needed, and
     * otherwise the paper is entered directly with an empty code.
     */
    private void startExam(ExamInfoNew examInfoNew){
        if ("notstart".equals(
            examInfoNew.getExamStatus())) {
            showToast(ResourcesUtils.getString(R.string.exam_detail_not_start));
        } else {
            if(Boolean.TRUE.equals(examInfoNew.getFaceDetectionExam())){
                // Face verification reports through a callback. Only success continues, and a
                // failure leaves the screen unchanged. The callback type expects a return value,
                // hence the null.
                FaceVerificationUtils.callFace(mContext, FaceRecognitionType.FaceRecognitionAppExam, (isSuccess, message) -> {
                    if(isSuccess){
                        if(isNeedValidate){
                            showExamVerificationCodePop();
                        }else{
                            mPresenter.enterMyExamPaper("", examInfoNew.getExamId());
                        }
                    }
                    return null;
                });
            }else{
                if(isNeedValidate){
                    showExamVerificationCodePop();
                }else{
                    mPresenter.enterMyExamPaper("", examInfoNew.getExamId());
                }
            }
        }
    }

    /**
     * True only when now is strictly after st and strictly before et. For example, st 1000 and et
     * 2000 give true at 1500 but false at exactly 2000 or 1000.
     */
    private boolean isInLimitTime(Long st, Long et) {
        Long cur = new Date().getTime();
        return cur < et && st < cur;
    }

    @Override
    public void enterMyExamPaperResult(BaseResponse<Object> response) {
        if(checkExamPagerResult(response, 0)){
            return;
        }
        // The whole response is stored under a shared weak-data key rather than in the bundle. The
        // exam web screen is expected to read it from there.
        WeakDataExtKt.putWeakData("exam_or_exer_paper_info_data", response);
        Bundle bundle = new Bundle();
        bundle.putInt("exam_jsbridge_intent_data_type", ExamBizConstant.ExamJSBridgeType.EXAM_START.getValue());
        bundle.putString("exam_jsbridge_intent_data_exam_id", examInfoNew.getExamId());
        bundle.putString("exam_jsbridge_intent_data_exam_title", examInfoNew.getExamName());
        bundle.putBoolean("exam_jsbridge_intent_data_exam_info_is_allow_back",
            "true".equals(examInfoNew.getIsAllowBack()) || "all".equals(examInfoNew.getExamMode()));
        bundle.putBoolean("exam_jsbridge_intent_data_exam_info_open_cut_screen", Boolean.TRUE.equals(examInfoNew.getOpenCutScreen()));
        bundle.putBoolean("exam_jsbridge_intent_data_exam_info_hidden_pass_condition", Boolean.TRUE.equals(examInfoNew.getHiddenPassCondition()));
        bundle.putInt("exam_jsbridge_intent_data_exam_info_time_length", examInfoNew.getExamTimeLength());
        bundle.putInt("exam_jsbridge_intent_data_exam_info_minimum_submission_time", examInfoNew.getMinimumSubmissionTime());
        bundle.putInt("exam_jsbridge_intent_data_exam_info_default_time_length", examInfoNew.getDefaultExamTimeLength());
        // The allowed number of screen switches is sent only when switch prevention is on.
        // Otherwise the key is left out of the bundle.
        if(Boolean.TRUE.equals(examInfoNew.getOpenCutScreen())){
            bundle.putInt("exam_jsbridge_intent_data_exam_info_cut_numbers", examInfoNew.getCutNums());
        }
        ccIntent2ExamJSBridgeAct(bundle);
    }

    @Override
    public void myExamPaperViewResult(BaseResponse<Object> response) {
        if(checkExamPagerResult(response, 1)){
            return;
        }
        WeakDataExtKt.putWeakData("exam_or_exer_paper_info_data", response);
        Bundle bundle = new Bundle();
        bundle.putInt("exam_jsbridge_intent_data_type", ExamBizConstant.ExamJSBridgeType.EXAM_ANSWER.getValue());
        bundle.putString("exam_jsbridge_intent_data_exam_id", examInfoNew.getExamId());
        bundle.putString("exam_jsbridge_intent_data_exam_title", examInfoNew.getExamName());
        bundle.putString("exam_jsbridge_intent_data_exam_info_view_answer", viewAnswer);
        ccIntent2ExamJSBridgeAct(bundle);
    }

    /**
     * Returns true when the caller should stop, always after showing a toast. The bizResult object
     * is round-tripped through Gson JSON to turn it into a typed ExamPagerBean. A missing paper
     * item list or exam info counts as failure.
     */
    private boolean checkExamPagerResult(BaseResponse<Object> response, int type){
        if(ObjectUtils.isEmpty(response) || ObjectUtils.isEmpty(response.getBizResult())){
            ToastUtils.showShort("获取考卷失败，请稍后重试");
            return true;
        }
        ExamPagerBean bean = GsonUtils.fromJson(GsonUtils.toJson(response.getBizResult()), ExamPagerBean.class);
        if(ObjectUtils.isEmpty(bean.getExamPaperItem()) || ObjectUtils.isEmpty(bean.getExamInfo())){
            ToastUtils.showShort("获取考卷失败，请稍后重试");
            return true;
        }
        // Applies only to reviews in the "noRight" and "showRight" modes. If no detail entry has
        // isPass false, there is nothing to show, so a toast is shown and opening stops.
        if(type == 1 && ("noRight".equals(viewAnswer) || "showRight".equals(viewAnswer))){
            try {
                boolean isCheck = false;
                Iterator<Object> iterator = bean.getExamResultDetailList().iterator();
                while (iterator.hasNext()) {
                    String jsonStr = GsonUtils.toJson(iterator.next());
                    if (!JsonUtils.getBoolean(jsonStr, "isPass")) {
                        isCheck = true;
                        break;
                    }
                }
                if(!isCheck){
                    ToastUtils.showShort("本场考试无错题");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void ccIntent2ExamJSBridgeAct(Bundle bundle) {
        // Opens the exam web screen through the CC component "biz_exam" and its named action. The
        // bundle is passed as one parameter under a fixed key.
        CC.obtainBuilder("biz_exam")
            .setActionName("exam_intent_to_exam_jsbridge_web_activity")
            .setContext(mContext)
            .addParam("exam_jsbridge_intent_bundle_data", bundle)
            .build()
            .call();
    }

    private void showExamVerificationCodePop(){
        // A code can only be sent to a bound phone number. Without user info or a mobile number, a
        // toast asks the user to bind one and nothing else happens.
        if(ObjectUtils.isEmpty(MainApplication.getUserInfo())
            || StringUtils.isEmpty(MainApplication.getUserInfo().getMobile())){
            showToast(ResourcesUtils.getString(R.string.exam_detail_bind_phone_number_tips));
            return;
        }
        if(mExamVerificationCodePop == null){
            mExamVerificationCodePop = new ExamVerificationCodePop(mContext);
            mExamVerificationCodePop.setListener(new ExamVerificationCodePop.ExamVerificationCodeListener() {
                @Override
                public void getExamVerificationCode() {
                    // The code request uses examID from the intent, while checking the code uses
                    // the rendered exam's id.
                    mPresenter.sendConfirmCode(examID);
                }

                @Override
                public void checkExamVerificationCode(String confirmCode) {
                    // The entered code goes straight into the same enter-paper request used when
                    // no code is needed. The result comes back to enterMyExamPaperResult.
                    mPresenter.enterMyExamPaper(confirmCode, examInfoNew.getExamId());
                }
            });
        }
        mExamVerificationCodePop.showPopupWindow();
    }

    @Override
    public void showMsgDialog(String msg) {
        // Shows the message with a single acknowledge button and no other action.
        new MaterialDialogUtils(mContext)
            .message(msg).positiveButton(R.string.i_known).show();
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // Keeps the progress dialog from being dismissed by back or an outside tap while a request
        // runs.
        progressBar.setCancelable(false);
    }
}
