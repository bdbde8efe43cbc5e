/*
 * Counts only unpaused time on a main-thread Handler: elapsedMs banks finished stretches, and
 * runningSince marks the current one, -1 when stopped. The due runnable ends an interval, and
 * timeUp ends the answer window. All callers share one instance, and destroy stops both runnables.
 */
package com.galmetra.lib.base.utils

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.R
import kotlin.random.Random

/**
 * The anti-cheat presence check. After each anti-cheat interval of unpaused time (the course system setting;
 * 0 means no check), onPopup is called; when it returns true a dialog asks the learner to enter the code it
 * shows. The right code calls onVerifySuccess and starts the next interval; no right answer within the
 * setting's limit calls onLogout.
 */
class PreventCheatIntervalUtil private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var onPopup: () -> Boolean = { false }
    private var onVerifySuccess: () -> Unit = {}
    private var onLogout: () -> Unit = {}
    private var elapsedMs = 0L
    private var runningSince = -1L
    private var dialog: AlertDialog? = null
    private val due = Runnable { onDue() }
    private val timeUp = Runnable {
        dialog?.dismiss()
        dialog = null
        onLogout()
    }

    private val intervalMs get() = GlobalData.getInstance().appBaseInfo.courseSystemSetting.preventCheatInterval * 1000L

    fun startPreventCheatCountdown(context: Context, onPopup: () -> Boolean, onVerifySuccess: () -> Unit, onLogout: () -> Unit) {
        // A new start replaces any earlier run.
        destroy()
        // With no check set, context stays null, so resume does nothing.
        if (intervalMs <= 0) return
        this.context = context
        this.onPopup = onPopup
        this.onVerifySuccess = onVerifySuccess
        this.onLogout = onLogout
        resume()
    }

    fun pause() {
        if (runningSince < 0) return
        // Pausing stops only the interval; an open dialog's answer limit keeps counting.
        elapsedMs += SystemClock.uptimeMillis() - runningSince
        runningSince = -1
        handler.removeCallbacks(due)
    }

    fun resume() {
        // Not started, already running, or awaiting an answer: there is nothing to schedule.
        if (context == null || runningSince >= 0 || dialog != null) return
        runningSince = SystemClock.uptimeMillis()
        // With 300 s set and 120 s banked, due runs after 180000 ms.
        handler.postDelayed(due, intervalMs - elapsedMs)
    }

    fun destroy() {
        pause()
        handler.removeCallbacks(timeUp)
        dialog?.dismiss()
        dialog = null
        context = null
        elapsedMs = 0
    }

    private fun onDue() {
        runningSince = -1
        elapsedMs = 0
        // false skips this check and starts a full new interval.
        if (!onPopup()) {
            resume()
            return
        }
        val context = context ?: return
        // The upper bound is exclusive, giving a four-digit code from 1000 to 9999.
        val code = Random.nextInt(1000, 10000).toString()
        val input = EditText(context)
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.prevent_cheat_title)
            .setMessage(context.getString(R.string.prevent_cheat_message, code))
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(R.string.prevent_cheat_confirm, null)
            .show()
        // Set after show, when the button exists, this replaces AlertDialog's own listener, which
        // closes on any click, so a wrong code keeps the dialog open.
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            if (input.text.toString() != code) {
                ToastUtils.showShort(R.string.prevent_cheat_wrong_code)
                return@setOnClickListener
            }
            // dialog is cleared before resume, which refuses to start while one is set.
            handler.removeCallbacks(timeUp)
            dialog?.dismiss()
            dialog = null
            onVerifySuccess()
            resume()
        }
        // A limit of 60 s posts timeUp after 60000 ms.
        handler.postDelayed(timeUp, GlobalData.getInstance().appBaseInfo.courseSystemSetting.preventCheatLimit * 1000L)
    }

    companion object {
        private val util = PreventCheatIntervalUtil()

        @JvmStatic
        fun getUtil() = util
    }
}
