/*
 * Stand-in for the native game (the cocos2d-x engine and the game's C++), which cannot run here:
 * it logs and keeps each command the Java side sends it, and gives StartThisApp a plain view where
 * the engine's GL view would fill the screen.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeGame {

    private static final String TAG = "NativeGame";

    private static final List<String> s_receivedCmds = new ArrayList<String>();

    public static synchronized void receiveCmd(String json) {
        Log.d(TAG, "received " + json);
        s_receivedCmds.add(json);
    }

    public static synchronized List<String> getReceivedCmds() {
        return new ArrayList<String>(s_receivedCmds);
    }

    public static View createView(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.rgb(20, 60, 120));
        return view;
    }
}
