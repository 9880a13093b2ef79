package com.dradanex.analytics.event;

/**
 * Holds an identifier and a count, serialized under the "click" key.
 */
public class ClickEvent extends AnalyticsEvent {
    public String  identifier;
    public int     count;

    @Override
    public String getKey() {
        return "click";
    }
}
