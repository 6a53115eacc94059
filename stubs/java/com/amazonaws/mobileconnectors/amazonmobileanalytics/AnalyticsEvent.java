// Stand-in for AWS Mobile Analytics: a named event with string attributes.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String mName;
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    AnalyticsEvent(String name) {
        mName = name;
    }

    public synchronized AnalyticsEvent withAttribute(String name, String value) {
        if (name != null) {
            mAttributes.put(name, value);
        }
        return this;
    }

    @Override
    public synchronized String toString() {
        return mName + " " + mAttributes;
    }
}
