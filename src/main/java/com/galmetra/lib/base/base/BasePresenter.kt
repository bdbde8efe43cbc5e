/*
 * Holds the attached screen and every added subscription; detachView disposes the subscriptions
 * and drops the screen, leaving mRootView null.
 */
package com.galmetra.lib.base.base

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A presenter attached to its screen; its subscriptions are disposed when the screen detaches.
 */
open class BasePresenter<V : IBaseView> {
    var mRootView: V? = null
        private set
    private val subscriptions = CompositeDisposable()

    fun attachView(view: V) {
        mRootView = view
    }

    fun detachView() {
        // Clearing rather than disposing keeps the set usable for subscriptions added after a
        // reattach.
        subscriptions.clear()
        mRootView = null
    }

    fun addSubscription(disposable: Disposable) {
        subscriptions.add(disposable)
    }
}
