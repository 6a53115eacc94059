/*
 * Sends analytics calls to Firebase Analytics. onCreate gets the FirebaseAnalytics instance that
 * every other call uses. Setters and trackEvent first reject null or empty arguments through
 * checkParam. Events and purchases are dropped when a register date is known and
 * AnalyticsUtils.isRegularUser says so. Otherwise, convertStandardEvent fills a Bundle for each
 * event, and a purchase is logged once in full and then again as a series of smaller "Purchase"
 * events.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.platformsdk.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsFireBase extends Analytics {
    /**
     * Assigned only in onCreate, so that must run before any other method here.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Activity activity){
        super.onCreate(activity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
    }

    @Override
    public void setUserID(final String userID) {
        if(!checkParam(userID)){
            WLog("logEvent( setUserID  The parameter is invalid )");
            return;
        }

        ILog("logEvent( setUserID " + userID + ")");
        mFirebaseAnalytics.setUserId(userID);
    }


    @Override
    public void setUserProperty(final String name, final String value){
        if(!checkParam(name,value)){
            WLog("logEvent( setUserProperty  The parameter is invalid )");
            return;
        }

        ILog("logEvent( setUserProperty " + name + "   "+value+" )");
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    @Override
    public void setCustomerUID(final String tag, final String uid) {
        // The tag is ignored. The uid is stored as the user property "customer_openudid", with the
        // same null and empty checks as setUserProperty.
        setUserProperty("customer_openudid" , uid);
    }

    /**
     * Null fails, and an empty String fails. Any other non-null object passes, so an empty HashMap
     * is accepted.
     */
    private boolean checkParam(Object ... param) {
        for (Object ob : param){
            if(ob == null){
                return false;
            }else if(ob instanceof String){
                String str = (String)ob;
                if(str.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override
    public void trackEvent(final String event) {
        if(!checkParam(event) ){
            ILog("logEvent( trackEvent  The parameter is invalid )");
            return;
        }

        // An empty register date always lets the event through. A non-empty one drops the event
        // when isRegularUser, comparing it with the app's first-open date, returns true.
        String userRegisterDate = EventTracker.getUserRegisterDate();
        if(!userRegisterDate.equals("")){

            String appFirstOpenDate = AnalyticsUtils.getAppFirstOpenDate();
            boolean result = AnalyticsUtils.isRegularUser(userRegisterDate,appFirstOpenDate);
            if(result){
                return;
            }
        }

        ILog("logEvent( trackEvent " + event + " )");

        // Events without parameters get an empty Bundle and no properties.
        Bundle params = new Bundle();
        String firebaseEventName = convertStandardEvent(event, null, params);

        mFirebaseAnalytics.logEvent(firebaseEventName, params);
    }

    @Override
    public void trackEvent(final String event, final HashMap<String, Object> properties) {
        // A null properties map is rejected here, so the null branch of convertStandardEvent is
        // reached only from the one-argument trackEvent.
        if(!checkParam(event, properties) ){
            ILog("logEvent( trackEvent  The parameter is invalid )");
            return;
        }

        String userRegisterDate = EventTracker.getUserRegisterDate();
        if(!userRegisterDate.equals("")){
            String appFirstOpenDate = AnalyticsUtils.getAppFirstOpenDate();
            boolean result = AnalyticsUtils.isRegularUser(userRegisterDate,appFirstOpenDate);
            if(result){
                return;
            }
        }

        ILog("logEvent( trackEvent " + event + " " + properties + " )");

        Bundle params = new Bundle();
        String firebaseEventName = convertStandardEvent(event, properties, params);

        mFirebaseAnalytics.logEvent(firebaseEventName, params);
    }

    @Override
    public void trackPurchase(String paidItemId, String pay_channel, double priceValue, int count, String finalPayId){
        ILog("trackPurchase(" + paidItemId + "," +
                pay_channel + "," + priceValue + "," + count + "," + finalPayId + ")");

        String userRegisterDate = EventTracker.getUserRegisterDate();
        if(!userRegisterDate.equals("")){
            String appFirstOpenDate = AnalyticsUtils.getAppFirstOpenDate();
            boolean result = AnalyticsUtils.isRegularUser(userRegisterDate,appFirstOpenDate);
            if(result){
                return;
            }
        }



        // A missing pay ID is replaced by one generated from the user ID, so transaction_id is
        // never empty.
        if(finalPayId == null || finalPayId.isEmpty()){
            finalPayId  =  Analytics.generateRandomTransactionID(getUserID());
        }

        Bundle params = new Bundle();
        params.putString("transaction_id",finalPayId);
        params.putString("destination",pay_channel);
         double final_money = priceValue * count;

        // The full total, e.g. 5.0 × 3 = 15.0, goes into this single "ecommerce_purchase" event
        // before any split.
        params.putDouble("value",final_money);
        params.putString("currency",getCurrency());
        mFirebaseAnalytics.logEvent("ecommerce_purchase", params);



        // Split the amount into "Purchase" events of 10 plus one remainder event
        int itemCount = 0;
        double lastPrice = 0.0;

        // Up to 20 there is no split: one event carries the whole amount. For 35, itemCount is 3
        // and the remainder 5, so the result is two events of 10 plus one of 15.
        if ( final_money <= 20){

            lastPrice = final_money;

        }else{

            itemCount = (int)(final_money / 10);
            lastPrice = final_money % 10;
            // Caps the series at nine events of 10. For 125, itemCount is 12 and the remainder 5,
            // so lastPrice is 5 + 10 × 3 = 35 and itemCount is 9. That gives 9 × 10 + 35 = 125.
            // Past 20, the last event is always at least 10.
            if (itemCount > 10 ){
                lastPrice = lastPrice + (10 * (itemCount - 9));
                itemCount = 9;
            }else{

                lastPrice = lastPrice + 10;
                itemCount = itemCount - 1;
            }
        }
        ILog("firebase: report count = " + itemCount + " lastNumber = " + lastPrice);
        for (int i =0; i < itemCount; i++){
            // Each split event gets its own generated transaction ID, separate from the one on
            // "ecommerce_purchase".
            String transactionID = Analytics.generateRandomTransactionID(getUserID());
            Bundle itemParams = new Bundle();
            itemParams.putString("transaction_id", transactionID);
            itemParams.putString("destination",pay_channel);
            itemParams.putDouble("value", 10.0);
            itemParams.putString("currency",getCurrency());
            mFirebaseAnalytics.logEvent("Purchase", itemParams);
        }

        {
            // The remainder event is always logged, so even a total of 0 produces one "Purchase"
            // worth 0.
            String transactionID = Analytics.generateRandomTransactionID(getUserID());
            Bundle itemParams = new Bundle();
            itemParams.putString("transaction_id", transactionID);
            itemParams.putString("destination",pay_channel);
            itemParams.putDouble("value", lastPrice);
            itemParams.putString("currency",getCurrency());
            mFirebaseAnalytics.logEvent("Purchase", itemParams);
        }


    }

    /**
     * Missing or null values, or null params, become "".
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

    /**
     * The event name is returned unchanged; only the Bundle is filled. The level event sends just
     * event_attribute as ACHIEVEMENT_ID and drops event_value. The enter-game and tutorial events
     * send nothing extra.
     */
    private String convertStandardEvent(String eventName, HashMap<String, Object> properties, Bundle params){

        String appEventName = eventName;

        if (eventName.equals("tgts_track_achieved_level"))
        {

            params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID,
                    getHMStrValue(properties, "event_attribute"));

        }
        else if (eventName.equals("tgts_track_enter_game"))
        {
            // no extra parameters
        }
        else if (eventName.equals("tgts_track_tutorial_completion"))
        {
            // no extra parameters
        }
        else if (properties != null)
        {
            // Keys are copied in HashMap iteration order, each under its own name.
            for(Map.Entry<String, Object> old: properties.entrySet())
            {
                // Every value is sent as its toString text, so numbers arrive as strings. A null
                // value is sent as "".
                params.putString(old.getKey(),getHMStrValue(properties, old.getKey()));
            }
        }

        return appEventName;
    }




}
