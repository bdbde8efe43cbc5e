// Stand-in for the MNImageBrowser image viewer library (not served here): see README.md, "Stand-ins".
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** Loads one image of the browser into its view. */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView, View progressView, View customImageView);
}
