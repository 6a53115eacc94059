// Stand-in for AWS Mobile Analytics: builds a purchase event from the store, product, price,
// quantity and currency given.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class CustomMonetizationEventBuilder {
    private final EventClient mEventClient;
    private String mStore;
    private String mProductId;
    private Double mItemPrice;
    private Double mQuantity;
    private String mCurrency;

    private CustomMonetizationEventBuilder(EventClient eventClient) {
        mEventClient = eventClient;
    }

    public static CustomMonetizationEventBuilder create(EventClient eventClient) {
        return new CustomMonetizationEventBuilder(eventClient);
    }

    public CustomMonetizationEventBuilder withStore(String store) {
        mStore = store;
        return this;
    }

    public CustomMonetizationEventBuilder withProductId(String productId) {
        mProductId = productId;
        return this;
    }

    public CustomMonetizationEventBuilder withItemPrice(double itemPrice) {
        mItemPrice = itemPrice;
        return this;
    }

    public CustomMonetizationEventBuilder withQuantity(Double quantity) {
        mQuantity = quantity;
        return this;
    }

    public CustomMonetizationEventBuilder withCurrency(String currency) {
        mCurrency = currency;
        return this;
    }

    /**
     * Only the values given become attributes.
     */
    public AnalyticsEvent build() {
        AnalyticsEvent event = mEventClient.createEvent("monetization.purchase");
        if (mStore != null) {
            event.withAttribute("store", mStore);
        }
        if (mProductId != null) {
            event.withAttribute("productId", mProductId);
        }
        if (mItemPrice != null) {
            event.withAttribute("itemPrice", String.valueOf(mItemPrice));
        }
        if (mQuantity != null) {
            event.withAttribute("quantity", String.valueOf(mQuantity));
        }
        if (mCurrency != null) {
            event.withAttribute("currency", mCurrency);
        }
        return event;
    }
}
