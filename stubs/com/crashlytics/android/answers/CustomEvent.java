// Stand-in for Fabric Answers' custom event (com.crashlytics.android.answers.CustomEvent).
// A small stand-in written for this project; it is not the vendor's code.
package com.crashlytics.android.answers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named analytics event with string or number attributes, kept in insertion order.
 */
public class CustomEvent {

    private final String mEventName;
    private final Map<String, Object> mCustomAttributes = new LinkedHashMap<String, Object>();

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName == null");
        }
        mEventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mCustomAttributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        mCustomAttributes.put(key, value);
        return this;
    }

    public String getEventName() {
        return mEventName;
    }

    public Map<String, Object> getCustomAttributes() {
        return Collections.unmodifiableMap(mCustomAttributes);
    }

    @Override
    public String toString() {
        return "CustomEvent{name=" + mEventName + ", attributes=" + mCustomAttributes + "}";
    }
}
