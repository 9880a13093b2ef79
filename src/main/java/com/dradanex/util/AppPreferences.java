/*
 * Stores and reads app settings as key-value pairs in one private SharedPreferences file. The
 * typed getters and setters each pick a fixed key and a default, then go through the generic put
 * and read helpers at the bottom. Those helpers look the file up by name on every call instead of
 * holding a SharedPreferences reference. Writes use apply(), so a new value is visible to later
 * reads at once while the disk write finishes in the background. One instance is shared, created
 * by getInstance with the first Context passed in.
 */
package com.dradanex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.google.gson.JsonSyntaxException;
import com.dradanex.XApplication;
import com.dradanex.model.UserInfo;

/**
 * Wraps one SharedPreferences file, "dradanex.conf". Every accessor opens it by name.
 */
public final class AppPreferences {

    /**
     * Created lazily by getInstance; later calls return this same object whatever Context they
     * pass.
     */
    private static AppPreferences instance = null;
    /**
     * Used only to look up the preferences file; it is the Context handed to the first getInstance
     * call.
     */
    private Context context = null;
    private final static String sPrefsName = "dradanex.conf";

    private AppPreferences(Context context) {
        this.context = context;
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public final void setCheckPending(boolean value) {
        putBoolean2("check_pending", value);
    }

    public final boolean isCheckPending() {
        // Defaults to true, so a fresh install reports a pending check until
        // setCheckPending(false) is written.
        return readBoolean("check_pending", true);
    }

    public final String getTabSearchUrl() {
        return getString2("tab_search_url", "");
    }

    public final int getTabSearchVersion() {
        return readInt("tab_search_version", 0);
    }

    public final void saveUserInfo(UserInfo user) {
        // Stored as a JSON string through the shared Gson instance, so getUserInfo must parse it
        // back with the same class.
        putString2("user_info", XApplication.gson.toJson(user));
    }

    public final UserInfo getUserInfo() {
        // The null default covers the never-saved case; Gson's fromJson returns null for null
        // input, so that case also ends as null.
        String infoJson = getString2("user_info", null);
        try {
            UserInfo user = XApplication.gson.fromJson(infoJson, UserInfo.class);
            return user;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public final void markFirstScanDone() {
        // Writes false under the key that isFirstScanMedia reads with default true, so the
        // first-scan flag turns off once and stays off.
        putBoolean2("first_scan_media", false);
    }

    public final boolean isFirstScanMedia() {
        return readBoolean("first_scan_media", true);
    }

    public final boolean isFilterHiddenFiles() {
        return readBoolean("filte_hidden_files", true);
    }

    public final long getDownloadLimit() {
        // -1 is what callers see when no limit has been stored.
        return readLong("download_limit", -1);
    }

    public final long getUploadLimit() {
        return readLong("upload_limit", -1);
    }

    public final String getSaveStorage() {
        // The fallback is computed from external storage on every call and is not written back, so
        // it follows the device until a value is saved.
        return getString2("save_storage", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public final String getSavePath() {
        return getString2("save_path", XApplication.getInstance().savePath);
    }

    public final int getMaxRunningTask() {
        return readInt("max_running_task", 2);
    }

    public final boolean isTaskCoopGuide() {
        return readBoolean("task_coop_guide", false);
    }

    public final long getTaskTimerStartTime() {
        return readLong("task_timer_start_time", 0);
    }

    public final long getTaskTimerFinishTime() {
        return readLong("task_timer_finish_time", 0);
    }

    public final void setTaskTimerEnable(boolean b) {
        putBoolean2("task_timer_enable", b);
    }

    //p 保存String到SharedPreference
    public final void putString2(String key, String value) {
        // The platform caches SharedPreferences per name, so reopening the file here is a lookup
        // rather than a fresh read from disk.
        SharedPreferences preferences = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() updates memory immediately and writes to disk asynchronously without reporting
        // failure, unlike commit().
        editor.apply();
    }

    //p 从SharedPreference读取String
    public final String getString2(String key, String defValue) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    //p 保存Long到SharedPreference
    public final void putLong2(String key, Long value) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    //p 从SharedPreference读取Long
    private Long readLong(String key, long defValue) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException when the key holds another type, so a key
        // written with putInt2 must not be read here.
        return preferences.getLong(key, defValue);
    }

    //p 从SharedPreference读取Integer
    private Integer readInt(String key, Integer defValue) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        // defValue is unboxed for getInt, so passing null throws NullPointerException.
        return preferences.getInt(key, defValue);
    }

    public final void putInt2(String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public final Boolean readBoolean(String key, Boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        // Same unboxing as readInt: a null default throws NullPointerException.
        return preferences.getBoolean(key, defValue);
    }

    public final void putBoolean2(String key, Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
