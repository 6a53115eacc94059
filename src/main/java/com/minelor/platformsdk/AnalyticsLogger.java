/*
 * Static logging helpers that write to the Android log under the tag "TGTS". One shared _debugMode
 * flag gates the verbose, debug, info and warn helpers and printTable. ALog and both ELog
 * overloads log whatever the flag says. setDebugMode reports each change through ALog, so the
 * notice shows even when debug mode is being turned off.
 */
package com.minelor.platformsdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger
{

    /**
     * Shared by every caller and false at start, so gated output stays silent until
     * setDebugMode(true) is called.
     */
    private static boolean _debugMode = false;

    public static boolean isDebugMode(){
        return _debugMode;
    }

    public static void setDebugMode(boolean debugMode){
        _debugMode = debugMode;
        ALog("[AnalyticsLogger] The debug mode has been " + (_debugMode ? "enabled" : "disabled"));
    }

    public static final int LogLevelNone = 0;

    public static final int LogLevelError = 1;


    public static final int LogLevelWarn = 2;

    public static final int LogLevelInfo = 3;

    public static final int LogLevelDebug = 4;

    public static final int LogLevelVerbose = 5;

    public static final String TAG = "TGTS";

    public static void ALog(String message){
        Log.i(TAG, message);
    }

    public static void VLog(String message){
        if(_debugMode) Log.v(TAG, message);
    }

    public static void DLog(String message){
        if(_debugMode) Log.d(TAG, message);
    }

    public static void ILog(String message){
        if(_debugMode) Log.i(TAG, message);
    }

    public static void WLog(String message){
        if(_debugMode) Log.w(TAG, message);
    }

    public static void ELog(String message){
        Log.e(TAG, message);
    }

    public static void ELog(String message, Exception e){
        Log.e(TAG, message, e);
    }

    public static void printTable(HashMap<String, ?> table){
        // Both the header and the entries go through VLog, so they print only in debug mode, one
        // "key:value" line per entry in HashMap iteration order.
        VLog("------------PrintTable------------");
        for (Map.Entry<String, ?> entry : table.entrySet()) {
            VLog(entry.getKey() + ":" + entry.getValue());
        }
    }

}
