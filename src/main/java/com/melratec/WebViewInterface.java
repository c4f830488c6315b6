/*
 * Exposes a submitHighscore method to page JavaScript in an Android WebView; it ignores both
 * arguments and asks the GameWebview to show an interstitial ad.
 */
package com.melratec;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebViewInterface {
    Context mContext;
    String mID;

    GameWebview mgw;

    WebViewInterface(Context c, String id, GameWebview gw) {
        mContext = c;
        mID = id;
        mgw = gw;
    }

    @JavascriptInterface
    public void submitHighscore(String postData, String gameName) {
        mgw.showInterstitialAd();
    }
}
