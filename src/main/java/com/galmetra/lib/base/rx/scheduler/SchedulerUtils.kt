/*
 * Applied with compose: subscribeOn moves the upstream work to the IO pool, and observeOn delivers
 * every event on the Android main thread.
 */
package com.galmetra.lib.base.rx.scheduler

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

object SchedulerUtils {
    /** Work on the IO scheduler, results on the main thread. */
    fun <T : Any> ioToMain(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
