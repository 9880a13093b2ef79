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
        if (position == 0) {
            new AlertDialog.Builder(activity)
                .a(R.string.members_quit_title)
                .a(R.string.sure, new QuitMembershipClickListener(this))
                .b(R.string.cancel, null).c();
        } else {
            new AlertDialog.Builder(activity)
                .a(R.string.members_del_title)
                .a(R.string.sure, new RemoveMemberClickListener(this, position))
                .b(R.string.cancel, null).c();
        }
    }
}
