/*
 * Shows the user's posts or replies in one list under two tabs. initView wires the back button,
 * the list and the tabs, then opens the posts tab. showTab recolors the tabs and loads the
 * matching list from the server, replacing the rows.
 */
package com.galmetra.biz.mine.ui

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmetra.biz.mine.R
import com.galmetra.biz.mine.api.MineApiService
import com.galmetra.biz.mine.mvp.model.bean.MyPostBean
import com.galmetra.biz.mine.mvp.model.createApiService
import com.galmetra.lib.base.base.BaseActivity
import com.galmetra.lib.base.net.ResponseUtils
import com.galmetra.lib.base.net.exception.ExceptionHandle
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils
import com.galmetra.lib.base.utils.DateUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.biz_mine_release_and_reply_activity.*

/**
 * My posts and my replies: two tabs, each listing the user's own items from the server with their text and time.
 */
class MineReleaseAndReplyActivity : BaseActivity() {
    private val apiService by lazy { createApiService<MineApiService>() }
    // Created with the activity, so it exists before initView attaches it.
    private val listAdapter = object : BaseQuickAdapter<MyPostBean, BaseViewHolder>(R.layout.biz_mine_release_and_reply_item) {
        override fun convert(holder: BaseViewHolder, item: MyPostBean) {
            holder.setText(R.id.tvMineReleaseItemContent, item.content)
                .setText(R.id.tvMineReleaseItemTime, DateUtils.transferLongToDate("yyyy-MM-dd HH:mm", item.createTime))
        }
    }

    override fun layoutId(): Int = R.layout.biz_mine_release_and_reply_activity

    override fun initView() {
        // These views come from the synthetic layout import and exist only after setContentView in
        // BaseActivity.onCreate.
        ivMineReleaseBack.setOnClickListener { finish() }
        rvMineRelease.layoutManager = LinearLayoutManager(this)
        rvMineRelease.adapter = listAdapter
        tvMineReleaseTabPosts.setOnClickListener { showTab(true) }
        tvMineReleaseTabReplies.setOnClickListener { showTab(false) }
        showTab(true)
    }

    // Each tap fetches again, even on the tab already shown; a failure leaves the old rows and
    // shows a toast.
    private fun showTab(posts: Boolean) {
        // Colors flip as a pair: tapping replies makes it blue_remind and turns posts gray_6.
        listOf(tvMineReleaseTabPosts to posts, tvMineReleaseTabReplies to !posts).forEach { (tab: TextView, selected) ->
            tab.setTextColor(ContextCompat.getColor(this, if (selected) R.color.blue_remind else R.color.gray_6))
        }
        (if (posts) apiService.myPosts() else apiService.myReplies())
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResult())
            .subscribe({ listAdapter.setList(it) }, { ToastUtils.showShort(ExceptionHandle.handleMessage(it)) })
    }
}
