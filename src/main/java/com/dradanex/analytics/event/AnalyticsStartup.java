/*
 * Carries app, locale, network and device details gathered at startup, serialized under the
 * "startup" key.
 */
package com.dradanex.analytics.event;

public class AnalyticsStartup extends AnalyticsEvent {
    public String  flavor;
    public String  id;
    public String  version;
    public String  country;
    public String  timezone;
    public String  mac;

    public String  language;
    public String  manufacturer;
    public String  model;
    public String  osRelease;
    public int     osVersion;

    @Override
    public String getKey() {
        return "startup";
    }
}
