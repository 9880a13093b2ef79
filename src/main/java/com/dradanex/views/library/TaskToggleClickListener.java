/*
 * Toggles the timer of the detail activity's task. If a timer exists, it is removed, the task is
 * stopped or marked STOPED, an idle wake lock is released and the timer text is refreshed. With no
 * timer, the timer screen opens instead.
 */
package com.dradanex.views.library;

import android.content.Intent;
import android.view.View;

import com.dradanex.AppState;
import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;

final class TaskToggleClickListener implements View.OnClickListener {
    final TaskDetailActivity activity;

    TaskToggleClickListener(TaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The AppState used here is the application's task registry.
        AppState appState = XApplication.getInstance().taskRegistry;
        if (appState.timerManager.getTaskTimer(activity.taskInfo.getTaskHash()) != null) {
            appState.timerManager.removeTaskTimer(activity.taskInfo.getTaskHash());
            // Only a non-negative torrent index goes through the task manager. Otherwise the stored
            // status becomes STOPED, unless the task is in the recent list.
            if (appState.torrentIndexOf(activity.taskInfo.getTaskHash()) >= 0) {
                XApplication.getInstance().taskManager.stopTaskByHash(activity.taskInfo.getTaskHash());
            } else {
                if (!appState.containsRecent(activity.taskInfo.getTaskHash())) {
                    TaskProvider.updateTaskStatus(activity.getContext(), activity.taskInfo.getTaskHash(), TaskInfo.TaskStatus.STOPED);
                }
            }
            XApplication.getInstance().releaseWakeLockIfIdle();

            activity.refreshTimerText();
        } else {
            // Same intent and request code 1 as OpenTimerClickListener, so the detail activity
            // handles the result the same way.
            Intent intent = TaskTimerActivity.newIntent(activity.getContext(), activity.taskInfo.getTaskHash());
            activity.startActivityForResult(intent, 1);
        }
    }
}
