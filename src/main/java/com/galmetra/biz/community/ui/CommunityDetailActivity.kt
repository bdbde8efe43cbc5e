/*
 * Shows one workmate-circle post in a single-item RecyclerView, decoded from a JSON intent extra,
 * and routes taps on the item's parts to sharing, deletion, rewards, likes, comments, media
 * viewers and other components. User actions go to the presenter. Its result callbacks change the
 * adapter's item in place and call notifyItemChanged, and three of them also post an EventBus
 * event. A comment input at the bottom is opened against the tapped item's view:
 * currentCommentConfig holds the target that the send button uses, and a draft map keyed by
 * cacheId keeps unsent text. Rewards run in order: getUserTbcCoinCount, then
 * getUserTbcCoinCountResult with its amount popup and confirm dialog, then imReward, then
 * imRewardResult.
 */
package com.galmetra.biz.community.ui

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.cc.core.component.CC
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.galmetra.biz.community.R
import com.galmetra.biz.community.mvp.contract.CommunityContract
import com.galmetra.biz.community.mvp.model.bean.ColleagueComment
import com.galmetra.biz.community.mvp.model.bean.CommentConfig
import com.galmetra.biz.community.mvp.model.bean.CommunityListBean
import com.galmetra.biz.community.mvp.model.bean.EventCommunityAgree
import com.galmetra.biz.community.mvp.model.bean.EventCommunityDelete
import com.galmetra.biz.community.mvp.model.bean.EventCommunityReward
import com.galmetra.biz.community.mvp.model.bean.WorkmateCircleItem
import com.galmetra.biz.community.mvp.presenter.CommunityPresenter
import com.galmetra.biz.community.ui.adapter.CommunityAdapter
import com.galmetra.biz.community.ui.popup.CommentPopup
import com.galmetra.biz.community.ui.popup.MicroAudioPopup
import com.galmetra.biz.community.ui.popup.RewardPopup
import com.galmetra.biz.community.utils.CommonUtil
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.base.BaseMvpActivity
import com.galmetra.lib.base.bean.UserInfoBean
import com.galmetra.lib.base.glide.ImageLoaderUtils
import com.galmetra.lib.base.utils.FunctionName
import com.galmetra.lib.base.utils.FunctionReleaseUtils
import com.galmetra.lib.base.utils.MaterialDialogUtils
import com.galmetra.lib.base.utils.ResUtils
import com.galmetra.lib.base.utils.StringFormatUtils
import kotlinx.android.synthetic.main.biz_community_detail_activity.*
import org.greenrobot.eventbus.EventBus
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

/**
* description : 点击掌握圈详情页面
*/
class CommunityDetailActivity : BaseMvpActivity<CommunityPresenter>(), CommunityContract.View {

    /**
     * Required by CommunityContract.View. This screen ignores list, user-detail, background-upload
     * and unread-message results, so these four callbacks do nothing.
     */
    override fun getCommunityListResult(bean: CommunityListBean) {
    }

    override fun getUserDetailResult(userInfoBean: UserInfoBean) {
    }

    override fun uploadBgImageResult(imageUrl: String) {
    }

    override fun getUnreadMsg(colleagueComment: ColleagueComment) {
    }

    override fun layoutId(): Int = R.layout.biz_community_detail_activity

    override fun createPresenter(): CommunityPresenter = CommunityPresenter()

