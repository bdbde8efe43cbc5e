/*
 * Both entry points end in one Glide request bound to the view's lifecycle.
 */
package com.galmetra.lib.base.glide

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.galmetra.lib.base.R

/**
 * Loads images with Glide, showing [placeholder] until the image (or instead of a missing one).
 */
object ImageLoaderUtils {
    fun loadImage(imageView: ImageView, url: String?, placeholder: Int = R.drawable.base_image_placeholder) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /**
     * The JVM name differs because the extension compiles to the same loadImage(ImageView, String,
     * int) signature as the function above.
     */
    @JvmName("loadImageInto")
    fun ImageView.loadImage(url: String?, placeholder: Int = R.drawable.base_image_placeholder) =
        loadImage(this, url, placeholder)
}
