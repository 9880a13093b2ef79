/*
 * Process-wide singleton over the "upgrade.conf" SharedPreferences file. It persists the last
 * fetched UpdateResult field by field with its download id, plus the reminder time, the skipped
 * version and the skip time. UpdateChecker, UpdateReminder, NewVersionActivity and
 * UpdateCompleteReceiver all share it. Every write uses apply(), so a value is visible to later
 * reads at once and is written to disk in the background.
 */
package com.dradanex.upgrade;

import android.content.Context;

public final class UpdatePreferences {
    private static UpdatePreferences instance;
    private Context context;

    /**
     * The first caller's context is kept for the whole process; all shown callers pass an
     * application context. Synchronization stops two threads from creating separate instances.
     */
    public synchronized static UpdatePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UpdatePreferences(context);
        }
        return instance;
    }

    private UpdatePreferences(Context context) {
        this.context = context;
    }

    /**
     * Null strings are stored as "", so after any save loadUpdateResult returns "" rather than
     * null for those fields.
     */
    public void saveUpdateResult(UpdateResult versionResult, long downloadId) {
        putString2(PREF_VERSION_APP_TYPE, versionResult.getAppType() != null ? versionResult.getAppType() : "");
        putString2(PREF_VERSION_URL, versionResult.getUrl() != null ? versionResult.getUrl() : "");
        context.getSharedPreferences(PREF_NORMAL_UPDATE, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_VERSION_ENABLED, versionResult.isForce()).apply();
        putString2(PREF_VERSION_VERSION, versionResult.getVersion() != null ? versionResult.getVersion() : "");
        putString2(PREF_VERSION_MSG, versionResult.getMsg() != null ? versionResult.getMsg() : "");
        putLong2(PREF_VERSION_DOWNLOAD_ID, downloadId);

    }

    /**
     * Before any save, the string fields come back null and force comes back false.
     */
    public UpdateResult loadUpdateResult() {
        UpdateResult result = new UpdateResult();
        result.setAppType(getString2(PREF_VERSION_APP_TYPE));
        result.setUrl(getString2(PREF_VERSION_URL));
        result.setForce(context.getSharedPreferences(PREF_NORMAL_UPDATE, Context.MODE_PRIVATE)
                .getBoolean(PREF_VERSION_ENABLED, false));
        result.setVersion(getString2(PREF_VERSION_VERSION));
        result.setMsg(getString2(PREF_VERSION_MSG));
        return result;
    }

    /**
     * Gives -1 when no id has been stored.
     */
    public long getDownloadId() {
        return getLong2(PREF_VERSION_DOWNLOAD_ID, -1L);
    }

    /**
     * 更新提醒的偏好文件名。
     */
    private static final String PREF_NORMAL_UPDATE = "upgrade.conf";

    /**
     * 记录上一次提醒用户更新的日期。
     */
    static final String KEY_LAST_UPDATE_REMIND_DATE = "update.last_update_remind_date";

    /**
     * Same string as PREF_VERSION_DOWNLOAD_ID, so reads through this key see the id that
     * saveUpdateResult writes.
     */
    static final String KEY_VERSION_DOWNLOAD_ID = "version.download_id";
    /**
     * A separate key, written by NewVersionActivity on enqueue and compared by
     * UpdateCompleteReceiver with the completed download's id.
     */
    static final String KEY_APK_DOWNLOAD_ID = "pref.apk_download_id";

    /**
     * 记录用户最近一次忽略检查得到的新版本的版本号。
     */
    static final String KEY_LAST_USER_SKIPED_VERSION = "update.last_user_skiped_version";

    /**
     * 记录用户最近一次忽略检查得到的新版本的日期。
     */
    static final String KEY_LAST_USER_REMIND_DATE = "update.last_user_skiped_date";

    private static final String PREF_VERSION_APP_TYPE = "version.app_type";
    private static final String PREF_VERSION_URL = "version.url";
    private static final String PREF_VERSION_ENABLED = "version.enabled";
    private static final String PREF_VERSION_VERSION = "version.version";
    private static final String PREF_VERSION_MSG = "version.message";
    private static final String PREF_VERSION_DOWNLOAD_ID = "version.download_id";

    public void putString2(String key, String value) {
        context.getSharedPreferences(PREF_NORMAL_UPDATE, Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }

    public String getString2(String key) {
        return context.getSharedPreferences(PREF_NORMAL_UPDATE, Context.MODE_PRIVATE).getString(key,
                null);
    }

    /**
     * The value is unboxed for putLong, so passing null throws NullPointerException.
     */
    public void putLong2(String key, Long value) {
        context.getSharedPreferences(PREF_NORMAL_UPDATE, Context.MODE_PRIVATE).edit()
                .putLong(key, value).apply();
    }

    public Long getLong2(String key, long defaultValue) {
        return context.getSharedPreferences(PREF_NORMAL_UPDATE, Context.MODE_PRIVATE).getLong(key,
                defaultValue);
    }
}
