/*
 * Shows the local video library in a RecyclerView fed by a CursorLoader over the media provider,
 * and keeps it in step with the disk by running a background scan and pruning rows whose files are
 * gone. onViewCreated builds the recycler, spinner and empty view, starts a scan or asks for
 * storage permission, and starts the loader. onLoadFinished creates or refreshes the MediaAdapter
 * and decides whether the empty view shows. A sticky BoolHolder event, received between onResume
 * and onPause, restarts the loader. The static helpers take the fragment as a parameter and build
 * dialogs whose buttons hand the path to further listeners.
 */
package com.dradanex.views.home;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dradanex.MediaScanTask;
import com.dradanex.R;
import com.dradanex.adapter.MediaAdapter;
import com.dradanex.holder.BoolHolder;
import com.dradanex.provider.MediaContract;
import com.dradanex.provider.MediaProvider;
import com.dradanex.util.AppPreferences;
import com.dradanex.widget.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalLibraryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks {

    /**
     * Passed as the execute arguments to MediaScanTask in startScan.
     */
    public static final String[] VIDEO_EXTENSIONS = new String[]{"mp4", "mkv", "avi", "3gp", "rm", "rmvb", "wmv",
            "wm", "flv", "f4v", "asf", "m1v", "m2v", "mpe", "mpg", "mpv", "divx", "dv", "m2p", "m2t",
            "m2ts", "m4v", "moov", "mov", "mka", "mpeg1", "mpeg2", "mpeg4", "mxf", "mt2", "mts", "oga",
            "tp", "ts", "video", "vod", "webm", "xv", "swf", "h264"};

    /**
     * Shared by initLoader, restartLoader and destroyLoader; all three must use the same id to act
     * on the same loader.
     */
    private static final int LOADER_ID = 11;

    private RecyclerView recyclerView;

    ProgressBar progressBar;

    /**
     * Null until the first load finishes. onLoadFinished creates it and attaches its click
     * listeners, and the field outlives the view, so a recreated view can reuse it.
     */
    MediaAdapter adapter;

    View emptyView;

    private MediaScanTask scanTask;

    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_library, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext());
        //noinspection deprecation
        decoration.dividerDrawable = getResources().getDrawable(android.R.drawable.divider_horizontal_bright);
        recyclerView.addItemDecoration(decoration);
        // Reattaching an adapter from an earlier view keeps the list filled until the next load
        // result arrives.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Inflated against recyclerView only to get layout params, then added to the recycler's
        // parent as a sibling, filling it. It stays GONE until a load result decides whether to
        // show it.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_task_empty, recyclerView, false);
        ((TextView) emptyView.findViewById(R.id.msg)).setText(R.string.media_empty_message);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) recyclerView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Runtime permission checks exist only from API 23; below that the permission is granted
        // at install, so the scan starts at once.
        boolean hasWritePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
        // Without the permission, a request is sent and no scan starts here.
        // Request code 100 must match the check in onRequestPermissionsResult.
        if (hasWritePermission) {
            startScan();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }

        // The loader starts whether or not a scan runs, so rows already in the provider show even
        // while permission is pending.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader stops load results reaching this dead view; an unfinished scan is
        // cancelled with interruption allowed.
        getLoaderManager().destroyLoader(LOADER_ID);
        if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
            scanTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start removes provider rows whose file was deleted outside the app, with one
        // existence check per stored path on the main thread.
        for (String path : MediaProvider.getPaths(getContext())) {
            File file = new File(path);
            if (!file.exists()) {
                MediaProvider.deleteByPath(getContext(), path);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // registerSticky delivers at once a BoolHolder posted while the fragment was paused, so
        // such a refresh request is not lost.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        resumed = false;
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array means the request was interrupted; a denial leaves the
            // fragment without a scan until the view is created again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            }
        }
    }

    /**
     * Any BoolHolder reloads the list, whatever it holds. Removing the sticky event afterwards
     * stops the same event from restarting the loader again on the next onResume.
     */
    public void onEvent(BoolHolder state) {
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        EventBus.getDefault().removeStickyEvent(state);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With the hidden-file preference on, only rows with hidden equal to 0 are queried; rows
        // are newest first either way. The preference is read only here, so a change applies when
        // the loader is created or restarted.
        String selection = null;
        String[] paramArgs = null;
        if (AppPreferences.getInstance(getContext()).isFilterHiddenFiles()) {
            selection = "hidden=?";
            paramArgs = new String[]{"0"};
        }
        return new CursorLoader(getContext(), MediaContract.Medias.CONTENT_URI, null, selection,
                paramArgs, "create_time DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers data as an Object, so it is cast back to the
        // Cursor the loader produces.
        Cursor cursor = (Cursor) data;
        if (adapter != null) {
            adapter.swapCursor(cursor);
            // The empty view shows only when the spinner is not visible and there are no rows: a
            // visible spinner with 0 rows gives GONE, an invisible spinner with 0 rows gives
            // VISIBLE.
            emptyView.setVisibility(progressBar.getVisibility() == View.VISIBLE ||
                    cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
        } else {
            adapter = new MediaAdapter(getContext(), cursor);
            recyclerView.setAdapter(adapter);
            emptyView.setVisibility(progressBar.getVisibility() == View.VISIBLE ||
                    cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
            // Listeners are set only once, when the adapter is first made, and each holds this
            // fragment.
            adapter.itemClickListener = new VideoItemClickListener(this);
            adapter.itemLongClickListener = new VideoItemLongClickListener(this);
        }
        // Any row hides the spinner even while a scan is still running; with 0 rows the spinner is
        // left as the scan set it.
        if (cursor.getCount() > 0) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter's cursor when the loader resets it, so the adapter stops holding the
        // loader's data.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    // Asks whether to drop a library entry whose file no longer exists.
    static void showMissingMediaDialog(LocalLibraryFragment fragment, String path) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.media_not_exist_title)
                .setMessage(R.string.media_not_exist_message)
                .setPositiveButton(R.string.sure, new PlayDialogClickListener(fragment, path))
                .show();
    }

    /**
     * Builds four icon/title maps (share, play, property, delete); SimpleAdapter maps key icon to
     * icon1 and title to text1 by array position. The dialog is created before the item listener
     * because the listener is given it.
     */
    static void showOptionsDialog(LocalLibraryFragment fragment, String name, String path) {
        ArrayList<Map<String, Object>> options = new ArrayList<>();
        fragment.addOption(options, R.mipmap.ic_option_share, R.string.task_options_share);
        fragment.addOption(options, R.mipmap.ic_option_play, R.string.task_options_play);
        fragment.addOption(options, R.mipmap.ic_option_property, R.string.task_options_property);
        fragment.addOption(options, R.mipmap.ic_option_delete, R.string.task_options_delete);
        SimpleAdapter optionAdapter = new SimpleAdapter(fragment.getContext(), options, R.layout.listitem_options,
                new String[]{"icon", "title"}, new int[]{android.R.id.icon1, android.R.id.text1});
        ListView listView = new ListView(fragment.getContext());
        listView.setDividerHeight(0);
        listView.setAdapter(optionAdapter);
        Dialog dialog = new AlertDialog.Builder(fragment.getActivity()).setTitle(name).setView(listView).create();
        listView.setOnItemClickListener(new OptionItemClickListener(fragment, options, path, name, dialog));
        dialog.show();
    }

    /**
     * Confirming hands the path to DeleteProgressClickListener; cancel passes null, so it only
     * dismisses the dialog.
     */
    static void showDeleteFileDialog(LocalLibraryFragment fragment, String path) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.delete_file_title)
                .setMessage(R.string.delete_file_message)
                .setPositiveButton(R.string.sure, new DeleteProgressClickListener(fragment, path))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * On the very first scan, the one-time flag is cleared before the scan starts, so a cancelled
     * first scan will not show the spinner next time. The spinner shows only if nothing is listed
     * yet; later scans run without it.
     */
    private void startScan() {
        if (AppPreferences.getInstance(getContext()).isFirstScanMedia()) {
            AppPreferences.getInstance(getContext()).markFirstScanDone();
            if (adapter == null || adapter.getItemCount() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        scanTask = new MediaScanTask(getContext(), null, new EmptyViewUpdater(this));
        scanTask.executeOnExecutor(new ThreadPoolExecutorAdapter(this), VIDEO_EXTENSIONS);
    }

    /**
     * The keys must match the from array in showOptionsDialog; the title is resolved to a string
     * now, while the icon stays a resource id.
     */
    final void addOption(List<Map<String, Object>> options, int iconId, int titleId) {
        Map<String, Object> option = new HashMap<>();
        option.put("icon", iconId);
        option.put("title", getString(titleId));
        options.add(option);
    }
}
