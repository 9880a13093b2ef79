/*
 * Invites the peer shown in a clicked list row, using the row's tag as the peer id.
 */
package com.dradanex.views.library;

import android.view.View;

import com.dradanex.R;

final class PeerClickListener implements View.OnClickListener {
    final TaskGroupActivity activity;

    PeerClickListener(TaskGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Rows whose connecting label is visible are skipped, so a peer already being connected is
        // not invited a second time.
        if (view.findViewById(R.id.tv_connecting).getVisibility()
                != View.VISIBLE) {
            String usid = (String) view.getTag();
            ((TaskSharePresenter) activity.presenter).invitePeer(usid, true);
        }
    }
}
