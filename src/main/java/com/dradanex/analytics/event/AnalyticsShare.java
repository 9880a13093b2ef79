/*
 * Carries one share session's sizes, times, peer device ids and outcome, serialized under the
 * "share" key; exitReason is stored as a plain int.
 */
package com.dradanex.analytics.event;

public class AnalyticsShare extends AnalyticsEvent {

    public enum Reason {
        SUCCESS,
        FAIL,
        SHUTDOWN,
    }

    public boolean             owner;
    public boolean             success;
    public int                 exitReason;
    public long                fileSize;
    public long                transSize;
    public String              createTime;
    public String              endTime;
    public String              localPeerDid;
    public String              remotePeerDid;

    @Override
    public String getKey() {
        return "share";
    }
}
