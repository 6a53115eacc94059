package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import com.minelor.platformsdk.AnalyticsManager;

import org.json.JSONObject;

/**
 * Base of the game's activity: it starts the native game and the other SDKs, takes the native
 * game's commands and hands the lifecycle on to the analytics SDK.
 */
public class Cocos2dxActivity extends Activity {

    public static Cocos2dxActivity s_activityInstance = null;

    protected String m_base64EncodedPublicKey = "";

    /**
     * Sets no content view, so that a subclass can still request window features.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_activityInstance = this;
    }

    /**
     * The native game's view fills the screen, then the other SDKs start.
     */
    public void StartThisApp() {
        setContentView(NativeGame.createView(this));
        initOther();
    }

    public void initOther() {
        AnalyticsManager.sharedInstance().onCreate(this);
    }

    /**
     * The native game sends its commands here as JSON; subclasses handle them.
     */
    public void DealCmd(JSONObject json) {
    }

    public void setPushToken(String token) {
        AnalyticsManager.sharedInstance().setPushToken(token);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.sharedInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.sharedInstance().onPause();
    }
}
