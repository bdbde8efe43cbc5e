package com.galmetra.lib.base.net

/** A successful result whose bizResult may be null. */
class BizResultNullable<T>(val value: T?)
