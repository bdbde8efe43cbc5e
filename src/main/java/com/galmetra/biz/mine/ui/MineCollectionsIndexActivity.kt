/*
 * Shows the user's collections as five tabs, each paired with a fragment in a ViewPager. initData
 * fills tabList and fgList in matching order, and initView relies on that: the tab grid's column
 * count is tabList.size, and a tab's position is used directly as a pager index. Tab clicks move
 * the pager, and page changes move the tab highlight, so the two stay in sync. A manage button
 * flips one shared flag and pushes edit mode to all five fragments at once.
 */
package com.galmetra.biz.mine.ui

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.galmetra.biz.mine.R
import com.galmetra.biz.mine.mvp.model.bean.TabBean
import com.galmetra.biz.mine.ui.adapter.MineCollectionsIndexTabsAdapter
import com.galmetra.biz.mine.ui.adapter.MineCollectionsIndexViewpagerAdapter
import com.galmetra.lib.base.base.BaseActivity
import com.galmetra.lib.base.utils.ResUtils
import kotlinx.android.synthetic.main.biz_mine_collections_index_activity.*

class MineCollectionsIndexActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.biz_mine_collections_index_activity

    // tabList and fgList are index-aligned: entry i of each describes the same tab. Adding or
    // reordering an entry in one needs the same change in the other.
    private val tabList: ArrayList<TabBean> by lazy {
        ArrayList<TabBean>()
    }
    private val tabAdapter: MineCollectionsIndexTabsAdapter by lazy {
        MineCollectionsIndexTabsAdapter(tabList)
    }

    private val fgList: ArrayList<Fragment> by lazy {
        ArrayList<Fragment>()
    }

    // The fragments are kept as fields so that setManageMode reaches the same instances that
    // fgList hands to the pager.
    private val mineCollectedCourseFragment: MineCollectedCourseFragment by lazy {
        MineCollectedCourseFragment()
    }

    private val mineCollectedKmFragment: MineCollectedKmFragment by lazy {
        MineCollectedKmFragment()
    }

    private val mineCollectedQaFragment: MineCollectedQaFragment by lazy {
        MineCollectedQaFragment()
    }

    private val mineCollectedSvFragment: MineCollectedSvFragment by lazy {
        MineCollectedSvFragment()
    }

    private val mineCollectedTopicFragment: MineCollectedTopicFragment by lazy {
        MineCollectedTopicFragment()
    }

    // Starts false and is changed only by the manage button's click listener.
    private var mInManageMode = false

    override fun initData() {
        //课程收藏
        tabList.add(
            TabBean(
                ResUtils.getString(
                    R.string.biz_mine_collocation_course_tab_title
                )
            )
        )
        fgList.add(mineCollectedCourseFragment)

        //知识收藏
        tabList.add(
            TabBean(
                ResUtils.getString(
                    R.string.biz_mine_collocation_km_tab_title
                )
            )
        )
        fgList.add(mineCollectedKmFragment)

        //问答收藏
        tabList.add(
            TabBean(
                ResUtils.getString(
                    R.string.biz_mine_collocation_qa_tab_title
                )
            )
        )
        fgList.add(mineCollectedQaFragment)

        //专题收藏
        tabList.add(
            TabBean(
                ResUtils.getString(
                    R.string.biz_mine_colletion_topic_tab_title
                )
            )
        )
        // Topic is added before short video, so topic is the fourth tab (index 3) and short video
        // is the fifth (index 4).
        fgList.add(mineCollectedTopicFragment)

        //短视频收藏
        tabList.add(
            TabBean(
                ResUtils.getString(
                    R.string.biz_mine_collocation_sv_tab_title
                )
            )
        )
        fgList.add(mineCollectedSvFragment)
    }

    override fun initView() {
        ivMineCollectionBack.setOnClickListener {
            finish()
        }
        rvMineCollectionTabList.isFocusable = false

        // There is one span per tab, so the five tabs sit in a single row of equal cells. This
        // needs initData to have run first, because an empty tabList gives zero spans, which
        // GridLayoutManager rejects.
        rvMineCollectionTabList.layoutManager = GridLayoutManager(mContext, tabList.size)
        rvMineCollectionTabList.adapter = tabAdapter.apply {
            // A tab click only moves the pager. The highlight follows through onPageSelected
            // below, so the selection has a single update path.
            setOnItemClickListener { _, _, position ->
                vpMineCollectionResults.currentItem = position
            }
        }
        // Highlights the first tab to match the pager's starting page, index 0.
        tabAdapter.setSelected(0)

        vpMineCollectionResults.adapter =
            MineCollectionsIndexViewpagerAdapter(supportFragmentManager, fgList)
        // Only onPageSelected does anything here; the other two callbacks are required by the
        // interface and left empty.
        vpMineCollectionResults.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tabAdapter.setSelected(position)
            }

        })

        //设置viewpager最多缓存
        vpMineCollectionResults.offscreenPageLimit = 3
        // Each tap inverts the flag, so the button alternates between entering and leaving manage
        // mode.
        tvMineCollectionManage.setOnClickListener {
            mInManageMode = !mInManageMode
            setManageMode(mInManageMode)
        }
    }

    /**
     * 设置管理模式
     */
    private fun setManageMode(isManageMode: Boolean) {
        // When true, the button reads cancel and every fragment enters edit mode. When false, the
        // label returns to manage and all five leave edit mode.
        if (isManageMode) {
            tvMineCollectionManage.text = ResUtils.getString(R.string.cancel)
            mineCollectedCourseFragment.setEditMode(true)
            mineCollectedKmFragment.setEditMode(true)
            mineCollectedQaFragment.setEditMode(true)
            mineCollectedTopicFragment.setEditMode(true)
            mineCollectedSvFragment.setEditMode(true)
        } else {
            tvMineCollectionManage.text = ResUtils.getString(R.string.biz_mine_app_manage)

            mineCollectedCourseFragment.setEditMode(false)
            mineCollectedKmFragment.setEditMode(false)
            mineCollectedQaFragment.setEditMode(false)
            mineCollectedTopicFragment.setEditMode(false)
            mineCollectedSvFragment.setEditMode(false)
        }
    }

}
