/*
 * Answers a member delete request with a confirmation dialog. Only the positive button acts,
 * passing the row position to DeleteShareTaskClickListener; cancel just dismisses the dialog.
 */
package com.dradanex.views.share;

import android.support.v7.app.AlertDialog;

import com.dradanex.R;

final class MemberDeleteDialogListener implements
        ShareMembersActivity.MemberAdapter.ItemDeleteListener {
    final ShareMembersActivity activity;

    MemberDeleteDialogListener(ShareMembersActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDeleteClick(final int position) {
        new AlertDialog.Builder(activity).setTitle(R.string.share_members_del_title)
            .setPositiveButton(R.string.sure, new DeleteShareTaskClickListener(this, position))
            .setNegativeButton(R.string.cancel, null).show();
    }

}
