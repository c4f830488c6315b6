/*
 * Hosts a game page in a JavaScript-enabled WebView that fills the given container. loadUrl sends
 * page-finished and progress events to the caller's WebViewCallbacks and registers a
 * WebViewInterface that holds this object, so the page can reach showInterstitialAd. The owning
 * activity passes its pause, resume and destroy calls through to the WebView, and after onDestroy
 * this object cannot be used again.
 */
package com.melratec;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The game's WebView inside its container, with the page's bridge (WebViewInterface) registered
 * under the name "Android".
 */
public class GameWebview {

    private Activity mActivity;
    private WebView mWebView;

    public GameWebview(Activity activity, RelativeLayout container) {
        mActivity = activity;
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        container.addView(mWebView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Each call replaces both clients, so only the callbacks from the latest call receive events.
     * The bridge is registered before loading because a WebView exposes an added interface to
     * pages loaded after the call.
     */
    public void loadUrl(String id, String url, final WebViewCallbacks callbacks) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                callbacks.onPageFinished();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                callbacks.onPageProgressChanged(newProgress);
            }
        });
        // The bridge gets this object and the game id, so the page's high-score call can trigger
        // showInterstitialAd below.
        mWebView.addJavascriptInterface(new WebViewInterface(mActivity, id, this), "Android");
        mWebView.loadUrl(url);
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    /**
     * The view is removed from its container before destroy(), so the layout never keeps a
     * destroyed WebView.
     */
    public void onDestroy() {
        if (mWebView.getParent() != null) {
            ((RelativeLayout) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
    }

    /**
     * Called from the page (off the main thread) when a high score is submitted. With
     * ADMOB_INGAME_ON and the interval passed, a loaded ad shows and a new one is requested when it
     * ends; an ad not loaded yet only resets the timer.
     */
    public void showInterstitialAd() {
        // This check runs on the calling thread, so with in-game ads off nothing is ever posted to
        // the UI thread.
        if (!Settings.ADMOB_INGAME_ON) {
            return;
        }
        // The pacing check and the InterstitialAd both run on the UI thread, while the bridge call
        // arrives on another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdmobManager adManager = ((App) mActivity.getApplication()).getAdmobManager();
                if (!adManager.adAvailable()) {
                    return;
                }
                InterstitialAd adObj = adManager.getAd();
                if (adObj.isLoaded()) {
                    adObj.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Requesting a new ad also restarts the pacing timer, so the next ad
                            // waits a full interval counted from this close.
                            adManager.requestNewInterstitial();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            adManager.requestNewInterstitial();
                        }
                    });
                    adObj.show();
                } else {
                    // Only the timer restarts here, and the load already under way continues. For
                    // example, with a 60 s interval the next chance to show comes 60 s after this
                    // call.
                    adManager.resetTimer();
                }
            }
        });
    }
}
