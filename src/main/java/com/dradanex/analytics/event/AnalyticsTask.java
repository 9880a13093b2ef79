/*
 * Holds one download task's analytics, serialized by AnalyticsEvent.toJson under the "task" key.
 * TaskTracker fills it, keeping one NetworkBytes entry per network value and one FilePlay entry
 * per file index.
 */
package com.dradanex.analytics.event;

import java.util.Arrays;
import java.util.List;

public class AnalyticsTask extends AnalyticsEvent {

    /**
     * Download and upload byte totals for one network value, summed across
     * TaskTracker.addNetworkBytes calls.
     */
    public static class NetworkBytes {
        public int  network;
        public long bytes;
        public long uploadBytes;

        @Override
        public String toString() {
            return "AnalyticsTask.NetworkBytes("
                    + "network=" + network
                    + ", bytes=" + bytes
                    + ", uploadBytes=" + uploadBytes
                    + ")";
        }
    }

    /**
     * Play count of one file, plus every buffering and seek buffering time reported for it,
     * concatenated in call order.
     */
    public static class FilePlay {
        public int              fileIndex;
        public int              playCount;
        public long[]           bufferingTimes;
        public long[]           seekBufferingTimes;

        @Override
        public String toString() {
            return "AnalyticsTask.FilePlay("
                    + "fileIndex=" + fileIndex
                    + ", playCount=" + playCount
                    + ", bufferingTimes=" + Arrays.toString(bufferingTimes)
                    + ", seekBufferingTimes=" + Arrays.toString(seekBufferingTimes)
                    + ")";
        }
    }

    public String              guid;
    public String              startTime;
    public long                totalSize;
    /**
     * Stays null until TaskTracker adds the first entry for this task.
     */
    public List<NetworkBytes>  networkBytes;
    public String              infoHash;
    public String              url;
    public boolean             hasMetadata;
    /**
     * Holds the ordinal of the task type enum as set by recordTaskInfo, so reordering that enum
     * changes the stored values.
     */
    public int                 taskType;
    public boolean             isMagnet;
    public int                 errCode;
    public String              stopTime;
    public int                 reason;
    public boolean             coopOwner;
    public int                 coopCount;
    public int                 coopSendBytes;
    public int                 coopRecvBytes;
    public long                uploadBytes;
    public long                uploadMobileBytes;
    /**
     * Stays null until the first addFilePlay call for this task.
     */
    public List<FilePlay>      filePlays;

    @Override
    public String toString() {
        return "AnalyticsTask("
                + "guid=" + guid
                + ", startTime=" + startTime
                + ", totalSize=" + totalSize
                + ", networkBytes=" + networkBytes
                + ", infoHash=" + infoHash
                + ", url=" + url
                + ", hasMetadata=" + hasMetadata
                + ", taskType=" + taskType
                + ", isMagnet=" + isMagnet
                + ", errCode=" + errCode
                + ", stopTime=" + stopTime
                + ", reason=" + reason
                + ", coopOwner=" + coopOwner
                + ", coopCount=" + coopCount
                + ", coopSendBytes=" + coopSendBytes
                + ", coopRecvBytes=" + coopRecvBytes
                + ", uploadBytes=" + uploadBytes
                + ", uploadMobileBytes=" + uploadMobileBytes
                + ", filePlays=" + filePlays
                + ")";
    }

    @Override
    public String getKey() {
        return "task";
    }
}
