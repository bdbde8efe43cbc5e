// Stand-in for the Umeng social share SDK (not served here): see README.md, "Stand-ins".
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image to share: a bitmap or a URL, with an optional thumbnail. */
public class UMImage {
    private final Bitmap bitmap;
    private final String url;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.bitmap = null;
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
