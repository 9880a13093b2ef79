/*
 * Positive-button handler for the exit confirmations, built with either a MainActivity or a
 * TabPersonal; each constructor leaves the other field null.
 */
package com.dradanex.views.home;

import android.content.DialogInterface;

import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final TabPersonal owner;
    final MainActivity activity;

    ExitConfirmListener(TabPersonal owner) {
        this.owner = owner;
        this.activity = null;
    }

    ExitConfirmListener(MainActivity activity) {
        this.owner = null;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The activity form hands the whole exit to MainActivity.exitApp. The fragment form stops
        // every unfinished task by its hash, asks the task manager to refresh, then finishes the
        // hosting activity.
        if (activity != null) {
            MainActivity.exitApp(activity);
            return;
        }
        //停止所有任务
        for (TaskInfo taskInfo : TaskProvider.getUnfinishedTasks(owner.getContext())) {
            XApplication.getInstance().taskManager.stopTaskByHash(taskInfo.getTaskHash());
        }
        XApplication.getInstance().taskManager.requestRefresh();
        owner.getActivity().finish();
    }
}
