/*
 * Shows local media rows from the media provider (loader id 21, newest create_time first). Once
 * storage write permission is held, it also starts a MediaScanTask over LocalMediaFragment's video
 * extensions on the AsyncTask thread pool. The loader and the scan both update the view state:
 * progressBar, emptyView and adapter are package-private so that LocalScanListener and
 * LocalItemClickListener can reach them. The empty message appears only when the progress bar is
 * not visible and there are no rows. The progress bar is shown only when AppPreferences reports a
 * first media scan, and it is hidden when rows arrive or the scan finishes.
 */
package com.dradanex.views.group;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradanex.MediaScanTask;
import com.dradanex.R;
import com.dradanex.adapter.MediaAdapter;
import com.dradanex.provider.MediaContract;
import com.dradanex.util.AppPreferences;
import com.dradanex.views.home.LocalMediaFragment;
import com.dradanex.widget.DividerItemDecoration;

public final class LocalLibraryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    ProgressBar progressBar;
    private MediaScanTask loadTask;
    MediaAdapter adapter;
    private RecyclerView recyclerView;
    View emptyView;

    /**
     * Kept per fragment instance, so the permission prompt is requested at most once even when the
     * view is recreated.
     */
    private boolean permissionRequested = false;
    private boolean resumed = false;

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        if (this.adapter != null) {
            this.adapter.swapCursor(cursor);
            this.emptyView.setVisibility(this.progressBar.getVisibility() == View.VISIBLE || cursor.getCount() > 0
                    ? View.GONE : View.VISIBLE);
        } else {
            this.adapter = new MediaAdapter(this.getContext(), cursor);
            this.recyclerView.setAdapter(this.adapter);
            this.emptyView.setVisibility(this.progressBar.getVisibility() == View.VISIBLE || cursor.getCount() > 0
                    ? View.GONE : View.VISIBLE);
            this.adapter.itemClickListener = new LocalItemClickListener(this);
        }

        // Rows arriving end the spinner even while the scan may still be running. An empty result
        // leaves the spinner for LocalScanListener to hide.
        if (cursor.getCount() > 0) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }

    }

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
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        DividerItemDecoration divider = new DividerItemDecoration(this.getContext());
        divider.dividerDrawable = this.getResources().getDrawable(android.R.drawable.divider_horizontal_bright);
        this.recyclerView.addItemDecoration(divider);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Inflated against recyclerView only for its layout params, then added to the
        // recyclerView's parent as a full-size sibling that overlays the list; the cast requires
        // that parent to be a ViewGroup.
        this.emptyView = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_task_empty, this.recyclerView, false);
        TextView msgView = (TextView) this.emptyView.findViewById(R.id.msg);
        msgView.setText(R.string.media_empty_message);
        // Starts hidden, so nothing shows until the first load or the end of a scan decides.
        this.emptyView.setVisibility(View.GONE);
        ((ViewGroup) this.recyclerView.getParent()).addView(this.emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A recreated view reuses the adapter kept from the earlier view.
        if (this.adapter != null) {
            this.recyclerView.setAdapter(this.adapter);
        }

        // Below Android M, permissions are granted at install time, so the check defaults to true
        // there.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = this.getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }

        // Without permission the scan waits for onRequestPermissionsResult. The loader below still
        // starts, so rows already in the provider are shown.
        if (hasPermission) {
            this.loadLocalFiles();
        } else if (!this.permissionRequested) {
            this.permissionRequested = true;
            this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        }

        // Id 21 pairs with destroyLoader in onDestroyView.
        this.getLoaderManager().initLoader(21, null, this);
    }

    @Override
    public void onDestroyView() {
        this.getLoaderManager().destroyLoader(21);
        // A scan that has not finished is cancelled, with interruption allowed, when the view goes
        // away; a finished task is left alone.
        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only between onResume and onPause; it is cleared before super.onPause runs.
        this.resumed = true;
    }

    @Override
    public void onPause() {
        this.resumed = false;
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches the request made in onViewCreated, and only the first result is checked
        // because only one permission is asked for. A denial does nothing, and permissionRequested
        // stays true, so this instance does not prompt again.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.loadLocalFiles();
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These columns are all that MediaAdapter and LocalItemClickListener can read; the click
        // listener needs "path".
        String[] projection = new String[]{"_id", "path", "name", "create_time", "length", "duration", "width", "height", "thumbnail"};
        return new CursorLoader(this.getContext(), MediaContract.Medias.CONTENT_URI, projection, null, null, "create_time DESC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.adapter != null) {
            this.adapter.swapCursor((Cursor) null);
        }

    }

    private void loadLocalFiles() {
        // The first-scan flag is cleared immediately, before the scan completes, so later calls
        // never show the spinner even if this scan is cancelled. Even on the first scan, the
        // spinner shows only when there are no rows to display yet.
        if (AppPreferences.getInstance(this.getContext()).isFirstScanMedia()) {
            AppPreferences.getInstance(this.getContext()).markFirstScanDone();
            if (this.adapter == null || this.adapter.getItemCount() == 0) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }

        // Each call creates a new task and replaces the previous reference, so a second call from
        // the permission result or a recreated view starts another scan.
        this.loadTask = new MediaScanTask(this.getContext(), null, new LocalScanListener(this));
        // The extensions array is passed as the task's parameters; AsyncTaskExecutor forwards the
        // work to AsyncTask's shared thread pool.
        this.loadTask.executeOnExecutor(new AsyncTaskExecutor(this), LocalMediaFragment.VIDEO_EXTENSIONS);
    }

}
