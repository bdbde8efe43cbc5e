// Stand-in for the Umeng social share SDK (not served here): see README.md, "Stand-ins".
package com.umeng.socialize.bean;

/** Share platforms. */
public enum SHARE_MEDIA {
    /**
     * Umeng's enum lists many more platforms, such as QQ and SINA, but this stub has only these
     * two.
     */
    WEIXIN,
    WEIXIN_CIRCLE
}
