/*
 * Sends analytics hits to Google Analytics through a single Tracker. onCreate builds the Tracker
 * from the "TrackingID" entry of getInfo(), and every later send reads it back through
 * getDefaultTracker(), so onCreate must run before any tracking call. Events carry their
 * parameters on an event hit, while purchases go out as a screen-view hit that carries a product
 * and a purchase action. Failures in tracking are logged with ELog rather than thrown to the
 * caller.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsGoogle extends Analytics {

	private Tracker mTracker = null;
	/**
	 * Returns null until onCreate has run; callers then fail with an exception that the tracking
	 * methods catch and log.
	 */
	synchronized public Tracker getDefaultTracker() {
		return mTracker;
	}

	@Override
	public void onCreate(final Activity refActivity) {
		super.onCreate(refActivity);
		ILog("onCreate() keys " + getInfo());
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(refActivity.getApplication());
		// The same Tracker is reused for every hit this plugin sends.
		mTracker = analytics.newTracker(getInfo().optString("TrackingID"));
		mTracker.enableExceptionReporting(true);
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.enableAutoActivityTracking(true);
	}

	@Override
	public void trackEvent(final String event_name, HashMap<String, Object> parameters) {
		ILog("trackEvent(" + event_name + "," + parameters + ") invoked!");
		try {
			final HitBuilders.EventBuilder eventParameters = new HitBuilders.EventBuilder();
			// The event name is the default action; an "action" entry in the map replaces it.
			eventParameters.setAction(event_name);
			if (parameters != null) {
				for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
					Object value = parameter.getValue();
					String key = parameter.getKey();
					// Each map key is distinct, so the unspecified HashMap iteration order does
					// not change the result.
					if (key.equals("label")) {
						eventParameters.setLabel(value.toString());
					} else if (key.equals("action")) {
						eventParameters.setAction(value.toString());
					} else if (key.equals("category")) {
						eventParameters.setCategory(value.toString());
					} else if (key.equals("value")) {
						// A "value" entry must be a Number; any other type throws
						// ClassCastException, which is logged, and nothing is sent. A null value
						// in any entry also ends in the catch.
						eventParameters.setValue(((Number)value).longValue());
					} else {
						// Keys other than the four named ones are passed through unchanged as raw
						// hit parameters, with the value sent as its string form.
						eventParameters.set(key, value.toString());
					}
				}
			}
			getDefaultTracker().send(eventParameters.build());
		} catch (Exception e) {
			ELog("trackEvent failed", e);
		}
	}
			
	@Override
	public void trackEvent(final String event_name, HashMap<String, Object> parameters, double value) {
		ILog("trackEvent(" + event_name + "," + parameters + "," + value + ")");
		// The value goes into a copy, so the caller's map (handed on to the other plugins) stays
		// as it was. The value is truncated toward zero, so 3.9 is sent as 3.
		parameters = parameters == null ? new HashMap<String, Object>() : new HashMap<String, Object>(parameters);
		parameters.put("value", (long)value);
		trackEvent(event_name, parameters);
	}

	@Override
	public void trackPurchase(final String productID, final String productName, final double price, final int quantity, final String transaction_id) {
		ILog("trackPurchase(" + productID + "," + productName + "," + price + "," + quantity + "," + transaction_id + ")");
		Product product = null;
		try {
			product = new Product()
					.setId(productID)
					.setName(productName)
					.setPrice(price)
					.setQuantity(quantity)
					.setBrand("MineLor");
		} catch (Exception e) {
			ELog("trackPurchase failed", e);
			// Returning here means nothing is sent for this purchase, and product is never null
			// past this point.
			return;
		}

		// The tax is fixed at 30% of the total: price 2.0 and quantity 3 give a revenue of 6.0 and
		// a tax of 1.8.
		final double total = price * quantity;
		try {
			final ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
					.setTransactionId(transaction_id != null && !transaction_id.isEmpty() ? transaction_id : Analytics.generateRandomTransactionID(getUserID()))
					.setTransactionAffiliation(AnalyticsUtils.getMarketType())
					.setTransactionRevenue(total)
					.setTransactionTax(total * 0.3);

			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
					.addProduct(product)
					.setProductAction(productAction);

			Tracker tracker = getDefaultTracker();
			// The screen name is set on the shared Tracker, so later hits sent through it also
			// carry "transaction" until it is changed.
			tracker.setScreenName("transaction");
			tracker.send(builder.build());
		} catch (Exception e) {
			ELog("trackPurchase failed", e);
		}
	}

	/**
	 * Sends a fixed product impression under the list "Search Results" and sets the screen name to
	 * "searchResults".
	 */
	private void measureImpression() {
		Product clothingItem = new Product()
				.setId("P12345")
				.setName("Android Warhol T-Shirt")
				.setCategory("Apparel/T-Shirts")
				.setBrand("Google")
				.setVariant("Black")
				.setPosition(1)
				.setCustomDimension(1, "Member");

		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addImpression(clothingItem, "Search Results");

		Tracker tracker = getDefaultTracker();
		tracker.setScreenName("searchResults");
		tracker.send(builder.build());
	}

	/**
	 * Sends a click action for the same fixed product, tagged with the list "Search Results".
	 */
	private void measureAction() {
		Product clothingItem = new Product()
				.setId("P12345")
				.setName("Android Warhol T-Shirt")
				.setCategory("Apparel/T-Shirts")
				.setBrand("Google")
				.setVariant("Black")
				.setPosition(1)
				.setCustomDimension(1, "Member");
		ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK).setProductActionList(
				"Search Results");
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
				.addProduct(clothingItem)
				.setProductAction(productAction);

		Tracker tracker = getDefaultTracker();
		tracker.setScreenName("searchResults");
		tracker.send(builder.build());
	}

	/**
	 * Sends a purchase with fixed product and transaction values, including shipping and coupon
	 * codes.
	 */
	private void measureTransaction() {
		Product clothingItem = new Product()
				.setId("P12345")
				.setName("Android Warhol T-Shirt")
				.setCategory("Apparel/T-Shirts")
				.setBrand("Google")
				.setVariant("black")
				.setPrice(29.20)
				.setCouponCode("APPARELSALE")
				.setQuantity(1);
		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
				.setTransactionId("T12345")
				.setTransactionAffiliation("Google Store - Online")
				.setTransactionRevenue(37.39)
				.setTransactionTax(2.85)
				.setTransactionShipping(5.34)
				.setTransactionCouponCode("SUMMER2013");
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
				.addProduct(clothingItem)
				.setProductAction(productAction);

		Tracker tracker = getDefaultTracker();
		tracker.setScreenName("transaction");
		tracker.send(builder.build());
	}

	@Override
	public String getVersion() {
		return "Google3.10.1";
	}
}
