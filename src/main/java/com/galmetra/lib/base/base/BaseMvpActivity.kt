/*
 * Adds a presenter and title bar helpers to the base screen, and detaches the presenter when the
 * screen is destroyed.
 */
package com.galmetra.lib.base.base

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils
import com.galmetra.lib.base.R
import com.galmetra.lib.base.utils.LoadingUtils

/**
 * A screen with a presenter: creates it and attaches itself as its view. Its layout includes base_title_bar.
 */
abstract class BaseMvpActivity<P : BasePresenter<*>> : BaseActivity(), IBaseView {
    lateinit var mPresenter: P

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is made and attached before super.onCreate, because that call runs
        // initData, initView and startLoad, which may use mPresenter.
        mPresenter = createPresenter()
        (mPresenter as BasePresenter<IBaseView>).attachView(this)
        super.onCreate(savedInstanceState)
    }

    /** Shows the title bar's back icon, which closes the screen. */
    fun setLeftViewShowAndListener(@DrawableRes icon: Int) {
        // The layout must already be set, since the icon is looked up by id.
        findViewById<ImageView>(R.id.ivBaseTitleBarLeft).apply {
            setImageResource(icon)
            setOnClickListener { onBackPressedSupport() }
        }
    }

    fun setActTitle(title: String?) {
        findViewById<TextView>(R.id.tvBaseTitleBarTitle).text = title
    }

    fun showToast(@StringRes msg: Int) = ToastUtils.showShort(msg)

    override fun showToast(msg: String?) = ToastUtils.showShort(msg)

    override fun showLoading() = LoadingUtils.showLoading(this)

    override fun dismissLoading() = LoadingUtils.dismissLoading()

    override fun onDestroy() {
        // Detached before super.onDestroy, so the presenter stops reaching this view.
        mPresenter.detachView()
        super.onDestroy()
    }
}
