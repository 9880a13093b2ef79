/*
 * When a dialog is cancelled, stops cooperation through the CooperationManager instance looked up
 * from the TabGroupReceive's context.
 */
package com.dradanex.views.group;

import android.content.DialogInterface;

import com.dradanex.group.CooperationManager;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final TabGroupReceive receive;

    CancelDialogListener(TabGroupReceive receive) {
        this.receive = receive;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        CooperationManager.getInstance(receive.getContext()).stopCooperation();
    }
}
