/*
 * Shows a daily sign-in card built from a SignInInfoBean and offers ways to share or save it as an
 * image. The init block fills every view once at construction: picture, styled date, sign count,
 * aphorism, app icon and name. It then shows or hides the share buttons by feature-release flags.
 * Every share and save action uses imageBitmap, a lazy snapshot of the card view taken at the
 * first tap that needs it and reused afterwards. The popup opens and closes with a centre scale
 * animation.
 */
package com.galmetra.biz.mine.ui.popup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.animation.Animation
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SpanUtils
import com.galmetra.biz.mine.R
import com.galmetra.biz.mine.mvp.model.bean.SignInInfoBean
import com.galmetra.lib.base.base.BaseActivity
import com.galmetra.lib.base.bean.EventStatisticsBean
import com.galmetra.lib.base.glide.ImageLoaderUtils.loadImage
import com.galmetra.lib.base.utils.AlbumUtils
import com.galmetra.lib.base.utils.DateUtils
import com.galmetra.lib.base.utils.EventStatisticsUtils
import com.galmetra.lib.base.utils.FunctionName
import com.galmetra.lib.base.utils.FunctionReleaseUtils
import com.galmetra.lib.base.utils.PermissionUtils
import com.galmetra.lib.base.utils.ResUtils
import com.galmetra.lib.base.utils.StringFormatUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import kotlinx.android.synthetic.main.biz_mine_sign_in_popup_layout.view.*
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.ScaleConfig

/**
 * bean is read only inside init, so later changes to it do not reach the card; context must be a
 * BaseActivity for the WeChat buttons, whose handlers cast it.
 */
class MineSignInPopup(context: Context,private val bean: SignInInfoBean) : BasePopupWindow(context) {

    init {
        // Must run before any contentView access below, since those synthetic properties read
        // views of this layout.
        setContentView(R.layout.biz_mine_sign_in_popup_layout)
        setBackground(ColorDrawable(DEFAULT_BACKGROUND_COLOR))

        contentView.ivMineSignInPopupClose.setOnClickListener {
            dismiss()
        }

        contentView.ivMineSignInPopupImg.loadImage(url = bean.signImagePath)

        // 日期
        contentView.tvMineSignInPopupDate.text = SpanUtils().run {
            // 日
            append(DateUtils.transferLongToDate("dd", bean.signDate)).setFontSize(ResUtils.getDimension(R.dimen.mc_dp_24).toInt())
            // 英文月份
            append(StringFormatUtils.formatEnglishMonth(DateUtils.transferLongToDate("MM", bean.signDate).toInt()))
            // 星期几
            append(StringFormatUtils.formatChinaDayOfWeek(bean.signDay % 7 + 1))

            // setFontSize applies only to the span just appended, so only the day number gets the
            // 24dp size. The weekday index is signDay % 7 + 1: signDay 3 gives 4 and 7 gives 1, so
            // non-negative values land in 1..7, while a negative signDay such as -1 gives 0.
            create()
        }

        // 签到次数
        contentView.tvMineSignInPopupCount.setText(bean.signCount.toString())

        // 格言
        contentView.tvMineSignInPopupAphorism.text = bean.aphorism

        // 格言作者
        contentView.tvMineSignInPopupAphorismAuthor.text = " —— ${bean.aphorismAuthor}"

        // 应用 logo
        contentView.tvMineSignInPopupAppLogo.setImageDrawable(AppUtils.getAppIcon())

        // 应用名称
        contentView.tvMineSignInPopupAppName.text = SpanUtils().run {
            // The name comes from the installed app's label via AppUtils.
            append(AppUtils.getAppName())
            if ("agjt".isEmpty()) {
                append(" ${ResUtils.getString(R.string.biz_mine_sign_in_share_tips)}").setForegroundColor(ResUtils.getColor(R.color.gray_6))
            }
            create()
        }

        // 根据是否发布功能判断是否显示分享按钮
        // 微信好友是否发布
        if (FunctionReleaseUtils.isReleaseFunction(FunctionName.WECHAT_SHARE)) {
            contentView.tvMineSignInPopupShareWeChat.visibility = View.VISIBLE
            contentView.tvMineSignInPopupShareWeChat.setOnClickListener {
                // The cast throws ClassCastException when the popup was built with a context that
                // is not a BaseActivity. share() is started with a null callback, so the
                // statistics event below is sent on every tap whatever the share outcome.
                ShareAction(context as BaseActivity).setPlatform(SHARE_MEDIA.WEIXIN).run {
                    // The same UMImage is set as its own thumbnail.
                    UMImage(context, imageBitmap).let { image ->
                        image.setThumb(image)
                        withMedia(image)
                            .setCallback(null).share()

                        EventStatisticsUtils.eventStatistics(EventStatisticsBean.createSignInShareEvent("daily_check_in_to_wx"))
                    }
                }
            }

            // Same flow as the friend button with WEIXIN_CIRCLE and its own event name; both
            // buttons are shown or hidden together under the one WECHAT_SHARE flag.
            contentView.tvMineSignInPopupShareMoments.visibility = View.VISIBLE
            contentView.tvMineSignInPopupShareMoments.setOnClickListener {
                ShareAction(context as BaseActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).run {
                    UMImage(context, imageBitmap).let { image ->
                        image.setThumb(image)
                        withMedia(image)
                            .setCallback(null).share()

                        EventStatisticsUtils.eventStatistics(EventStatisticsBean.createSignInShareEvent("daily_check_in_to_wx_circle_friends"))
                    }
                }
            }
        } else {
            contentView.tvMineSignInPopupShareWeChat.visibility = View.GONE
            contentView.tvMineSignInPopupShareMoments.visibility = View.GONE
        }

        // 根据是否发布学圈模块判断，是否显示发布
        if (FunctionReleaseUtils.isReleaseFunction(FunctionName.COMMUNITY)) {
            contentView.tvMineSignInPopupShareCommunity.visibility = View.VISIBLE
            contentView.tvMineSignInPopupShareCommunity.setOnClickListener {
                PermissionUtils.requestStorage({
                    // Writes the card as a PNG to filePath in the app's internal cache under a
                    // fixed file name, then closes the popup.
                    ImageUtils.save(imageBitmap, filePath, Bitmap.CompressFormat.PNG)
                    dismiss()
                })
            }
        } else {
            contentView.tvMineSignInPopupShareCommunity.visibility = View.GONE
        }

        // This button's visibility is not changed here, unlike the share buttons; its block saves
        // the card to the album and closes the popup.
        contentView.tvMineSignInPopupShareDownload.setOnClickListener {
            PermissionUtils.requestStorage({
                AlbumUtils.save2Album(imageBitmap)
                dismiss()
            })
        }
    }

    /**
     * Property initializers run in textual order after the init block above, so these lazy
     * delegates exist only once construction ends; the click handlers read them later, but a
     * direct read inside init would fail.
     */
    private val filePath: String by lazy {
        PathUtils.getInternalAppCachePath() + "/sign_in_layout.png"
    }

    /**
     * Rendered from cvMineSignInPopupContent on first access and then reused, so every later share
     * or save gets the card as it looked at that first tap.
     */
    private val imageBitmap: Bitmap by lazy {
        ImageUtils.view2Bitmap(contentView.cvMineSignInPopupContent)
    }

    /**
     * Scales the popup in from its centre; the dismiss animation below mirrors it.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withScale(ScaleConfig.CENTER)
            .toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withScale(ScaleConfig.CENTER)
            .toDismiss()
    }
}
