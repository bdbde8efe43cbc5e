/*
 * Static helpers for the course screens. checkUserCanLoadCourse asks the server whether the user
 * may study a course. It then opens the course as a web page through openElsMainActivity or starts
 * the native detail screen, and shows a refusal as a dialog or a toast. openElsMainActivity builds
 * the web link and passes it to getLink, which switches the scheme to the protocol the server
 * reported. The other helpers stand alone: two changeStatus overloads mark list items, one method
 * styles evaluation choices, getScore trims a score string, and saveScormCoursePercent caches the
 * returned amounts in shared preferences.
 */
package com.galmetra.android.defaults.els.util;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.app.business.domain.AppErrorInfo;
import com.galmetra.android.defaults.app.core.engine.util.ThrowableUtil;
import com.galmetra.android.defaults.app.core.net.util.RxJavaUtil;
import com.galmetra.android.defaults.app.core.net.util.ServiceManager;
import com.galmetra.android.defaults.app.mapper.ElsCourseInfo;
import com.galmetra.android.defaults.app.utils.ActivityUtils;
import com.galmetra.android.defaults.app.utils.LinkUtil;
import com.galmetra.android.defaults.els.adapter.ElsCategoriesListAdapter;
import com.galmetra.android.defaults.els.adapter.ElsListAdapter;
import com.galmetra.android.defaults.els.api.ElsService;
import com.galmetra.android.defaults.els.domain.ElsCourseVerification;
import com.galmetra.android.defaults.els.domain.OpenPhoneCourseStudyRecord;
import com.galmetra.android.defaults.els.ui.ElsDetailNewActivity;
import com.galmetra.android.defaults.square.util.MobileAppUtil;
import com.galmetra.android.defaults.uc.domain.AppClientInfo;
import com.galmetra.android.mc.storage.TbcSharedpreferences;
import com.galmetra.android.mc.util.AppInfoUtil;
import com.galmetra.lib.base.ExtensionsKt;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.utils.LoadingUtils;
import com.galmetra.lib.base.utils.MaterialDialogUtils;
import com.galmetra.lib.base.utils.ResUtils;
import com.galmetra.lib.base.utils.StringFormatUtils;

import java.util.List;

import rx.Observer;

/**
 * Holds no fields; every method is static.
 */
