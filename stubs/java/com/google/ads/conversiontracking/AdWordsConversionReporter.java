// Stand-in for the AdWords conversion tracking library (an ad service): logs the conversion it
// would report.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    private AdWordsConversionReporter() {}

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
        Log.i("AdWordsConversion", "Conversion " + conversionId + " label=" + label + " value="
                + value + " repeatable=" + isRepeatable);
    }
}
