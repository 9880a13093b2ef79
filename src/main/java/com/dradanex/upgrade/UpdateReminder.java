/*
 * A singleton that decides whether a silent update check should show the prompt. It bases this on
 * the saved result's version, the last skipped version and the last reminder time, all read from
 * UpdatePreferences.
 */
package com.dradanex.upgrade;

import android.content.Context;

/**
 * 负责判断是否需要提示用户有新版本。
 */
public final class UpdateReminder {
	private static UpdateReminder instance = null;
	Context context;

	private UpdateReminder(Context context) {
		this.context = context;
	}

	public synchronized static UpdateReminder getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateReminder(context);
		}
		return instance;
	}


		/**
		* 判断当前是否需要提示用户更新。
		*/

	public boolean shouldPromptUpdate() {
		UpdatePreferences pref = UpdatePreferences.getInstance(context);
		Long time = System.currentTimeMillis();
		Long lastRemind = pref.getLong2(UpdatePreferences.KEY_LAST_UPDATE_REMIND_DATE, 0L);
		UpdateResult updateResult = UpdatePreferences.getInstance(context).loadUpdateResult();
		String newVersion = updateResult.getVersion();
		String lastUserSkipedVersion = pref.getString2(UpdatePreferences.KEY_LAST_USER_SKIPED_VERSION);

		//有新版本，且用户没有忽略过版本或新版本比忽略过的版本新，提示。
		if (newVersion != null) {
			// A null skipped version means nothing was skipped, so any saved version prompts. For
			// example, saved "2.1" against skipped "2.0" compares above 0 and returns true.
			if (lastUserSkipedVersion == null
					|| VersionUtils.compareVersions(newVersion, lastUserSkipedVersion) > 0) {
				return true;
			}
		}

		//用户忽略过的版本比本机安装的新，且距离上次提醒已超过三天，提示。
		long lastSkippedVersionTime = lastRemind;
		long threeDays = 3 * 24 * 3600 * 1000l;
		// isNewerThanInstalled is false for a null or empty version, so with nothing skipped this
		// branch never prompts. lastRemind is the time UpdateChecker stamps when it shows the
		// prompt.
		if (VersionUtils.isNewerThanInstalled(context, lastUserSkipedVersion)) {

			if (time - lastSkippedVersionTime > threeDays) {
				return true;
			}
		}
		return false;
	}
}
