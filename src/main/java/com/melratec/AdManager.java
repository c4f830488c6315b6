package com.melratec;

import android.os.SystemClock;

/**
 * Paces the cross-promotion: one is allowed when none was yet, or CUSTOM_ADS_INTERVAL seconds
 * after the last one allowed.
 */
public class AdManager {

    private long mLastShown = -1;

    public boolean adAvailable() {
        long now = SystemClock.elapsedRealtime();
        if (mLastShown >= 0 && now - mLastShown < Settings.CUSTOM_ADS_INTERVAL * 1000L) {
            return false;
        }
        mLastShown = now;
        return true;
    }
}