public class ElsNativeUtil {
    /**
     * 网络请求，判断课程学习接口.
     *
     * @param courseId course id
     * @param activity activity
     */
    public static void checkUserCanLoadCourse(final String courseId, final Activity activity) {
        // The server is told which client is asking: the app version name and the fixed OS flag
        // "and" travel with the course id.
        AppClientInfo appClientInfo = new AppClientInfo();
        appClientInfo.setClientVersion(AppInfoUtil.getVersionName());
        appClientInfo.setOsFlag("and");
        // The loading indicator appears on the given activity when the request is subscribed and
        // is dismissed once the stream terminates, whether by completion or by error.
        ServiceManager.getService(ElsService.class)
                .checkUserCanLoadCourseForMobile(courseId, appClientInfo)
                .compose(RxJavaUtil.applySchedulersAndHandleError()).doOnSubscribe(() -> LoadingUtils.INSTANCE.showLoading(activity))
                .doAfterTerminate(LoadingUtils.INSTANCE::dismissLoading).subscribe(new Observer<ElsCourseVerification>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable exception) {
                // Error code "2010" means a refusal: the cause is shown after a fixed apology line
                // in a modal dialog. Any other code shows the cause only as a short toast.
                AppErrorInfo errorInfo = ThrowableUtil.throwableToAppErrorInfo(exception);
                if ("2010".equals(errorInfo.getErrorCode())) {
                    // The dialog needs an activity, so a 2010 refusal with a null activity shows
                    // nothing at all.
                    if (activity != null) {
                        SpannableStringBuilder message = new SpanUtils()
                                .append("抱歉，您无法学习该课程。\n")
                                .setBold().append(errorInfo.getCause())
                                .create();
                        // The single confirm button only closes the dialog; its label is drawn in
                        // the reminder red colour.
                        CharSequence btnText = StringFormatUtils.formatColorCharSequence(R.string.i_known, R.color.red_remind);
                        new MaterialDialogUtils(activity)
                                .title("系统提示")
                                .message(message)
                                .positiveButton(btnText).show();
                    }
                } else {
                    ToastUtils.showShort(errorInfo.getCause());
                }
            }

            @Override
            public void onNext(ElsCourseVerification elsCourseVerification) {
                // With a null activity a successful check does nothing, neither navigation nor
                // toast.
                if (activity != null) {
                    // A null hasAuth counts as no permission, the same as false.
                    boolean hasAuth = elsCourseVerification.getHasAuth() != null && (elsCourseVerification.getHasAuth().booleanValue());
                    if (hasAuth) {
                        ElsCourseInfo courseInfo = new ElsCourseInfo();
                        courseInfo.setId(courseId);
                        boolean isZoDZCorp = GlobalData.getInstance().getAppBaseInfo().isZoDZCorp();
                        // Only when the app base info reports isZoDZCorp and the course standard
                        // is not ONLINEVIDEOCOURSE does the course open as a web page. A null
                        // standard also takes the web branch, because equals is called on the
                        // constant.
                        if (isZoDZCorp && !"ONLINEVIDEOCOURSE".equals(elsCourseVerification.getCourseStandard())) {
                            openElsMainActivity(activity, courseInfo, elsCourseVerification.getResourceProtocol());
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activity, ElsDetailNewActivity.class);
                            intent.putExtra("courseId", courseInfo.getId());
                            // Request code 513 is what the calling activity's onActivityResult
                            // receives when ElsDetailNewActivity finishes.
                            activity.startActivityForResult(intent, 513);
                        }
                    } else {
                        // Shown when the server answers but denies access, as opposed to the
                        // error-code path in onError.
                        ActivityUtils.showShortToast(activity, R.string.have_no_permission);
                    }
                }
            }
        });
    }

    /**
     * 需要判断协议后打开Activity.
     *
     * @param activity activity
     * @param courseInfo courseInfo
     * @param resourceProtocol resource protocol
     */
    public static void openElsMainActivity(Activity activity, ElsCourseInfo courseInfo,String resourceProtocol) {
        // The link starts from the up_my_course module's detail template for this course id and is
        // then formatted with android_banner. The scheme is rewritten last so that it applies to
        // the finished link.
        String link = MobileAppUtil.getModelDetailLink("up_my_course", courseInfo.getId());
        link = LinkUtil.getFormatLink(link, "android_banner");
        String appName = MobileAppUtil.getAppName("up_my_course");
        link = getLink(link,resourceProtocol);
        ExtensionsKt.intent2TbcWeb(activity, appName, link, null);

    }

    /**
     * 更新列表中指定课程的选择状态并刷新
     *
     * @param hasSelect hasSelect
     * @param courseId courseId
     * @param courseListAdapter adapter
     */
    public static void changeStatus(boolean hasSelect, String courseId, ElsListAdapter courseListAdapter) {
        // A null adapter or a null data list makes this a no-op, unlike the overload below.
        if (courseListAdapter == null) {
            return;
        }
        if (courseListAdapter.getData() == null) {
            return;
        }
        List<ElsCourseInfo> data = courseListAdapter.getData();
        String status = "";
        if (hasSelect) {
            status = "SELECTED";
        } else {
            status = "UNCHECKED";
        }
        // Every item whose id matches is updated, so duplicates all change. Each item's id must be
        // non-null because equals is called on it.
        for (ElsCourseInfo courseInfo : data) {
            if (courseInfo.getId().equals(courseId)) {
                courseInfo.setCourseStatus(status);
            }
        }
        // The whole list is redrawn even when no item matched.
        courseListAdapter.notifyDataSetChanged();
    }

    /**
     * 更新列表中指定课程的选择状态并刷新.
     *
     * @param hasSelect hasSelect
     * @param courseId courseId
     * @param parentListAdapter adapter
     */
    public static void changeStatus(boolean hasSelect, String courseId,ElsCategoriesListAdapter parentListAdapter) {
        // Here the adapter and its data must be non-null; this overload has no guard.
        List<ElsCourseInfo> data = parentListAdapter.getData();
        String status = "";
        if (hasSelect) {
            status = "SELECTED";
        } else {
            status = "UNCHECKED";
        }
        for (ElsCourseInfo courseInfo : data) {
            if (courseInfo.getId().equals(courseId)) {
                courseInfo.setCourseStatus(status);
            }
        }
        parentListAdapter.notifyDataSetChanged();
    }
    private static String getLink(String sourceLink,String protocol){
        if("http".equals(protocol)){
            sourceLink = sourceLink.replaceFirst("https://", protocol + "://");
        }else if("https".equals(protocol)){
            sourceLink = sourceLink.replaceFirst("http://", protocol + "://");
        }
        return sourceLink;
    }
    /**
     * 设置评价选项选中或未选中的样式
     *
     * @param state state
     * @param tv tv
     */
    public static void checkElsEvaluateChoiceBg(TextView tv, boolean state) {
        // Both branches set the background and the text colour, so a reused view never keeps the
        // other state's style.
        if (state) {
            tv.setBackground(ResUtils.INSTANCE.getDrawable(R.drawable.els_evaluate_choice_selected));
            tv.setTextColor(ResUtils.INSTANCE.getColor(R.color.white));
        } else {
            tv.setBackground(ResUtils.INSTANCE.getDrawable(R.drawable.els_evaluate_choice_normal));
            tv.setTextColor(ResUtils.INSTANCE.getColor(R.color.app_text_black));
        }
    }

    /**
     * 处理返回分数的精度
     *
     * @param score score
     * @return score
     */
    public static String getScore(String score) {
        // The dot check protects whole numbers: without it "100" would lose its zeros and become
        // "1". A dot at index 0 also skips trimming, and score must be non-null.
        if(score.indexOf(".")>0){
            // Strips all trailing zeros, then a bare trailing dot: "12.50" becomes "12.5", and
            // "100.00" becomes "100." and then "100".
            score = score.replaceAll("0+?$", "");
            score = score.replaceAll("[.]$", "");
        }
        return score;
    }

    //保存SCORM课程的进度信息
    public static void saveScormCoursePercent(String courseId,String scoId){
        // Fire-and-forget: no loading indicator, and the empty onError drops any failure.
        ServiceManager.getService(ElsService.class).saveScormCoursePercent(courseId,scoId)
                .compose(RxJavaUtil.applySchedulersAndHandleError())
                .subscribe(new Observer<OpenPhoneCourseStudyRecord>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(OpenPhoneCourseStudyRecord openPhoneCourseStudyRecord) {
                        if (openPhoneCourseStudyRecord != null) {
                            if (openPhoneCourseStudyRecord.getScore() != null) {
                                // Score, transAmount and coinAmount are each parsed from their
                                // toString form and saved as a float only when present. A missing
                                // value leaves the previously stored one in place.
                                TbcSharedpreferences.save("ELS_SHARE_INTERFACE_SCORE", Float.parseFloat(openPhoneCourseStudyRecord.getScore().toString()));
                            }
                            if (openPhoneCourseStudyRecord.getTransAmount() != null) {
                                TbcSharedpreferences.save("ELS_SHARE_INTERFACE_TRANS_AMOUNT", Float.parseFloat(openPhoneCourseStudyRecord.getTransAmount().toString()));
                            }
                            if (openPhoneCourseStudyRecord.getCoinAmount() != null) {
                                TbcSharedpreferences.save("ELS_SHARE_INTERFACE_COIN_AMOUNT", Float.parseFloat(openPhoneCourseStudyRecord.getCoinAmount().toString()));
                            }
                        }
                    }
                });
    }
}
