/*
 * A base screen that fixes the order of setup hooks, which subclasses fill in.
 */
package com.galmetra.lib.base.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * Base screen: sets the content from layoutId(), then runs initImmersionBar, initData, initView and startLoad.
 * Back goes through onBackPressedSupport, which closes the screen.
 */
abstract class BaseActivity : AppCompatActivity() {
    lateinit var mContext: Context

    abstract fun layoutId(): Int

    abstract fun initView()

    open fun initData() {}

    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    open fun startLoad() {}

    open fun onBackPressedSupport() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any hook runs, so all of them can use mContext.
        mContext = this
        // The content is set first, so the views exist when the hooks below run.
        setContentView(layoutId())
        initImmersionBar()
        initData()
        initView()
        startLoad()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Routes the system back press through the overridable hook.
        onBackPressedSupport()
    }
}
