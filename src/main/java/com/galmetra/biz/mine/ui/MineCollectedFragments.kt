/*
 * Lists one kind of the user's collected items, picked by the type string each subclass passes.
 * The adapter exists from construction, so setEditMode can flip the remove controls before or
 * after the view is made. onViewCreated wires the list and loads it from the server. A tap on a
 * row's remove control calls cancel, which asks the server and drops the row on success.
 */
package com.galmetra.biz.mine.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmetra.biz.mine.R
import com.galmetra.biz.mine.api.MineApiService
import com.galmetra.biz.mine.mvp.model.bean.CollectionBean
import com.galmetra.biz.mine.mvp.model.createApiService
import com.galmetra.lib.base.net.ResponseUtils
import com.galmetra.lib.base.net.exception.ExceptionHandle
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils

/**
 * One page of my collections: the signed-in user's collected items of [type]. In edit mode each row shows a
 * remove control, which cancels the collection on the server and drops the row.
 */
abstract class MineCollectedFragment(private val type: String) : Fragment() {
    private val apiService by lazy { createApiService<MineApiService>() }
    /**
     * Read by the adapter at bind time, so a change shows only after a rebind.
     */
    private var editMode = false
    private val listAdapter = object : BaseQuickAdapter<CollectionBean, BaseViewHolder>(R.layout.biz_mine_collected_item) {
        override fun convert(holder: BaseViewHolder, item: CollectionBean) {
            holder.setText(R.id.tvMineCollectedItemTitle, item.title)
                .setGone(R.id.tvMineCollectedItemRemove, !editMode)
        }
    }

    /** Switches the remove controls; before the view exists, it applies when the view is made. */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        listAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.biz_mine_collected_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers the remove control so its taps reach the child click listener below, together
        // with the row position.
        listAdapter.addChildClickViewIds(R.id.tvMineCollectedItemRemove)
        listAdapter.setOnItemChildClickListener { _, _, position -> cancel(listAdapter.data[position]) }
        view.findViewById<RecyclerView>(R.id.rvMineCollected).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
        // Loads again whenever the view is recreated. setList replaces the rows, and a failure
        // shows a toast with the handled message.
        apiService.collections(type)
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResult())
            .subscribe({ listAdapter.setList(it) }, { ToastUtils.showShort(ExceptionHandle.handleMessage(it)) })
    }

    /**
     * Removes by item rather than by position, so rows that moved while the request ran cannot
     * cause the wrong one to go.
     */
    private fun cancel(item: CollectionBean) {
        apiService.cancelCollection(item.collectionId)
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResult())
            .subscribe({ listAdapter.remove(item) }, { ToastUtils.showShort(ExceptionHandle.handleMessage(it)) })
    }
}

/**
 * Each page subclass only fixes the type sent to collection/list.
 */
class MineCollectedCourseFragment : MineCollectedFragment("COURSE")

class MineCollectedKmFragment : MineCollectedFragment("KNOWLEDGE")

class MineCollectedQaFragment : MineCollectedFragment("QA")

class MineCollectedTopicFragment : MineCollectedFragment("TOPIC")

class MineCollectedSvFragment : MineCollectedFragment("SHORT_VIDEO")