    /**
     * keyboardEnable(true) asks ImmersionBar to adjust the window when the soft keyboard opens, so
     * the bottom comment input can stay visible above it.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init()
    }

    /**
     * Decoded lazily from the "workmateCircleItem" extra. It is first read in initView, through
     * communityAdapter and then communityList.
     */
    private val dataItem: WorkmateCircleItem by lazy {
        val itemStr = intent.getStringExtra("workmateCircleItem")
        GsonUtils.fromJson<WorkmateCircleItem>(itemStr, object : TypeToken<WorkmateCircleItem>() {}.type)
    }
    /**
     * The adapter's backing list starts with exactly this one item, so positions in the click
     * handlers refer to it.
     */
    private val communityList: ArrayList<WorkmateCircleItem> by lazy { ArrayList<WorkmateCircleItem>().apply { add(dataItem) } }
    private val communityAdapter: CommunityAdapter by lazy { CommunityAdapter(communityList) }
    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mContext) }
    /**
     * Unsent comment drafts keyed by CommentConfig.cacheId. Reopening the input for the same
     * target restores its text.
     */
    private val commentList: HashMap<String, String> by lazy { HashMap<String, String>() }
    private var commentPopup: CommentPopup? = null
    private var audioPopup: MicroAudioPopup? = null
    /**
     * Set only when the input is opened with a config that has a view, and never cleared on hide.
     * Drafts and sends therefore go to the last opened target.
     */
    private var currentCommentConfig: CommentConfig? = null
    private var rewardPopup: RewardPopup? = null
    private var rewardQuickPopup: QuickPopup? = null

    override fun initView() {
        setLeftViewShowAndListener(R.drawable.ic_arrow_left_black)
        setActTitle(ResUtils.getString(R.string.biz_community_detail_title))
        rvCommunityDetail.layoutManager = layoutManager
        // With no item animator, the notifyItemChanged calls in the result callbacks redraw the
        // row without the default change animation.
        rvCommunityDetail.itemAnimator = null
        communityAdapter.run {
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.ivCommunityListItemUserAvatar, R.id.tvCommunityListItemUserName -> {
                        //点击头像或名字，无点击响应
                    }
                    R.id.llCommunityListItemContentShare -> {
                        //点击分享内容跳转
                        val dataItemBean = data[position]
                        CC.obtainBuilder("biz_community_provide")
                                .setActionName("community_intent_share_content")
                                .setParamWithNoKey(GsonUtils.toJson(dataItemBean.imColleagueShare))
                                .setContext(mContext)
                                .build()
                                .call()
                    }
                    R.id.tvCommunityListItemDelete -> {
                        //删除
                        MaterialDialogUtils(mContext)
                                .message(ResUtils.getString(R.string.biz_community_delete_message))
                                .positiveButton(StringFormatUtils.formatColorCharSequence(R.string.biz_community_delete, R.color.red_remind)) {
                                    mPresenter.run {
                                        // The messageId is read when the user confirms in the
                                        // dialog, not when the delete button is tapped.
                                        val messageId = communityAdapter.data[position].messageId
                                        deleteCommunity(messageId)
                                    }
                                }
                                .negativeButton(ResUtils.getString(R.string.biz_community_cancel))
                                .show()
                    }
                    R.id.ivCommunityListItemMicroAudio -> {
                        //微课语音
                        when (audioPopup) {
                            // The popup is created on first use and reused on later taps.
                            null -> audioPopup = MicroAudioPopup(mContext)
                        }
                        audioPopup?.showPopupWindow()
                    }
                    R.id.ivCommunityListItemReward -> {
                        //物币打赏
                        if (FunctionReleaseUtils.isReleaseFunction(FunctionName.TBC_COIN)) {
                            mPresenter.getUserTbcCoinCount(communityAdapter.data[position].messageId)
                        }
                    }
                    R.id.ivCommunityListItemLike -> {
                        //点赞
                        mPresenter.addOrCancelLike(data[position])
                    }
                    R.id.ivCommunityListItemComment -> {
                        //评论
                        val commentConfig = layoutManager.findViewByPosition(position)?.let {
                            CommentConfig("public", data[position].messageId, it, data[position].messageId)
                        }
                        updateEditTextBodyVisible(View.VISIBLE, commentConfig)
                    }
                    R.id.tvCommunityListItemRewardDesc -> {
                        //跳转至打赏详情页面
                        val intent = Intent(mContext, RewardDetailActivity::class.java).apply {
                            putExtra("messageId", communityAdapter.data[position].messageId)
                        }
                        mContext.startActivity(intent)
                    }
                }
            }
            setOnContentClickListener(object : CommunityAdapter.OnCommunityClickListener {
                override fun onContentImagesClick(item: WorkmateCircleItem, imgArr: Array<String>, index: Int, rv: RecyclerView) {
                    //按发布类型处理：微课视频、音频课程、图片
                    when (item.publishType) {
                        "MICRO_VIDEO" -> {
                            //跳转至视频播放页面
                            CC.obtainBuilder("biz_svideo")
                                    .setActionName("svideo_intent_to_play")
                                    .setParamWithNoKey(item.microVideo.microVideoUrl)
                                    .setContext(mContext)
                                    .build()
                                    .call()
                        }
                        "AUDIO_COURSE" -> {
                            //跳转至音频预览页面
                            val intent = Intent(mContext, VoicePreviewActivity::class.java).apply {
                                // index is the tapped resource's position within courseResources,
                                // which are passed as JSON.
                                putExtra("bundle_position", index)
                                putExtra("bundle_audio_list_json", GsonUtils.toJson(item.microCourse.courseResources))
                            }
                            mContext.startActivity(intent)
                        }
                        else -> {
                            //点击图片跳转至大图界面
                            MNImageBrowser.with(mContext)
                                    .setCurrentPosition(index)
                                    .setImageEngine { _, url, iv, _, _ -> if (iv != null) ImageLoaderUtils.loadImage(iv, url = url) }
                                    .setImageList(ArrayList(imgArr.toList()))
                                    .setOnLongClickListener { activity, view, position, _ ->
                                        if (view !is ImageView) {
                                            // Long presses on anything other than an ImageView are
                                            // ignored, because saving needs the view's image.
                                            return@setOnLongClickListener
                                        }
                                        MaterialDialogUtils(activity)
                                                .message(R.string.biz_community_save_img_tips)
                                                .positiveButton(StringFormatUtils.formatColorCharSequence(R.string.okay, R.color.blue_remind)) {
                                                    ImageSaveUtils.saveImageToGallery(mContext.applicationContext, view, position)
                                                }
                                                .negativeButton(StringFormatUtils.formatColorCharSequence(R.string.cancel, R.color.gray_3))
                                                .show()
                                    }
                                    .show()
                        }
                    }
                }

                override fun onContentTopicClick(topicId: String) {
                    //点击跳转至话题详情页面
                    CC.obtainBuilder("biz_community_provide")
                            .setActionName("community_intent_topic_provide")
                            .setParamWithNoKey(topicId)
                            .setContext(mContext)
                            .build()
                            .call()
                }

                override fun onCommentItemClick(commentConfig: CommentConfig) {
                    // Any non-null commentIsMy value, not only true, shows the popup with a reply
                    // action (opens the input) and a delete action. A null value goes straight to
                    // the reply input.
                    if (commentConfig.commentIsMy != null) {
                        when (commentPopup) {
                            null -> commentPopup = CommentPopup(mContext)
                        }
                        commentPopup?.showPopupWindow(commentConfig.view,
                                { this@CommunityDetailActivity.updateEditTextBodyVisible(View.VISIBLE, commentConfig) },
                                { mPresenter.deleteComment(commentConfig) })
                    } else {
                        this@CommunityDetailActivity.updateEditTextBodyVisible(View.VISIBLE, commentConfig)
                    }
                }
            })
        }
        rvCommunityDetail.adapter = communityAdapter
        // This listener runs for every touch on the list. While the input is visible, the first
        // event hides it and returns true, so that event is consumed. Later events pass through
        // because the input is then GONE. ACTION_UP calls performClick so the click is still
        // reported.
        rvCommunityDetail.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    view.performClick()
                }
            }
            if (etCommentDetailLayout.visibility == View.VISIBLE) {
                updateEditTextBodyVisible(View.GONE, null)
                true
            } else
                false
        }
        // Every text change is stored as the draft of the current target. Nothing is stored if no
        // target has been set yet.
        etCommentDetailLayout.setAfterTextChangedListener { s ->
            currentCommentConfig?.let {
                commentList[it.cacheId] = s.toString()
            }
        }
        etCommentDetailLayout.findViewById<TextView>(R.id.tvCommunityCommentSend).setOnClickListener {
            // The text is read before the field is cleared. It is only sent when a target exists;
            // otherwise the input is just cleared and closed.
            val content = etCommentDetailLayout.findViewById<EditText>(R.id.etCommunityComment).text.toString()
            currentCommentConfig?.let {
                mPresenter.addMessageComment(it, content)
            }
            etCommentDetailLayout.editText = ""
            updateEditTextBodyVisible(View.GONE, null)
        }
    }

    /**
     * 更新评论浮层显示
     */
    private fun updateEditTextBodyVisible(visibility: Int, commentConfig: CommentConfig?) {
        // Visibility is applied first. Setting the target, hint, draft and scroll only happens
        // when showing and when the config carries a view.
        etCommentDetailLayout.visibility = visibility
        if (visibility == View.VISIBLE) {
            commentConfig?.let {
                it.view?.let { itemView ->
                    currentCommentConfig = it
                    // Screen Y of the target item's bottom edge. For example, an item at y=400
                    // with height 300 gives 700.
                    val position = CommonUtil.getCoordinateY(itemView) + itemView.height
                    // A "public" type shows the plain hint. Any other type shows the reply hint
                    // with the target's nickName.
                    etCommentDetailLayout.findViewById<EditText>(R.id.etCommunityComment).hint = if (it.commentType == "public") {
                        ResUtils.getString(R.string.biz_community_comment_edit_hint_normal)
                    } else {
                        ResUtils.getString(R.string.biz_community_comment_edit_hint_reply, it.nickName)
                    }
                    // Restores this target's draft, or empties the field when there is none.
                    etCommentDetailLayout.editText = commentList[it.cacheId] ?: ""
                    CommonUtil.showSoftInput(mContext.applicationContext, etCommentDetailLayout.findViewById(R.id.etCommunityComment))
                    //滚动列表，使被评论的条目位于输入框上方
                    itemView.postDelayed({
                        val virtualKeyboardHeight = CommonUtil.getCoordinateY(etCommentDetailLayout)
                        rvCommunityDetail.smoothScrollBy(0, position - virtualKeyboardHeight)
                    }, 300)
                }
            }
        } else {
            // Hiding only closes the keyboard; the drafts and currentCommentConfig are kept.
            CommonUtil.hideSoftInput(mContext.applicationContext, etCommentDetailLayout.findViewById(R.id.etCommunityComment))
        }
    }

    /**
     * Receives the user's balance as coinAmount. The popup is created once and reused.
     */
    override fun getUserTbcCoinCountResult(coinAmount: Int, messageId: String) {
        if (rewardPopup == null) {
            rewardPopup = RewardPopup(mContext)
        }
        // Checks the entered amount against the balance. With a balance of 50, entering 0 gives
        // the invalid-input toast, 60 gives the out-of-range toast naming the coin, and 20 closes
        // the popup and asks for confirmation.
        rewardPopup?.showPopupWindow(coinAmount) { amount ->
            when {
                amount <= 0 -> showToast(R.string.biz_community_reward_valid_input_tips)
                amount > coinAmount -> this@CommunityDetailActivity.showToast(ResUtils.getString(R.string.biz_community_reward_out_range_tips, GlobalData.getInstance().coinName))
                else -> {
                    rewardPopup?.dismiss()
                    // The confirmation text shows the amount in red between gray prefix and suffix
                    // strings. The suffix includes the coin name.
                    val dialogCharsequence = SpanUtils().append(ResUtils.getString(R.string.biz_community_reward_dialog_confirm_tip_pre))
                            .setForegroundColor(ResUtils.getColor(R.color.gray_3))
                            .append(amount.toString())
                            .setForegroundColor(ResUtils.getColor(R.color.red_remind))
                            .append(ResUtils.getString(R.string.biz_community_reward_dialog_confirm_tip_suf, GlobalData.getInstance().coinName))
                            .setForegroundColor(ResUtils.getColor(R.color.gray_3))
                            .create()
                    // The dialog is built on the popup's context and is skipped if that context is
                    // null. messageId and amount are captured for imReward.
                    rewardPopup?.context?.let {
                        MaterialDialogUtils(it)
                                .message(dialogCharsequence)
                                .positiveButton(StringFormatUtils.formatColorCharSequence(R.string.biz_community_confirm, R.color.red_remind)) {
                                    mPresenter.imReward(messageId, amount)
                                }
                                .negativeButton(StringFormatUtils.formatColorCharSequence(R.string.biz_community_cancel, R.color.gray_9)).show()
                    }
                }
            }
        }
    }

    /**
     * The event lets other screens drop the post. This screen then closes, since its only item was
     * deleted.
     */
    override fun deleteCommunityResult(messageId: String) {
        //成功后广播
        EventBus.getDefault().post(EventCommunityDelete(messageId))
        finish()
    }

    override fun addOrCancelLikeResult(messageId: String, optType: String) {
        //对我的点赞列表更新
        communityAdapter.getPositionByMessageId(messageId)?.let { position ->
            val dataItemWrap = communityAdapter.data[position]
            // AGREE adds an entry carrying the current user's nickname, creating the list if it is
            // null, and writes the list back to the item. CANCEL_AGREE removes one matching entry.
            // Other optType values change nothing here, but the event is still posted.
            if (optType == "AGREE") {
                dataItemWrap.myAgree = true
                (dataItemWrap.imColleagueAgreeList ?: ArrayList())
                        .apply {
                            // An inner-class instance created from a fresh WorkmateCircleItem,
                            // with only nickName set.
                            add(WorkmateCircleItem().ColleagueComment().apply { nickName = GlobalData.getInstance().userInfo?.nickName })
                            dataItemWrap.imColleagueAgreeList = this
                        }
                communityAdapter.notifyItemChanged(position)
            } else if (optType == "CANCEL_AGREE") {
                dataItemWrap.myAgree = false
                val myAgree = dataItemWrap.imColleagueAgreeList
                // Removes the first entry whose nickname equals the current user's. The loop
                // breaks right after removing so indices don't shift mid-iteration. An empty list
                // gives the range 0..-1, so nothing runs.
                for (i in 0..(myAgree.size - 1)) {
                    if (GlobalData.getInstance().userInfo?.nickName == myAgree[i].nickName) {
                        myAgree.removeAt(i)
                        break
                    }
                }
                communityAdapter.notifyItemChanged(position)
            }
        }
        //成功后广播
        EventBus.getDefault().post(EventCommunityAgree(messageId, optType))
    }

    /**
     * Appends the new comment to its post's list, creating the list if it is null. Nothing happens
     * when the messageId is not in the adapter.
     */
    override fun addMessageCommentResult(colleagueComment: WorkmateCircleItem.ColleagueComment) {
        communityAdapter.getPositionByMessageId(colleagueComment.messageId)?.let { position ->
            val dataItemWrap = communityAdapter.data[position]
            (dataItemWrap.imColleagueCommentList ?: ArrayList()).run {
                add(colleagueComment)
                dataItemWrap.imColleagueCommentList = this
                communityAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun deleteCommentResult(commentConfig: CommentConfig) {
        communityAdapter.getPositionByMessageId(commentConfig.messageId)?.let { position ->
            val colleagueCommentList = communityAdapter.data[position].imColleagueCommentList
            // Removes the comment whose commentId matches and redraws the row only when one was
            // found. The break avoids iterating after the list has shrunk.
            for (index in colleagueCommentList.indices) {
                if (colleagueCommentList[index].commentId == commentConfig.commentId) {
                    colleagueCommentList.removeAt(index)
                    communityAdapter.notifyItemChanged(position)
                    break
                }
            }
        }
    }

    /**
     * The success popup is shown before the item is updated.
     */
    override fun imRewardResult(rewardCount: Int, coinAmount: Int, messageId: String) {
        //弹出打赏成功的页面，更新广场
        showRewardSuccessPopup()
        communityAdapter.getPositionByMessageId(messageId)?.let { position ->
            val dataItemWrap = communityAdapter.data[position]
            // persons is replaced by the server's rewardCount, while tipAmount is increased. For
            // example, 100 plus a reward of 20 gives 120.
            dataItemWrap.persons = rewardCount
            dataItemWrap.tipAmount = (dataItemWrap.tipAmount) + coinAmount
            communityAdapter.notifyItemChanged(position)
        }
        //发送打赏成功的广播，更新掌握圈最新列表
        EventBus.getDefault().post(EventCommunityReward(messageId, rewardCount, coinAmount))
    }

    /**
     * Each call replaces rewardQuickPopup, so the close button dismisses the most recently shown
     * popup.
     */
    private fun showRewardSuccessPopup() {
        rewardQuickPopup = QuickPopupBuilder.with(mContext)
                .contentView(R.layout.biz_community_reward_success_layout)
                .config(QuickPopupConfig().withClick(R.id.ivCommunityRewardSuccessClose, {
                    rewardQuickPopup?.dismiss()
                }))
                .show()

    }

}
