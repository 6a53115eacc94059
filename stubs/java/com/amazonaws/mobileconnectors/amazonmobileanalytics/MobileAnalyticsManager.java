// Stand-in for AWS Mobile Analytics: one manager per app id, giving its session and event
// clients. Amazon's servers are absent, so events go to the log when submitted.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> sInstances =
            new HashMap<String, MobileAnalyticsManager>();

    private final SessionClient mSessionClient;
    private final EventClient mEventClient;

    private MobileAnalyticsManager(String appId) {
        mSessionClient = new SessionClient(appId);
        mEventClient = new EventClient(appId);
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context,
            String appId, String identityPoolId) throws InitializationException {
        if (context == null) {
            throw new InitializationException("The context is null");
        }
        if (appId == null || appId.isEmpty()) {
            throw new InitializationException("The app id is empty");
        }
        if (identityPoolId == null || identityPoolId.isEmpty()) {
            throw new InitializationException("The identity pool id is empty");
        }
        // The identity pool id is only checked for being empty and then ignored; the AWS SDK uses
        // it to get Amazon Cognito credentials for sending events.
        MobileAnalyticsManager instance = sInstances.get(appId);
        if (instance == null) {
            instance = new MobileAnalyticsManager(appId);
            sInstances.put(appId, instance);
        }
        return instance;
    }

    public SessionClient getSessionClient() {
        return mSessionClient;
    }

    public EventClient getEventClient() {
        return mEventClient;
    }
}
