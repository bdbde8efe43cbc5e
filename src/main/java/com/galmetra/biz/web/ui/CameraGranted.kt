/*
 * Callbacks for a web page's file chooser after the camera permission answer. The granted one
 * launches a chooser and passes its result to the page, and the denied one answers at once.
 */
package com.galmetra.biz.web.ui

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Camera permission granted: opens the page's file chooser and answers it with the chosen files.
 */
class CameraGranted(
    private val activity: TbcWebActivity,
    private val params: WebChromeClient.FileChooserParams?,
    private val callback: ValueCallback<Array<Uri>>?
) : () -> Unit {
    override fun invoke() {
        lateinit var launcher: ActivityResultLauncher<Intent>
        // Registered without a lifecycle owner under a fresh key per call, such as fileChooser#1
        // then fileChooser#2, and unregistered after its one result. The launcher is lateinit so
        // the callback can reach it.
        launcher = activity.activityResultRegistry.register("fileChooser#${++count}", ActivityResultContracts.StartActivityForResult()) {
            launcher.unregister()
            callback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(it.resultCode, it.data))
        }
        // Without chooser params, a plain content picker for any type is used.
        launcher.launch(params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).setType("*/*"))
    }

    private companion object {
        var count = 0
    }
}

/**
 * Camera permission refused: the page's file chooser is answered with nothing.
 */
class CameraDenied(private val callback: ValueCallback<Array<Uri>>?) : () -> Unit {
    override fun invoke() {
        callback?.onReceiveValue(null)
    }
}
