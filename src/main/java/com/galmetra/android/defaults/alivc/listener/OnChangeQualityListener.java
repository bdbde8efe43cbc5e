/*
 * AliyunVodPlayerView reports code -1 here when the source is a URL rather than a vid.
 */
package com.galmetra.android.defaults.alivc.listener;

/** Result of a quality switch. */
public interface OnChangeQualityListener {
    void onChangeQualitySuccess(String finalQuality);

    void onChangeQualityFail(int code, String msg);
}
