// Stand-in for the MNImageBrowser image viewer library (not served here): see README.md, "Stand-ins".
package com.maning.imagebrowserlibrary.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/** A long press on the image at a position. */
public interface OnLongClickListener {
    void onLongClick(FragmentActivity activity, View view, int position, String url);
}
