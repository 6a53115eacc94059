package com.minelor.platformsdk.plugins;

import android.net.Uri;

/**
 * Set by the game on AnalyticsAdjust; its answer tells Adjust whether to open the deeplink.
 */
public interface AdjustDeeplinkResponseCallback {
    boolean onDeeplinkResponseCallback(Uri deeplink);
}
