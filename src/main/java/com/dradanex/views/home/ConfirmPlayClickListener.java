/*
 * Hands a fragment and task to a dialog's confirm button, so that pressing it asks the presenter
 * to play that task's main file.
 */
package com.dradanex.views.home;

import android.content.DialogInterface;

import com.dradanex.model.TaskInfo;

final class ConfirmPlayClickListener implements DialogInterface.OnClickListener {
    final OnlineLibraryFragment fragment;
    final TaskInfo task;

    ConfirmPlayClickListener(OnlineLibraryFragment fragment, TaskInfo task) {
        this.fragment = fragment;
        this.task = task;
    }

    /**
     * The pressed button is ignored. The cast matches the TaskListPresenter that the fragment's
     * createPresenter returns.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((TaskListPresenter) fragment.presenter).showTaskFile(task);
    }
}
