package com.melratec;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial and paces it: an ad is available once INTERSTITIAL_ADS_INTERVAL
 * seconds have passed since the timer was last reset.
 */
public class AdmobManager {

    private InterstitialAd mInterstitialAd;
    private long mTimer;

    public AdmobManager(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
        requestNewInterstitial();
    }

    public boolean adAvailable() {
        return SystemClock.elapsedRealtime() - mTimer >= Settings.INTERSTITIAL_ADS_INTERVAL * 1000L;
    }

    public InterstitialAd getAd() {
        return mInterstitialAd;
    }

    public void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        resetTimer();
    }

    public void resetTimer() {
        mTimer = SystemClock.elapsedRealtime();
    }
}
