/*
 * Runs the SDK under Robolectric and checks what the plugins did, mostly by searching ShadowLog
 * messages. Where a plugin logs later, on another thread or the main looper, the tests wait with
 * awaitLog. resetAdjust swaps Adjust's activity handler for a proxy that records the config,
 * events and session parameters into instance fields, so Adjust calls can be asserted directly.
 * Most tests call startAnalytics first. tearDown ends any running scene, clears the register date,
 * switches debug mode off and tears Adjust down, since these live in static state of the SDK.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.minelor.platformsdk.plugins.AnalyticsAdjust;
import com.minelor.platformsdk.plugins.AnalyticsAdwords;
import com.minelor.platformsdk.plugins.AnalyticsAmazon;
import com.minelor.platformsdk.plugins.AnalyticsFireBase;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The analytics SDK as the game starts it (AnalyticsManager.onCreate with the shipped
 * analytics.json), seen through its debug log, the stand-ins' logs, AppsFlyer's debug log and
 * Adjust's activity-handler seam.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    /**
     * All six keys of the shipped analytics.json; the first test checks that the config holds
     * exactly these.
     */
    private static final String[] PLUGINS = {"AnalyticsAdjust", "AnalyticsAdwords", "AnalyticsAmazon",
            "AnalyticsAppsflyer", "AnalyticsFireBase", "AnalyticsGoogle"};

    private AdjustConfig adjustConfig;
    private final List<AdjustEvent> adjustEvents = new ArrayList<AdjustEvent>();
    /**
     * New for each test, since JUnit builds a fresh instance per test method.
     */
    private final Map<String, String> adjustSessionParams = new HashMap<String, String>();

    @After
    public void tearDown() {
        // Ending the scene stops its timer ticks from reaching later tests, as trackInScene
        // returns once no sample is running.
        EventTracker.trackSceneEnd();
        EventTracker.setUserRegisterDate("");
        AnalyticsManager.sharedInstance().setDebugMode(false);
        tearDownAdjust();
    }

    @Test
    public void createsEveryPluginOfTheShippedConfig() throws Exception {
        Activity activity = startAnalytics();

        JSONObject config = shippedConfig(activity);
        // Equal length plus has() for each name means the config holds these keys and no others.
        assertEquals(PLUGINS.length, config.length());
        for (String name : PLUGINS) {
            assertTrue(name, config.has(name));
            // Exactly one created line per plugin; the manager logs it only after the plugin's
            // onCreate succeeded.
            assertEquals(name, 1, count("[AnalyticsManager] created " + name));
        }
        assertEquals(0, count("[AnalyticsManager] cannot create"));
    }

    @Test
    public void tracksEachKindOnlyToThePluginsItsOptionEnables() throws Exception {
        startAnalytics();
        AnalyticsManager manager = AnalyticsManager.sharedInstance();

        // The event reaches all six plugins, but FireBase logs it in its own wording and
        // AppsFlyer's line comes later, hence awaitLog.
        manager.trackEvent("tgts_gate", params("k", "v"));
        for (String name : new String[] {"AnalyticsAdjust", "AnalyticsAdwords", "AnalyticsAmazon", "AnalyticsGoogle"}) {
            assertTrue(name, logged("[" + name + "] trackEvent(tgts_gate,"));
        }
        assertTrue(logged("[AnalyticsFireBase] logEvent( trackEvent tgts_gate"));
        awaitLog("sendTrackingWithEvent: tgts_gate");

        // Every plugin has purchases enabled, so each logs the same argument list.
        manager.trackPurchase("gem", "gems", 1.0, 1, "order1");
        for (String name : PLUGINS) {
            assertTrue(name, logged("[" + name + "] trackPurchase(gem,gems,1.0,1,order1)"));
        }

        // Only Amazon has "TC"; the others would log that they do not implement it.
        ShadowLog.clear();
        // The log is cleared first, so the counts below see only this call's lines.
        manager.trackCustomEvent("tgts_custom", params("k", "v"));
        assertTrue(logged("Track Kinesis event 'tgts_custom'"));
        assertEquals(0, count("does not implement trackCustomEvent"));
    }

    @Test
    public void trackOptionEnablesKindsAndAmazonAlwaysTracksEventsAndCustomEvents() throws Exception {
        // tracks reads only the flags setInfo derived. FireBase with no _TrackOption enables
        // purchases only, and with TP,TC it enables purchases and custom events. Amazon has
        // standard and custom on whatever the option, and TS alone leaves its purchases off.
        assertEquals("purchase custom", tracks(new AnalyticsFireBase(), "{\"_TrackOption\":\"TP,TC\"}"));
        assertEquals("purchase", tracks(new AnalyticsFireBase(), "{}"));
        assertEquals("standard custom", tracks(new AnalyticsAmazon(), "{\"_TrackOption\":\"TS\"}"));
        assertEquals("purchase standard custom", tracks(new AnalyticsAmazon(), "{\"_TrackOption\":\"TP\"}"));
        assertEquals("purchase standard custom", tracks(new AnalyticsAmazon(), "{}"));
    }

    @Test
    public void successfulPayReachesThePurchasePlugins() throws Exception {
        startAnalytics();

        // A failed pay never reaches trackPurchase, so no plugin logs one.
        EventTracker.trackEndPay("gem", "gems", 19.0, 3, "order1", false);
        assertEquals(0, count("trackPurchase("));

        EventTracker.trackEndPay("gem", "gems", 19.0, 3, "order1", true);
        // The total is 19.0 × 3 = 57.0. FireBase's count and lastNumber for it are pinned here,
        // and more cases are pinned in fireBaseSplitsATotalIntoPurchasesOfTen.
        assertTrue(logged("[AnalyticsFireBase] firebase: report count = 4 lastNumber = 17.0"));
        // This line carries the total 57.0, while the next carries the unit price 19.0 and the
        // quantity 3 separately.
        assertTrue(logged("In-app purchase gem price=57.000000 repeatable=true"));
        assertTrue(logged("productId=gem, itemPrice=19.0, quantity=3.0, currency=USD}"));
        // The proxy recorded exactly one Adjust event, with revenue 57.0 and the pay's order ID.
        assertEquals(1, adjustEvents.size());
        assertEquals("YOUR_ADJUST_IAP_EVENT_TOKEN", field(adjustEvents.get(0), "eventToken"));
        assertEquals(57.0, (Double) field(adjustEvents.get(0), "revenue"), 1e-9);
        assertEquals("order1", field(adjustEvents.get(0), "orderId"));
        // AppsFlyer's debug log names the event but not its values (af_revenue).
        awaitLog("sendTrackingWithEvent: af_purchase");
    }

    @Test
    public void fireBaseSplitsATotalIntoPurchasesOfTen() throws Exception {
        startAnalytics();
        AnalyticsManager manager = AnalyticsManager.sharedInstance();

        // The totals are 5.0 × 4 = 20.0 and 25.0 × 10 = 250.0, which give the logged counts and
        // last numbers.
        manager.trackPurchase("gem", "gems", 5.0, 4, "order1");
        assertTrue(logged("firebase: report count = 0 lastNumber = 20.0"));
        manager.trackPurchase("gem", "gems", 25.0, 10, "order2");
        assertTrue(logged("firebase: report count = 9 lastNumber = 160.0"));
    }

    @Test
    public void appsFlyerRenamesTheGameEvents() throws Exception {
        startAnalytics();
        AnalyticsManager manager = AnalyticsManager.sharedInstance();

        // AppsFlyer's debug log shows the name it sends; the values (af_level, af_param_1,
        // af_success) stay in requests that wait for a conversion Robolectric never makes.
        manager.trackEvent("tgts_track_achieved_level", params("event_value", "5", "event_attribute", "boss"));
        manager.trackEvent("tgts_track_enter_game", params());
        manager.trackEvent("tgts_track_tutorial_completion", params());
        // A name AppsFlyer does not rename is sent unchanged.
        manager.trackEvent("tgts_other", params());
        awaitLog("sendTrackingWithEvent: af_level_achieved");
        awaitLog("sendTrackingWithEvent: af_login");
        awaitLog("sendTrackingWithEvent: af_tutorial_completion");
        awaitLog("sendTrackingWithEvent: tgts_other");
    }

    @Test
    public void amazonSendsOnlyKinesisPrefixedCustomEventsToTheStream() throws Exception {
        startAnalytics();
        AnalyticsManager manager = AnalyticsManager.sharedInstance();

        // A name without the kinesis_ prefix is only logged as an error, and nothing is sent.
        manager.trackCustomEvent("login", params("k", "v"));
        assertTrue(logged("prefix error"));

        manager.trackCustomEvent("kinesis_login", params("k", "v"));
        // The stream is the configured name followed by what comes after kinesis_, and the record
        // is the parameter value v.
        awaitLog("Record for stream YOUR_KINESIS_STREAM_login (us-east-1): v");
        // Exactly one record, because the unprefixed login sent none.
        assertEquals(1, count("Record for stream"));
    }

    @Test
    public void kinesisEventsWithoutParamsOrStreamDoNotFailInTheBackground() throws Exception {
        Activity activity = startAnalytics();
        // The background task runs in the caller, so what it throws reaches the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Null params give an empty record rather than a failure.
        AnalyticsManager.sharedInstance().trackCustomEvent("kinesis_level", null);
        awaitLog("Record for stream YOUR_KINESIS_STREAM_level (us-east-1): ");
        // A non-string value is written as text, 5 here.
        AnalyticsManager.sharedInstance().trackCustomEvent("kinesis_level", params("level", 5));
        awaitLog("Record for stream YOUR_KINESIS_STREAM_level (us-east-1): 5");

        AnalyticsAmazon withoutKinesis = new AnalyticsAmazon();
        // This info has no Kinesis settings, so custom events send no record.
        withoutKinesis.setInfo(new JSONObject("{\"AppID\":\"app\",\"CognitoID\":\"pool\"}"));
        withoutKinesis.onCreate(activity);
        ShadowLog.clear();
        withoutKinesis.trackCustomEvent("kinesis_login", params("k", "v"));
        assertEquals(0, count("Record for stream"));
    }

    @Test
    public void eventsWithoutParamsOrWithNullValuesReachThePlugins() throws Exception {
        startAnalytics();
        AnalyticsManager manager = AnalyticsManager.sharedInstance();

        manager.trackEvent("tgts_track_achieved_level");
        assertTrue(logged("[AnalyticsFireBase] logEvent( trackEvent tgts_track_achieved_level )"));
        // With null params, Google still gets the value, as {value=3}.
        manager.trackEvent("tgts_track_achieved_level", null, 3.0);
        assertTrue(logged("[AnalyticsGoogle] trackEvent(tgts_track_achieved_level,{value=3}) invoked!"));
        awaitLog("sendTrackingWithEvent: af_level_achieved");

        // The value goes only to Google: the map the other plugins get keeps its two entries.
        HashMap<String, Object> withNull = params("k", "v", "none", null);
        manager.trackEvent("tgts_gate", withNull, 2.0);
        assertEquals(2, withNull.size());
        assertTrue(logged("[AnalyticsFireBase] logEvent( trackEvent tgts_gate"));
    }

    @Test
    public void adWordsWithoutItsConfigOnlyLogsEvents() throws Exception {
        Activity activity = startAnalytics();
        AnalyticsAdwords plugin = new AnalyticsAdwords();
        // Empty info, with debug on before onCreate so that the failure is logged.
        plugin.setInfo(new JSONObject("{}"));
        plugin.setDebugMode(true);
        plugin.onCreate(activity);
        plugin.trackEvent("tgts_track_enter_game", null);
        assertTrue(logged("[AnalyticsAdwords] Track event failed"));
    }

    @Test
    public void fireBaseDropsTheEventsOfUsersRegisteredLongBeforeTheFirstOpen() throws Exception {
        startAnalytics();

        // A date far before the first open makes FireBase drop both event and purchase; the
        // first-open date itself and an empty date let them through.
        EventTracker.setUserRegisterDate("2000-01-01 00:00:00");
        assertFalse(fireBaseReports());
        EventTracker.setUserRegisterDate(AnalyticsUtils.getAppFirstOpenDate());
        assertTrue(fireBaseReports());
        EventTracker.setUserRegisterDate("");
        assertTrue(fireBaseReports());
    }

    @Test
    public void adjustEventsCarryTheCustomerUid() throws Exception {
        startAnalytics();
        AnalyticsManager manager = AnalyticsManager.sharedInstance();

        // An empty UID adds no callback parameter, so the first event has none.
        manager.setCustomerUID("", "");
        manager.trackEvent("tgts_track_enter_game", params());
        manager.setCustomerUID("", "u1");
        manager.trackEvent("tgts_track_enter_game", params());
        // A name without an Adjust token fails and records no event, so two events remain.
        manager.trackEvent("tgts_without_token", params());

        assertTrue(logged("[AnalyticsAdjust] Track event failed"));
        assertEquals(2, adjustEvents.size());
        assertEquals("YOUR_ADJUST_ENTER_GAME_EVENT_TOKEN", field(adjustEvents.get(1), "eventToken"));
        assertNull(field(adjustEvents.get(0), "callbackParameters"));
        assertEquals("{open_udid=u1}", String.valueOf(field(adjustEvents.get(1), "callbackParameters")));
        // setCustomerUID also adds the UID as a session callback parameter.
        assertEquals("u1", adjustSessionParams.get("open_udid"));
    }

    @Test
    public void adjustListenersCallTheGameCallbacks() throws Exception {
        Activity activity = newActivity();
        // Reset before onCreate so that the proxy captures this plugin's config and listeners.
        resetAdjust();
        AnalyticsAdjust plugin = new AnalyticsAdjust();
        plugin.setInfo(shippedConfig(activity).getJSONObject("AnalyticsAdjust"));
        plugin.onCreate(activity);
        // The listeners are read from the captured config's private fields and called as Adjust
        // would call them.
        OnAttributionChangedListener attributionListener = (OnAttributionChangedListener) field(adjustConfig, "onAttributionChangedListener");
        OnDeeplinkResponseListener deeplinkListener = (OnDeeplinkResponseListener) field(adjustConfig, "onDeeplinkResponseListener");
        Uri deeplink = Uri.parse("sparta://battle");
        AdjustAttribution attribution = new AdjustAttribution();
        String[] names = {"trackerToken", "trackerName", "network", "campaign", "adgroup", "creative", "clickLabel", "adid"};
        for (String name : names) {
            AdjustAttribution.class.getField(name).set(attribution, name + "1");
        }

        attributionListener.onAttributionChanged(attribution);
        // Before the game sets a deeplink callback, the listener answers false.
        assertFalse(deeplinkListener.launchReceivedDeeplink(deeplink));

        final List<String> received = new ArrayList<String>();
        plugin.setAttributionCallback((trackerToken, trackerName, network, campaign, adgroup, creative, clickLabel, adid) -> {
            received.add(String.join(",", trackerToken, trackerName, network, campaign, adgroup, creative, clickLabel, adid));
        });
        plugin.setDeeplinkResponseCallback(uri -> uri.equals(deeplink));
        attributionListener.onAttributionChanged(attribution);
        // String.join with "1," plus the final "1" builds trackerToken1,…,adid1, matching each
        // field set to its name plus 1.
        assertEquals("[" + String.join("1,", names) + "1]", received.toString());
        // The game's answer is returned, which is true only for the same URI.
        assertTrue(deeplinkListener.launchReceivedDeeplink(deeplink));
        assertFalse(deeplinkListener.launchReceivedDeeplink(Uri.parse("sparta://town")));
    }

    @Test
    public void sceneIsSampledByItsTimerAndSummedUpWhenItEnds() throws Exception {
        startAnalytics();
        // Amazon's debug log is written while EventTracker holds its lock (AppsFlyer's comes later).
        String inScene = "[AnalyticsAmazon] trackEvent(tgts_track_in_scene,";
        // Both markers are counted with the scene name as a second part, so battle and town lines
        // are told apart.
        String summary = "[AnalyticsAmazon] trackEvent(tgts_track_scene_summary,";

        // Ending when no scene is running logs nothing.
        EventTracker.trackSceneEnd();
        assertEquals(0, count(summary));
        // A 0.05 s interval lets the timer tick well within awaitLog's wait.
        EventTracker.trackSceneBegin("battle", 0.05);
        EventTracker.trackFrame();
        EventTracker.trackFrame();
        EventTracker.trackFrame();
        assertTrue(awaitLog(inScene).contains("scene_name=battle"));

        // Beginning town ends battle first, which logs battle's summary.
        EventTracker.trackSceneBegin("town", 0.05);
        String battle = awaitLog(summary);
        // total_frames counts the three trackFrame calls.
        assertTrue(battle, battle.contains("scene_name=battle") && battle.contains("total_frames=3"));
        for (String key : new String[] {"min_fps=", "max_fps=", "min_memory=", "max_memory=", "average_memory="}) {
            assertTrue(key, battle.contains(key));
        }
        Matcher duration = Pattern.compile("duration=([0-9.]+)").matcher(battle);
        // Battle ran at least one interval, since a tick was awaited before it ended.
        assertTrue(duration.find() && Double.parseDouble(duration.group(1)) >= 0.05);
        ShadowLog.clear();
        // About five intervals of town, in which only town's timer still produces in-scene events.
        Thread.sleep(250);
        assertTrue(count(inScene, "scene_name=town") > 0);
        assertEquals(0, count(inScene, "scene_name=battle"));

        EventTracker.trackSceneEnd();
        // Ending town logs exactly one summary, and no ticks follow.
        assertEquals(1, count(summary, "scene_name=town"));
        ShadowLog.clear();
        Thread.sleep(250);
        assertEquals(0, count(inScene));
    }

    @Test
    public void screenScaleIsAgainstTheNearestStandardScreen() throws Exception {
        startAnalytics();
        // Robolectric's default screen is 320x470 (portrait, between 4:3 and 16:9): 640x960.
        assertScale(320 / 640f, 470 / 960f);

        // Landscape 600x320 has a ratio of 1.875, closest to 1136x640. The next case, 600x450, is
        // 4:3, so it is measured against 1024x768.
        RuntimeEnvironment.setQualifiers("w600dp-h320dp-land-mdpi");
        AnalyticsUtils.sharedInstance().init(newActivity());
        assertScale(600 / 1136f, 320 / 640f);

        RuntimeEnvironment.setQualifiers("w600dp-h450dp-land-mdpi");
        AnalyticsUtils.sharedInstance().init(newActivity());
        assertScale(600 / 1024f, 450 / 768f);
    }

    @Test
    public void formatSizeMovesToTheNextUnitAboveNineHundred() {
        // Values up to 900 stay in bytes; 901 becomes 901/1024 ≈ 0.88KB, and 1536 becomes 1.50KB.
        // Each further shift by 10 moves one unit up. With true, fewer decimals are shown: 5.0B,
        // 50B, 1.5KB.
        assertEquals("0.00B", AnalyticsUtils.formatSize(0));
        assertEquals("5.00B", AnalyticsUtils.formatSize(5));
        assertEquals("5.0B", AnalyticsUtils.formatSize(5, true));
        assertEquals("50.00B", AnalyticsUtils.formatSize(50));
        assertEquals("50B", AnalyticsUtils.formatSize(50, true));
        assertEquals("900B", AnalyticsUtils.formatSize(900));
        assertEquals("0.88KB", AnalyticsUtils.formatSize(901));
        assertEquals("1.50KB", AnalyticsUtils.formatSize(1536));
        assertEquals("1.5KB", AnalyticsUtils.formatSize(1536, true));
        assertEquals("1.50MB", AnalyticsUtils.formatSize(1536L << 10));
        assertEquals("1.50GB", AnalyticsUtils.formatSize(1536L << 20));
        assertEquals("1.50TB", AnalyticsUtils.formatSize(1536L << 30));
        assertEquals("1.50PB", AnalyticsUtils.formatSize(1536L << 40));
    }

    @Test
    public void regularUserRegisteredMoreThanFifteenDaysAgo() {
        // Dates 15 days apart do not make a regular user, while 16 days apart do; an empty first
        // date counts as regular.
        assertFalse(AnalyticsUtils.isRegularUser("2020-01-16 00:00:00", "2020-01-01 00:00:00"));
        assertTrue(AnalyticsUtils.isRegularUser("2020-01-17 00:00:00", "2020-01-01 00:00:00"));
        assertTrue(AnalyticsUtils.isRegularUser("", "2020-01-01 00:00:00"));

        // The one-argument form compares against now: 2 days ago is not regular, while 30 days ago
        // and empty are.
        assertFalse(AnalyticsUtils.isRegularUser(utcDaysAgo(2)));
        assertTrue(AnalyticsUtils.isRegularUser(utcDaysAgo(30)));
        assertTrue(AnalyticsUtils.isRegularUser(utcDaysAgo(30), ""));
        assertTrue(AnalyticsUtils.isRegularUser(""));
    }

    @Test
    public void aesDecryptsWhatItEncryptedWithTheSamePasswordOnly() throws Exception {
        // A wrong password may throw BadPaddingException or yield other text; either passes, as
        // long as Sparta is not returned.
        byte[] secret = AnalyticsUtils.aesEncryptToBytes("Sparta", "pw");
        assertEquals("Sparta", AnalyticsUtils.aesDecryptByBytes(secret, "pw"));
        try {
            assertFalse("Sparta".equals(AnalyticsUtils.aesDecryptByBytes(secret, "other")));
        } catch (javax.crypto.BadPaddingException expected) {
        }
    }

    @Test
    public void firstOpenDateIsStoredOnFirstCallAndKept() throws Exception {
        Activity activity = startAnalytics();

        // The first call stores the date under appFirstOpenDate in the setting preferences.
        String first = AnalyticsUtils.getAppFirstOpenDate();
        assertEquals(first, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("appFirstOpenDate", ""));
        // After the stored value is overwritten, the method returns it, so the stored date wins
        // over a fresh one.
        activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("appFirstOpenDate", "2001-02-03 04:05:06").commit();
        assertEquals("2001-02-03 04:05:06", AnalyticsUtils.getAppFirstOpenDate());
    }

    /** Starts the SDK as the game does, with debug mode on and Adjust's handler recorded. */
    private Activity startAnalytics() {
        // The log and register date are reset so that earlier calls cannot satisfy later log
        // checks.
        ShadowLog.clear();
        EventTracker.setUserRegisterDate("");
        resetAdjust();
        // The logger is switched on before onCreate so the created lines are logged. The manager's
        // setDebugMode comes after onCreate so that it reaches the loaded plugins.
        AnalyticsLogger.setDebugMode(true);
        Activity activity = newActivity();
        AnalyticsManager.sharedInstance().onCreate(activity);
        AnalyticsManager.sharedInstance().setDebugMode(true);
        return activity;
    }

    /** An activity of the app, which has the normal permissions Android grants at install. */
    private static Activity newActivity() {
        // Permissions are granted on the application before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    /** Tears the default Adjust instance down and lets the next Adjust.onCreate init a recorder. */
    private void resetAdjust() {
        tearDownAdjust();
        // Each later Adjust.onCreate gets this proxy. init keeps the config, trackEvent and
        // addSessionCallbackParameter are recorded, and other methods do nothing.
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(IActivityHandler.class.getClassLoader(),
                new Class<?>[] {IActivityHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("init")) {
                        adjustConfig = (AdjustConfig) args[0];
                    } else if (method.getName().equals("trackEvent")) {
                        adjustEvents.add((AdjustEvent) args[0]);
                    } else if (method.getName().equals("addSessionCallbackParameter")) {
                        adjustSessionParams.put((String) args[0], (String) args[1]);
                    }
                    // Boolean methods need a non-null result to unbox, so false is returned for
                    // them.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
    }

    private static void tearDownAdjust() {
        AdjustTestOptions options = new AdjustTestOptions();
        options.context = RuntimeEnvironment.getApplication();
        // teardown drops the default Adjust instance and its handler.
        options.teardown = true;
        Adjust.setTestOptions(options);
    }

    /** Sends an event and a purchase to every plugin; true when AnalyticsFireBase reported both. */
    private static boolean fireBaseReports() {
        ShadowLog.clear();
        AnalyticsManager.sharedInstance().trackEvent("tgts_track_enter_game", params());
        // The pay goes through EventTracker, so it is tracked as a purchase.
        EventTracker.trackEndPay("gem", "gems", 1.0, 1, "order1", true);
        boolean event = logged("[AnalyticsFireBase] logEvent( trackEvent tgts_track_enter_game");
        boolean purchase = logged("[AnalyticsFireBase] firebase: report count");
        // FireBase must drop or keep the event and the purchase together.
        assertEquals(event, purchase);
        return event;
    }

    private static String tracks(Analytics plugin, String info) throws Exception {
        plugin.setInfo(new JSONObject(info));
        // Lists the enabled kinds in a fixed order and trims the result, e.g. "purchase custom".
        return ((plugin.isTrackPurchaseEnabled() ? "purchase " : "") + (plugin.isTrackStandardEventEnabled() ? "standard " : "")
                + (plugin.isTrackCustomerEventEnabled() ? "custom" : "")).trim();
    }

    private static void assertScale(float width, float height) {
        assertEquals(width, AnalyticsUtils.getWidthScale(), 1e-6);
        assertEquals(height, AnalyticsUtils.getHeightScale(), 1e-6);
    }

    private static JSONObject shippedConfig(Activity activity) throws Exception {
        try (InputStream in = activity.getAssets().open("analytics.json")) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static String utcDaysAgo(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The long literal keeps days × 86400000 from overflowing int: 30 days is 2,592,000,000
        // ms.
        return format.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static HashMap<String, Object> params(Object... keysAndValues) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Arguments come in key/value pairs; values may be null, and an odd count throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The number of log messages that contain every part. */
    private static int count(String... parts) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // A null message never counts; with no parts, every other message does.
            boolean all = item.msg != null;
            for (String part : parts) {
                all = all && item.msg.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
    }

    private static boolean logged(String part) {
        return count(part) > 0;
    }

    /** Waits up to 10 s, idling the main looper, for a log message containing part. */
    private static String awaitLog(String part) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s, and idling the main looper each round runs the
        // callbacks posted to it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.contains(part)) {
                    // Returns the first matching message in log order.
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the null return is never reached.
        fail("not logged: " + part);
        return null;
    }
}
