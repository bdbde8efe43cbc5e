/*
 * Guards component calls that must start from an Activity; callers return when it gives true,
 * because the call already has its error answer.
 */
package com.galmetra.lib.base.utils

import android.app.Activity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult

object CCUtils {
    /**
     * True when the call's context is not an Activity; the call is then answered with an error here.
     */
    fun checkContextInstanceOfActivity(cc: CC): Boolean {
        if (cc.context is Activity) {
            return false
        }
        CC.sendCCResult(cc.callId, CCResult.error("context is not an Activity"))
        return true
    }
}
