/*
 * Shows the given view when each page starts loading and hides it when that page finishes. The
 * WebView's own handling runs first through the super calls.
 */
package com.velrivel.android.consumer.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps links inside the web view and shows the progress view while a page loads. */
public class AppWebViewClients extends WebViewClient {
    /**
     * Optional: with null, pages load with no indicator.
     */
    private final View progress;

    public AppWebViewClients(View progress) {
        this.progress = progress;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // GONE rather than INVISIBLE, so the view stops taking layout space once the page is
        // shown.
        if (progress != null) progress.setVisibility(View.GONE);
    }
}
