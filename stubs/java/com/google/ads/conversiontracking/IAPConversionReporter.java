// Stand-in for the AdWords conversion tracking library (an ad service): logs the in-app purchase
// conversion it would report.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class IAPConversionReporter {
    private IAPConversionReporter() {}

    public static void reportWithProductId(Context context, String productId, String price,
            boolean isRepeatable) {
        Log.i("AdWordsConversion", "In-app purchase " + productId + " price=" + price
                + " repeatable=" + isRepeatable);
    }
}
