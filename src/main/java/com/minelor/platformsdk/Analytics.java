/*
 * Base class for analytics back ends: it holds configuration, user attributes and the push token,
 * and gives every lifecycle hook and tracking call a default that stores a value or only logs that
 * it is not implemented, for subclasses to override. setInfo reads tracking switches, debug mode
 * and log level from a JSON config, and onCreate binds the activity and marks the object
 * initialized. The VLog to ELog helpers print only when debug mode is on and the log level reaches
 * their threshold, so the defaults stay silent unless both are set. A static helper builds
 * transaction ids from a UTC timestamp and a random number.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class Analytics {
	/**
	 * Levels rise with detail: a helper prints only when _logLevel is at least its own level, so
	 * LogLevelNone (0) silences them all, since even ELog needs 1.
	 */
	final static public int LogLevelNone = 0;
	final static public int LogLevelError = 1;
	final static public int LogLevelWarn = 2;
	final static public int LogLevelInfo = 3;
	final static public int LogLevelDebug = 4;
	final static public int LogLevelVerbose = 5;

	protected boolean _initialized = false;
	protected Activity _activity = null;
	protected String _bundleID;
	protected JSONObject _info;
	protected String _channel;
	protected boolean _debugMode = false;
	protected String _currency = "USD";
	/**
	 * At the default Debug level, DLog, ILog, WLog and ELog print once debug mode is on; VLog
	 * needs Verbose.
	 */
	protected int _logLevel = LogLevelDebug;
	/**
	 * Until setInfo or the setters change them, only purchase tracking is on.
	 */
	protected boolean _trackPurchaseEnabled = true;
	protected boolean _trackStandardEventEnabled = false;
	protected boolean _trackCustomerEventEnabled = false;
	protected String _userID = "";
	protected String _gender = "m";
	protected int _age = 0;
	protected int _level = 0;
	protected final String TAG = "TGTS";
	protected String _pushToken = "";
	protected String android_imei_data = "";
	protected String android_id_data = "";


	public Activity getActivity() {
		return this._activity;
	}

	public void setActivity(Activity activity) {
		this._activity = activity;
	}

	public void setInfo(JSONObject info) {
		this._info = info;
		if (this._info != null)
		{
			// opt yields null for a missing key, and toString accepts non-string values too; the
			// option is tested for substrings, so "TP,TC" enables purchase and custom events but
			// not standard ones.
			String trackOption = this._info.opt("_TrackOption") == null ? null : this._info.opt("_TrackOption").toString();
			// The runtime class name decides this branch: for AnalyticsAmazon standard and custom
			// events are always on, and purchases are on unless an option is given without "TP";
			// for other classes a missing option leaves all three switches unchanged.
			if (getName().equals("AnalyticsAmazon")) {
				this._trackPurchaseEnabled = trackOption == null || trackOption.contains("TP");
				this._trackStandardEventEnabled = true;
				this._trackCustomerEventEnabled = true;
			} else if (trackOption != null) {
				this._trackPurchaseEnabled = trackOption.contains("TP");
				this._trackStandardEventEnabled = trackOption.contains("TS");
				this._trackCustomerEventEnabled = trackOption.contains("TC");
			}
			// Both opt calls keep the current value when the key is missing or cannot be
			// converted.
			this._debugMode = this._info.optBoolean("_Debug", this._debugMode);
			this._logLevel = this._info.optInt("_LogLevel", this._logLevel);
		}
	}

	public JSONObject getInfo() {
		return this._info;
	}

	public String getChannel() {
		return this._channel;
	}

	public void setChannel(String channel) {
		this._channel = channel;
	}

	public String getBundleID() {
		return this._bundleID;
	}

	public boolean isInitialized() {
		return this._initialized;
	}

	public boolean isTrackPurchaseEnabled() {
		return _trackPurchaseEnabled;
	}

	public void setTrackPurchaseEnabled(boolean enabled) {
		_trackPurchaseEnabled = enabled;
	}

	public boolean isTrackStandardEventEnabled() {
		return this._trackStandardEventEnabled;
	}

	public void setTrackStandardEventEnabled(boolean enabled) {
		this._trackStandardEventEnabled = enabled;
	}

	public boolean isTrackCustomerEventEnabled() {
		return _trackCustomerEventEnabled;
	}

	public void setTrackCustomerEventEnabled(boolean enabled) {
		_trackCustomerEventEnabled = enabled;
	}


	public String getUserID() {
		return this._userID;
	}

	public void setUserID(String userID) {
		// Like the other user setters, the value is still stored; the message is printed only at
		// Verbose level with debug mode on.
		VLog("does not implement setUserID(String:)");
		this._userID = userID;
	}

	public String getGender() {
		return this._gender;
	}

	public void setGender(String gender) {
		VLog("does not implement setGender(String:)");
		this._gender = gender;
	}

	public void setAge(int age) {
		VLog("does not implement setAge(int:)");
		this._age = age;
	}

	public int getAge() {
		return _age;
	}

	public void setLevel(int level) {
		VLog("does not implement setUserLevel(int:)");
		this._level = level;
	}

	public int getLevel() {
		return this._level;
	}

	/**
	 * Nothing is stored; the flag is dropped.
	 */
	public void setExistingUser(boolean isNew) {
		VLog("does not implement setExistingUser(boolean:)");
	}

	public void setDebugMode(boolean debugMode) {
		VLog("does not implement setDebugMode(boolean:)");
		this._debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return (this._debugMode);
	}


	public void setCurrency(String currency) {
		this._currency = currency;
	}

	public String getCurrency() {
		return this._currency;
	}

	public void setLogLevel(int logLevel) {
		VLog("does not implement setLogLevel(int:)");
		this._logLevel = logLevel;
	}

	public int getLogLevel() {
		return this._logLevel;
	}


	/**
	 * The runtime subclass's simple name prefixes every log line and is compared in setInfo, so
	 * renaming a subclass changes its tracking defaults.
	 */
	public String getName() {
		return this.getClass().getSimpleName();
	}

	public void setRegister(String eventType, boolean registered) {
		VLog("Should implement this funciton in subclass");
	}

	/**
	 * The only place _initialized becomes true; a subclass overriding this without calling super
	 * leaves isInitialized false.
	 */
	public void onCreate(Activity activity) {
		this.setActivity(activity);
		this._initialized = true;
	}

	public void onStart() {
		VLog("does not implement onStart()");
	}

	public void onStop() {
		VLog("does not implement onStop()");
	}

	public void onResume() {
		VLog("does not implement onResume()");
	}

	public void onPause() {
		VLog("does not implement onPause()");
	}

	public boolean onBackPressed() {
		VLog("does not implement onBackPressed()");
		return false;
	}

	public void onDestroy() {
		VLog("does not implement onDestroy()");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike the gated helpers, this logs on every call, tagged with the class name, whatever
		// the debug mode or level.
		Log.d(getName(), getName() + " does not implement onActivityResult(requestCode:int, resultCode:int, data:Intent)");
	}

	public void trackEvent(String eventName) {
		// The shorter overloads pass null params, so a subclass that overrides only the
		// two-argument form handles both calls.
		this.trackEvent(eventName, null);
	}

	public void trackEvent(String eventName, HashMap<String, Object> params) {
		this.DLog("does not implement logEvent(String:" + eventName + ", Hashtable:" + params + ")");
	}

	// The base implementation discards valueToSum and forwards to trackEvent(String, HashMap).
	public void trackEvent(String eventName, HashMap<String, Object> params, double valueToSum) {
		this.DLog("does not implement logEvent(String:" + eventName + ", Hashtable:" + params + ", double:"+ valueToSum + ") discard valueToSum");
		this.trackEvent(eventName, params);
	}


	public void trackTimedEventBegin(String eventName) {
		this.trackTimedEventBegin(eventName, null);
	}

	public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
		this.DLog("does not implement logTimedEventBegin(String:" + eventName + ", Hashtable:" + params + ")");
	}

	public void trackTimedEventEnd(String eventName) {
		this.trackTimedEventEnd(eventName, null);
	}

	public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
		this.DLog("does not implement logTimedEventEnd(String:" + eventName + ", Hashtable:" + params + ")");
	}

	public void trackPurchase(String productID, String productName, double price, int quantity, String receipt) {
		this.DLog("does not implement logPurchase(productID:String, productName:String, unitPrice:double, quantity:int, transactionID:String)");
	}

	public void trackError(String eventName, String message, Throwable e) {
		this.DLog("does not implement logError(eventName:String, message:String, excpetion:Throwable)");
	}

	public void trackCustomEvent(String eventName, HashMap<String, Object> paramsMap) {
		this.DLog("does not implement trackCustomEvent. eventName is [" + eventName + "], params is [" + paramsMap + "].");
	}

	/**
	 * By default both UID getters return an empty string rather than null.
	 */
	public String getUID(String channel) {
		this.DLog("does not implement getUID");
		return "";
	}

	public String getCustomerUID(String channel) {
		this.DLog("does not implement getCustomerUID");
		return "";
	}

	public void setCustomerUID(String channel, String uid) {
		this.DLog("does not implement setCustomerUID");
	}

	public void setServerID(String param) {
		this.DLog("does not implement setServerID");
	}

	public void setPushToken(String pushToken)
	{
		this._pushToken = pushToken;
	}

	public String getPushToken()
	{
		return this._pushToken;
	}

	public void setAndroidImeiData(String android_imei_data)
	{
		this.android_imei_data = android_imei_data;
	}

	public void setAndroidIDData(String android_id_data)
	{
		this.android_id_data = android_id_data;
	}

	public String getAndroidImeiData()
	{
		return this.android_imei_data;
	}

	public String getAndroidIdData()
	{
		return this.android_id_data;
	}


	protected void ALog(String log) {
		// Goes through AnalyticsLogger, so neither _logLevel nor _debugMode is checked here.
		AnalyticsLogger.ALog("[" + this.getName() + "] " + log);
	}

	protected void VLog(String log) {

		if( this._logLevel >= LogLevelVerbose && this._debugMode)
		{
			Log.v(TAG, "[" + this.getName() + "] " + log);

		}
	}

	protected void DLog(String log) {
		if( this._logLevel >= LogLevelDebug && this._debugMode)
		{
			Log.d(TAG, "[" + this.getName() + "] " + log);
		}
	}

	protected void ILog(String log) {

		if( this._logLevel >= LogLevelInfo && this._debugMode)
		{
			Log.i(TAG, "[" + this.getName() + "] " + log);
		}
	}

	protected void WLog(String log) {
		if( this._logLevel >= LogLevelWarn && this._debugMode)
		{
			Log.w(TAG, "[" + this.getName() + "] " + log);
		}
	}

	protected void ELog(String log) {
		if( this._logLevel >= LogLevelError && this._debugMode)
		{
			Log.e(TAG, "[" + this.getName() + "] " + log);
		}
	}

	protected void ELog(String log, Exception e) {
		if( this._logLevel >= LogLevelError && this._debugMode)
		{
			Log.e(TAG, "[" + this.getName() + "] " + log, e);
		}
	}

	/**
	 * With prefix "ab" the result is "ab_", then 17 UTC time digits down to the millisecond, then
	 * "_" and a number from 0 to 999999. The random part is not zero-padded, so the length varies.
	 * A null or empty prefix is left out together with its underscore. Two calls in the same
	 * millisecond can produce the same id.
	 */
	protected static String generateRandomTransactionID(String prefix) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// Etc/GMT+0 has zero offset, so the digits are UTC whatever the device's time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
		String transactionID = dateFormat.format(new Date());

		// Math.random lies in [0, 1), so the cast truncates to 0 to 999999; 0.0000421 gives 42,
		// appended as "_42".
		int randomNum = (int)(Math.random() * 1000000);

		if (prefix != null && prefix.length() != 0) {
			transactionID = prefix + "_" + transactionID + "_" + randomNum;
		}
		else
		{
			transactionID += "_" + randomNum;
		}

		return transactionID;
	}

	protected void setUserProperty(String property, String value) {
		this.DLog("does not implement setCustomerUID");
	}

	/**
	 * Subclasses override this to report their own version; the base only returns "unknown".
	 */
	public String getVersion() {
		return "unknown";
	}

}
