// Stand-in for AWS Mobile Analytics: creates and records events, keeping them until submitted.
// Amazon's servers are absent, so submitting logs each event and clears it.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private static final String TAG = "MobileAnalytics";

    private final String mAppId;
    private final List<AnalyticsEvent> mEvents = new ArrayList<AnalyticsEvent>();

    EventClient(String appId) {
        mAppId = appId;
    }

    public AnalyticsEvent createEvent(String name) {
        return new AnalyticsEvent(name);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        if (event != null) {
            mEvents.add(event);
        }
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : mEvents) {
            Log.i(TAG, "Event for app " + mAppId + ": " + event);
        }
        mEvents.clear();
    }
}
