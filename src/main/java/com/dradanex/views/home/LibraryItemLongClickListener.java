/*
 * Builds and shows the options dialog for a long-pressed online task. The row is read into a
 * TaskInfo, and a TaskOptionsMenu is filled with icon and title items. The items depend on the
 * task's status, its cooperation type, whether a main file exists, and whether it is a BT task
 * with metadata. The items are shown in a ListView inside an AlertDialog, and choices pass through
 * TaskOptionsClickListener to the menu's listener, an OnlineTaskOptionsListener.
 */
package com.dradanex.views.home;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;

import com.dradanex.R;
import com.dradanex.adapter.OnlineLibraryAdapter;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.library.TaskOptionsClickListener;
import com.dradanex.views.library.TaskOptionsMenu;

import android.widget.ListView;
import android.widget.SimpleAdapter;

final class LibraryItemLongClickListener implements OnlineLibraryAdapter.ItemLongClickListener {
    final OnlineLibraryFragment fragment;

    LibraryItemLongClickListener(OnlineLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(int n) {
        Cursor cursor = fragment.adapter.cursor;
        if (cursor.moveToPosition(n)) {
            TaskInfo task = TaskProvider.taskFromCursor(cursor);
            TaskOptionsMenu menu = new TaskOptionsMenu(fragment.getActivity(), task);
            menu.listener = new OnlineTaskOptionsListener(fragment);
            // A private passive cooperation hides play, open, share and copy URL, and replaces the
            // task name in the title.
            boolean isPassive = menu.task.getPassiveCoopType() == ShpManager.CooperationType.PRIVATE;
            boolean hadFile = TorrentTaskUtil.selectMainFile(menu.task) != null;
            // Active states offer pause, failed states offer download, and stopped or paused
            // states offer play and download. Seeding or finished tasks offer only play and open.
            // Any other status adds only the shared items below.
            switch (menu.task.getStatus()) {
                case WAITING:
                case DOWNLOADING:
                case CHECKING: {
                    if (!isPassive && hadFile) {
                        menu.addItem(R.mipmap.ic_option_play, R.string.task_options_play);
                    }
                    menu.addItem(R.mipmap.ic_option_pause, R.string.task_options_pause);
                    menu.addItem(R.mipmap.ic_option_timer, R.string.task_options_timer);
                    break;
                }
                case INVALID:
                case ERROR: {
                    menu.addItem(R.mipmap.ic_option_download, R.string.task_options_download);
                    menu.addItem(R.mipmap.ic_option_timer, R.string.task_options_timer);
                    break;
                }
                case STOPED:
                case PAUSED: {
                    if (!isPassive && hadFile) {
                        menu.addItem(R.mipmap.ic_option_play, R.string.task_options_play);
                    }
                    menu.addItem(R.mipmap.ic_option_download, R.string.task_options_download);
                    menu.addItem(R.mipmap.ic_option_timer, R.string.task_options_timer);
                    break;
                }
                case SEEDING:
                case FINISHED: {
                    if (!isPassive && hadFile) {
                        menu.addItem(R.mipmap.ic_option_play, R.string.task_options_play);
                    }
                    if (!isPassive) {
                        menu.addItem(R.mipmap.ic_option_open, R.string.task_options_open);
                    }
                    break;
                }
            }
            // Share needs a BT task whose metadata is present, because a BT task without metadata
            // has nothing to share yet.
            if (!isPassive
                    && menu.task.getTaskType() == ShpManager.TaskType.BT
                    && menu.task.isHaveMetadata()) {
                menu.addItem(R.mipmap.ic_option_share, R.string.task_options_share);
            }
            if (!isPassive) {
                menu.addItem(R.mipmap.ic_option_copy_url, R.string.task_options_copy_url);
            }
            // Delete is the one item added in every case, so the list is never empty.
            menu.addItem(R.mipmap.ic_option_delete, R.string.task_options_delete);
            // The keys icon and title are bound to icon1 and text1 of listitem_options, so the
            // maps in menu.items are expected to use those keys.
            SimpleAdapter adapter = new SimpleAdapter(menu.context, menu.items, R.layout.listitem_options,
                    new String[] { "icon", "title" },
                    new int[] { android.R.id.icon1, android.R.id.text1 });
            ListView listView = new ListView(menu.context);
            listView.setDividerHeight(0);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new TaskOptionsClickListener(menu));
            // The dialog is kept on the menu. Private tasks get a generic title in place of the
            // task name.
            menu.dialog = new AlertDialog.Builder(menu.context)
                    .setTitle(isPassive ? menu.context.getString(R.string.task_info_private) : menu.task.getName())
                    .setView(listView)
                    .show();
        }
        // Returns false whether or not the row was found.
        return false;
    }
}
