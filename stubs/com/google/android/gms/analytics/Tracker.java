// Stand-in for Google Analytics (not served here): a sent hit is written to the log, tag "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", mTrackingId + " " + hit);
    }
}
