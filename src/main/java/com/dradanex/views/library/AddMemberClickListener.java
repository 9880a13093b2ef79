/*
 * Positive-button handler for a dialog. It hands the choice to the activity's presenter, cast to
 * MembersPresenter, whose onAddMember then picks between invite, remove and create.
 */
package com.dradanex.views.library;

import android.content.DialogInterface;

final class AddMemberClickListener implements DialogInterface.OnClickListener {
    final MembersActivity activity;

    AddMemberClickListener(MembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((MembersPresenter) activity.presenter).onAddMember();
    }
}
