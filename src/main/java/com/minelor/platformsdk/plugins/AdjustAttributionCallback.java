package com.minelor.platformsdk.plugins;

/**
 * Set by the game on AnalyticsAdjust; called with each attribution Adjust reports.
 */
public interface AdjustAttributionCallback {
    void onAttributionCallback(String trackerToken, String trackerName, String network,
                               String campaign, String adgroup, String creative,
                               String clickLabel, String adid);
}
