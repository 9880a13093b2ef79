/*
 * Base for all events; toJson nests the Gson tree of the subclass fields under getKey, giving
 * {"click": {...}}.
 */
package com.dradanex.analytics.event;

import com.google.gson.JsonObject;
import com.dradanex.XApplication;

public abstract class AnalyticsEvent {

    public abstract String getKey();

    public String toJson() {
        JsonObject j_event = new JsonObject();
        j_event.add(this.getKey(), XApplication.gson.toJsonTree(this));
        return j_event.toString();
    }
}
