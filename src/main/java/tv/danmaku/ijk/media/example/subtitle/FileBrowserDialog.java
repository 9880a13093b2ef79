/*
 * Shows a directory browser dialog for picking a subtitle file. onActivityCreated resolves the
 * starting path from the arguments, binds a cursor adapter and starts loader 1. That loader's
 * FileListLoader lists currentPath and hands the cursor to onLoadFinished. Row clicks go to
 * FileItemClickListener, which either moves to a directory by changing currentPath and restarting
 * the same loader, or reports a file to the host and dismisses. The host activity must implement
 * FileSelectListener and is also told when the dialog closes.
 */
package tv.danmaku.ijk.media.example.subtitle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.example.content.FileListLoader;

public final class FileBrowserDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * These fields are package-private so FileItemClickListener can navigate: it reads rows
     * through adapter, rewrites currentPath and pathView, and calls listener.
     */
    FileListAdapter adapter;
    FileSelectListener listener;
    String currentPath;
    TextView pathView;
    private ListView fileListView;

    public static FileBrowserDialog newInstance(String path) {
        FileBrowserDialog fragment = new FileBrowserDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // FileSelectListener.
        this.listener = (FileSelectListener) activity;
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_file_list, null, false);
        this.pathView = (TextView) rootView.findViewById(R.id.path_view);
        this.fileListView = (ListView) rootView.findViewById(R.id.file_list_view);
        this.pathView.setVisibility(View.VISIBLE);

        return new AlertDialog.Builder(getActivity(), R.style.FileListDialog)
                .setTitle(R.string.open_subtitle)
                .setView(rootView)
                .create();
    }

    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the one after a file is picked, so the host gets
        // onFileSelected first and then onFileListDismissed.
        this.listener.onFileListDismissed();
    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.currentPath = bundle.getString("path");
            // A relative argument is resolved against the process working directory, so the header
            // always shows a full path.
            this.currentPath = new File(this.currentPath).getAbsolutePath();
            this.pathView.setText(this.currentPath);
        }

        this.adapter = new FileListAdapter(activity);
        this.fileListView.setAdapter(this.adapter);
        this.fileListView.setOnItemClickListener(new FileItemClickListener(this));
        // Loader id 1 is the same id FileItemClickListener restarts, so navigating replaces this
        // listing rather than adding a second loader.
        getLoaderManager().initLoader(1, null, this);
    }

    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A new loader is built from whatever currentPath holds at the time, which is how
        // restartLoader picks up a directory change.
        return TextUtils.isEmpty(this.currentPath) ? null
                : new FileListLoader(getActivity(), this.currentPath);
    }

    public final void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // swapCursor leaves closing the previous cursor to the loader that owns it.
        this.adapter.swapCursor(c);
        this.adapter.notifyDataSetChanged();
        // Scrolls back to the top so a newly opened directory starts at its first entry.
        this.fileListView.setSelection(0);
    }

    public interface FileSelectListener {
        void onFileSelected(String path);

        void onFileListDismissed();
    }

    final class FileListAdapter extends SimpleCursorAdapter {
        public FileListAdapter(Context context) {
            super(context, R.layout.fragment_file_list_item, null, new String[]{"file_name", "file_path"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_file_list_item, parent, false);
            }

            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
            }

            // column 3 flags a directory, column 4 a subtitle file
            Cursor cursor = getItemCursor(position);
            // A position past the end of the cursor gives a null cursor, which renders as a folder
            // icon with an empty name.
            boolean isDirectory = cursor == null || cursor.getInt(3) != 0;
            if (isDirectory) {
                holder.icon.setImageResource(R.drawable.ic_type_folder_normal);
            } else {
                cursor = getItemCursor(position);
                if (cursor == null || cursor.getInt(4) != 0) {
                    holder.icon.setImageResource(R.drawable.ic_type_subtitle);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_type_file_normal);
                }
            }

            TextView textView = holder.name;
            cursor = getItemCursor(position);
            // Column 1 holds the display name; column 2, the path, is read by
            // FileItemClickListener.
            String name = cursor == null ? "" : cursor.getString(1);
            textView.setText(name);

            return view;
        }

        @Override
        public final long getItemId(int position) {
            Cursor c = getItemCursor(position);
            return c == null ? 0 : c.getLong(0);
        }

        final class ViewHolder {
            public TextView name;
            public ImageView icon;
        }

        /**
         * Moves the adapter's single shared cursor to the position and returns it, or null if the
         * cursor is empty or the position is out of range. A cursor must already have been swapped
         * in. Callers must read their columns before the next call moves the cursor again.
         */
        final Cursor getItemCursor(int position) {
            Cursor c = getCursor();
            if (c.getCount() == 0 || position >= c.getCount()) {
                c = null;
            } else {
                c.moveToPosition(position);
            }
            return c;
        }
    }
}
