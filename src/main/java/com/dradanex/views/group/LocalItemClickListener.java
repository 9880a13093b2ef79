/*
 * When a row in the local media list is tapped, reads that row's "path" column from the fragment's
 * adapter cursor and opens ShareMembersActivity with it under "extra.share_path".
 */
package com.dradanex.views.group;

import android.content.Intent;
import android.database.Cursor;

import com.dradanex.adapter.MediaAdapter;
import com.dradanex.views.share.ShareMembersActivity;

final class LocalItemClickListener implements MediaAdapter.ClickListener {
    final LocalLibraryFragment fragment;

    LocalItemClickListener(LocalLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int position) {
        Cursor cursor = fragment.adapter.cursor;
        // moveToPosition returns false for a position outside the cursor, so a stale position
        // opens nothing.
        if (cursor.moveToPosition(position)) {
            String url = cursor.getString(cursor.getColumnIndex("path"));
            Intent intent = new Intent(fragment.getContext(), ShareMembersActivity.class);
            intent.putExtra("extra.share_path", url);
            fragment.startActivity(intent);
        }
    }

}
