/*
 * Carries crash details, device and locale fields with a stack trace, serialized by
 * AnalyticsEvent.toJson under the "crash" key.
 */
package com.dradanex.analytics.event;

public class AnalyticsCrash extends AnalyticsEvent {
    public String  id;
    public String  version;
    public String  language;
    public String  country;
    public String  manufacturer;
    public String  model;
    public int     osVersion;
    public String  osRelease;
    public String  timezone;
    public String  stackTrace; // crash stack trace

    @Override
    public String getKey() {
        return "crash";
    }
}
