package com.galmetra.lib.base.bean

/**
 * App settings of the user's company.
 */
class AppBaseInfoBean {
    /** Name of the tip currency. */
    var coinName: String? = null

    /** Course study rules. */
    var courseSystemSetting: CourseSystemSetting = CourseSystemSetting()

    /** Per module, whether screenshots are forbidden; null when nothing is. */
    var snapshotForbidMap: SnapshotForbidMapBean? = null

    /** Codes of the functions released to the company (see FunctionReleaseUtils). */
    var releasedFunctions: List<String>? = null

    /**
     * Course study rules: heartbeats while studying (also after an item is finished with continueHeartBeat), their
     * interval, and the anti-cheat presence check's interval and answer limit (seconds; an interval of 0 is no check).
     */
    class CourseSystemSetting(
        var heartBeat: Boolean = false,
        var continueHeartBeat: Boolean = false,
        var heartBeatInterval: Int = 60,
        var preventCheatInterval: Int = 0,
        var preventCheatLimit: Int = 60
    )

    /** Per module code, whether screenshots are forbidden. */
    class SnapshotForbidMapBean(var my_exam: Boolean? = null, var up_my_course: Boolean? = null)
}
