// Stand-in for the video vendor's player SDK (a renderer; not served here): see README.md, "Stand-ins".
package com.aliyun.player.bean;

public enum ErrorCode {
    /** The play auth of a vid source has expired. */
    ERROR_SERVER_VOD_AUTH_EXPIRED,
    /** The server refused the source. */
    ERROR_SERVER_POP_UNKNOWN,
    /** The source has neither uri nor vid, or its media is unknown. */
    ERROR_LOADING_SOURCE
}
