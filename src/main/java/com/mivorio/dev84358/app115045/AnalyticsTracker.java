package com.mivorio.dev84358.app115045;

/**
 * Stand-in for a second analytics reporter that is not part of this build: it hands every event to
 * the Analytics stand-in, which only logs it.
 */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void trackEvent(String category, String action, String label) {
        Analytics.trackEvent(category, action, label);
    }
}
