package com.galmetra.lib.base.bean

/**
 * The signed-in user, as the server sends it.
 */
data class UserInfoBean(
    var userId: String? = null,
    var userName: String? = null,
    var loginName: String? = null,
    var nickName: String? = null,
    var corpCode: String? = null,
    var mobile: String? = null
)
