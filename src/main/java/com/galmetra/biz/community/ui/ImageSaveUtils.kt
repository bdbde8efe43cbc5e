/*
 * Saves an image view's drawable to the album and toasts the outcome with a one-based index.
 */
package com.galmetra.biz.community.ui

import android.content.Context
import android.widget.ImageView
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.galmetra.biz.community.R
import com.galmetra.lib.base.utils.AlbumUtils

object ImageSaveUtils {
    /** Saves the image shown at [position] of the browser to the gallery and tells the result. */
    fun saveImageToGallery(context: Context, imageView: ImageView, position: Int) {
        val saved = imageView.drawable?.let { AlbumUtils.save2Album(ImageUtils.drawable2Bitmap(it)) }
        // Position 0 shows as 1, and a missing drawable gives the failure message.
        ToastUtils.showShort(context.getString(if (saved != null) R.string.biz_community_save_img_success else R.string.biz_community_save_img_failed, position + 1))
    }
}
