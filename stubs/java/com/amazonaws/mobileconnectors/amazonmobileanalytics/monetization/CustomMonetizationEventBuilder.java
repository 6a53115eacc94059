// Stand-in for AWS Mobile Analytics: builds a purchase event from the store, product, price,
// quantity and currency given.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class CustomMonetizationEventBuilder {
    private final AnalyticsEvent mEvent;

    private CustomMonetizationEventBuilder(EventClient eventClient) {
        mEvent = eventClient.createEvent("monetization.purchase");
    }

    public static CustomMonetizationEventBuilder create(EventClient eventClient) {
        return new CustomMonetizationEventBuilder(eventClient);
    }

    public CustomMonetizationEventBuilder withStore(String store) {
        mEvent.withAttribute("store", store);
        return this;
    }

    public CustomMonetizationEventBuilder withProductId(String productId) {
        mEvent.withAttribute("productId", productId);
        return this;
    }

    public CustomMonetizationEventBuilder withItemPrice(double itemPrice) {
        mEvent.withAttribute("itemPrice", String.valueOf(itemPrice));
        return this;
    }

    public CustomMonetizationEventBuilder withQuantity(Double quantity) {
        mEvent.withAttribute("quantity", String.valueOf(quantity));
        return this;
    }

    public CustomMonetizationEventBuilder withCurrency(String currency) {
        mEvent.withAttribute("currency", currency);
        return this;
    }

    /**
     * The event with the values given as its attributes.
     */
    public AnalyticsEvent build() {
        // Gives the event even when no store, product, price, quantity or currency was set; the
        // AWS SDK's builder returns null when required values are missing.
        return mEvent;
    }
}
