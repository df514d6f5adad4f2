// Stand-in for the Adjust SDK's event (outside library): token, callback parameters and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private String revenue = "";

    /**
     * Any token is taken, null too; the SDK's event checks it and marks a missing one invalid.
     */
    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = " revenue=" + revenue + " " + currency;
    }

    @Override
    public String toString() {
        return eventToken + " " + callbackParameters + revenue;
    }
}
