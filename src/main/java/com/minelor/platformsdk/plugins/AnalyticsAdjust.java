/*
 * Connects the app to the Adjust attribution SDK. onCreate builds an AdjustConfig from the
 * plugin's getInfo() keys ("AppToken", "TrackerToken") and the debug flag, registers listeners,
 * and starts Adjust. Lifecycle calls are forwarded to Adjust. trackEvent and trackPurchase look up
 * Adjust event tokens under "EventTokens" and attach the customer UID and user id as callback
 * parameters. The attribution and deeplink listeners read the callback fields only when Adjust
 * invokes them, so the setters may run before or after onCreate.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAdjust extends Analytics {
    // Adjust app secret
    private static final long SECRET_ID = 0L;
    private static final long SECRET_INFO1 = 0L;
    private static final long SECRET_INFO2 = 0L;
    private static final long SECRET_INFO3 = 0L;
    private static final long SECRET_INFO4 = 0L;
    private AdjustAttributionCallback attributionCallback;
    private AdjustDeeplinkResponseCallback deeplinkResponseCallback;

    public AnalyticsAdjust() {
    }

    public void onCreate(Activity activity) {
        super.onCreate(activity);

        try {
            // optString yields an empty string rather than throwing when "AppToken" is absent, so
            // a missing key is not caught here.
            ILog("onCreate()" + " keys" + getInfo());
            String appToken = getInfo().optString("AppToken");

            /**
             * Initialize Adjust.
             */
            AdjustOaid.readOaid();
            // Debug builds report to the sandbox environment and production builds to the live
            // one, keeping test traffic apart.
            String adjustEnvironment = isDebugMode() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), appToken, adjustEnvironment);
            config.setAppSecret(SECRET_ID, SECRET_INFO1, SECRET_INFO2, SECRET_INFO3, SECRET_INFO4);

            config.setEventBufferingEnabled(true);

            // Adjust logging is configured only in debug mode, where getAdjustLogLevel maps the
            // plugin's level.
            if ( isDebugMode() ) {
                config.setLogLevel(getAdjustLogLevel());
            }

            // Called when your attribution changes.
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    DLog("attribution: " + attribution.toString());
                    // The attribution is passed on only when a callback was registered; otherwise
                    // it is just logged.
                    if(attributionCallback != null){
                        attributionCallback.onAttributionCallback(attribution.trackerToken,
                                attribution.trackerName, attribution.network,
                                attribution.campaign, attribution.adgroup,
                                attribution.creative, attribution.clickLabel, attribution.adid);
                    }
                }
            });

            // Called when an event was successfully tracked.
            config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess) {
                    DLog("success event tracking: " + eventSuccess.toString());
                }
            });

            // Called when an event failed to be tracked.
            config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure) {
                    DLog("failed event tracking: " + eventFailure.toString());
                }
            });

            // Called when the information of a session was tracked successfully.
            config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                @Override
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess) {
                    DLog("success session tracking: " + sessionSuccess.toString());
                }
            });

            // Called when the information of a session failed to be tracked.
            config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                @Override
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailure) {
                    DLog("failed session tracking: " + sessionFailure.toString());
                }
            });

            // Called when an Adjust deeplink is opened
            config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri deeplink) {
                    DLog("deeplink to open: " + deeplink);
                    // The returned boolean tells Adjust whether to open the link itself. Without a
                    // registered callback it answers false.
                    if(deeplinkResponseCallback != null){
                        return deeplinkResponseCallback.onDeeplinkResponseCallback(deeplink);
                    }
                    return false;
                }
            });
            // An absent "TrackerToken" key yields an empty string, which is still handed to
            // setDefaultTracker.
            String defaultTracker = getInfo().optString("TrackerToken");
            Log.d("TGTS", "onCreate: trackerToken is [" + defaultTracker + "].");
            config.setDefaultTracker(defaultTracker);

            /**
             * initialize the Adjust object with Adjust config object
             */
            Adjust.onCreate(config);
        }
        catch (Exception e) {
            ELog("Initialize adjust failed", e);
        }
    }

    public void onResume(){
        Adjust.onResume();
    }

    public void onPause(){
        Adjust.onPause();
    }

    /**
     * Maps the plugin log level constants one to one onto Adjust levels. Any other value, such as
     * an unknown level, becomes ASSERT.
     */
    private LogLevel getAdjustLogLevel() {
        int level = getLogLevel();
        LogLevel adjustLogLevel;

        switch (level){
            case LogLevelVerbose:
                adjustLogLevel = LogLevel.VERBOSE;
                break;
            case LogLevelDebug:
                adjustLogLevel = LogLevel.DEBUG;
                break;
            case LogLevelInfo:
                adjustLogLevel = LogLevel.INFO;
                break;
            case LogLevelWarn:
                adjustLogLevel = LogLevel.WARN;
                break;
            case LogLevelError:
                adjustLogLevel = LogLevel.ERROR;
                break;
            default:
                adjustLogLevel = LogLevel.ASSERT;
        }


        return adjustLogLevel;
    }

    /**
     * Sends an event under the Adjust token mapped to its name; params are only logged, never
     * sent.
     */
    public void trackEvent(String event, HashMap<String, Object> params) {
        ILog("trackEvent(" + event +"," + params + ")");
        try {
            // getJSONObject and getString throw JSONException when "EventTokens" or the event name
            // is missing, so an unmapped event is logged and nothing is sent.
            JSONObject eventTokens = getInfo().getJSONObject("EventTokens");
            String eventToken =  eventTokens.getString(event);
            AdjustEvent adEvent = new AdjustEvent(eventToken);
            String open_udid = AnalyticsManager.sharedInstance().getCustomerUID("");
            // The null and empty checks keep blank identifiers out of the callback parameters.
            if(open_udid != null && !open_udid.equals("")) {
                adEvent.addCallbackParameter("open_udid", open_udid);
            }
            String user_id = getUserID();

            if (user_id != null && !user_id.equals("")) {
                adEvent.addCallbackParameter("user_id", user_id);
            }

            Adjust.trackEvent(adEvent);
        }catch (JSONException ex) {
            ELog("Track event failed", ex);
        }
    }

    /**
     * Reports a purchase under the "IAP" event token, with revenue = unitPrice × quantity: 1.5 × 4
     * gives 6.0 in getCurrency().
     */
    public void trackPurchase(String storeProdId, String localeProdName, double unitPrice, int quantity, String orderId) {
        ILog("trackPurchase(" + storeProdId + "," + localeProdName + ","+ unitPrice + "," + quantity + "," + orderId +")");
        AdjustEvent adEvent;

        JSONObject eventTokens = null;
        try {
            eventTokens = getInfo().getJSONObject("EventTokens");
           String eventToken =  eventTokens.getString("IAP");
            adEvent = new AdjustEvent(eventToken);
        } catch (JSONException e) {
            ELog("Track purchase failed", e);
            // Without an "IAP" token there is no event to fill, so the method stops after logging.
            return;
        }

        double revenue = unitPrice * quantity;
        try {
            adEvent.setRevenue(revenue, getCurrency());
            adEvent.setOrderId(orderId);

            String open_udid = AnalyticsManager.sharedInstance().getCustomerUID("");
            if(open_udid != null && !open_udid.equals("")) {
                adEvent.addCallbackParameter("open_udid", open_udid);
            }
            String user_id = getUserID();

            if (user_id != null && !user_id.equals("")) {
                adEvent.addCallbackParameter("user_id", user_id);
            }

            Adjust.trackEvent(adEvent);
        } catch (Exception e) {
            ELog("Track purchase failed", e);
        }
    }

    public void setAttributionCallback(AdjustAttributionCallback callback){
        // A null callback is ignored, so a registered callback stays in place and cannot be
        // cleared this way.
        if(callback == null){
            ILog("callback is null");
            return;
        }
        attributionCallback = callback;
    }

    public void setDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback){
        if(callback == null){
            ILog("callback is null");
            return;
        }
        deeplinkResponseCallback = callback;
    }

    /**
     * The type argument is ignored. The uid becomes a session callback parameter that Adjust
     * attaches to later sessions and events.
     */
    public void setCustomerUID(String type, String uid)
    {
        if(uid != null  && !uid.equals("")){
            Adjust.addSessionCallbackParameter("open_udid", uid);
        }
    }

    public void setUserID(String userID)
    {
        VLog("does not implement setUserID(String:)");
        // The base class keeps the id, and getUserID later reads it back for event callback
        // parameters.
        super.setUserID(userID);
        if(userID != null && !userID.equals("")){
            Adjust.addSessionCallbackParameter("user_id", userID);
        }
    }

    public void setPushToken(String token) {
        super.setPushToken(token);
        if(token != null && !token.equals("")) {
            Log.d("TGTS", "setPushToken: " + getActivity().toString());
            Log.d("TGTS", "setPushToken: " + getActivity().getApplicationContext().toString());
            // Requires onCreate to have stored the activity, since the application context is
            // taken from it.
            Adjust.setPushToken(token, getActivity().getApplicationContext());
        }
    }

    /**
     * Ignores type and returns the Adjust device id.
     */
    public String getUID(String type){
        return Adjust.getAdid();
    }

}
