/*
 * Sends analytics to AWS Mobile Analytics and, when configured, to an Amazon Kinesis recorder.
 * onCreate creates the analytics manager from "AppID" and "CognitoID". It builds the Kinesis
 * recorder only when both "KinesisPoolId" and "KinesisRegion" are present. Ordinary events are
 * recorded and submitted in batches, purchases are submitted at once, and onResume and onPause
 * drive the session. Events whose names start with "kinesis_" are written and flushed by
 * trackCustomEvent on a background AsyncTask.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.CustomMonetizationEventBuilder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AnalyticsAmazon extends Analytics {

    private MobileAnalyticsManager analytics = null;
    private long submitFrequency = 0;
    private KinesisRecorder kinesisRecorder = null;
    private String kinesisResource;
    private String kinesisPartitionKey;

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        /**
         * Initialize the AWS Mobile Analytics SDK.
         */
        try {
            ILog("onCreate()" + " keys " + getInfo());
            String appID = getInfo().optString("AppID");
            String cognitoID = getInfo().optString("CognitoID");
            // The analytics manager is created first, so it stays usable even if the Kinesis setup
            // below fails.
            analytics = MobileAnalyticsManager.getOrCreateInstance(
                    activity.getApplicationContext(),
                    appID, //Amazon Mobile Analytics App ID
                    cognitoID //Amazon Cognito Identity Pool ID
            );

            Log.d("TGTS", "onCreate: Initialize Amazon Kinesis.");
            String kinesisPoolID = getInfo().optString("KinesisPoolId");
            String kinesisRegion = getInfo().optString("KinesisRegion");
            if (kinesisPoolID != null && !kinesisPoolID.isEmpty() && kinesisRegion != null && !kinesisRegion.isEmpty()) {
                // Regions.fromName throws IllegalArgumentException for an unknown region name.
                // That is caught below, and kinesisRecorder stays null.
                Regions regionID = Regions.fromName(kinesisRegion);
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        getActivity().getApplicationContext(),
                        kinesisPoolID,
                        regionID
                );
                // Records are stored in the app-private "AmazonKinesis" directory until they are
                // submitted.
                kinesisRecorder = new KinesisRecorder(
                        getActivity().getDir("AmazonKinesis", Activity.MODE_PRIVATE),
                        regionID,
                        credentialsProvider
                );
                // An absent key gives an empty string, so record names would then begin with "_".
                kinesisResource = getInfo().optString("KinesisResource");
            }
        }catch (InitializationException ex) { //Failed to initialize the Amazon Mobile Analytics SDK
            ELog("Failed to initialize AWS", ex);
        }catch(IllegalArgumentException ex){
            ex.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onResume()
    {
        // The null checks cover a failed onCreate, where no manager exists.
        if(analytics != null)
            analytics.getSessionClient().resumeSession();
    }

    public void onPause() {
        if(analytics != null) {
            analytics.getSessionClient().pauseSession();
            // Pausing also submits queued events, so events are flushed when the app goes to the
            // background.
            analytics.getEventClient().submitEvents();
        }
    }

    public void setUserID(String userID) {
        super.setUserID(userID);
        _userID = userID;
    }

    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("trackEvent(" + eventName +"," + params + ")");
        try {
            // If onCreate failed, analytics is null, and the resulting exception is caught and
            // logged below.
            final AnalyticsEvent event = analytics.getEventClient().createEvent(eventName);
            if(params != null && !params.isEmpty()){
                // Parameters are converted to strings first because event attributes take string
                // values.
                Map<String, String> params_str = AnalyticsUtils.convertToStringMap(params);
                for (Map.Entry<String, String> entry : params_str.entrySet()){
                    event.withAttribute(entry.getKey(), entry.getValue());
                }
            }
            analytics.getEventClient().recordEvent(event);
            // The counter is tested before it increments, so events are submitted on calls 1, 6,
            // 11 and so on (counter values 0, 5, 10).
            if(submitFrequency++%5==0){
                analytics.getEventClient().submitEvents();
            }
        } catch (Exception ex) {
            ELog("trackEvent failed", ex);
        }
    }

    @Override
    public String getVersion(){
        return "AmazonMobileAnalytics3.10.1";
    }

    public void trackPurchase(String storeProductId, String localizedProductName,
                              double unitPrice, int quantity, String receipt) {
        ILog("trackPurchase(" + storeProductId + ","+ localizedProductName +"," + unitPrice + ","+ quantity + "," + receipt  +")");
        try {

            final EventClient eventClient = analytics.getEventClient();
            // Create an instance of a CustomMonetizationEventBuilder
            final CustomMonetizationEventBuilder customiapEventbuilder = CustomMonetizationEventBuilder
                    .create(eventClient);
            customiapEventbuilder.withStore(AnalyticsUtils.getMarketType());
            customiapEventbuilder.withProductId(storeProductId);
            customiapEventbuilder.withItemPrice(unitPrice);
            // The builder takes quantity as a double, so the int is widened.
            customiapEventbuilder.withQuantity((double) quantity);
            customiapEventbuilder.withCurrency(getCurrency());
            eventClient.recordEvent(customiapEventbuilder.build());
            // Purchases are submitted at once instead of waiting for the batching used in
            // trackEvent.
            eventClient.submitEvents();
        } catch (Exception ex) {
            ELog("trackPurchase failed", ex);
        }
    }

    public void trackCustomEvent(final String eventName, final HashMap<String, Object> params) {
        Log.i("TGTS", "trackCustomEvent: Track Kinesis event '" + eventName + "'");
        // Only events with the Kinesis prefix are sent
        final String prefix = "kinesis_";
        if (!eventName.startsWith(prefix)) {
            Log.w("TGTS", "prefix error");
            return;
        }
        // Without a Kinesis pool id and region there is no recorder to send to.
        if (kinesisRecorder == null) {
            Log.w("TGTS", "Kinesis is not configured");
            return;
        }
        // The prefix is stripped, so "kinesis_login" becomes "login" and is stored under
        // kinesisResource + "_login".
        final String kinesisEventName = eventName.substring(prefix.length());
        (new AsyncTask<Void, Void, Void>(){
            // Saving and submitting run off the calling thread because they touch disk and
            // network.
            protected Void doInBackground(Void... voids){
                try {
                    String recordName = kinesisResource + "_" + kinesisEventName;
                    // Null params give an empty record, and otherwise the values are joined with
                    // "|".
                    String recordData = params == null ? "" : list2StringWithSeparator(params, "|");
                    kinesisRecorder.saveRecord(recordData, recordName);
                    kinesisRecorder.submitAllRecords();
                }catch (AmazonClientException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }).execute();
    }

    /**
     * Joins the map's values, not its keys, and removes the final character, which is the trailing
     * separator for a one-character separator: values 1 and 2 give "1|2|", which becomes "1|2". An
     * empty map returns "".
     */
    private String list2StringWithSeparator(HashMap<String, Object> list, String separator) {
        StringBuilder sb = new StringBuilder("");
        for (String tmp : list.keySet()) {
            // Every value is written as its text. HashMap gives no fixed key order, so field order
            // can differ between records.
            sb.append(list.get(tmp)).append(separator);
        }
        String listStr = sb.toString();
        if (listStr.isEmpty()) {
            return listStr;
        }
        return listStr.substring(0, listStr.length() - 1);
    }

    /**
     * Builds a ten-character string, taking each character from str at an index given by
     * random.nextInt(9).
     */
    private String createRandomNumber(){
        String str = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            int number = random.nextInt(9);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
