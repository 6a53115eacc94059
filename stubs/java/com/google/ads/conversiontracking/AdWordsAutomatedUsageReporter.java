// Stand-in for the AdWords conversion tracking library (an ad service): logs that automated
// usage reporting would be enabled.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {
    private AdWordsAutomatedUsageReporter() {}

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i("AdWordsConversion", "Automated usage reporting for " + conversionId);
    }
}
