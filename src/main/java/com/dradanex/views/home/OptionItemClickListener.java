/*
 * Handles a tap in a LocalLibraryFragment options dialog. The row is identified by comparing its
 * "title" with the localized option strings, so rows must carry exactly those strings. Play and
 * share first check that the file exists, falling back to the missing-media dialog. Property shows
 * MediaPropertyDialog, and delete hands off to showDeleteFileDialog. The options dialog is
 * dismissed after handling the tap.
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

final class OptionItemClickListener implements AdapterView.OnItemClickListener {
    final LocalLibraryFragment fragment;
    final List options;
    final String path;
    final String title;
    final Dialog dialog;

    OptionItemClickListener(LocalLibraryFragment fragment, List options, String path, String title, Dialog dialog) {
        this.fragment = fragment;
        this.options = options;
        this.path = path;
        this.title = title;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the options list directly, so the list order must match the adapter's
        // rows.
        String title = (String)((Map) options.get(position)).get("title");
        if (title.equals(fragment.getString(R.string.task_options_play))) {
            if (new File(this.path).exists()) {
                String link = "file://" + this.path;
                VideoActivity.start(fragment.getContext(), link, this.title);
            } else {
                LocalLibraryFragment.showMissingMediaDialog(fragment, this.path);
            }
        } else if (title.equals(fragment.getString(R.string.task_options_share))) {
            if (new File(this.path).exists()) {
                Intent intent = new Intent(fragment.getContext(), ShareMembersActivity.class);
                intent.putExtra("extra.share_path", this.path);
                fragment.startActivity(intent);
            } else {
                LocalLibraryFragment.showMissingMediaDialog(fragment, this.path);
            }
        } else if (title.equals(fragment.getString(R.string.task_options_property))) {
            // Uses the child fragment manager, so the dialog belongs to the fragment rather than
            // its activity.
            MediaPropertyDialog.newInstance(this.path).show(fragment.getChildFragmentManager(), "property dialog");
        } else if (title.equals(fragment.getString(R.string.task_options_delete))) {
            LocalLibraryFragment.showDeleteFileDialog(fragment, this.path);
        }
        this.dialog.dismiss();
    }
}
