/*
 * Applies the values chosen in AllocDialogFragment to the task group. The peer values are matched
 * to cooperatePeers by position and stored on each peer. They are then sent, with this device's
 * value, to ShpManager.updatePercent, and the peer list is redrawn.
 */
package com.dradanex.views.library;

import com.dradanex.group.jni.ShpManager;

final class TaskGroupAllocListener implements AllocDialogFragment.AllocListener {
    final TaskGroupActivity activity;

    TaskGroupAllocListener(TaskGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAllocate(int mine, int[] others) {
        TaskSharePresenter presenter = (TaskSharePresenter) activity.presenter;
        int id = presenter.taskInfo.getTaskId();

        // If the number of peers differs from the number of values, the whole update is dropped
        // and nothing is stored, sent or redrawn.
        if (presenter.cooperatePeers.size() == others.length) {
            String[] dids = new String[presenter.cooperatePeers.size()];
            for (int i = 0; i < presenter.cooperatePeers.size(); ++i) {
                ShpManager.CooperatePeerInfo peerInfo = presenter.cooperatePeers.get(i);
                dids[i] = peerInfo.did;
                peerInfo.percent = others[i];
            }

            ShpManager.updatePercent(id, mine, dids, others);

            ((TaskSharePresenter.ShareView) presenter.getView()).showCooperatePeers(presenter.cooperatePeers);
        }
    }
}
