/*
 * Binds each label row of the mine index list, choosing an icon placeholder and a fallback title
 * by the row's moduleType, and hides the divider on one row near the end. BaseQuickAdapter
 * inflates the single item layout and calls convert for every bound position, with the holder and
 * the LabelBean at that position. Each known module type loads item.appIcon into the row's
 * ImageView with that module's own placeholder drawable. It shows item.name as the title, or a
 * string resource when the name is empty. Rows whose type matches no branch only go through the
 * divider step.
 */
package com.galmetra.biz.mine.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmetra.biz.mine.R
import com.galmetra.biz.mine.ui.MineIndexFragment
import com.galmetra.lib.base.glide.ImageLoaderUtils.loadImage
import com.galmetra.lib.base.utils.ResUtils

/**
 * Every row uses the same item layout whatever its module type, so all branches in convert look up
 * the same two view ids; the data list is passed straight to BaseQuickAdapter.
 */
class MineIndexHeaderFooterAdapter(data: MutableList<MineIndexFragment.LabelBean>) : BaseQuickAdapter<MineIndexFragment.LabelBean, BaseViewHolder>(R.layout.biz_mine_index_fragment_recyclerview_item_view, data) {

    /**
     * convert compares item.moduleType with these values by exact string equality; a type with no
     * branch below, such as MODULE_LANGUAGE, or any value spelled differently from these falls to
     * the empty else branch, which sets neither icon nor title.
     */
    companion object {
        // 我的收藏
        const val MODULE_COLLECT = "module_collect"
        // 我的课程
        const val MODULE_COURSE = "module_course"
        // 认证中心
        const val MODULE_CM = "module_cm"
        // 学习档案
        const val MODULE_RECORD = "module_record"
        // 离线下载
        const val MODULE_OFFLINE_DOWNLOAD = "module_offline_download"
        // 我的购买
        const val MODULE_MY_PURCHASE = "module_my_purchase"
        // IMALL
        const val MODULE_IMALL = "module_imall"
        // COS
        const val MODULE_COS = "module_cos"
        // 新手任务
        const val MODULE_NEWBIE_TASK = "module_newbie_task"
        // 发布与回复
        const val MODULE_PUBLISH_REPLY = "module_publish_reply"
        // 语言切换
        const val MODULE_LANGUAGE = "module_language"
        // 管理账户
        const val MODULE_MANAGER_ACCOUNT = "modul_manager_account_manage"
    }


    /**
     * The when picks one branch per row, and each branch does the same two steps with its own
     * placeholder and string. For example, an item with moduleType MODULE_COURSE and name "" gets
     * appIcon loaded with biz_mine_ic_my_course as placeholder and its title from
     * biz_mine_my_course; the divider step after the when then runs for every row, matched or not.
     */
    override fun convert(holder: BaseViewHolder, item: MineIndexFragment.LabelBean) {
        // itemView is the inflated row root; the icon, title and divider are found under it with
        // findViewById on every bind, with no lookup cached in the holder.
        val view = holder.itemView
        when (item.moduleType) {
            // run makes the ImageView the receiver, so loadImage is called on it, while the title
            // lookup inside the block still goes through view.
            MODULE_COLLECT -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_my_collection)
                // isEmpty only catches a zero-length name, so a name made of spaces is shown as is
                // rather than being replaced by the resource string.
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_my_collection)
                } else {
                    item.name
                }
            }
            MODULE_COURSE -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_my_course)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_my_course)
                } else {
                    item.name
                }
            }
            MODULE_RECORD -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_learning_files)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_learning_files)
                } else {
                    item.name
                }
            }
            MODULE_CM -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_certification)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_certification)
                } else {
                    item.name
                }
            }
            MODULE_OFFLINE_DOWNLOAD -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_offline_download)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_offline_download)
                } else {
                    item.name
                }
            }
            MODULE_MY_PURCHASE -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_my_buy)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_my_purchases)
                } else {
                    item.name
                }
            }
            MODULE_IMALL -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_fulishe_icon)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_imall)
                } else {
                    item.name
                }
            }
            MODULE_COS -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_online_serivce)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_online_service)
                } else {
                    item.name
                }
            }
            MODULE_NEWBIE_TASK -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_novice_task)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_novice_task)
                } else {
                    item.name
                }
            }
            MODULE_PUBLISH_REPLY -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_ic_post_and_reply)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_release_and_reply)
                } else {
                    item.name
                }
            }
            MODULE_MANAGER_ACCOUNT -> view.findViewById<ImageView>(R.id.ivBizMineIndexFragmentRvItemView).run {
                loadImage(url = item.appIcon, placeholder = R.drawable.biz_mine_manager_account_manage)
                view.findViewById<TextView>(R.id.tvBizMineIndexFragmentRvItemView).text = if (item.name.isEmpty()) {
                    ResUtils.getString(R.string.biz_mine_manager_account_manage)
                } else {
                    item.name
                }
            }

            else -> {
            }
        }
        // bindingAdapterPosition and itemCount come from the same adapter, so this picks the row
        // two before the end. For example, with itemCount 6 only position 4 has its divider
        // hidden; every other row shows it, since a holder may be rebound to another position.
        if (holder.bindingAdapterPosition == itemCount - 2) {
            // INVISIBLE rather than GONE keeps the divider's space in the row layout while drawing
            // no line.
            view.findViewById<View>(R.id.vBizMineIndexFragmentDivider).visibility = View.INVISIBLE
        } else {
            view.findViewById<View>(R.id.vBizMineIndexFragmentDivider).visibility = View.VISIBLE
        }
    }
}
