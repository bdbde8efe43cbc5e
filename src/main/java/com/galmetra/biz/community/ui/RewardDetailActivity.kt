/*
 * Lists the rewards of one post in the shared community list layout. initView wires the title,
 * back arrow and adapter. startLoad fetches the rewards, unwraps the envelope and hands the list
 * to the adapter, or toasts an error. Each row is one formatted string.
 */
package com.galmetra.biz.community.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmetra.biz.community.R
import com.galmetra.biz.community.api.CommunityApiService
import com.galmetra.biz.community.mvp.model.bean.RewardRecord
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.base.BaseActivity
import com.galmetra.lib.base.net.ApiClient
import com.galmetra.lib.base.net.ResponseUtils
import com.galmetra.lib.base.net.exception.ExceptionHandle
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils
import com.galmetra.lib.base.utils.ResUtils
import kotlinx.android.synthetic.main.biz_community_list_activity.*

/**
 * The rewards of the post "messageId", from the server.
 */
class RewardDetailActivity : BaseActivity() {
    // Each line formats the nickname, the amount and the coin name held in GlobalData, in that
    // order.
    private val listAdapter = object : BaseQuickAdapter<RewardRecord, BaseViewHolder>(R.layout.biz_community_line_item) {
        override fun convert(holder: BaseViewHolder, item: RewardRecord) {
            holder.setText(R.id.tvCommunityLineItem,
                ResUtils.getString(R.string.biz_community_reward_record, item.nickName, item.amount, GlobalData.getInstance().coinName))
        }
    }

    override fun layoutId(): Int = R.layout.biz_community_list_activity

    override fun initView() {
        tvCommunityListTitle.setText(R.string.biz_community_reward_detail_title)
        ivCommunityListBack.setOnClickListener { finish() }
        rvCommunityList.layoutManager = LinearLayoutManager(this)
        rvCommunityList.adapter = listAdapter
    }

    override fun startLoad() {
        // A missing extra is sent as an empty id rather than omitted.
        ApiClient.create(CommunityApiService::class.java).rewards(intent.getStringExtra("messageId").orEmpty())
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResult())
            .subscribe({ listAdapter.setList(it) }, { ToastUtils.showShort(ExceptionHandle.handleMessage(it)) })
    }
}
