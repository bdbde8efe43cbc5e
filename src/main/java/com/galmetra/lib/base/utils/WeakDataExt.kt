/*
 * Java sees these as WeakDataExtKt statics over one process-wide map; an entry stays until a null
 * put, and getWeakData casts unchecked.
 */
@file:JvmName("WeakDataExtKt")

package com.galmetra.lib.base.utils

private val handOff = HashMap<String, Any>()

/** Hands a large object to the next screen, outside the intent; a later put under [key] replaces it. */
fun putWeakData(key: String, value: Any?) {
    if (value == null) handOff.remove(key) else handOff[key] = value
}

/** What putWeakData left under [key]. */
@Suppress("UNCHECKED_CAST")
fun <T> getWeakData(key: String): T? = handOff[key] as T?
