/*
 * Builds each page URL from ApiClient.baseUrl plus a path, adding query parameters that Uri
 * encodes; a null value becomes an empty parameter. getExamPageUrl sends the type as its number,
 * such as 1 for EXAM_START. The url-course page appends content raw after encoding, so it is not
 * encoded twice. appendURLParam adds to any existing query, with an empty userId when nobody is
 * signed in.
 */
package com.galmetra.lib.base.utils

import android.net.Uri
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.net.ApiClient

/**
 * URLs of the server's H5 pages, and the common parameters the app adds to a page URL.
 */
object WebUrlUtils {
    /**
     * Example: an id of "a b" becomes id=a%20b after the path, and the keys keep the given order.
     */
    private fun page(path: String, vararg params: Pair<String, String?>): String {
        val builder = Uri.parse(ApiClient.baseUrl + path).buildUpon()
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value.orEmpty()) }
        return builder.build().toString()
    }

    /** Adds the signed-in user's id and the client type to [url]. */
    fun appendURLParam(url: String): String = Uri.parse(url).buildUpon()
        .appendQueryParameter("userId", GlobalData.getInstance().userInfo?.userId.orEmpty())
        .appendQueryParameter("clientType", "ANDROID")
        .build().toString()

    fun getStudyMapStageUrl(itemId: String?): String = page("h5/studyMap/stage", "itemId" to itemId)

    fun getTinyCourseUrl(id: String?): String = page("h5/tinyCourse", "id" to id)

    /**
     * Every parameter, even a null one, is present in the URL, as an empty value.
     */
    fun getElsDetailAliUrl(courseId: String?, providerCorpCode: String?, sourceId: String?, chapterId: String?, resourceId: String?): String =
        page("h5/els/document", "courseId" to courseId, "providerCorpCode" to providerCorpCode, "sourceId" to sourceId,
            "chapterId" to chapterId, "resourceId" to resourceId)

    /** The url-course page; [content] is the item's address, already URL-encoded. */
    fun getElsUrlCourseUrl(courseId: String?, providerCorpCode: String?, sourceId: String?, chapterId: String?, resourceId: String?, content: String?): String =
        page("h5/els/url", "courseId" to courseId, "providerCorpCode" to providerCorpCode, "sourceId" to sourceId,
            "chapterId" to chapterId, "resourceId" to resourceId) + "&content=" + content.orEmpty()

    /**
     * Like the other one-parameter pages, this is the path plus a single encoded parameter.
     */
    fun getElsDetailHandoutUrl(noteId: String?): String = page("h5/els/handout", "noteId" to noteId)

    /** The exam page of [examId], to start it or to review the answers (see ExamBizConstant.ExamJSBridgeType). */
    fun getExamPageUrl(type: Int, examId: String?): String = page("h5/exam", "type" to type.toString(), "examId" to examId)

    fun getTopicUrl(topicId: String?): String = page("h5/topic", "topicId" to topicId)

    fun getVipCourseUrl(courseId: String?): String = page("h5/vipCourse", "courseId" to courseId)
}
