/*
 * Turns a delete request from a member row into a confirmation dialog. Row 0 asks the user to quit
 * membership, and any other row asks to remove that member, with the position passed on for
 * lookup.
 */
package com.dradanex.views.library;

import android.support.v7.app.AlertDialog;

import com.dradanex.R;

final class MemberActionHandler implements MembersActivity.MemberAdapter.DeleteListener {
    final MembersActivity activity;

    MemberActionHandler(MembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDeleteRequested(int position) {
        // Position 0 is handled separately here; RemoveMemberClickListener maps the other
        // positions onto the peer list with an offset of one.
        if (position == 0) {
            new AlertDialog.Builder(activity)
                .setTitle(R.string.members_quit_title)
                .setPositiveButton(R.string.sure, new QuitMembershipClickListener(this))
                .setNegativeButton(R.string.cancel, null).show();
        } else {
            new AlertDialog.Builder(activity)
                .setTitle(R.string.members_del_title)
                .setPositiveButton(R.string.sure, new RemoveMemberClickListener(this, position))
                .setNegativeButton(R.string.cancel, null).show();
        }
    }
}
