/*
 * Forwards a row's delete-button click to the adapter's delete listener, taking the row position
 * from the view tag; nothing happens while no listener is set.
 */
package com.dradanex.views.share;

import android.view.View;

final class MemberDeleteClickListener implements View.OnClickListener {
    final ShareMembersActivity.MemberAdapter holder;

    MemberDeleteClickListener(ShareMembersActivity.MemberAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer)v.getTag();
        if (holder.deleteListener != null) {
            holder.deleteListener.onDeleteClick(position);
        }
    }
}
