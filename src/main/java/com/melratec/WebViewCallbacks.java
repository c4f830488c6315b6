/*
 * Receives page-finished and loading-progress events from the WebView that GameWebview.loadUrl
 * sets up.
 */
package com.melratec;

public interface WebViewCallbacks {
    void onPageFinished();

    void onPageProgressChanged(int progress);
}
