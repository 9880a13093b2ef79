/*
 * Defines content URIs under one provider authority, one for each path segment. Each class also
 * inherits the _ID and _COUNT column names from BaseColumns.
 */
package com.dradanex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TaskContract {
    public static final class TrafficStats implements BaseColumns
    {
        /**
         * All four URIs repeat the same literal authority, so changing it means editing each one.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" 
                + "com.dradanex.provider.TaskProvider" + "/" + "traffic_stats");
    }

    public static final class HistoryPeers implements BaseColumns
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" 
                + "com.dradanex.provider.TaskProvider" + "/" + "history_peers");
    }
    
    public static final class TaskPeer implements BaseColumns
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" 
                + "com.dradanex.provider.TaskProvider" + "/" + "task_peer");
    }
    
    /**
     * Unlike the other three classes, this one's name does not match its path segment, task_info.
     */
    public static final class TaskInfo2 implements BaseColumns
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" 
                + "com.dradanex.provider.TaskProvider" + "/" + "task_info");
    }
}
