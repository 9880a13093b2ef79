/*
 * On a row click, a directory replaces the browser's current path and reloads the listing, while
 * an existing file is reported to the host and the dialog closes.
 */
package tv.danmaku.ijk.media.example.subtitle;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.IOException;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileBrowserDialog fragment;

    FileItemClickListener(FileBrowserDialog fragment) {
        this.fragment = fragment;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Cursor cursor = this.fragment.adapter.getItemCursor(i);
        String filePath = cursor == null ? "" : cursor.getString(2);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            try {
                // Canonicalising resolves entries such as "..", so /a/b/.. becomes /a. If it
                // throws, the absolute path assigned just before is still used.
                file = file.getAbsoluteFile();
                file = file.getCanonicalFile();
                // An empty canonical name falls back to the filesystem root.
                if (TextUtils.isEmpty(file.toString())) {
                    file = new File("/");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (file.isDirectory()) {
                this.fragment.currentPath = file.getAbsolutePath();
                this.fragment.pathView.setText(this.fragment.currentPath);
                this.fragment.getLoaderManager().restartLoader(1, null, this.fragment);
            } else if (file.exists()) {
                this.fragment.listener.onFileSelected(file.getAbsolutePath());
                this.fragment.dismiss();
            }
        }
    }
}
