/*
 * Shows a titled list of modules taken from its arguments. The title and the module list are read
 * from the arguments bundle under fixed keys. Each module becomes a LabelBean that is handed to
 * MineIndexHeaderFooterAdapter.
 */
package com.galmetra.biz.mine.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmetra.biz.mine.R
import com.galmetra.biz.mine.ui.adapter.MineIndexHeaderFooterAdapter
import com.galmetra.lib.base.bean.MyRequestServiceBean

/**
 * The "mine" tab page: its title and one row per module it is given.
 */
class MineIndexFragment : Fragment() {

    /** One module row: its type, icon URL and name (empty for the module's default text). */
    class LabelBean(val moduleType: String?, val appIcon: String?, val name: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.biz_mine_index_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        /**
         * Throws if the fragment was created without arguments.
         */
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tvBizMineIndexFragmentTitle).text = args.getString("key_mine_index_fragment_title")
        /**
         * A missing list gives an empty page rather than a crash.
         */
        val modules = args.getParcelableArrayList<MyRequestServiceBean>("key_mine_index_fragment_data_list").orEmpty()
        view.findViewById<RecyclerView>(R.id.rvBizMineIndexFragment).apply {
            layoutManager = LinearLayoutManager(context)
            // Only the type, icon and name are kept from each module.
            adapter = MineIndexHeaderFooterAdapter(modules.map { LabelBean(it.moduleType, it.appIcon, it.name.orEmpty()) }.toMutableList())
        }
    }
}
