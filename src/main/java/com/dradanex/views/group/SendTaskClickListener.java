/*
 * When a row in the online library is tapped, moves the fragment's adapter cursor to that row,
 * builds a TaskInfo from it with TaskProvider.taskFromCursor, and opens MembersActivity for that
 * task.
 */
package com.dradanex.views.group;

import android.content.Intent;
import android.database.Cursor;

import com.dradanex.adapter.SendTaskAdapter;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.views.library.MembersActivity;

final class SendTaskClickListener implements SendTaskAdapter.ItemClickListener {
    final OnlineLibraryFragment fragment;

    SendTaskClickListener(OnlineLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClicked(int position) {
        Cursor cursor = this.fragment.adapter.cursor;
        // For an out-of-range position, moveToPosition returns false and nothing opens.
        if (cursor.moveToPosition(position)) {
            TaskInfo task = TaskProvider.taskFromCursor(cursor);
            Intent intent = MembersActivity.createIntent(this.fragment.getContext(), task);
            this.fragment.startActivity(intent);
        }
    }
}
