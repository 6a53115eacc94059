/*
 * Sends analytics calls to the AppsFlyer SDK singleton. onCreate reads AppsFlyerDevKey from the
 * inherited info and then initialises and starts the SDK. trackEvent renames three tgts_ event
 * names to AppsFlyer's standard names and builds matching parameters through GetStandardEventName
 * and GetStandParam. trackPurchase logs af_purchase with the total revenue. The identity setters
 * skip empty input and otherwise pass values to both the base class and the SDK.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsAppsflyer extends Analytics {

    /**
     * Maps generic parameter names to af_ keys. The static initializer at the end of the class
     * fills it once.
     */
    private static HashMap<String, String> MAPPING = new HashMap<String, String>();

    @Override
    public void onCreate(Activity activity){
        super.onCreate(activity);
        // Logs the whole info object at debug level under the tag "TFTS".
        String msg =  "onCreate() keys " + getInfo();
        Log.d("TFTS", msg);

        // Without AppsFlyerDevKey neither init nor start runs on the SDK instance.
        String appsflyerID = getInfo().optString("AppsFlyerDevKey");
        if(appsflyerID !=null && appsflyerID.length()>0) {
            // OAID collection is switched on before init, so it applies from the first start.
            AppsFlyerLib.getInstance().setCollectOaid(true);

            // The callbacks only write conversion and attribution results or errors to the debug
            // log under "LOG_TAG". Nothing is stored or passed back.
            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    for (String attrName : conversionData.keySet())
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    for (String attrName : conversionData.keySet())
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));

                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
                }
            };
            // init runs before start, and both get the same dev key and the Application
            // rather than the Activity.
            AppsFlyerLib.getInstance().init(appsflyerID, conversionDataListener, activity.getApplication());
            AppsFlyerLib.getInstance().start(activity.getApplication(), appsflyerID);
        }

    }

    @Override
    public void setUserID(String userID) {

        // Only the base class gets the user ID. Nothing is sent to AppsFlyer here.
        super.setUserID(userID);

    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // Sets the inherited flag directly instead of calling super, then turns SDK debug logging
        // on or off to match.
        _debugMode = debugMode;
        AppsFlyerLib.getInstance().setDebugLog(_debugMode);
    }

    @Override
    public void setCurrency(String currency){
        // The currency goes only to the SDK; super is not called.
        AppsFlyerLib.getInstance().setCurrencyCode(currency);
    }

    @Override
    public void trackEvent(String eventName) {
        ILog("trackEvent(" + eventName + ")");

        String appEventName = GetStandardEventName(eventName);

        // The map stays empty, so events tracked without parameters go out with no attributes,
        // even the level and tutorial events.
        HashMap<String, Object> standParam = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().logEvent(getActivity(), appEventName, standParam);
    }

    /**
     * Exact, case-sensitive matches. Any other name passes through unchanged. For example,
     * "tgts_track_enter_game" becomes "af_login" and "shop_open" stays "shop_open".
     */
    private String GetStandardEventName(String eventName)
    {

        String appEventName = eventName;
        if (eventName.equals("tgts_track_achieved_level"))
        {
            appEventName = "af_level_achieved";
        }
        else if (eventName.equals("tgts_track_enter_game"))
        {
            appEventName = "af_login";
        }
        else if (eventName.equals("tgts_track_tutorial_completion"))
        {
            appEventName = "af_tutorial_completion";
        }

        return appEventName;
    }

    /**
     * Shallow copy of each entry. Null params leave the target untouched, and a key already in the
     * target is overwritten.
     */
    private void CopyParams(HashMap<String, Object> params, HashMap<String, Object> stand_params)
    {
        if (params != null)
        {
            for(Map.Entry<String, Object> old: params.entrySet())
            {
                stand_params.put(old.getKey(), old.getValue());
            }
        }
    }

    /**
     * The level event keeps only event_value and event_attribute, sent as af_level and af_param_1.
     * The tutorial event sends only af_success. Any other event passes all params through. Null
     * params give the level event empty values.
     */
    private HashMap<String, Object> GetStandParam(String eventName,HashMap<String, Object> params)
    {
        HashMap<String, Object> stand_params = new HashMap<String, Object>();


        if (eventName.equals("tgts_track_achieved_level"))
        {

            stand_params.put("af_level",getHMStrValue(params, "event_value"));
            stand_params.put("af_param_1",getHMStrValue(params, "event_attribute"));
        }
        else if (eventName.equals("tgts_track_tutorial_completion"))
        {
            // af_success is sent as the string "true", not as a boolean.
            stand_params.put("af_success", "true");
        }
        else
        {
            CopyParams(params, stand_params);
        }

        return stand_params;
    }

    /**
     * Does the renaming of GetStandardEventName and the level and tutorial parameter filling of
     * GetStandParam in one pass, writing into the caller's map. Unlike GetStandParam, it copies no
     * parameters for other events.
     */
    private String convertApEvent(String eventName, HashMap<String, Object> params, HashMap<String, Object> stand_params){
        String appEventName = eventName;

        if (eventName.equals("tgts_track_achieved_level"))
        {

            stand_params.put("af_level",getHMStrValue(params, "event_value"));
            stand_params.put("af_param_1",getHMStrValue(params, "event_attribute"));

            appEventName = "af_level_achieved";
        }
        else if (eventName.equals("tgts_track_enter_game"))
        {
            appEventName = "af_login";

        }
        else if (eventName.equals("tgts_track_tutorial_completion"))
        {
            appEventName = "af_tutorial_completion";
            stand_params.put("af_success", "true");
        }

        return appEventName;
    }

    /**
     * Missing or null values, or null params, become "", so the key is still sent.
     */
    private String getHMStrValue(HashMap<String, Object> params, String key)
    {
        Object objK = params == null ? null : params.get(key);
        if (objK != null)
        {
            return objK.toString();
        }

        return "";
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        // Both helpers match on the original tgts_ name. The renamed name is used only for
        // logEvent. For example, "tgts_track_achieved_level" with event_value 5 and
        // event_attribute "boss" is logged as af_level_achieved with af_level "5" and af_param_1
        // "boss".
        HashMap<String, Object> stand_params = GetStandParam(eventName, params);
        String appEventName = GetStandardEventName(eventName);

        AppsFlyerLib.getInstance().logEvent(getActivity(), appEventName, stand_params);
    }

    @Override
    public void trackPurchase(String paidItemId, String pay_channel, double priceValue, int count, String finalPayId){
        ILog("trackPurchase(" + paidItemId + "," +
                pay_channel + "," + priceValue + "," + count + "," + finalPayId + ")");

        // Any exception from building or logging the event is written through ELog and not
        // rethrown, so a failed report never reaches the caller.
        try {

            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Revenue is unit price times count, e.g. 5.0 × 3 = 15.0. The purchase ID is sent as
            // af_receipt_id.
            double final_money = priceValue * count;
            eventValue.put("af_revenue", final_money );
            eventValue.put("af_content_type", pay_channel);
            eventValue.put("af_content_id", paidItemId);
            eventValue.put("af_currency", getCurrency());
            eventValue.put("af_receipt_id", finalPayId);
            AppsFlyerLib.getInstance().logEvent(
                getActivity(),
                "af_purchase",
                eventValue);
        } catch (Exception e) {
            ELog("trackPurchase failed", e);
        }
    }

    @Override
    public String getVersion() {

        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public String getUID(String tag) {

        // The tag is ignored. The ID is read through the Activity's application context.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(getActivity().getApplicationContext());
    }

    @Override
    public void setCustomerUID(String tag, String uid) {
        ILog("setCustomerUID(" + uid + ")");
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    @Override
    public void setAndroidImeiData(String imei)
    {
        // Null or empty input returns before logging, so neither the base class nor the SDK sees
        // it.
        if(imei == null || imei.length() == 0)
        {
            return;
        }

        ILog("setAndroidImeiData(" + imei + ")");
        super.setAndroidImeiData(imei);
        AppsFlyerLib.getInstance().setImeiData(imei);
    }

    @Override
    public void setAndroidIDData(String androidId){
        if(androidId == null || androidId.length() == 0) {
            return;
        }

        ILog("setAndroidIDData(" + androidId + ")");
        super.setAndroidIDData(androidId);
        AppsFlyerLib.getInstance().setAndroidIdData(androidId);
    }

    @Override
    public String getCustomerUID(String tag) {
        // Returns "" for every tag. The ID given to setCustomerUID is never read back here.
        return "";
    }

    static {

        // Filled once when the class loads. Each generic name maps to one af_ key.
        MAPPING.put("level"             , "af_level");
        MAPPING.put("currency"          , "af_currency");
        MAPPING.put("search_string"     , "af_search_string");
        MAPPING.put("content_type"      , "af_content_type");
        MAPPING.put("content_id"        , "af_content_id");
        MAPPING.put("quantity"          , "af_quantity");
        MAPPING.put("revenue"           , "af_revenue");
        MAPPING.put("receipt"           , "af_receipt_id");
        MAPPING.put("rating"            , "af_rating_value");
        MAPPING.put("parameter1"        , "af_param_1");
        MAPPING.put("parameter2"        , "af_param_2");
        MAPPING.put("parameter3"        , "af_param_3");
        MAPPING.put("parameter4"        , "af_param_4");
        MAPPING.put("parameter5"        , "af_param_5");
    }

}
