// Stand-in for the Umeng social share SDK (not served here): see README.md, "Stand-ins".
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Hears how a share ended. */
public interface UMShareListener {
    /**
     * Umeng's listener also has onStart, onResult and onCancel, but this stub has only onError.
     */
    void onError(SHARE_MEDIA platform, Throwable t);
}
