/*
 * Both requests go through request, which adapts blankj's permission group request to Kotlin
 * lambdas; storage may omit the denied callback, but camera must supply one.
 */
package com.galmetra.lib.base.utils

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils as BlankjPermissionUtils

/**
 * Runtime permissions, each answered through a granted and a denied callback.
 */
object PermissionUtils {
    fun requestStorage(onGranted: () -> Unit, onDenied: (() -> Unit)? = null) =
        request(PermissionConstants.STORAGE, onGranted, onDenied)

    fun requestCamera(onGranted: () -> Unit, onDenied: () -> Unit) =
        request(PermissionConstants.CAMERA, onGranted, onDenied)

    private fun request(group: String, onGranted: () -> Unit, onDenied: (() -> Unit)?) {
        BlankjPermissionUtils.permission(group).callback(object : BlankjPermissionUtils.SimpleCallback {
            override fun onGranted() = onGranted()
            // With no denied callback a refusal is simply ignored, so storage callers may never
            // learn of it.
            override fun onDenied() {
                onDenied?.invoke()
            }
        }).request()
    }
}
