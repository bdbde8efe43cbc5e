/*
 * Adapters of the my-collections screen: a tab row that marks one index, and a pager that serves a
 * fixed list of page fragments.
 */
package com.galmetra.biz.mine.ui.adapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmetra.biz.mine.R
import com.galmetra.biz.mine.mvp.model.bean.TabBean

/** The tab row of my collections; one tab is highlighted. */
class MineCollectionsIndexTabsAdapter(tabList: ArrayList<TabBean>) :
    BaseQuickAdapter<TabBean, BaseViewHolder>(R.layout.biz_mine_collections_tab_item, tabList) {
    /**
     * Starts at 0, so the first tab is highlighted before any call.
     */
    private var selected = 0

    fun setSelected(position: Int) {
        selected = position
        // Rebinds every row so the old tab loses its highlight as the new one gains it.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: TabBean) {
        holder.setText(R.id.tvMineCollectionTab, item.title)
            .setTextColor(R.id.tvMineCollectionTab, ContextCompat.getColor(context,
                if (holder.bindingAdapterPosition == selected) R.color.blue_remind else R.color.gray_6))
    }
}

/** The pages of my collections. */
class MineCollectionsIndexViewpagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = fragments.size

    /**
     * Returns the same fragment instance each time. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps
     * pages other than the current one below resumed.
     */
    override fun getItem(position: Int): Fragment = fragments[position]
}
