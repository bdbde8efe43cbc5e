/*
 * Decodes with Base64.DEFAULT; malformed input throws IllegalArgumentException rather than
 * returning.
 */
package com.galmetra.lib.base.utils

import android.util.Base64

/**
 * Reverses the encoding that the server gives stored credentials (Base64 of UTF-8).
 */
object TbcEncryptUtils {
    fun decode(encoded: String): String = String(Base64.decode(encoded, Base64.DEFAULT), Charsets.UTF_8)
}
