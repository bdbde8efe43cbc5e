/*
 * Turns on JavaScript and sets a default WebViewClient. Links the page follows then load in this
 * same view instead of leaving for another app.
 */
package com.galmetra.android.defaults.app.business.x5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The web view that shows pages inside a screen (the course handout). */
public class X5WebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
