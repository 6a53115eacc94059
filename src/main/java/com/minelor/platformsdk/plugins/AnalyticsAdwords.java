package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.ads.conversiontracking.IAPConversionReporter;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports AdWords conversions using "ConversionID", "PurchaseIsRepeat" and the per-event
 * "EventTokens" entries from _info.
 */
public class AnalyticsAdwords extends Analytics {
    private String conversionId;
    private boolean purchaseIsRepeat;
    // Empty until onCreate reads "EventTokens", so an event then finds no token and only logs.
    private JSONObject eventMap = new JSONObject();

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        try{
            ILog("onCreate() " + " keys " + getInfo());

            JSONObject info = _info;
            // Every key read here is required; the first missing one throws, and the install
            // conversion is then not reported.
            conversionId = info.getString("ConversionID");
            purchaseIsRepeat = info.getBoolean("PurchaseIsRepeat");
            eventMap = info.getJSONObject("EventTokens");
            JSONObject installMap = eventMap.getJSONObject("InstallEvent");
            String label = installMap.getString("Label");
            String value = installMap.getString("Value");
            boolean isRepeat = installMap.getBoolean("IsRepeat");
            // The install conversion is reported on every onCreate. Its IsRepeat flag decides
            // whether repeated reports count.
            AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(),
                    conversionId,
                    label, value, isRepeat);
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(activity.getApplicationContext(), conversionId);
        } catch (JSONException ex){
            ELog("Intialize Adwords failed!", ex);
        }
    }

    /**
     * track events by AdWords
     *
     * @param eventName the event name defined by Analytics SDK
     * @param params event parameters; when given, they are reported as a remarketing event,
     *               otherwise the configured conversion for the event is reported
     */
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("trackEvent(" + eventName + "," + params + ")");
        try {
            // Calls with params go to remarketing and need no "EventTokens" entry. Calls without
            // params need a Label, Value and IsRepeat for the event.
            if (params != null) {
                AdWordsRemarketingReporter.reportWithConversionId(_activity.getApplicationContext(), conversionId, params);
            } else {
                String label = eventMap.getJSONObject(eventName).getString("Label");
                String value = eventMap.getJSONObject(eventName).getString("Value");
                boolean isRepeat = eventMap.getJSONObject(eventName).getBoolean("IsRepeat");
                AdWordsConversionReporter.reportWithConversionId(_activity.getApplicationContext(),
                        conversionId,
                        label,value,isRepeat);
            }
        }catch (JSONException ex){
            ELog("Track event failed", ex);
        }
    }

    /**
     * track IAP events by AdWords
     *
     * @param storeProductId: storeProductId
     * @param localizedProductName: the product name, where its language depends on the locale setting of device
     * @param unitPrice: the unit price
     * @param quantity: the number of purchased items
     * @param receipt: the receipt information
     */
    public void trackPurchase(String storeProductId, String localizedProductName,
                              double unitPrice, int quantity, String receipt) {
        ILog("trackPurchase(" + storeProductId + "," + localizedProductName + "," + unitPrice + "," + quantity + "," + receipt + ")");
        double totalPrice = unitPrice * quantity;
        IAPConversionReporter.reportWithProductId(_activity.getApplicationContext(), storeProductId,
                String.format(Locale.ENGLISH, "%f", totalPrice), purchaseIsRepeat);
    }

    /**
     Reports a product transaction directly through the IAP conversion reporter.
     */
    public void reportWithProduct(Context context, String refuid, String currency, boolean isRecurring) {
        IAPConversionReporter.reportWithProductId(context, refuid, currency, isRecurring);
    }
}
