package com.jalnoren.umeng;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics service: it only logs the events.
 */
public class UmengAnalytics {
    private static final UmengAnalytics instance = new UmengAnalytics();

    public static UmengAnalytics get() {
        return instance;
    }

    public void sendEvent(String eventId) {
        Log.i("Umeng", eventId);
    }

    public void sendEventWithMap(String eventId, String key, String value) {
        Log.i("Umeng", eventId + " " + key + "=" + value);
    }
}
