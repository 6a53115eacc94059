/*
 * Builds its plugin list in onCreate by reading analytics.json from the assets and instantiating
 * each key by reflection. It then forwards lifecycle callbacks and setters to each listed plugin
 * in list order. The track methods forward only to plugins whose matching enable flag is on.
 * Everything goes through the single sharedInstance, and _plugins is filled only by onCreate, so
 * calls made before it reach no plugin.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The composite of the analytics plugins named in assets/analytics.json. Each key there is the
 * class name of a plugin in com.minelor.platformsdk.plugins, and its value the plugin's info.
 * Calls are handed on to every plugin; events, purchases and custom events only to the plugins
 * whose _TrackOption enables them.
 */
public class AnalyticsManager extends Analytics {
    private static final String CONFIG_FILE = "analytics.json";
    /**
     * Prefixed to a config key to form the class name, e.g. AnalyticsAdjust becomes
     * com.minelor.platformsdk.plugins.AnalyticsAdjust.
     */
    private static final String PLUGIN_PACKAGE = "com.minelor.platformsdk.plugins.";

    private static final AnalyticsManager sharedInstance = new AnalyticsManager();

    private final ArrayList<Analytics> _plugins = new ArrayList<Analytics>();
    /**
     * One UID for every channel; getCustomerUID ignores its argument.
     */
    private String _customerUID = "";

    public static AnalyticsManager sharedInstance() {
        return sharedInstance;
    }

    /**
     * Creates the plugins anew; a plugin that cannot be created is logged and left out.
     */
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Runs before any plugin's onCreate below.
        AnalyticsUtils.sharedInstance().init(activity);
        // Clearing first keeps a second onCreate from doubling the plugins; if the config cannot
        // be read, the list stays empty.
        _plugins.clear();

        JSONObject config;
        try {
            InputStream in = activity.getAssets().open(CONFIG_FILE);
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // throws, and the catch below turns that into a log line and a return.
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        } catch (Exception e) {
            AnalyticsLogger.ELog("[" + getName() + "] cannot read " + CONFIG_FILE, e);
            return;
        }

        // Plugins are added in the order keys() yields them, and every later call reaches them in
        // that order.
        Iterator<String> names = config.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                // The class needs a public no-argument constructor. A class that is not an
                // Analytics fails the cast and, like a missing class, is caught below. Errors,
                // such as a failing static initializer, are not caught.
                Analytics plugin = (Analytics) Class.forName(PLUGIN_PACKAGE + name).newInstance();
                // setInfo comes before onCreate so the plugin starts with its config. The plugin
                // is added only after onCreate returns, so one whose onCreate throws is left out.
                plugin.setInfo(config.getJSONObject(name));
                plugin.onCreate(activity);
                _plugins.add(plugin);
                AnalyticsLogger.DLog("[" + getName() + "] created " + name);
            } catch (Exception e) {
                AnalyticsLogger.ELog("[" + getName() + "] cannot create " + name, e);
            }
        }
    }

    @Override
    public void onResume() {
        for (Analytics plugin : _plugins) {
            plugin.onResume();
        }
    }

    @Override
    public void onPause() {
        for (Analytics plugin : _plugins) {
            plugin.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Analytics plugin : _plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setUserID(String userID) {
        // The value is passed to super as well as to every plugin.
        super.setUserID(userID);
        for (Analytics plugin : _plugins) {
            plugin.setUserID(userID);
        }
    }

    @Override
    public String getCustomerUID(String channel) {
        return _customerUID;
    }

    @Override
    public void setCustomerUID(String channel, String uid) {
        // Kept even when no plugin is loaded, so getCustomerUID returns it later.
        _customerUID = uid;
        for (Analytics plugin : _plugins) {
            plugin.setCustomerUID(channel, uid);
        }
    }

    @Override
    public void setPushToken(String pushToken) {
        super.setPushToken(pushToken);
        for (Analytics plugin : _plugins) {
            plugin.setPushToken(pushToken);
        }
    }

    @Override
    public void setAndroidImeiData(String android_imei_data) {
        super.setAndroidImeiData(android_imei_data);
        for (Analytics plugin : _plugins) {
            plugin.setAndroidImeiData(android_imei_data);
        }
    }

    @Override
    public void setAndroidIDData(String android_id_data) {
        super.setAndroidIDData(android_id_data);
        for (Analytics plugin : _plugins) {
            plugin.setAndroidIDData(android_id_data);
        }
    }

    /**
     * Also switches the SDK's own logger.
     */
    @Override
    public void setDebugMode(boolean debugMode) {
        super.setDebugMode(debugMode);
        // The logger is shared by the whole SDK, so this also turns the manager's own created
        // lines on or off.
        AnalyticsLogger.setDebugMode(debugMode);
        for (Analytics plugin : _plugins) {
            plugin.setDebugMode(debugMode);
        }
    }

    @Override
    public void setCurrency(String currency) {
        super.setCurrency(currency);
        for (Analytics plugin : _plugins) {
            plugin.setCurrency(currency);
        }
    }

    @Override
    public void trackEvent(String eventName) {
        for (Analytics plugin : _plugins) {
            // Each plugin's flag is checked on every call, so a plugin with it off is skipped
            // without a log line.
            if (plugin.isTrackStandardEventEnabled()) {
                plugin.trackEvent(eventName);
            }
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        for (Analytics plugin : _plugins) {
            if (plugin.isTrackStandardEventEnabled()) {
                plugin.trackEvent(eventName, params);
            }
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params, double valueToSum) {
        for (Analytics plugin : _plugins) {
            if (plugin.isTrackStandardEventEnabled()) {
                plugin.trackEvent(eventName, params, valueToSum);
            }
        }
    }

    @Override
    public void trackPurchase(String productID, String productName, double price, int quantity, String receipt) {
        for (Analytics plugin : _plugins) {
            // Purchases have their own flag, separate from standard events.
            if (plugin.isTrackPurchaseEnabled()) {
                plugin.trackPurchase(productID, productName, price, quantity, receipt);
            }
        }
    }

    @Override
    public void trackCustomEvent(String eventName, HashMap<String, Object> paramsMap) {
        for (Analytics plugin : _plugins) {
            // Custom events are gated by isTrackCustomerEventEnabled, not the standard-event flag.
            if (plugin.isTrackCustomerEventEnabled()) {
                plugin.trackCustomEvent(eventName, paramsMap);
            }
        }
    }
}
