/*
 * Confirms the removal of one share task. It sends a JSON message with code 16 to the peer,
 * deletes the task through ShpManager, removes it from the view and then sends message 0 to the
 * presenter's handler. When the presenter holds a received shareInfo, that single task is deleted
 * passively; otherwise the task at the chosen list position is deleted actively.
 */
package com.dradanex.views.share;

import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;

final class DeleteShareTaskClickListener implements DialogInterface.OnClickListener {
    final MemberDeleteDialogListener parent;

    final int position;

    DeleteShareTaskClickListener(MemberDeleteDialogListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareMembersPresenter presenter = (ShareMembersPresenter) parent.activity.presenter;
        int position = this.position;
        JsonObject msg = new JsonObject();
        msg.addProperty("code", 16);
        String text = msg.toString();

        if (presenter.shareInfo != null) {
            String did = presenter.shareInfo.hash;
            XApplication.getInstance().taskManager.sendDataToPeer(did, text);
            ShpManager.passiveDelShareTask(presenter.shareInfo.type);
            presenter.getView().removeTask(presenter.shareInfo.type);
        } else {
            // Passing an int to List.remove removes by index, so position must still match the row
            // the dialog was opened for; the removed id then keys the did lookup.
            int taskId = presenter.taskIds.remove(position);
            String path = presenter.pathsByTaskId.get(taskId);
            String did = path;
            XApplication.getInstance().taskManager.sendDataToPeer(did, text);
            presenter.pathsByTaskId.remove(taskId);
            ShpManager.activeDelShareTask(taskId);
            presenter.getView().removeTask(taskId);
        }
        presenter.handler.sendEmptyMessage(0);
    }

}
