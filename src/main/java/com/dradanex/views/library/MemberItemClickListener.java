/*
 * Click handler for a member row's delete control. It reads the row position from the view's tag
 * and forwards it to the adapter's delete listener, if one is set.
 */
package com.dradanex.views.library;

import android.view.View;

final class MemberItemClickListener implements View.OnClickListener {
    final MembersActivity.MemberAdapter adapter;

    MemberItemClickListener(MembersActivity.MemberAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be an Integer set by the adapter; any other tag type fails this cast.
        int position = (int) v.getTag();
        if (adapter.deleteListener != null) {
            adapter.deleteListener.onDeleteRequested(position);
        }
    }
}
