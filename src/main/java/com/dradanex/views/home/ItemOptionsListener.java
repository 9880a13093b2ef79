/*
 * Handles a tap in a per-file options list. The tapped row's "title" is matched against the play,
 * share, property and delete strings, and each match opens its own screen or dialog for the stored
 * path. The options dialog is dismissed afterwards.
 */
package com.dradanex.views.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dradanex.R;
import com.dradanex.ui.MediaPropertyDialog;
import com.dradanex.views.share.ShareMembersActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.example.activities.VideoActivity;

final class ItemOptionsListener implements AdapterView.OnItemClickListener {
    final LocalMediaFragment fragment;

    final List items;

    final String path;

    final String name;

    final Dialog dialog;

    ItemOptionsListener(LocalMediaFragment fragment, List items, String path, String name, Dialog dialog) {
        this.fragment = fragment;
        this.items = items;
        this.path = path;
        this.name = name;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int idx, long itemId) {
        // Items are maps keyed by "title", and the row index selects the map; a title matching
        // none of the four options only dismisses the dialog.
        Map<String, String> item = (Map<String, String>) this.items.get(idx);
        String title = item.get("title");

        if(title.equals(this.fragment.getString(R.string.task_options_play))) {
            // Play and share first check that the file still exists and otherwise let the fragment
            // report it as missing; property and delete skip this check.
            if(new File(this.path).exists()) {
                String url = "file://" + this.path;
                Intent intent = VideoActivity.createIntent(this.fragment.getContext(), url, this.name);
                // Started for a result with request code 10, so the result comes back to the
                // fragment.
                this.fragment.startActivityForResult(intent, 10);
            } else {
                this.fragment.showMediaNotExist(this.path);
            }
        } else if(title.equals(this.fragment.getString(R.string.task_options_share))) {
            if(new File(this.path).exists()) {
                Intent intent = new Intent(this.fragment.getContext(), ShareMembersActivity.class);
                intent.putExtra("extra.share_path", this.path);
                this.fragment.startActivity(intent);
            } else {
                this.fragment.showMediaNotExist(this.path);
            }
        } else if(title.equals(this.fragment.getString(R.string.task_options_property))) {
            MediaPropertyDialog dlg = MediaPropertyDialog.newInstance(this.path);
            dlg.show(this.fragment.getChildFragmentManager(), "property dialog");
        } else if(title.equals(this.fragment.getString(R.string.task_options_delete))) {
            this.fragment.showDeleteDialog(this.path);
        }

        // Runs after every branch, including no match.
        this.dialog.dismiss();
    }
}
