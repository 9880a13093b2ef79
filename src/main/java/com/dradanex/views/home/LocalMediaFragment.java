/*
 * Tab fragment that lists local media grouped by each Media's parent path, with everything under
 * the app's save path folded into one group. When the view is created it builds an expandable list
 * and a hidden empty view. It then starts a MediaScanTask over VIDEO_EXTENSIONS if storage write
 * permission is present, or asks for it when needsPermission is set, and registers an observer on
 * the media URI. Observer changes reach MediaListHandler, which calls refreshList unless the view
 * is destroyed. refreshList refills the collections the adapter already holds.
 */
package com.dradanex.views.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dradanex.MediaScanTask;
import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.adapter.MediaListAdapter;
import com.dradanex.analytics.EventStore;
import com.dradanex.analytics.event.ClickEvent;
import com.dradanex.holder.BoolHolder;
import com.dradanex.provider.Media;
import com.dradanex.provider.MediaContract;
import com.dradanex.provider.MediaProvider;
import com.dradanex.util.AppPreferences;
import com.dradanex.views.base.BaseTabFragment;
import com.dradanex.widget.PinnedHeaderExpandableListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalMediaFragment extends BaseTabFragment {
    /**
     * Holds the same groupTitles and groupedItems objects, so refreshList changes their contents
     * and then notifies it.
     */
    MediaListAdapter adapter;
    /**
     * Set in onDestroyView and cleared in onViewCreated; MediaListHandler checks it so queued
     * change messages do not refresh a torn-down view.
     */
    boolean destroyed;
    PinnedHeaderExpandableListView listView;
    ProgressBar progressBar;
    /**
     * Most recently started scan; onDestroyView cancels it if it has not finished.
     */
    private MediaScanTask scanTask;
    /**
     * Sorted group keys; refreshList clears and refills this list instead of reassigning it,
     * because the adapter keeps the reference.
     */
    private List<String> groupTitles;
    private Map<String, List<Media>> groupedItems;
    /**
     * Set through setNeedsPermission; only when true does a missing storage permission lead to a
     * runtime request.
     */
    private boolean needsPermission = false;
    /**
     * True between onResume and onPause, so setNeedsPermission only raises the permission prompt
     * while the fragment is resumed.
     */
    private boolean resumed = false;

    /**
     * Passed as the execute arguments of MediaScanTask in startScan.
     */
    public static final String[] VIDEO_EXTENSIONS = new String[]{"mp4", "mkv", "avi", "3gp", "rm", "rmvb", "wmv", "wm", "flv", "f4v", "asf", "m1v", "m2v", "mpe", "mpg", "mpv", "divx", "dv", "m2p", "m2t", "m2ts", "m4v", "moov", "mov", "mka", "mpeg1", "mpeg2", "mpeg4", "mxf", "mt2", "mts", "oga", "tp", "ts", "video", "vod", "webm", "xv", "swf", "h264"};
    View emptyView;

    /**
     * The positive button runs MediaRemoveListener for the path, and there is no cancel button, so
     * the only way to act is to remove.
     */
    void showMediaNotExist(String path) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.media_not_exist_title)
                .setMessage(R.string.media_not_exist_message)
                .setPositiveButton(R.string.sure, new MediaRemoveListener(this, path)).show();
    }

    /**
     * Each option row is a map with "icon" and "title" keys, which SimpleAdapter binds to icon1
     * and text1. ItemOptionsListener receives the same list so it can tell which row was tapped.
     * The dialog is created before the item listener is attached because the listener is
     * constructed with it.
     */
    void showOptions(String title, String path) {
        ArrayList<Map<String, Object>> options = new ArrayList<>();
        addMenuItem(options, R.mipmap.ic_option_share, R.string.task_options_share);
        addMenuItem(options, R.mipmap.ic_option_play, R.string.task_options_play);
        addMenuItem(options, R.mipmap.ic_option_property, R.string.task_options_property);
        addMenuItem(options, R.mipmap.ic_option_delete, R.string.task_options_delete);
        SimpleAdapter optionAdapter = new SimpleAdapter(getContext(), options, R.layout.listitem_options,
                new String[]{"icon", "title"}, new int[]{android.R.id.icon1, android.R.id.text1});
        ListView optionList = new ListView(getContext());
        optionList.setDividerHeight(0);
        optionList.setAdapter(optionAdapter);
        Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(optionList).create();
        optionList.setOnItemClickListener(new ItemOptionsListener(this, options, path, title, dialog));
        dialog.show();
    }

    /**
     * Only the positive button acts, through DeleteConfirmListener with the path; the cancel
     * button has a null listener, so it just dismisses.
     */
    void showDeleteDialog(String path) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_file_title)
                .setMessage(R.string.delete_file_message)
                .setPositiveButton(R.string.sure, new DeleteConfirmListener(this, path))
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.tab_local, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Cleared only when permission is missing, so this method either starts a scan or may
        // request permission, never both.
        boolean hasPermission = true;

        // Reset because the fragment can get a new view after onDestroyView set the flag.
        this.destroyed = false;
        this.listView = (PinnedHeaderExpandableListView) view.findViewById(R.id.expand_list);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.groupTitles = new ArrayList<>();
        this.groupedItems = new HashMap<>();
        // The adapter keeps these two collections; refreshList must fill them in place for the
        // list to see new data.
        this.adapter = new MediaListAdapter(getContext(), this.groupTitles, this.groupedItems);
        this.listView.setAdapter(this.adapter);

        // The empty view is added next to the list in the list's parent and fills it. It starts
        // hidden, and refreshList decides when to show it.
        this.emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_task_empty, this.listView, false);
        TextView topLabel = (TextView) this.emptyView.findViewById(R.id.msg);
        topLabel.setText(R.string.media_empty_message);
        this.emptyView.setVisibility(View.GONE);
        ((ViewGroup) this.listView.getParent()).addView(this.emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (hasStoragePermission()) {
            startScan();
        } else {
            hasPermission = false;
        }

        // The request waits for needsPermission; if it is not set yet, setNeedsPermission makes
        // the request later while resumed.
        if (!hasPermission && this.needsPermission) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        }

        // notifyForDescendants is false, so only changes reported on this exact URI wake the
        // observer; it is unregistered in onDestroyView.
        getContext().getContentResolver().registerContentObserver(MediaContract.Medias.CONTENT_URI, false, mediaObserver);
        // First fill uses whatever MediaProvider already holds, before any scan result arrives.
        refreshList();

        listView.setOnHeaderUpdateListener(new GroupHeaderAdapter(this));

        listView.setOnGroupClickListener(new GroupClickListener(this));

        listView.setOnChildClickListener(new ChildClickListener(this));

        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    @Override
    public final void onDestroyView() {
        // Set before cancelling so handler messages that arrive during teardown are ignored.
        this.destroyed = true;
        // cancel(true) allows the running scan thread to be interrupted.
        if (this.scanTask != null && this.scanTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.scanTask.cancel(true);
        }
        getContext().getContentResolver().unregisterContentObserver(mediaObserver);
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // On every start, media rows whose file no longer exists are deleted by path.
        for (String path : MediaProvider.getPaths(getContext())) {
            if (!new File(path).exists()) {
                MediaProvider.deleteByPath(getContext(), path);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // registerSticky delivers a pending sticky BoolHolder right away; onEvent then removes it.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public final void onPause() {
        resumed = false;
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the request is checked.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Request code 100 matches both requestPermissions calls in this class.
            startScan();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result data must hold both click extras.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            String[] identifiers = data.getStringArrayExtra("extra.click_identifiers");
            int[] counts = data.getIntArrayExtra("extra.click_counts");
            // Empty or mismatched arrays are dropped entirely; for example, 3 identifiers with 2
            // counts saves nothing.
            if (identifiers.length > 0 && identifiers.length == counts.length) {
                EventStore store = EventStore.getInstance(getActivity().getApplicationContext());
                // Pairs identifiers[i] with counts[i] and stores one ClickEvent per pair.
                for (int i = 0; i < identifiers.length; i++) {
                    ClickEvent event = new ClickEvent();
                    event.identifier = identifiers[i];
                    event.count = counts[i];
                    store.save(event);
                }
            }
        }
    }

    @Override
    public final int getIconOffRes() {
        return R.mipmap.ic_tab_local_off;
    }

    @Override
    public final int getIconOnRes() {
        return R.mipmap.ic_tab_local_on;
    }

    @Override
    public final int getTabTextColor() {
        return 0;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.tab_local);
    }

    @Override
    public final int getTabPadding() {
        return 0;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final void scrollToTop(boolean animated) {
        // Animated scrolls smoothly to the first row; otherwise the list jumps there. Does nothing
        // before listView exists.
        if (animated) {
            if (this.listView != null) {
                this.listView.smoothScrollToPosition(0);
            }
        } else if (this.listView != null) {
            this.listView.setSelection(0);
        }
    }

    /**
     * The event's content is not used; removing it stops the same sticky event from being
     * delivered again on the next registerSticky.
     */
    public final void onEvent(BoolHolder holder) {
        EventBus.getDefault().removeStickyEvent(holder);
    }

    /**
     * Turns any change on the media URI into message 0 for its handler; onChange is dispatched on
     * that handler's thread.
     */
    public final class MediaChangeObserver extends ContentObserver {
        private Handler handler;

        public MediaChangeObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created when the fragment is constructed, so MediaListHandler binds to the looper of the
     * constructing thread.
     */
    private ContentObserver mediaObserver = new MediaChangeObserver(new MediaListHandler(this));

    /**
     * A Media whose parent starts with the save path joins the save-path group. For example, with
     * save path /sdcard/dl, parents /sdcard/dl and /sdcard/dl/show both become group /sdcard/dl,
     * while /sdcard/Movies stays its own group. Titles are then ordered by PathFirstComparator,
     * which is given the save path.
     */
    final void refreshList() {
        int inCount = 0;
        // True when groups existed before this refresh; the expand/collapse reset below runs only
        // after an empty list, so later refreshes keep the user's expanded groups.
        boolean needSetSelectGroup = this.groupTitles.size() > 0;
        this.groupTitles.clear();
        this.groupedItems.clear();

        String savePath = XApplication.getInstance().savePath;

        // everything below the save path is shown as one group
        for (Media media : MediaProvider.getMedias(getContext())) {
            String group = media.parent;
            if (group.startsWith(savePath)) {
                group = savePath;
            }
            List<Media> medias;
            if (!this.groupedItems.containsKey(group)) {
                medias = new ArrayList<>();
                this.groupedItems.put(group, medias);
            } else {
                medias = this.groupedItems.get(group);
            }
            medias.add(media);
        }

        this.groupTitles.addAll(this.groupedItems.keySet());
        Collections.sort(this.groupTitles, new PathFirstComparator(this, savePath));
        this.adapter.notifyDataSetChanged();

        // 0 and 8 are View.VISIBLE and View.GONE: the empty view shows only when the progress bar
        // is not visible and there are no groups.
        emptyView.setVisibility(progressBar.getVisibility() != 0 && this.adapter.getGroupCount() <= 0 ? 0 : 8);
        // On the first non-empty fill, group 0 is expanded and every other expanded group is
        // collapsed, then the progress bar is hidden. While the list is still empty, the progress
        // bar is left as it is.
        if (!needSetSelectGroup && this.adapter.getGroupCount() > 0) {
            this.listView.expandGroup(0);
            while (inCount < this.adapter.getGroupCount()) {
                if (inCount != 0 && this.listView.isGroupExpanded(inCount)) {
                    this.listView.collapseGroup(inCount);
                }
                inCount += 1;
            }
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private boolean hasStoragePermission() {
        // Below API 23, permissions are granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The first-scan flag is consumed on the first call, and the progress bar is shown if nothing
     * is listed yet; refreshList hides it once groups appear. Each call replaces scanTask with a
     * new MediaScanTask run on a ThreadPoolRunner built from this fragment.
     */
    private void startScan() {
        if (AppPreferences.getInstance(getContext()).isFirstScanMedia()) {
            AppPreferences.getInstance(getContext()).markFirstScanDone();
            if (this.adapter == null || this.adapter.getGroupCount() == 0) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
        this.scanTask = new MediaScanTask(getContext(), null, new TaskProgressListener(this));
        this.scanTask.executeOnExecutor(new ThreadPoolRunner(this), VIDEO_EXTENSIONS);
    }

    @Override
    public final void setNeedsPermission(boolean needsPermission) {
        this.needsPermission = needsPermission;
        if (this.needsPermission && this.resumed && !hasStoragePermission()) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        }
    }

    /**
     * The map keys must match the "icon" and "title" from-array in showOptions, and OptionItem
     * lookups read "title".
     */
    final void addMenuItem(List<Map<String, Object>> displayList, int iconRes, int titleRes) {
        Map item = new HashMap();
        item.put("icon", iconRes);
        item.put("title", getString(titleRes));
        displayList.add(item);
    }
}
