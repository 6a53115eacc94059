package com.minelor.platformsdk;

import android.content.Intent;

import java.util.HashMap;

/**
 * Static facade through which the game reports pays, activity results and scenes to the analytics
 * plugins.
 */
public class EventTracker {
    private static String _userRegisterDate = "";

    private static final FrameRateCounter _frameRateCounter = new FrameRateCounter();
    private static Sample _sample = null;
    private static String _sceneName = "";

    /**
     * Only a successful pay is tracked, as a purchase of count items at the unit price.
     */
    public static void trackEndPay(String productID, String productName, double price, int count, String orderID, boolean success) {
        if (success) {
            AnalyticsManager.sharedInstance().trackPurchase(productID, productName, price, count, orderID);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AnalyticsManager.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * "" until the game sets the account's creation date.
     */
    public static String getUserRegisterDate() {
        return _userRegisterDate;
    }

    /**
     * @param registerDate the account's creation date as "yyyy-MM-dd HH:mm:ss"
     */
    public static void setUserRegisterDate(String registerDate) {
        _userRegisterDate = registerDate;
    }

    /**
     * Starts sampling a scene every sampleInterval seconds; a scene still running is ended first.
     */
    public static synchronized void trackSceneBegin(String sceneName, double sampleInterval) {
        if (_sample != null) {
            trackSceneEnd();
        }
        _sceneName = sceneName;
        _sample = new Sample(sceneName, sampleInterval, _frameRateCounter);
    }

    /**
     * Called for each frame the game draws.
     */
    public static void trackFrame() {
        _frameRateCounter.update();
    }

    /**
     * Takes a last sample and tracks the scene's summary.
     */
    public static synchronized void trackSceneEnd() {
        if (_sample == null) {
            return;
        }
        _sample.takeSample();
        _sample.invalidate();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scene_name", _sceneName);
        params.put("duration", _sample.getDuration());
        params.put("total_frames", _sample.getTotalFrames());
        params.put("min_fps", _sample.getMinFPS());
        params.put("max_fps", _sample.getMaxFPS());
        params.put("min_memory", _sample.getMinAvailableMemorySize());
        params.put("max_memory", _sample.getMaxAvailableMemorySize());
        params.put("average_memory", _sample.getAverageMemorySize());
        _sample = null;
        AnalyticsManager.sharedInstance().trackEvent("tgts_track_scene_summary", params);
    }

    /**
     * Called by the running Sample's timer: takes a sample and tracks the scene's current figures.
     */
    static synchronized void trackInScene(String sceneName) {
        // A tick of an ended scene's timer may still arrive.
        if (_sample == null || !sceneName.equals(_sceneName)) {
            return;
        }
        _sample.takeSample();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scene_name", sceneName);
        params.put("duration", _sample.getDuration());
        params.put("fps", _frameRateCounter.getCurrentFPS());
        params.put("memory", AnalyticsUtils.getRunningAppMemoryMB());
        AnalyticsManager.sharedInstance().trackEvent("tgts_track_in_scene", params);
    }
}
