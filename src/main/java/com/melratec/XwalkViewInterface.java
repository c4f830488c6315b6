/*
 * Exposes a submitHighscore method to page script in a Crosswalk view; it ignores both arguments
 * and asks the GameWebview to show an interstitial ad.
 */
package com.melratec;

import android.content.Context;

import org.xwalk.core.JavascriptInterface;

public class XwalkViewInterface {
    Context mContext;
    String mID;

    GameWebview mgw;

    XwalkViewInterface(Context c, String id, GameWebview gw) {
        mContext = c;
        mID = id;
        mgw = gw;
    }

    @JavascriptInterface
    public void submitHighscore(String postData, String gameName) {
        mgw.showInterstitialAd();
    }
}
