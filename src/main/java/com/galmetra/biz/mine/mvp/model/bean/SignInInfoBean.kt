package com.galmetra.biz.mine.mvp.model.bean

/** The day's sign-in card. signDay is 0 for Sunday to 6 for Saturday. */
class SignInInfoBean(
    val haveSign: Boolean,
    val signImagePath: String?,
    val signDate: Long,
    val signDay: Int,
    val signCount: Int?,
    val aphorism: String?,
    val aphorismAuthor: String?
)

/** The user's sign-in state. */
class LoadSignInfoBean(val haveSign: Boolean, val signCount: Int?)

/** A group the user can reach by single sign-on. */
class GroupBean(val groupName: String?, val ssoUrl: String?)

/** A tab of a tab row. */
class TabBean(val title: String)

/** A collected item of one kind. */
class CollectionBean(val collectionId: String, val title: String?)

/** One of the user's posts or replies. */
class MyPostBean(val content: String?, val createTime: Long)
