/*
 * Serves boolean switches for the group code through one lazily created shared instance. Each
 * getter names its key and its default.
 */
package com.dradanex.group;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 组播相关设置管理
 * 基于 SharedPreferences 键值对（wifip2p.conf）
 */
public final class GroupSettings {
    private static GroupSettings instance;
    private Context context = null;

    private GroupSettings(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for good, and later calls ignore their context argument.
     */
    public static GroupSettings getInstance(Context context) {
        if (instance == null) {
            instance = new GroupSettings(context);
        }
        return instance;
    }

    /**
     * This defaults to true when unset, as auto_remove_peer does; every other switch here defaults
     * to false.
     */
    public final boolean isAutoDiscoverPeers() {
        return getBooleanSetting("auto_discover_peers", (Boolean) true).booleanValue();
    }

    public final boolean isRecreateGroup() {
        return getBooleanSetting("recreate_group", (Boolean) false).booleanValue();
    }

    public final boolean isCreateRebootWifi() {
        return getBooleanSetting("create_reboot_wifi", (Boolean) false).booleanValue();
    }

    public final boolean isDiscoverRebootWifi() {
        return getBooleanSetting("discover_reboot_wifi", (Boolean) false).booleanValue();
    }

    public final boolean isAutoRemovePeer() {
        return getBooleanSetting("auto_remove_peer", (Boolean) true).booleanValue();
    }

    public final boolean isPauseTaskGrouping() {
        return getBooleanSetting("pause_task_grouping", (Boolean) false).booleanValue();
    }

    public final boolean isGroupTest() {
        return getBooleanSetting("group_test", (Boolean) false).booleanValue();
    }

    public final boolean isWakeLockTimer() {
        return getBooleanSetting("wake_lock_timer", (Boolean) false).booleanValue();
    }

    public final Boolean getBooleanSetting(String key, Boolean defaultValue) {
        // Mode 0 is Context.MODE_PRIVATE. The preferences are opened on each read rather than
        // cached in a field.
        SharedPreferences prefs = this.context.getSharedPreferences("wifip2p.conf", 0);
        return prefs.getBoolean(key, defaultValue.booleanValue());
    }

    public final void setBooleanSetting(String key, Boolean value) {
        SharedPreferences prefs = this.context.getSharedPreferences("wifip2p.conf", 0);
        // apply() updates memory at once and writes to disk in the background. A read right
        // afterwards sees the new value, but a crash before the write may lose it.
        prefs.edit().putBoolean(key, value.booleanValue()).apply();
    }
}
