// Stand-in for AWS Mobile Analytics: the app's session, resumed and paused with the activity.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {
    private static final String TAG = "MobileAnalytics";

    private final String mAppId;

    SessionClient(String appId) {
        mAppId = appId;
    }

    public void resumeSession() {
        Log.i(TAG, "Session resumed for app " + mAppId);
    }

    public void pauseSession() {
        Log.i(TAG, "Session paused for app " + mAppId);
    }
}
