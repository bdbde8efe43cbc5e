/*
 * From Android 10 it inserts a media store row, writes the PNG into it and returns that entry as a
 * File; earlier versions go to blankj.
 */
package com.galmetra.lib.base.utils

import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * Saves pictures to the album. From API 29 the media store refuses the wildcard image MIME type that blankj's
 * ImageUtils.save2Album gives, so the picture goes in as `image/png`; below 29 blankj's own save works.
 */
object AlbumUtils {
    /** Saves [bitmap] as a PNG under DCIM and returns the saved file, or null on failure. */
    fun save2Album(bitmap: Bitmap?): File? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG)
        }
        // This check runs only on this path; older versions pass null on to blankj.
        if (bitmap == null) {
            return null
        }
        val resolver = Utils.getApp().contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // Puts the file in a DCIM folder named after the app's package.
            put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_DCIM}/${AppUtils.getAppPackageName()}")
        }
        // With no row there is no file, so it returns at once.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        // True only if a stream opened and compress succeeded; an exception counts as false.
        val written = runCatching {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
        }.getOrDefault(false)
        if (!written) {
            // Deleting the empty row keeps a failed save out of the album.
            resolver.delete(uri, null, null)
            return null
        }
        return UriUtils.uri2File(uri)
    }
}
