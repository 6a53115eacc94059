// Stand-in for the AdWords conversion tracking library (an ad service): logs the remarketing
// event it would report.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {
    private AdWordsRemarketingReporter() {}

    public static void reportWithConversionId(Context context, String conversionId,
            Map<String, Object> customParameters) {
        Log.i("AdWordsConversion", "Remarketing " + conversionId + " " + customParameters);
    }
}
