package com.dradanex.views.home;

import android.content.DialogInterface;

import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final TabPersonal owner;

    ExitConfirmListener(TabPersonal owner) {
        this.owner = owner;
    }

    /**
     * Removes each unfinished task from taskManager by its hash, then stops all tasks. Only the
     * hosting activity is finished here; this code does not end the process.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //停止所有任务
        for (TaskInfo taskInfo : TaskProvider.getUnfinishedTasks(owner.getContext())) {
            XApplication.getInstance().taskManager.remove(taskInfo.getTaskHash());
        }
        XApplication.getInstance().taskManager.stopAll();
        owner.getActivity().finish();
    }
}
