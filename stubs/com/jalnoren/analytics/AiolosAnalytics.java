package com.jalnoren.analytics;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Aiolos analytics service: it only logs the events. The global A/B test group
 * is B unless a caller sets it otherwise.
 */
public class AiolosAnalytics {
    private static final AiolosAnalytics instance = new AiolosAnalytics();
    private boolean groupB = true;

    public static AiolosAnalytics get() {
        return instance;
    }

    public void recordEvent(String eventId, String... labels) {
        Log.i("Aiolos", "record " + eventId + " " + Arrays.toString(labels));
    }

    public void startEvent(String eventId, String... labels) {
        Log.i("Aiolos", "start " + eventId + " " + Arrays.toString(labels));
    }

    public void endEvent(String eventId) {
        Log.i("Aiolos", "end " + eventId);
    }

    public boolean globalABTestIsB() {
        return groupB;
    }

    public void setGlobalABTestIsB(boolean isB) {
        groupB = isB;
    }
}
