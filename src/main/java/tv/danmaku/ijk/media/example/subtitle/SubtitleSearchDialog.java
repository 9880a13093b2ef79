/*
 * Runs a subtitle search under a progress dialog that cannot be cancelled, then replaces itself
 * with the result list or a toast. The arguments choose a search by file path or by name, hash and
 * size. onCreate reads them together with the server settings from SubtitlePrefs and starts
 * SubtitleSearchTask, which calls onSubtitlesFound on the main thread. The destroyed flag and the
 * cancel in onDestroy stop a late result from acting on a fragment that is gone.
 */
package tv.danmaku.ijk.media.example.subtitle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.example.settings.SubtitlePrefs;

public final class SubtitleSearchDialog extends DialogFragment implements SubtitleSearchTask.SearchCallback {
    private SubtitleSearchTask task;
    private boolean destroyed = false;

    public static SubtitleSearchDialog newPathInstance(String subtitleLang, String moviePath) {
        SubtitleSearchDialog dialog = new SubtitleSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra.lang", subtitleLang);
        bundle.putString("extra.movie_path", moviePath);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static SubtitleSearchDialog newMovieInstance(String subtitleLang, String movieName, String movieHash, long movieSize) {
        SubtitleSearchDialog dialog = new SubtitleSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra.lang", subtitleLang);
        bundle.putString("extra.movie_name", movieName);
        bundle.putString("extra.movie_hash", movieHash);
        bundle.putLong("extra.movie_size", movieSize);
        dialog.setArguments(bundle);
        return dialog;
    }

    public final void onCreate(Bundle savedInstanceState) {
        this.destroyed = false;

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String subtitleLang = bundle.getString("extra.lang");
        String moviePath = bundle.getString("extra.movie_path");
        String movieName = bundle.getString("extra.movie_name");
        String movieHash = bundle.getString("extra.movie_hash");
        long movieSize = bundle.getLong("extra.movie_size", 0);

        SubtitlePrefs prefs = new SubtitlePrefs(getContext());
        String subtitleUrl = prefs.getSubtitleUrl();
        String username = prefs.getUsername();
        String password = prefs.getPassword();
        // The interface language sent at login comes from the device locale, for example "en". It
        // is separate from the subtitle language being searched.
        String language = getResources().getConfiguration().locale.getLanguage();
        String userAgent = prefs.getUserAgent();

        // A path takes priority when both were supplied; if neither was supplied, no task starts.
        if (moviePath != null) {
            this.task = new SubtitleSearchTask(subtitleUrl, username, password, language, userAgent, subtitleLang, moviePath, this);
            // The task is started from the main thread here, so its onPostExecute, and therefore
            // onSubtitlesFound, also runs on the main thread.
            this.task.execute(new String[0]);
        } else if (movieHash != null) {
            this.task = new SubtitleSearchTask(subtitleUrl, username, password, language, userAgent, subtitleLang, movieName, movieHash, movieSize, this);
            this.task.execute(new String[0]);
        }
    }

    public final void onDestroy() {
        this.destroyed = true;
        if (this.task != null && this.task.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(false) lets a running request finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so no callback arrives. The destroyed flag also covers a
            // result that is already queued.
            this.task.cancel(false);
        }

        super.onDestroy();
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Neither back nor a tap outside closes the dialog; only the search result dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.subtitles_searching));
        return dialog;
    }

    public final void onSubtitlesFound(List<SubtitleEntry> subtitles) {
        if (!this.destroyed) {
            // The progress dialog closes first whatever the outcome. A null list means the request
            // failed; an empty list means nothing matched.
            dismiss();
            if (subtitles != null) {
                if (subtitles.size() > 0) {
                    // The results are copied into an ArrayList because putParcelableArrayList
                    // accepts only that type.
                    ArrayList arrayList = new ArrayList<>();
                    arrayList.addAll(subtitles);
                    SubtitleListDialog subtitleListDialog = new SubtitleListDialog();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("extra.subtitles", arrayList);
                    subtitleListDialog.setArguments(bundle);
                    subtitleListDialog.show(getFragmentManager(), "subtitle list");
                } else {
                    Toast.makeText(getContext(), R.string.subtitles_searching_empty, 0).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.subtitles_searching_failed, 0).show();
            }
        }
    }
}
