package com.galmetra.lib.base.net.exception

/** A call the server refused, with its message. */
class ApiException(message: String?) : RuntimeException(message)
