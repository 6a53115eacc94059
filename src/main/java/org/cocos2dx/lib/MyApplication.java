package org.cocos2dx.lib;

import android.app.Application;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    private static final JSONObject s_TAData = new JSONObject();

    /**
     * Merges the given install-referrer data into the data the app keeps; a key given again
     * replaces its value.
     */
    public static void addTAData(JSONObject data) {
        synchronized (s_TAData) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    s_TAData.put(key, data.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "TA data: " + s_TAData);
        }
    }
}
