/*
 * Gives the whole process one Analytics tracker, one AdmobManager and one AdManager. Each
 * synchronized getter builds its object on the first call and returns that same object afterwards.
 * Because of this, ad pacing timers survive moving between MainActivity and WebviewActivity.
 */
package com.melratec;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app-wide tracker and ad managers, each made on first request and kept.
 */
public class App extends Application {

    private Tracker mTracker;
    private AdmobManager mAdmobManager;
    private AdManager mAdManager;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    /**
     * Building the AdmobManager here also requests its first interstitial, so that ad starts
     * loading the first time anything asks for the manager.
     */
    public synchronized AdmobManager getAdmobManager() {
        if (mAdmobManager == null) {
            mAdmobManager = new AdmobManager(this);
        }
        return mAdmobManager;
    }

    public synchronized AdManager getAdManager() {
        if (mAdManager == null) {
            mAdManager = new AdManager();
        }
        return mAdManager;
    }
}
