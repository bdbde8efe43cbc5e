/*
 * Holds the company's cloud-level switch and third-party product credentials as parsed from the
 * server.
 */
package com.galmetra.lib.base.bean

/**
 * Cloud settings of the user's company.
 */
class CloudSettingBean {
    /** Third-party products; the live credentials are stored encoded (see TbcEncryptUtils). */
    var thirdProductVO: ThirdProductVO? = null

    /** Whether playback may go on with the screen off. */
    var allowCloseScreenPlay: Boolean = false

    /**
     * A plain holder; all three fields stay null until the server fills them.
     */
    class ThirdProductVO(
        var polyvAppId: String? = null,
        var polyvAppSecret: String? = null,
        var polyvUserId: String? = null
    )
}
